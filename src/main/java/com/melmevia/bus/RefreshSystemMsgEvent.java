package com.melmevia.bus;

/**
 * The messages should reload; posted with the tag "RefreshSystemMsgEvent".
 */
public class RefreshSystemMsgEvent {
}
