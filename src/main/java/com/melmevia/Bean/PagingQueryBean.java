/*
 * Parameter object carrying a page number and page size; both default to 0 if never set.
 */
package com.melmevia.Bean;

public class PagingQueryBean {

    /**
     * PageNo : 1
     * PageSize : 20
     */

    private int PageNo;
    private int PageSize;

    public void setPageNo(int PageNo) {
        this.PageNo = PageNo;
    }

    public void setPageSize(int PageSize) {
        this.PageSize = PageSize;
    }
}
