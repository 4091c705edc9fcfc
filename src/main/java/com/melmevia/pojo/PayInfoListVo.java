/*
 * Read-only row for one wallet transaction, reached through WalletInfoVo.Data.getPayInfoList. It
 * has only getters and no equals override, so two rows count as the same only when they are the
 * same object.
 */
package com.melmevia.pojo;

import java.io.Serializable;

/**
 * One wallet transaction row.
 */
public class PayInfoListVo implements Serializable {

    private String OrderNo;
    private String CreateTimeStr;
    private double RealPrice;
    private String StatusName;
    private String StudentName;
    private String TeacherName;

    public String getOrderNo() {
        return OrderNo;
    }

    public String getCreateTimeStr() {
        return CreateTimeStr;
    }

    public double getRealPrice() {
        return RealPrice;
    }

    public String getStatusName() {
        return StatusName;
    }

    public String getStudentName() {
        return StudentName;
    }

    public String getTeacherName() {
        return TeacherName;
    }
}
