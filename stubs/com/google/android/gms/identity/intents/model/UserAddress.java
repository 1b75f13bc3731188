// Stand-in for Google Play services Identity (play-services-identity, not served): an address the
// picker would return. The stand-in picker always answers RESULT_CANCELED, so none is ever made.
package com.google.android.gms.identity.intents.model;

/**
 * No field is ever assigned, so every getter gives null, unlike the real class, whose getters hold
 * the address the user picked.
 */
public final class UserAddress {

    private String mName;
    private String mAddress1;
    private String mCountryCode;
    private String mEmailAddress;

    public String getName() {
        return mName;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }
}
