/*
 * Mutable bean for one cached list response: whose it is, which role, the raw reply JSON and when
 * it was stored. Each field stays null or 0 until its setter runs, and no method here checks or
 * converts a value.
 */
package com.melmevia.model;

import java.util.Date;

/**
 * 需求列表缓存: 每个角色(currole)保存最后一次列表响应的 JSON.
 */
public class RequestItem {

    private String userid;
    private int currole;
    private String jsondata;
    private Date createdata;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCurrole(int currole) {
        this.currole = currole;
    }

    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }

    public Date getCreatedata() {
        return createdata;
    }

    public void setCreatedata(Date createdata) {
        this.createdata = createdata;
    }
}
