/*
 * Public-field data holder for one order row.
 */
package com.melmevia.model;

/**
 * 订单列表项(TeacherOrderAdapter 使用).
 */
public class CommenOrder {
    public String OrderNo;
    public String SubjectName;
    public String StatusName;
    public String CreatTimeStr;
}
