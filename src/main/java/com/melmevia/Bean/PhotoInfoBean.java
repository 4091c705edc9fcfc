package com.melmevia.Bean;

import java.io.Serializable;

/**
 * One photo: its id and its absolute URL.
 */
public class PhotoInfoBean implements Serializable {

    private long Id;
    private String MediaUrl;

    public long getId() {
        return Id;
    }

    public String getMediaUrl() {
        return MediaUrl;
    }
}
