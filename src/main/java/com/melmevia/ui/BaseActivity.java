/*
 * Gives every screen a soft-keyboard helper and a city-to-districts map that subclasses fill on
 * demand from CitiesDBHelper by walking provinces, then cities, then districts.
 */
package com.melmevia.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.City;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类. 不调用 setContentView: 子类在 super.onCreate 之后还要 requestWindowFeature.
 */
public class BaseActivity extends FragmentActivity {

    /** 城市名(带 "市", 也可不带) → 该城市的区县名, 由 initProvinceDatas() 填充. */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

    /** 收起软键盘; v 为 null 时用当前焦点所在的 View. */
    public void hideKeyBoard(View v) {
        // With no view passed and nothing focused there is no window token to use, so the call
        // does nothing.
        View view = v != null ? v : getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 从本地数据读出各城市的区县, 填入 mDistrictDatasMap. */
    protected void initProvinceDatas() {
        CitiesDBHelper citiesDBHelper = CitiesDBHelper.getInstance(this);
        for (String province : citiesDBHelper.getProvinces()) {
            for (City city : citiesDBHelper.getCities(province)) {
                List<String> districts = citiesDBHelper.getDistricts(city.getName());
                String[] districtArray = districts.toArray(new String[districts.size()]);
                mDistrictDatasMap.put(city.getName(), districtArray);
                // "北京市" is stored under both "北京市" and "北京", sharing one array. The length check
                // keeps a name of just "市" from adding an empty key, and a repeated city name
                // overwrites the earlier entry.
                if (city.getName().endsWith("市") && city.getName().length() > 1) {
                    mDistrictDatasMap.put(city.getName().substring(0, city.getName().length() - 1), districtArray);
                }
            }
        }
    }
}
