package com.melmevia.pojo;

/**
 * Outcome of one HTTP exchange. status 1 means the transport worked and responseString holds the
 * body; any other status means the request failed before a reply was read.
 */
public class X2HttpResultVo {

    private int status;
    private String responseString;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }
}
