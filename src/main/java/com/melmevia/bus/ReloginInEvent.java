package com.melmevia.bus;

/**
 * The server refused the token (115/116); posted with the tag "TAG_ReloginInEvent".
 */
public class ReloginInEvent {
}
