/*
 * Lists the names from the bank_names array resource and returns the one tapped to the caller as
 * the activity result.
 */
package com.melmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.exclusiveteacher.R;

/**
 * 选择开户银行，所选银行名以 "bankname" 返回
 */
public class BankChooseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is allowed here because BaseActivity sets no content, and it must come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bankchoose);
		((TextView) findViewById(R.id.tv_title)).setText("选择开户银行");
		Button left_btn = (Button) findViewById(R.id.left_btn);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final String[] banks = getResources().getStringArray(R.array.bank_names);
		ListView bank_listview = (ListView) findViewById(R.id.bank_listview);
		bank_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, banks));
		bank_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position indexes banks directly because the adapter is built over the same
				// array in the same order.
				data.putExtra("bankname", banks[position]);
				// Only a tap sets RESULT_OK; leaving by the back button sets no result, so the
				// caller sees RESULT_CANCELED with no data.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
