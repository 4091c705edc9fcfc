/*
 * Holds one dictionary entry, set once through the constructor; there are no setters, and only key
 * and value can be read back.
 */
package com.melmevia.model;

/**
 * 字典项: 类型(type)下的 key/value, 来自 assets/basedata.json.
 */
public class Dictionarie {

    private String type;
    private String key;
    private String value;

    public Dictionarie(String type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
