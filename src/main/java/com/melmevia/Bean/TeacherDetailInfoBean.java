/*
 * Holds the profile shown on a teacher's public page: identity and signature, ratings, schooling
 * and rank codes, work years, address, self-introduction, labels and five verification statuses.
 * It also holds three nested lists of photos, class lessons and one-to-one lessons. It has getters
 * only, arrives as the Data of TeacherDetailInfo, and each nested element type is Serializable
 * too.
 */
package com.melmevia.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * A teacher's public page. The Confirm*Status values are 2 when verified. The lists must not be
 * null.
 */
public class TeacherDetailInfoBean implements Serializable {

    private String Name;
    /**
     * "男" or "女"; must not be null.
     */
    private String Sex;
    private String MyPhoto;
    private String Signature;
    /**
     * Read through isHasFovirated, the only boolean here.
     */
    private boolean HasFovirated;
    private int LevelStar;
    private int EvaluationNum;
    /**
     * 0 初中及以下, 1 高中, 2 中专, 3 大专, 4 本科, 5 硕士, 6 博士.
     */
    private int EducationId;
    private String GraduateSchool;
    /**
     * -1 or 0 未认证, 1 初级, 2 中级, 3 高级, 4 特级.
     */
    private int RanksId;
    private int WorkYears;
    private String ClassAddress;
    private String IntroduceSelf;
    /**
     * Labels are plain strings, unlike the three lists below, which hold beans.
     */
    private List<String> LabelList;
    /**
     * Each status is read on its own; only 2 means verified, so 0, 1 or any other value leaves
     * that check unconfirmed.
     */
    private int ConfirmIDCardStatus;
    private int ConfirmEducationStatus;
    private int ConfirmRankStatus;
    private int ConfirmVideoStatus;
    private int ConfirmQualificationStatus;
    /**
     * Holds PhotoInfoBean entries, each with an id and a URL, not bare URL strings.
     */
    private List<PhotoInfoBean> PhotoUrlList;
    /**
     * Class lessons are held as Table; one-to-one lessons follow in their own list, each with its
     * three prices.
     */
    private List<Table> ClassLessonList;
    private List<Model1v1ClassSettingBean> OneToOneLessonList;

    public String getName() {
        return Name;
    }

    public String getSex() {
        return Sex;
    }

    public String getMyPhoto() {
        return MyPhoto;
    }

    public String getSignature() {
        return Signature;
    }

    public boolean isHasFovirated() {
        return HasFovirated;
    }

    public int getLevelStar() {
        return LevelStar;
    }

    public int getEvaluationNum() {
        return EvaluationNum;
    }

    public int getEducationId() {
        return EducationId;
    }

    public String getGraduateSchool() {
        return GraduateSchool;
    }

    public int getRanksId() {
        return RanksId;
    }

    public int getWorkYears() {
        return WorkYears;
    }

    public String getClassAddress() {
        return ClassAddress;
    }

    public String getIntroduceSelf() {
        return IntroduceSelf;
    }

    public List<String> getLabelList() {
        return LabelList;
    }

    public int getConfirmIDCardStatus() {
        return ConfirmIDCardStatus;
    }

    public int getConfirmEducationStatus() {
        return ConfirmEducationStatus;
    }

    public int getConfirmRankStatus() {
        return ConfirmRankStatus;
    }

    public int getConfirmVideoStatus() {
        return ConfirmVideoStatus;
    }

    public int getConfirmQualificationStatus() {
        return ConfirmQualificationStatus;
    }

    public List<PhotoInfoBean> getPhotoUrlList() {
        return PhotoUrlList;
    }

    public List<Table> getClassLessonList() {
        return ClassLessonList;
    }

    public List<Model1v1ClassSettingBean> getOneToOneLessonList() {
        return OneToOneLessonList;
    }
}
