/*
 * Fills two lists in one pass over CitiesDBHelper: cityList holds the City objects and names holds
 * their labels at the same indexes. A tap maps the list position back to its City, posts that
 * city's code and name under the "ChangeChoiceCityEvent" tag, and closes the screen.
 */
package com.melmevia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melmevia.annotation.AnnotationParser;
import com.melmevia.annotation.ViewComponent;
import com.melmevia.bus.ChangeChoiceCityEvent;
import com.melmevia.bus.EventBus;
import com.melmevia.exclusiveteacher.R;
import com.melmevia.model.CitiesDBHelper;
import com.melmevia.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: 列出本地数据中各省的城市, 选中后发出 ChangeChoiceCityEvent, 由订阅者保存并刷新.
 */
public class ChoiceCityActivity extends BaseActivity {

    @ViewComponent(id = R.id.left_btn)
    private Button left_btn;

    @ViewComponent(id = R.id.tv_title)
    private TextView tv_title;

    @ViewComponent(id = R.id.lv_city)
    private ListView lv_city;

    /**
     * Its indexes must match the adapter's names, which is why both lists are filled in the same
     * loop.
     */
    private List<City> cityList = new ArrayList<City>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_city);
        // Binds the annotated views; it must follow setContentView and come before tv_title and
        // lv_city are used.
        AnnotationParser.getInstance().initAllComponent(this);

        tv_title.setText("选择城市");
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<String> names = new ArrayList<String>();
        CitiesDBHelper citiesDBHelper = CitiesDBHelper.getInstance(this);
        for (String province : citiesDBHelper.getProvinces()) {
            for (City city : citiesDBHelper.getCities(province)) {
                cityList.add(city);
                // Province "广东" and city "广州" give "广东 广州"; when the city name equals the province
                // name it is shown once.
                names.add(province.equals(city.getName()) ? city.getName() : province + " " + city.getName());
            }
        }
        lv_city.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for cityList because the adapter holds exactly the names
                // added alongside it.
                City city = cityList.get(position);
                EventBus.getDefault().post(new ChangeChoiceCityEvent(city.getCitycode(), city.getName()), "ChangeChoiceCityEvent");
                finish();
            }
        });
    }
}
