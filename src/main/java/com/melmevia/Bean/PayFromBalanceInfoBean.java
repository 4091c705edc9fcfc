/*
 * Record for paying an order from a balance, holding amounts, the order reference, wallet and
 * account details, and coupon fields. Every field is public and also has a getter and setter, so
 * both routes read and write the same storage.
 */
package com.melmevia.Bean;

public class PayFromBalanceInfoBean {

    /**
     * UserId, BuyId and CouponId are primitive long, so an unset value is 0 rather than null.
     */
    public long UserId;
    /**
     * BalanceAmount and AccountAmount are separate doubles; nothing here checks or combines them.
     */
    public double BalanceAmount;
    public double AccountAmount;
    public long BuyId;
    public String BuyOrderNo;
    /**
     * WalletType is a plain int code whose values are not defined in this class.
     */
    public int WalletType;
    public String WalletAccount;
    public String BankName;
    public String AccountName;
    public String AccountTelNo;
    /**
     * CouponId and FaceValue share names with CouponBean's Id and FaceValue. CouponBean's Id is a
     * boxed Long, though, so passing a null Id into setCouponId unboxes it and throws
     * NullPointerException.
     */
    public long CouponId;
    public int FaceValue;


    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public double getAccountAmount() {
        return AccountAmount;
    }

    public void setAccountAmount(double accountAmount) {
        AccountAmount = accountAmount;
    }

    public double getBalanceAmount() {
        return BalanceAmount;
    }

    public void setBalanceAmount(double balanceAmount) {
        BalanceAmount = balanceAmount;
    }

    public long getBuyId() {
        return BuyId;
    }

    public void setBuyId(long buyId) {
        BuyId = buyId;
    }

    public String getBuyOrderNo() {
        return BuyOrderNo;
    }

    public void setBuyOrderNo(String buyOrderNo) {
        BuyOrderNo = buyOrderNo;
    }

    public int getWalletType() {
        return WalletType;
    }

    public void setWalletType(int walletType) {
        WalletType = walletType;
    }

    public String getWalletAccount() {
        return WalletAccount;
    }

    public void setWalletAccount(String walletAccount) {
        WalletAccount = walletAccount;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public String getAccountTelNo() {
        return AccountTelNo;
    }

    public void setAccountTelNo(String accountTelNo) {
        AccountTelNo = accountTelNo;
    }


    public long getCouponId() {
        return CouponId;
    }

    public void setCouponId(long couponId) {
        CouponId = couponId;
    }

    public int getFaceValue() {
        return FaceValue;
    }

    public void setFaceValue(int faceValue) {
        FaceValue = faceValue;
    }
}
