package com.melmevia.Bean;

/**
 * Paging request with a search value (for evaluations, the teacher's id).
 */
public class PagingQueryInfoBean {

    private String FindValue;
    private int PageNo;
    private int PageSize;

    public void setFindValue(String findValue) {
        FindValue = findValue;
    }

    public void setPageNo(int pageNo) {
        PageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }
}
