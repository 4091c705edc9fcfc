package com.melmevia.bus;

/**
 * A teacher chose a student's request; posted with the tag "StudentRequestEvent". teacherSex is
 * the sex the request asks for ("" = any).
 */
public class StudentRequestEvent {

    private String id;
    private String teacherSex;

    public StudentRequestEvent(String id, String teacherSex) {
        this.id = id;
        this.teacherSex = teacherSex;
    }

    public String getId() {
        return id;
    }

    public String getTeacherSex() {
        return teacherSex;
    }
}
