package com.melmevia.pojo;

/**
 * Spinner item: key is what is sent to the server, value is what the user sees.
 */
public class KeyValueVo {

    private String key;
    private String value;

    public KeyValueVo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * ArrayAdapter's drop-down rows show toString, so it is the visible value.
     */
    @Override
    public String toString() {
        return value;
    }
}
