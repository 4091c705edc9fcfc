package com.melmevia.bus;

/**
 * The unread message counts changed; posted with the tag "RefreshUnreadMsgEvent".
 */
public class RefreshUnreadMsgEvent {
}
