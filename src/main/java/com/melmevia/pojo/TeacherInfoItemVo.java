/*
 * Read-only profile of a teacher, delivered under TeacherInfoVo.Data, with only getters. Several
 * int fields are codes rather than text: EducationId and RanksId are dictionary keys, WalletType
 * is a small code, and the four Confirm*Status fields mark verification. A screen must map each of
 * these codes before showing it.
 */
package com.melmevia.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A teacher's own profile. The Confirm*Status values are 2 when verified.
 */
public class TeacherInfoItemVo implements Serializable {

    private String Name;
    private String Sex;
    private String Signature;
    /**
     * Head image URL.
     */
    private String MyPhoto;
    private int LevelStar;
    private int TaughtNum;
    private int WorkYears;
    /**
     * Key of the "education" dictionary.
     */
    private int EducationId;
    /**
     * Key of the "rank" dictionary.
     */
    private int RanksId;
    private String GraduateSchool;
    private String IntroduceSelf;
    private String ClassAddress;
    private String QQ;
    /**
     * 0 支付宝, 1 微信, 2 借记卡, 3 信用卡.
     */
    private int WalletType;
    private String WalletAccount;
    private String Bankname;
    /**
     * The getter returns this list object itself, so a caller that edits the list also changes the
     * profile.
     */
    private List<String> LabelList;
    /**
     * Each status is checked against 2 on its own; for example, the values 2, 2, 0, 2 mean that
     * three of the four are verified.
     */
    private int ConfirmIDCardStatus;
    private int ConfirmDegreeStatus;
    private int ConfirmQualificationStatus;
    private int ConfirmRankStatus;

    public String getName() {
        return Name;
    }

    public String getSex() {
        return Sex;
    }

    public String getSignature() {
        return Signature;
    }

    public String getMyPhoto() {
        return MyPhoto;
    }

    public int getLevelStar() {
        return LevelStar;
    }

    public int getTaughtNum() {
        return TaughtNum;
    }

    public int getWorkYears() {
        return WorkYears;
    }

    /**
     * This returns an int, while Dictionarie keys are strings, so a lookup needs a conversion; for
     * example, String.valueOf(3) equals the key "3". The same holds for getRanksId.
     */
    public int getEducationId() {
        return EducationId;
    }

    public int getRanksId() {
        return RanksId;
    }

    public String getGraduateSchool() {
        return GraduateSchool;
    }

    public String getIntroduceSelf() {
        return IntroduceSelf;
    }

    public String getClassAddress() {
        return ClassAddress;
    }

    public String getQQ() {
        return QQ;
    }

    public int getWalletType() {
        return WalletType;
    }

    public String getWalletAccount() {
        return WalletAccount;
    }

    public String getBankname() {
        return Bankname;
    }

    public List<String> getLabelList() {
        return LabelList;
    }

    public int getConfirmIDCardStatus() {
        return ConfirmIDCardStatus;
    }

    public int getConfirmDegreeStatus() {
        return ConfirmDegreeStatus;
    }

    public int getConfirmQualificationStatus() {
        return ConfirmQualificationStatus;
    }

    public int getConfirmRankStatus() {
        return ConfirmRankStatus;
    }
}
