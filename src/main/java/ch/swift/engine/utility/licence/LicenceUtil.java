/*
 * Checks licence token length and redeems a licence key as a Voucherify voucher on a background
 * thread. The worker tries each entry of Config's subscription voucher map in turn until one
 * redemption yields a licensed, valid LicenceContainer. The outcome goes into a caller-supplied
 * LicenceStatus as a container plus a status code. Completion is signalled with notify() on the
 * key String's monitor, so a caller must wait on that same String instance.
 * LicenceStatus.applyToSettings then persists a valid container into Settings and reports it to
 * analytics.
 */
package ch.swift.engine.utility.licence;

import android.content.Context;
import android.util.Log;

import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.Props;
import ch.swift.engine.utility.settings.Settings;

import io.voucherify.android.client.VoucherifyAndroidClient;
import io.voucherify.android.client.model.Customer;
import io.voucherify.android.client.model.Order;
import io.voucherify.android.client.model.OrderItem;
import io.voucherify.android.client.model.RedemptionContext;
import io.voucherify.android.client.model.VoucherRedemptionResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Redeems licence keys as Voucherify vouchers and reports the result through a LicenceStatus.
 */
public class LicenceUtil {

    /**
     * Both bounds are inclusive: lengths 3 through 30 pass.
     */
    private static final int MIN_TOKEN_SIZE = 3;
    private static final int MAX_TOKEN_SIZE = 30;

    /**
     * Checks whether a licence token has an acceptable length.
     * 
     * @param licence
     * @return
     */
    public static boolean isLicenceTokenCorrectSized(String licence) {
        // Null returns false without a length check; "ab" fails, "abc" passes, and a 31-character
        // token fails.
        return licence != null && licence.length() >= MIN_TOKEN_SIZE && licence.length() <= MAX_TOKEN_SIZE;
    }

    /**
     * This is a mutable result holder written by the worker thread and read by the thread waiting
     * on the key; statusCode stays STATUS_UNKNOWN until the worker finishes.
     */
    public static class LicenceStatus {
        final public static int STATUS_UNKNOWN = 0;
        final public static int STATUS_LICENCE_INCORRECT = 1;
        final public static int STATUS_LICENCE_CORRECT = 2;
        /**
         * A negative value keeps a network failure distinct from a key that the service rejected.
         */
        final public static int STATUS_NETWORK_FAIL = -1;

        private LicenceContainer licenceContainer = null;
        private int statusCode = STATUS_UNKNOWN;

        public LicenceStatus() {
            statusCode = STATUS_UNKNOWN;
            licenceContainer = null;
        }

        public LicenceContainer getLicenceContainer() {
            return licenceContainer;
        }

        public void setLicenceContainer(LicenceContainer licence) {
            licenceContainer = licence;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int status) {
            statusCode = status;
        }

        /**
         * stores the solved licence in the settings container
         */
        public void applyToSettings(Context c) {

            // Nothing is stored or tracked when there is no container or the container reports
            // itself invalid.
            if (licenceContainer == null || !licenceContainer.isValid()) {
                return;
            }
            // The container is added first, and the issuer banner, icon and link then replace
            // whatever a previous issuer had set.
            Settings.addLicesenContainer(licenceContainer);
            Log.v("DEBUG", "Save " + licenceContainer.getBanner());
            Settings.issuerBanner.set(licenceContainer.getBanner());
            Log.v("DEBUG", "Load " + Settings.issuerBanner.get());
            Settings.issuerIcon.set(licenceContainer.getIcon());
            Settings.issuerLink.set(licenceContainer.getLink());
            // Analytics errors are caught so they cannot escape after the settings have already
            // been written.
            try {
                Props crewProps = new Props();
                crewProps.put("Issuer", licenceContainer.getIssuer());
                crewProps.put("Token", licenceContainer.getToken());
                crewProps.put("ValidUntil", String.valueOf(licenceContainer.getValidUntil()));
                AnalyticsWrapper.track("LICENSE", crewProps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These two values are passed to the Voucherify client builder as client id and client token.
     */
    private static final String kVOUCHERIFY_CLIENTTOKEN = "YOUR_VOUCHERIFY_CLIENT_TOKEN";
    private static final String kVOUCHERIFY_CLIENTID = "YOUR_VOUCHERIFY_CLIENT_ID";

    /**
     * This is rebuilt on every bindLicenceKey call and read by that call's worker lambda.
     */
    private VoucherifyAndroidClient mVoucher;

    /**
     * required after bind Binds licence key internally and informs the LicenceStatus when a result
     * was achieved
     * 
     * @param key the key to bind
     * @param callback a status that will be updated on completion
     */
    public void bindLicenceKey(final String key, final LicenceStatus callback) {

        // This function is asynchron! delayed callback release needed.

        if (callback == null) {
            // no licence status to be considered, just discard this key
            synchronized (key) {
                // With no status object the key is never redeemed; the notify only wakes a thread
                // already waiting on the key, which then finds no result.
                try {
                    key.notify();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // From here the method only sets up work and returns as soon as the task is submitted; the
        // result arrives later through the callback and the notify.
        Log.d("LICENSE", "bindLicenceKey");

        // Level.BODY makes the HTTP logging interceptor log request and response lines, headers
        // and bodies.
        mVoucher = new VoucherifyAndroidClient.Builder(kVOUCHERIFY_CLIENTID, kVOUCHERIFY_CLIENTTOKEN)
                .setLogLevel(HttpLoggingInterceptor.Level.BODY)
                .build();

        // This same metadata map goes with every redemption attempt in the loop.
        final Map<String, String> metaData = new HashMap<>();

        metaData.put("language", Locale.getDefault().getLanguage());
        metaData.put("country", Locale.getDefault().getCountry());
        metaData.put("appid", Config.getInstance().getScoreServerAppID());
        metaData.put("os", "android");

        // Each call gets its own single-thread pool, so the attempts of one key run strictly one
        // after another.
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(() -> {
            // Starting at true means an empty voucher map ends as STATUS_LICENCE_INCORRECT.
            boolean failed = true;
            boolean licenseValid = false;

            // The keys are licence types and the values are voucher app ids, tried in whatever
            // order the map's entrySet yields.
            for (Map.Entry<String, String> entry : Config.getInstance().getSubscriptionsVoucherMap().entrySet()) {
                String type = entry.getKey();
                String voucherAppId = entry.getValue();
                Log.e("LICENSE", "Redeem: voucherAppId: " + voucherAppId + " type: " + type);
                Integer cin = 1;
                List<OrderItem> items = new ArrayList<OrderItem>();

                items.add(new OrderItem(voucherAppId, null, cin));
                Customer.Builder customerBuilder = new Customer.Builder();
                RedemptionContext redemptionContext = new RedemptionContext(customerBuilder.build(), new Order(cin, items),
                        metaData);

                long timeBeforeRequest = System.currentTimeMillis();
                try {
                    VoucherRedemptionResult result = mVoucher
                            .redemptions()
                            .redeem(key, redemptionContext);

                    // A null result, a missing voucher or an inactive voucher counts as failure
                    // for this type, and the loop moves on to the next one.
                    if (result == null || result.getVoucher() == null || !result.getVoucher().isActive()) {
                        Log.e("LICENSE", "failed... " + result);
                        failed = true;
                    } else {

                        LicenceContainer licence = new LicenceContainer();
                        Date expirationDate = result.getVoucher().getExpirationDate();
                        Date startDate = result.getVoucher().getStartDate();
                        // Without an expiry, validity runs from now for Config's default duration:
                        // at now = 1,000,000 ms with a duration of 86,400,000 ms, validUntil is
                        // 87,400,000.
                        if (expirationDate != null) {
                            licence.setValidUntil(expirationDate.getTime());
                        } else {
                            licence.setValidUntil(System.currentTimeMillis() + Config.getInstance().getDefaultLicenseDuration());
                        }
                        licence.setIssuer(result.getVoucher().getCampaign());
                        if (startDate != null) {
                            licence.setServertime(startDate.getTime());
                        } else {
                            licence.setServertime(System.currentTimeMillis());
                        }
                        licence.setToken(result.getVoucher().getCode());
                        licence.setLicensed(true);
                        licence.setLicenseTypes(type);
                        // The container is published even before validity is known; if every
                        // attempt fails, the final failure branch sets it back to null.
                        callback.setLicenceContainer(licence);
                        failed = false;
                        Log.e("LICENSE", "voucherAppId: " + voucherAppId + " redeemed: " + licence);
                        // Only a licensed and valid container breaks out with failed false, so
                        // failed can end false only through that break.
                        licenseValid = licence.isLicensed() && licence.isValid();

                        if(!licenseValid) {
                            failed = true;
                        } else {
                            // first valid licence wins
                            break;
                        }
                    }
                } catch (IOException e) {
                    // A network error stops the whole loop at once: no further types are tried,
                    // the status becomes STATUS_NETWORK_FAIL, and the waiter is notified before
                    // returning.
                    e.printStackTrace();
                    failed = true;
                    //networkfail
                    callback.setLicenceContainer(null);
                    callback.setStatusCode(LicenceStatus.STATUS_NETWORK_FAIL);
                    synchronized (key) {
                        try {
                            key.notify();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    return;
                }

                // The pause follows only failed attempts, because a success has already left the
                // loop.
                if (failed) {
                    minDelayBetweenRequests(timeBeforeRequest);
                }

            }
            if (failed) {

                callback.setLicenceContainer(null);
                callback.setStatusCode(LicenceStatus.STATUS_LICENCE_INCORRECT);

            } else {
                callback.setStatusCode(LicenceStatus.STATUS_LICENCE_CORRECT);
            }
            // The notify comes last, after the status code and container are final.
            synchronized (key) {
                try {
                    key.notify();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * This keeps at least two seconds between request starts: a 500 ms request leads to a 1500 ms
     * sleep, and a 2500 ms request gives −500 and no sleep. An interruption only ends the wait
     * early.
     */
    private void minDelayBetweenRequests(long timeBeforeRequest) {
        long delay = 2 * 1000 - (System.currentTimeMillis() - timeBeforeRequest);

        if (delay > 0) {
            Log.e("LICENSE", "wait: " + delay + " for the next request");
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a non-null key this returns without doing anything.
     */
    public void unbindLicenceKey(final String key) {
        if (key == null) {
            synchronized (key) {
                try {
                    key.notify();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    /**
     * The body is empty, so no state, including mVoucher, is cleared.
     */
    public void clear() {
    }
}
