// Stand-in for Firebase ML Kit's barcode result (not served): one decoded QR code. The value type
// is TYPE_URL when the text starts with http:// or https://, else TYPE_TEXT.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {

    public static final int FORMAT_QR_CODE = 256;

    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;

    private final String rawValue;

    FirebaseVisionBarcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }

    /**
     * Only URL or TEXT here; ML Kit also reports types such as EMAIL, PHONE or WIFI.
     */
    public int getValueType() {
        if (rawValue != null && (rawValue.regionMatches(true, 0, "http://", 0, 7)
                || rawValue.regionMatches(true, 0, "https://", 0, 8))) {
            return TYPE_URL;
        }
        return TYPE_TEXT;
    }
}
