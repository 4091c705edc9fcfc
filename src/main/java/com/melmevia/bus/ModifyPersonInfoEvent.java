package com.melmevia.bus;

/**
 * The user's profile was changed; posted with the tag "Tag_ModifyPersonInfoEvent".
 */
public class ModifyPersonInfoEvent {
}
