package com.melmevia.bus;

/**
 * The user picked another city; posted with the tag "ChangeChoiceCityEvent".
 */
public class ChangeChoiceCityEvent {

    private String cityCode;
    private String cityName;

    public ChangeChoiceCityEvent(String cityCode, String cityName) {
        this.cityCode = cityCode;
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }
}
