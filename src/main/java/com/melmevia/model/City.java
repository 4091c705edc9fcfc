/*
 * A city's name and city code, built by CitiesDBHelper from basedata.json and returned by
 * getCities.
 */
package com.melmevia.model;

/**
 * 城市: 名称(如 "深圳市")和城市代码(如 "0755"), 来自 assets/basedata.json.
 */
public class City {

    private String name;
    private String citycode;

    public City(String name, String citycode) {
        this.name = name;
        this.citycode = citycode;
    }

    public String getName() {
        return name;
    }

    public String getCitycode() {
        return citycode;
    }
}
