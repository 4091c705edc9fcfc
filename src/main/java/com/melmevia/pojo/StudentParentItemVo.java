/*
 * Read-only profile of one student, delivered under StudentInfoVo.Data. Every field is a string,
 * Sex included, and there are only getters, so a field that was never filled stays null.
 */
package com.melmevia.pojo;

import java.io.Serializable;

/**
 * A student's profile.
 */
public class StudentParentItemVo implements Serializable {

    /**
     * "男" or "女".
     */
    private String Sex;
    private String Name;
    private String Alias;
    private String SchoolName;
    private String Signature;
    /**
     * Head image URL.
     */
    private String MyPhoto;

    public String getSex() {
        return Sex;
    }

    public String getName() {
        return Name;
    }

    public String getAlias() {
        return Alias;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public String getSignature() {
        return Signature;
    }

    public String getMyPhoto() {
        return MyPhoto;
    }
}
