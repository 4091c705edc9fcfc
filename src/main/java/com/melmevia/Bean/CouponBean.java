/*
 * Read-only record for one coupon entry. Its private fields have getters but no setters, so values
 * arrive only by reflection-based binding whose keys match the field names in the sample above.
 */
package com.melmevia.Bean;

public class CouponBean {

    /**
     * UserId : 1
     * FaceValue : 15
     * Number : 3
     * ValidTimeStart : /Date(1446736800000)/
     * ValidTimeEnd : /Date(1477497735000)/
     * ValidTimeStartStr : 2015年11月06日
     * ValidTimeEndStr : 2016年10月27日
     * Id : 15
     */

    private Long UserId;
    private int FaceValue;
    private int Number;
    /**
     * Start and end each come in two text forms, a raw value and a *Str display form; neither is
     * parsed here.
     */
    private String ValidTimeStart;
    private String ValidTimeEnd;
    private String ValidTimeStartStr;
    private String ValidTimeEndStr;
    /**
     * Id and UserId are boxed Long, so a missing key leaves null and unboxing getId() into a long
     * throws NullPointerException; the int fields default to 0 instead.
     */
    private Long Id;

    public Long getUserId() {
        return UserId;
    }

    public int getFaceValue() {
        return FaceValue;
    }

    public int getNumber() {
        return Number;
    }

    public String getValidTimeStart() {
        return ValidTimeStart;
    }

    public String getValidTimeEnd() {
        return ValidTimeEnd;
    }

    public String getValidTimeStartStr() {
        return ValidTimeStartStr;
    }

    public String getValidTimeEndStr() {
        return ValidTimeEndStr;
    }

    public Long getId() {
        return Id;
    }
}
