/*
 * Parameter object carrying AMount, OrderId and BuyOrderNo, all as Strings, so the caller formats
 * numbers as text before setting them; it has no getters.
 */
package com.melmevia.Bean;

public class WxPrepayidAddParam {

    /**
     * AMount : 3000
     * OrderId : 2
     * BuyOrderNo : 123456768
     */

    private String AMount;
    private String OrderId;
    private String BuyOrderNo;

    public void setAMount(String AMount) {
        this.AMount = AMount;
    }

    public void setOrderId(String OrderId) {
        this.OrderId = OrderId;
    }

    public void setBuyOrderNo(String BuyOrderNo) {
        this.BuyOrderNo = BuyOrderNo;
    }
}
