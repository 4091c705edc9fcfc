package com.melmevia.bus;

/**
 * The main screen should close (logout or token expiry). Posted without a tag.
 */
public class FinishActivityMainEvent {
}
