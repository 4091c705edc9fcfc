/*
 * Parameter object for listing a student's orders by OrderStatus, one page at a time; it has
 * setters only, and unset fields go out as 0.
 */
package com.melmevia.Bean;

public class QueryOrderListBean {

    /**
     * StudentId : 1
     * OrderStatus : 1
     * PageNo : 1
     * PageSize : 20
     */

    private int StudentId;
    private int OrderStatus;
    private int PageNo;
    private int PageSize;

    public void setStudentId(int StudentId) {
        this.StudentId = StudentId;
    }

    public void setOrderStatus(int OrderStatus) {
        this.OrderStatus = OrderStatus;
    }

    public void setPageNo(int PageNo) {
        this.PageNo = PageNo;
    }

    public void setPageSize(int PageSize) {
        this.PageSize = PageSize;
    }
}
