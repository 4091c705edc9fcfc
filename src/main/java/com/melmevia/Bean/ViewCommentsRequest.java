/*
 * Parameter object selecting comments by student and teacher id, with paging; it has setters only,
 * and any field left unset goes out as 0.
 */
package com.melmevia.Bean;

public class ViewCommentsRequest {


    /**
     * StudentId : 1
     * TeacherId : 0
     * PageNo : 1
     * PageSize : 20
     */

    private int StudentId;
    private int TeacherId;
    private int PageNo;
    private int PageSize;

    public void setStudentId(int StudentId) {
        this.StudentId = StudentId;
    }

    public void setTeacherId(int TeacherId) {
        this.TeacherId = TeacherId;
    }

    public void setPageNo(int PageNo) {
        this.PageNo = PageNo;
    }

    public void setPageSize(int PageSize) {
        this.PageSize = PageSize;
    }
}
