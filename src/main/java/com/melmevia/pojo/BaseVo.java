package com.melmevia.pojo;

import java.io.Serializable;

/**
 * Envelope of every server reply: result_code ("1" = success, "115"/"116" = token expired) and msg.
 * Response wrappers extend it and add their own Data.
 */
public class BaseVo implements Serializable {

    private String result_code;
    private String msg;

    public BaseVo() {
    }

    public String getResult_code() {
        return result_code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * result_code as a number; 0 when it is missing or not a number.
     */
    public int getResultCodeInt() {
        if (result_code == null) {
            return 0;
        }
        try {
            return Integer.parseInt(result_code.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
