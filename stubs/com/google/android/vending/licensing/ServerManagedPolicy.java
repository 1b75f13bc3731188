// Stand-in for Google Play's server-managed licensing policy (not served). The stand-in checker
// refuses every check, so there is nothing for the policy to keep.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    /**
     * Both arguments are ignored, and nothing is stored in preferences.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
