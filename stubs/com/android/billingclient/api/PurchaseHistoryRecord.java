// Stand-in for Google Play Billing Library 3.x (not served): a past purchase, read from the
// purchase JSON ("productId", "purchaseTime", "purchaseToken"). The stand-in BillingClient makes
// them only from purchases a test recorded.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {

    private final String mOriginalJson;
    private final JSONObject mParsedJson;

    /**
     * Drops the signature, which the library's record keeps and returns from getSignature().
     */
    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public long getPurchaseTime() {
        return mParsedJson.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + mOriginalJson;
    }
}
