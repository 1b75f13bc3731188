// Stand-in for Google Play Billing Library 3.x (not served; only 4.0.0 is, which lacks getSku()).
// No billing service is reached and nothing is paid:
// - startConnection answers onBillingSetupFinished(OK);
// - querySkuDetailsAsync answers OK with one SkuDetails per asked SKU, made from the SKU id and
//   type only;
// - launchBillingFlow answers the PurchasesUpdatedListener with USER_CANCELED and no purchase.
// Purchases live in one static in-process store that only a test fills, through
// recordPurchaseForTest (the app never calls it). For a recorded SKU the next launchBillingFlow
// answers OK with that purchase, later ones ITEM_ALREADY_OWNED; queryPurchases and
// queryPurchaseHistoryAsync list the recorded purchases of the asked type, and acknowledgePurchase
// marks a recorded purchase acknowledged. All callbacks are posted on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    private static final List<RecordedPurchase> sPurchases = new ArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored; the library's builder keeps it to bind to the Play billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook: records a purchase of the given SKU type (SkuType.INAPP or SkuType.SUBS) as if
     * the user had bought it. The JSON is read like a Play purchase ("productId", "purchaseToken",
     * ...); the signature is kept as given.
     */
    public static void recordPurchaseForTest(String skuType, String originalJson, String signature) throws JSONException {
        synchronized (sPurchases) {
            sPurchases.add(new RecordedPurchase(skuType, originalJson, signature));
        }
    }

    /** Test hook: forgets every recorded purchase. */
    public static void clearPurchasesForTest() {
        synchronized (sPurchases) {
            sPurchases.clear();
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        // Nothing is bound, so there is nothing to release.
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            mMainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR, e.getMessage()), null));
            return;
        }
        mMainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (sPurchases) {
            for (RecordedPurchase recorded : sPurchases) {
                if (recorded.skuType.equals(skuType)) {
                    purchases.add(recorded.toPurchase());
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (sPurchases) {
            for (RecordedPurchase recorded : sPurchases) {
                if (recorded.skuType.equals(skuType)) {
                    records.add(recorded.toHistoryRecord());
                }
            }
        }
        mMainHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), records));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        BillingResult answer = result(BillingResponseCode.USER_CANCELED, "The user canceled the purchase.");
        List<Purchase> purchases = null;
        synchronized (sPurchases) {
            for (RecordedPurchase recorded : sPurchases) {
                if (recorded.sku.equals(sku)) {
                    if (recorded.delivered) {
                        answer = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                    } else {
                        recorded.delivered = true;
                        answer = result(BillingResponseCode.OK, "");
                        purchases = Collections.singletonList(recorded.toPurchase());
                    }
                    break;
                }
            }
        }
        final BillingResult flowResult = answer;
        final List<Purchase> flowPurchases = purchases;
        mMainHandler.post(() -> mListener.onPurchasesUpdated(flowResult, flowPurchases));
        // Always OK, as if a purchase screen had opened; the library returns the result of
        // actually launching the flow.
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        BillingResult answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
        synchronized (sPurchases) {
            for (RecordedPurchase recorded : sPurchases) {
                if (recorded.token.equals(params.getPurchaseToken())) {
                    recorded.acknowledged = true;
                    answer = result(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        final BillingResult ackResult = answer;
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(ackResult));
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    private static final class RecordedPurchase {

        final String skuType;
        final String json;
        final String signature;
        final String sku;
        final String token;
        boolean delivered;
        boolean acknowledged;

        RecordedPurchase(String skuType, String json, String signature) throws JSONException {
            this.skuType = skuType;
            this.json = json;
            this.signature = signature;
            Purchase purchase = new Purchase(json, signature);
            this.sku = purchase.getSku();
            this.token = purchase.getPurchaseToken();
        }

        Purchase toPurchase() {
            try {
                Purchase purchase = new Purchase(json, signature);
                purchase.mAcknowledgedByClient = acknowledged;
                return purchase;
            } catch (JSONException e) {
                // The JSON was parsed once already when it was recorded.
                throw new IllegalStateException(e);
            }
        }

        PurchaseHistoryRecord toHistoryRecord() {
            try {
                return new PurchaseHistoryRecord(json, signature);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Builder {

        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        /**
         * Does nothing; the library records the call, and its build() throws when it was never
         * made.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Builds even when no listener was set, while the library's build() throws for a missing
         * purchases-updated listener.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /**
     * Only five of the library's response codes, with the library's values; others, such as
     * SERVICE_DISCONNECTED, are absent.
     */
    public @interface BillingResponseCode {
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
