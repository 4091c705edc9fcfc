package com.melmevia.Bean;

/**
 * One wallet ledger entry sent to the server: Amount is negative for a withdrawal and positive
 * for a recharge. WalletType: 0 支付宝, 1 微信, 2 借记卡, 3 信用卡.
 */
public class UserInfoWalletLogBean {

    private long UserId;
    private double Amount;
    private int WalletType;
    private String WalletAccount;
    private String BankName;
    private String AccountName;
    private String AccountTelNo;
    private String BuyOrderNo;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public void setWalletType(int walletType) {
        WalletType = walletType;
    }

    public void setWalletAccount(String walletAccount) {
        WalletAccount = walletAccount;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public void setAccountTelNo(String accountTelNo) {
        AccountTelNo = accountTelNo;
    }

    public void setBuyOrderNo(String buyOrderNo) {
        BuyOrderNo = buyOrderNo;
    }
}
