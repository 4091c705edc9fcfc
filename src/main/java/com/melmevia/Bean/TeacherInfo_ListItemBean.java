/*
 * One teacher entry in a list result, with id, name, image, subjects, minimum price, signature,
 * distance and confirmation details. Most fields are private with getter and setter pairs, and the
 * class implements Serializable, so Java serialization can write an instance out as a whole.
 */
package com.melmevia.Bean;

import java.io.Serializable;
import java.util.List;

public class TeacherInfo_ListItemBean implements Serializable {

    /**
     * "TeacherId": "335",
     "HeadImage": "/Content/images/logo-yushiJIYO.png",
     "HaveTeach": "a",
     "SubjuctList": [],
     "MinPrice": "0.00",
     */

    private String TeacherId;
    private String TeacherName;
    private String HeadImage;
    private String HaveTeach;
    /**
     * SubjuctList may be an empty array in the response, as the sample shows.
     */
    private List<String> SubjuctList;
    /**
     * MinPrice is text, like the sample's two-decimal value, so it must be parsed before any
     * numeric comparison.
     */
    private String MinPrice;

    public String getTeacherId() {
        return TeacherId;
    }

    public void setTeacherId(String teacherId) {
        TeacherId = teacherId;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public String getHeadImage() {
        return HeadImage;
    }

    public void setHeadImage(String headImage) {
        HeadImage = headImage;
    }

    public String getHaveTeach() {
        return HaveTeach;
    }

    public void setHaveTeach(String haveTeach) {
        HaveTeach = haveTeach;
    }

    public List<String> getSubjuctList() {
        return SubjuctList;
    }

    public void setSubjuctList(List<String> subjuctList) {
        SubjuctList = subjuctList;
    }

    public String getMinPrice() {
        return MinPrice;
    }

    public void setMinPrice(String minPrice) {
        MinPrice = minPrice;
    }

    /**
     * Signature and the fields below are declared after their accessors; Java resolves them
     * regardless of declaration order.
     */
    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getLastModifyTime() {
        return LastModifyTime;
    }

    public void setLastModifyTime(String lastModifyTime) {
        LastModifyTime = lastModifyTime;
    }

    public String getTeacherSex() {
        return TeacherSex;
    }

    public void setTeacherSex(String teacherSex) {
        TeacherSex = teacherSex;
    }

    /**
     * HasConfirmNum is an int that defaults to 0 and is kept separately from ConfirmedList;
     * nothing checks it against that list's size.
     */
    public int getHasConfirmNum() {
        return HasConfirmNum;
    }

    public void setHasConfirmNum(int hasConfirmNum) {
        HasConfirmNum = hasConfirmNum;
    }

    public List<String> getConfirmedList() {
        return ConfirmedList;
    }

    private String Signature;
    private String Distance;
    private String LastModifyTime;//入驻时间
    private String WorkYear;

    /**
     * WorkYear and ConfirmedList have getters but no setters, so only reflection-based binding
     * fills them.
     */
    public String getWorkYear() {
        return WorkYear;
    }

    private String TeacherSex;
    private int HasConfirmNum;
    private List<String> ConfirmedList;
}
