// Stand-in for Google Play's licensing AES obfuscator (not served). The stand-in policy stores
// nothing, so nothing is obfuscated.
package com.google.android.vending.licensing;

public class AESObfuscator {

    /**
     * All arguments are ignored, and no key is derived.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
