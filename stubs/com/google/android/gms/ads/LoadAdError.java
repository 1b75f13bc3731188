// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): the error of a failed ad load.
// Every load in this stand-in fails with code AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
