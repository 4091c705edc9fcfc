package com.melmevia.Bean;

import java.io.Serializable;

/**
 * The user's wallet: balance, settled and unsettled totals, and the withdrawal account.
 * WalletType: 0 支付宝, 1 微信, 2 借记卡, 3 信用卡.
 */
public class WalletInfoModelBean implements Serializable {

    private double Balance;
    private double TotalFinalAmount;
    private double TotalNotFinalAmount;
    private String BankName;
    private String WalletAccount;
    private int WalletType;

    public double getBalance() {
        return Balance;
    }

    public double getTotalFinalAmount() {
        return TotalFinalAmount;
    }

    public double getTotalNotFinalAmount() {
        return TotalNotFinalAmount;
    }

    public String getBankName() {
        return BankName;
    }

    public String getWalletAccount() {
        return WalletAccount;
    }

    public int getWalletType() {
        return WalletType;
    }
}
