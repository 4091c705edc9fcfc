package com.melmevia.pojo;

import java.util.List;

/**
 * Message query reply: the messages under Data, and LastTime, which the next query sends back as
 * LastQueryTime.
 */
public class SystemMessageVo extends BaseVo {

    private String LastTime;
    private List<SystemMessageItemVo> Data;

    public String getLastTime() {
        return LastTime;
    }

    public List<SystemMessageItemVo> getData() {
        return Data;
    }
}
