package com.melmevia.Bean;

/**
 * One label attached to a comment.
 */
public class CommentsTagsBean {

    private String LabelText;

    public String getLabelText() {
        return LabelText;
    }
}
