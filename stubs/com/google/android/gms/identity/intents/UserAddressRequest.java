// Stand-in for Google Play services Identity (play-services-identity, not served): the request
// handed to Address.requestUserAddress. It carries no options.
package com.google.android.gms.identity.intents;

public final class UserAddressRequest {

    private UserAddressRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public UserAddressRequest build() {
            return new UserAddressRequest();
        }
    }
}
