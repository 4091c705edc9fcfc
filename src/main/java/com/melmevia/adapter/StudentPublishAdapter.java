/*
 * Lists a student's published tutoring requests, one row per MyPublishStuItemVo, with buttons to
 * edit or delete each one. Edit opens EditingNeedsActivity with the request id. Delete asks for
 * confirmation, then runs a POST on a KstThread while a progress dialog shows. The worker reports
 * back through the adapter's handler, which on success removes the row from the data list and
 * redraws, so the list given to the constructor is changed in place.
 */
package com.melmevia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevia.exclusiveteacher.R;
import com.melmevia.kstTool.KstDialogUtil;
import com.melmevia.pojo.MyPublishStuItemVo;
import com.melmevia.pojo.X2HttpResultVo;
import com.melmevia.task.KstThread;
import com.melmevia.task.TaskItem;
import com.melmevia.task.TaskObjectListener;
import com.melmevia.ui.EditingNeedsActivity;
import com.melmevia.util.General;
import com.melmevia.util.HttpClientUtil;
import com.melmevia.util.LogUtil;
import com.melmevia.util.SharedPreferencesUtils;
import com.melmevia.util.TeacherUtils;
import com.melmevia.util.UrlUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentPublishAdapter extends BaseAdapter {
    private List<MyPublishStuItemVo> data;
    private LayoutInflater inflater;
    private Context context;


    public StudentPublishAdapter(List<MyPublishStuItemVo> data, Context context) {
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // getCount, getItem and getView read data directly, so it must be non-null.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Each row is inflated once and its views are cached in a ViewHolder tag; recycled rows
        // rebind every field below and get new click listeners that capture the current position.
        if (convertView == null) {
        	holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.x2_studentrequest_view, null);
			holder.studentpublish_subjectId = (TextView) convertView.findViewById(R.id.studentpublish_subjectId);
			holder.studentpublish_subject = (TextView) convertView.findViewById(R.id.studentpublish_subject);
			holder.textview_publishdate = (TextView) convertView.findViewById(R.id.textview_publishdate);
			holder.textview_pricearea = (TextView) convertView.findViewById(R.id.textview_pricearea);
			holder.textview_postmode = (TextView) convertView.findViewById(R.id.textview_postmode);
			holder.textview_address_stueq = (TextView) convertView.findViewById(R.id.textview_address_stueq);
			holder.textview_remark = (TextView) convertView.findViewById(R.id.textview_remark);;
			holder.button_modify =  (Button) convertView.findViewById(R.id.button_modify);
			holder.button_delete = (Button) convertView.findViewById(R.id.button_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each field re-reads data.get(position); the subject line joins grade and subject names
        // with an arrow, and the dates run from start to end.
        holder.studentpublish_subjectId.setText("课程ID："+data.get(position).getId());
        holder.studentpublish_subject.setText(data.get(position).getGradeName()+"->"+data.get(position).getSubjectName());
        holder.textview_publishdate.setText(data.get(position).getStartTimeStr()+"至"+data.get(position).getEndTimeStr());
        // The price range runs from min price to price in yuan, each formatted by
        // General.doubleTrans.
        holder.textview_pricearea.setText(General.doubleTrans(data.get(position).getMinPrice())+"至"+General.doubleTrans(data.get(position).getPrice())+"元");
        // Position modes 0, 1 and 2 map to negotiated, teacher visits and teacher provides; any
        // other value sets no text, so the view keeps what it showed before.
        switch(data.get(position).getPositionMode()) {
			case 0:  holder.textview_postmode.setText("双方协商");break;
			case 1:  holder.textview_postmode.setText("老师上门");break;
			case 2:  holder.textview_postmode.setText("老师提供");break;
        }
        // A null location shows 暂无; any other location is trimmed.
        if(data.get(position).getLocation()!=null) {
        	holder.textview_address_stueq.setText(data.get(position).getLocation().trim());
        }else {
        	holder.textview_address_stueq.setText("暂无");
        }
        holder.textview_remark.setText(data.get(position).getLessonDescript());
        holder.button_modify.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(context, EditingNeedsActivity.class);
				// The id is passed as a String extra under requestid, so the receiving activity
				// must read it as a string.
				it.putExtra("requestid", ""+data.get(position).getId());
				context.startActivity(it);
				
			}

        });
        holder.button_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示！");
				builder.setMessage("确定要删除这条记录吗？");
				// Deletion starts only from the 是 button; 否 just closes the dialog.
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {

	                	try {
	                		// The listener's getObject does the network work and update is left
	                		// empty; KstThread is given both the item and the same handler the
	                		// listener posts to.
	                		TaskItem item = new TaskItem();
	        				item.setListener(new TaskObjectListener() {
	        					@Override
	        					public <T> T getObject() {
	        						
	        										
	        						// The request is sent synchronously inside getObject. Its
	        						// outcome is reported through handler messages, and the return
	        						// value is always null.
	        						HttpClientUtil hcu = new HttpClientUtil(
	        								UrlUtil.GetDeleteStuRequestURL(context),
	        								HttpClientUtil.METHOD_POST);
	        						// UserId and token come from SharedPreferencesUtils with
	        						// default "0", versionNo is the app version name, and Id names
	        						// the request to delete.
	        						hcu.addParam("UserId",SharedPreferencesUtils.getInstance().getStringValByKey("UserId", "0"));
	        						hcu.addParam("token",SharedPreferencesUtils.getInstance().getStringValByKey("token", "0"));
	        						hcu.addParam("versionNo", TeacherUtils.getVersionName(context));
	        						hcu.addParam("Id",String.valueOf(data.get(position).getId()));
									X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(null);
								
									// Status 1 means the exchange completed; the row is removed
									// only if the JSON body also has result_code "1". Any other
									// status or result code, or a JSON parse error, sends -1 for
									// the network toast.
									if (x2HttpResultVo.getStatus() == 1) {										
										// The progress dialog is removed on both status branches
										// before any message is posted.
										KstDialogUtil.getInstance().removeDialog(context);
										try {
											JSONObject jsonObject = new JSONObject(x2HttpResultVo.getResponseString());
											if(jsonObject.getString("result_code").equals("1")) {
												// Message 1 carries the position; the handler removes
												// the item there and calls notifyDataSetChanged so the
												// ListView redraws.
												handler.obtainMessage(1, position, 0).sendToTarget();
											} else {
												handler.sendEmptyMessage(-1);
											}
											
										} catch (JSONException e) {

											e.printStackTrace();
											handler.sendEmptyMessage(-1);
										}
									}else {
										KstDialogUtil.getInstance().removeDialog(context);
										handler.sendEmptyMessage(-1);
									}
	        									
	        						return null;
	        					}

	        					@Override
	        					public <T> void update(T object) {
	        						
	        					}
	        				});
	        				Thread paThread = new KstThread(item, handler);
	        				// The progress dialog is shown before the thread starts, so it exists
	        				// by the time the worker calls removeDialog.
	        				KstDialogUtil.getInstance().showProgressDialog(context, 0, "删除中...");
	        				paThread.start();
						} catch (Exception e) {
							// Failures while building or starting the task are only logged; no
							// toast is shown and the row stays.
							LogUtil.e(Log.getStackTraceString(e));
						}
			        }
					});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                //the user clicked on No
			            }
			        });
				builder.create().show();	
			}
        	
        });
        return convertView;

    }
    
    /**
     * The buttons are private but still reachable from the enclosing adapter because ViewHolder is
     * an inner class.
     */
    public class ViewHolder {
    	private Button button_modify;
    	private Button button_delete;
        public TextView studentpublish_subjectId;
        public TextView studentpublish_subject;
        public TextView textview_publishdate;
        public TextView textview_pricearea;
        public TextView textview_postmode;
        public TextView textview_address_stueq;
        public TextView textview_remark;
    }
	
	/**
	 * A Handler built without a Looper binds to the looper of the thread that creates the adapter,
	 * so handleMessage runs there. Message 1 removes the row at arg1, refreshes the list and
	 * confirms the delete, -1 reports a failed request, and other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 is the position captured when the row was bound, and remove(int) drops the
				// element at that index; for example, arg1 = 2 removes the third request.
				data.remove(msg.arg1);
				notifyDataSetChanged();
				Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(context, "请求失败，请检查网络！",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};

	};


}
