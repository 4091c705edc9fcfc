package com.melmevia.bus;

/**
 * A tab came to the front; carries the id of its bottom-bar view. Posted with the tag
 * "ChangeTabEvent".
 */
public class ChangeTabEvent {

    private int tabViewId;

    public ChangeTabEvent(int tabViewId) {
        this.tabViewId = tabViewId;
    }
}
