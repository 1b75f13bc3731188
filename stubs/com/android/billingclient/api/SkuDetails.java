// Stand-in for Google Play Billing Library 3.x (not served): a product's details, read from its
// JSON like the real class ("productId" is the SKU). The stand-in BillingClient builds the JSON
// from the asked SKU id and type only; there is no price or title.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mOriginalJson = jsonSkuDetails;
        mParsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mOriginalJson;
    }
}
