package com.alvonor.talkabout.model;

/**
 * A phone contact in SelectContactsAdapter.
 */
public class ContactInfo {
    private String mName;

    public String getName() {
        return mName;
    }
}
