/*
 * Response wrapper adding a list of CouponBean entries to BaseVo.
 */
package com.melmevia.Bean;

import com.melmevia.pojo.BaseVo;

import java.util.List;

public class Coupon extends BaseVo {


    private List<CouponBean> Data;

    public List<CouponBean> getData() {
        return Data;
    }
}
