// Stand-in for Google Play's licensing policy (not served): the reason the stand-in checker
// answers with.
package com.google.android.vending.licensing;

public interface Policy {

    int NOT_LICENSED = 0x0231;
}
