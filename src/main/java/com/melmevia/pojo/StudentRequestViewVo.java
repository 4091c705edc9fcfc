package com.melmevia.pojo;

/**
 * One student request for editing; it arrives under the key Publish, not Data.
 */
public class StudentRequestViewVo extends BaseVo {

    private StudentRequestItemVo Publish;

    public StudentRequestItemVo getPublish() {
        return Publish;
    }
}
