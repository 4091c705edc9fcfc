/*
 * Wallet history reply whose rows sit one level down, so callers go through
 * getData().getPayInfoList(). Both fields start null, so either step can yield null.
 */
package com.melmevia.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Wallet history reply: Data holds PayInfoList.
 */
public class WalletInfoVo extends BaseVo {

    private Data Data;

    public Data getData() {
        return Data;
    }

    public static class Data implements Serializable {

        private List<PayInfoListVo> PayInfoList;

        public List<PayInfoListVo> getPayInfoList() {
            return PayInfoList;
        }
    }
}
