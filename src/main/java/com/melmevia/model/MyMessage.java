package com.melmevia.model;

/**
 * 消息列表项(MyMessageAdapter 使用). ImgResourse 是 drawable 资源 id.
 */
public class MyMessage {
    public int ImgResourse;
    public String msgTitle;
    public String msgText;
}
