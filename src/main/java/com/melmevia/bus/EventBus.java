package com.melmevia.bus;

/**
 * The app's access to the event bus. It hands out org.simple.eventbus's default bus, so code that
 * uses either class registers on, posts to and hears from one bus.
 */
public class EventBus {

    public static org.simple.eventbus.EventBus getDefault() {
        return org.simple.eventbus.EventBus.getDefault();
    }
}
