package com.melmevia.bus;

/**
 * The student's request list should reload; posted with the tag "RefreshStudentReqEvent".
 */
public class RefreshStudentReqEvent {
}
