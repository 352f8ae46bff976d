package com.alvonor.talkabout.model;

/**
 * A phone contact in SelectContactsAdapter: its name and one of its phone numbers.
 */
public class ContactInfo {
    private String mName;
    private String mNumber;

    /**
     * There are no setters, so a different name or number needs a new instance.
     */
    public ContactInfo(String name, String number) {
        mName = name;
        mNumber = number;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }
}
