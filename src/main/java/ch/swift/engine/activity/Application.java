/*
 * Sets up process-wide services when the app process starts. onCreate runs these steps in order:
 * image loading with a disk cache and a memory cache sized from the heap class, settings, sound, a
 * notification channel, billing, ads and the database. Billing works asynchronously: once the
 * client connects, it loads product details into Config, then reconciles the purchases stored in
 * Settings with what the store reports, granting ones it finds and removing ones that are gone.
 * Granting a purchase selects the first set of its group in shared preferences and notifies the
 * registered billing listeners. The instance also holds state shared between screens: the current
 * tests, a lazily created DatabaseHelper, the set code and a low-memory listener.
 */
package ch.swift.engine.activity;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.ObjectsCompat;
import androidx.multidex.MultiDexApplication;

import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Set;
import ch.swift.engine.model.Test;
import ch.swift.engine.model.news.News;
import ch.swift.engine.provider.SoundProvider;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.DiskBitmapCache;
import ch.swift.engine.utility.GDPRUtil;
import ch.swift.engine.utility.StatisticUtil;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.utility.settings.binding.SettingsBinder;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public abstract class Application extends MultiDexApplication {

    public static boolean GOOGLE_PLAY_SERVICES_CHECKED = false;

    static {
        // Runs once when the class is loaded, before any instance exists; onCreate repeats the
        // same call.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Created on demand by getDataBaseHelper and closed only in onTerminate; initDatabase goes
     * through the static DatabaseHelper.initDB and never sets this field.
     */
    private DatabaseHelper mDatabaseHelper;

    private LowMemoryListener mLowMemoryListener = null;

    /**
     * Plain holders that pass tests between screens through the application object; both stay null
     * until their setter runs and have no lifecycle of their own.
     */
    private Test mTestForResult = null;
    private Test mTestForQuestion = null;

    private DiskBitmapCache mDiskCache;

    private StatisticUtil mStatisticUtil;
    private Picasso mPicasso;
    /**
     * Empty until setSetCode or updateSetCode runs; getSetCode refreshes it from the database
     * first when Config enables set codes.
     */
    private String mSetCode = "";

    /**
     * Listeners notified by switchToGroupAfterFeatureConsumed when a purchase is granted.
     * Duplicates are allowed, and the list holds strong references until removeOnBillingListener
     * is called.
     */
    private List<IBillingListener> mBillingListener = new ArrayList<IBillingListener>();

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AnalyticsWrapper.onCreateApplication(this);
        AppEventsLogger.activateApp(this);
        initPicasso();
        SettingsBinder.init(this);
        Settings.init();
        SoundProvider.init(this);
        // Reset on every process start, so the flag only describes the current run.
        Settings.loadExtensionShown.set(false);
        mStatisticUtil = new StatisticUtil();
        initChannels(this);
        initBilling();
        initAdvertisemenet();
        initDatabase();
    }

    private void initDatabase() {
        DatabaseHelper.initDB(this);
    }

    private void initAdvertisemenet() {
        // Skips all ad SDK setup when Config disables ads, so consent is never set in that case.
        if(!Config.getInstance().getIsAdEnabled()){
            return;
        }
        MoPub.initializeSdk(this, new SdkConfiguration.Builder(Settings.mopub_ad_unit()).build(), null);
        // Sets consent to true here; GDPRUtil.enforceAll runs afterwards.
        AppLovinPrivacySettings.setHasUserConsent(true, this);
        GDPRUtil.getInstance(Application.this).enforceAll();
    }

    private void initBilling() {
        // Billing serves both in-app purchases and the remove-ads product, so setup stops only
        // when both are disabled.
        if (!Config.getInstance().isInAppBillingEnabled() && !Config.getInstance().getIsAdEnabled()) {
            return;
        }
        // Purchase updates pushed by the client are ignored; purchases are granted or removed only
        // through the queries run after setup.
        final BillingClient client = BillingClient.newBuilder(this).enablePendingPurchases().setListener((billingResult, list) -> {

        }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Everything below runs only on a successful connection; on failure nothing is
                // queried and no stored purchase is removed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    final List<String> skuList = new ArrayList<>();
                    // With ads enabled, only the one-time remove-ads product is queried and the
                    // subscription check is skipped. Otherwise the subscription SKUs for the
                    // import type are queried.
                    if (Config.getInstance().getIsAdEnabled()) {
                        skuList.add(Settings.sku_remove_ads());
                        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                .setSkusList(skuList)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();
                        client.querySkuDetailsAsync(params, (billingResult1, skuDetailsList) -> {

                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                                Log.d("RELICENSE", "SKUS found: " + skuDetailsList.size());
                                // Stores the details in Config, where
                                // checkIfSubscriptionIsStillActive later builds its SKU list.
                                Config.getInstance().setSkuDetails(skuDetailsList);

                            } else {
                                Log.e("RELICENSE", billingResult1.getResponseCode() + " Couldn't not load SKUs");
                            }

                        });
                    } else {
                        String[] subs = Config.getInstance().getSubscriptionNamesForImportType(Application.this);
                        // With no subscription names, nothing is queried and the still-active
                        // check never runs.
                        if (subs != null && subs.length > 0) {
                            List<String> skus = Arrays.asList(subs);
                            Log.d("RELICENSE", "SKUS: " + skus);
                            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                                            .setSkusList(skus)
                                            .setType(BillingClient.SkuType.SUBS)
                                            .build(),
                                    (billingResult1, skuDetailsList) -> {

                                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                                            Log.d("RELICENSE", "SKUS found: " + skuDetailsList.size());
                                            Config.getInstance().setSkuDetails(skuDetailsList);

                                        } else {
                                            Log.e("RELICENSE", billingResult1.getResponseCode() + " Couldn't not load SKUs");
                                        }
                                        // Runs inside the details callback so that Config already
                                        // holds this query's SKU details; if the query failed, the
                                        // check uses whatever Config held before.
                                        try {
                                            checkIfSubscriptionIsStillActive(client);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("what", "Exception: " + e.getMessage());
                                            FirebaseAnalytics.getInstance(Application.this).logEvent("subscription_error", bundle);
                                        }
                                    });
                        }
                    }
                    // Starts right after the detail queries are issued, not after they finish; it
                    // does not read the SKU details in Config.
                    try {
                        queryOldPurchases(client);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putString("what", "Exception: " + e.getMessage());
                        FirebaseAnalytics.getInstance(Application.this).logEvent("subscription_error", bundle);
                    }
                } else {
                    Log.e("RELICENSE", "Billing setup failed");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here, so the queries above are not repeated during
                // this process.
                Log.e("RELICENSE", "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Reconciles stored subscriptions with the store. It starts from every SKU in Config's
     * details, strikes off each one the store still reports (auto-renewing, or cancelled but
     * acknowledged), and removes the stored purchase type for each SKU left over. Example: with
     * details for a.b.gold and a.b.silver, and only a.b.gold reported as renewing, a.b.silver
     * remains and removePurchaseByType("silver") is called. An OK result with no purchases removes
     * every stored purchase; a non-OK result removes nothing.
     */
    private void checkIfSubscriptionIsStillActive(BillingClient client) {
        Purchase.PurchasesResult purchasesResult = client.queryPurchases(BillingClient.SkuType.SUBS);
        final BillingResult result = purchasesResult.getBillingResult();
        final int responseCode = purchasesResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            Log.d("RELICENSE", "queryPurchases result: " + responseCode + " purchases: " + purchases.size() + " - " + result.getDebugMessage());
            if (purchases.size() > 0) {
                // Built from the details of the last successful query; an SKU the store reports
                // that is missing from this list is simply not removed.
                List<SkuDetails> skuDetailsList = Config.getInstance().getSkuDetails();
                List<String> skus = new ArrayList<>();
                for (int index = 0; index < skuDetailsList.size(); index++) {
                    skus.add(skuDetailsList.get(index).getSku());
                }
                for (int index = 0; index < purchases.size(); index++) {
                    final Purchase purchase = purchases.get(index);
                    if (!purchase.isAutoRenewing()) {
                        Log.d("RELICENSE", "User has cancled subscription " + purchase.getSku() + " but it is still active until the end of the period");

                        // A cancelled, unacknowledged purchase keeps its SKU in the list, so its
                        // stored purchase is removed below even if the period has not ended.
                        if (!purchase.isAcknowledged()) {
                            Log.d("RELICENSE", "Force remove purchase because its not acknologed");
                            Bundle bundle = new Bundle();
                            bundle.putString("isAutoRenewing", "false");
                            bundle.putString("ack", "" + purchase.isAcknowledged());
                            FirebaseAnalytics.getInstance(this).logEvent("subscription_force_remove", bundle);
                        } else {
                            // A cancelled but acknowledged purchase is kept until the store stops
                            // reporting it.
                            skus.remove(purchase.getSku());
                            Bundle bundle = new Bundle();
                            bundle.putString("isAutoRenewing", "false");
                            bundle.putString("ack", "" + purchase.isAcknowledged());
                            FirebaseAnalytics.getInstance(this).logEvent("subscription_cancled_but_active", bundle);
                        }
                    } else {
                        Log.d("RELICENSE", "ACTIVE json:" + purchase.getOriginalJson());
                        skus.remove(purchase.getSku());
                        Bundle bundle = new Bundle();
                        bundle.putString("isAutoRenewing", "true");
                        bundle.putString("ack", "" + purchase.isAcknowledged());
                        FirebaseAnalytics.getInstance(this).logEvent("subscription", bundle);
                        // Acknowledges active purchases that are not yet acknowledged. The result
                        // is only logged, and an exception here does not stop the loop over the
                        // remaining purchases.
                        try {
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams.Builder purchaseParamsBuilder = AcknowledgePurchaseParams.newBuilder();
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        purchaseParamsBuilder.setPurchaseToken(purchase.getPurchaseToken()).build();
                                client.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener -> {
                                    int ack = acknowledgePurchaseResponseListener.getResponseCode();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("sku", purchase.getSku());
                                    bundle1.putInt("responseCode", ack);
                                    FirebaseAnalytics.getInstance(this).logEvent("subscription_ack", bundle1);
                                    Log.i("LICENSE", "Got a purchase: " + purchase + " ACK = " + ack);
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                for (int index = 0; index < skus.size(); index++) {
                    final String sku = skus.get(index);
                    // The purchase type is the text after the last dot, e.g. "a.b.silver" gives
                    // "silver". A SKU without dots is used whole, and a SKU made only of dots
                    // splits into no parts, so the guard keeps the whole SKU.
                    String[] split = sku.split("\\.");
                    String what = sku;
                    if (split.length > 0) {
                        what = split[split.length - 1];
                    }
                    // Logs and reports only when Settings says a purchase of that type was
                    // actually removed.
                    if (Settings.removePurchaseByType(what)) {
                        Log.d("RELICENSE", "removed subscription: " + what);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", what);
                        bundle.putString("sku", sku);
                        FirebaseAnalytics.getInstance(this).logEvent("subscription_removed", bundle);
                    }
                }
            } else {
                Log.d("RELICENSE", "No purchases found - remove all");
                Settings.removePurchaseAll();
                Bundle bundle = new Bundle();
                bundle.putString("type", "ALL");
                FirebaseAnalytics.getInstance(this).logEvent("subscription_removed", bundle);
            }
        } else {
            Log.e("RELICENSE", "could not receive purchases");
            Bundle bundle = new Bundle();
            bundle.putString("what", "could not receive purchases");
            FirebaseAnalytics.getInstance(this).logEvent("subscription_error", bundle);
        }
    }

    private void queryOldPurchases(BillingClient client) {

        // Runs only while the stored marker is below 260010. The marker is raised before any
        // query, so later starts skip this block even if these queries fail.
        if (Settings.lastCheckedInappPurchases.get() < 260010) {
            Settings.lastCheckedInappPurchases.set(260010);

            // queryPurchases subscriptions
            Purchase.PurchasesResult purchasesResult = client.queryPurchases(BillingClient.SkuType.SUBS);
            final BillingResult result = purchasesResult.getBillingResult();
            final int responseCode = purchasesResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                List<Purchase> purchases = purchasesResult.getPurchasesList();
                Log.d("RELICENSE", "queryPurchases result: " + responseCode + " purchases: " + purchases.size() + " - " + result.getDebugMessage());
                if (purchases.size() > 0) {
                    for (int index = 0; index < purchases.size(); index++) {
                        final Purchase purchase = purchases.get(index);
                        if (!purchase.isAutoRenewing()) {
                            Log.d("RELICENSE", "User has cancled subscription " + purchase.getSku() + " but it is still active until the end of the period");
                        } else {
                            Log.d("RELICENSE", "ACTIVE json:" + purchase.getOriginalJson());
                        }

                        // Every subscription the store reports, renewing or cancelled, is added to
                        // Settings; the returned type serves as the group id for switching the
                        // selected set.
                        String type = Settings.addPurchase(purchase.getPurchaseTime(), purchase.getSku(), purchase.getPurchaseToken());
                        switchToGroupAfterFeatureConsumed(type);

                        Bundle bundle = new Bundle();
                        bundle.putString("type", type);
                        bundle.putString("sku", purchase.getSku());
                        FirebaseAnalytics.getInstance(this).logEvent("subscription_add_app_update", bundle);

                    }
                } else {
                    Log.d("RELICENSE", "No purchases found to reactivate");
                }
            } else {
                Log.e("RELICENSE", "could not receive purchases");
            }

            // queryPurchases in app
            client.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
                if (list == null) {
                    return;
                }
                Log.e("RELICENSE", "onPurchaseHistoryResponse: " + billingResult + " purchasesList:" + list.size());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    checkPurchase(list);
                }
            });

        }
    }

    /**
     * The remove-ads SKU only sets the bought flag and is never added as a purchase. Every other
     * record is added to Settings and switches to its group, which notifies the billing listeners
     * once per record.
     */
    private void checkPurchase(List<PurchaseHistoryRecord> purchases) {
        for (int index = 0; index < purchases.size(); index++) {
            PurchaseHistoryRecord record = purchases.get(index);
            if (ObjectsCompat.equals((record).getSku(), Settings.sku_remove_ads())) {
                Log.e("RELICENSE", "user has purchased remove ads");
                Settings.bougth.set(true);
                continue;
            }
            Log.e("RELICENSE", "onPurchaseHistoryResponse " + index + ": " + record);
            switchToGroupAfterFeatureConsumed(Settings.addPurchase(record.getPurchaseTime(), record.getSku(), record.getPurchaseToken()));
        }
    }

    public void initChannels(Context context) {
        // Does nothing below Android O, where notification channels do not exist; creating a
        // channel with an existing id again only updates it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both the channel id and its name are the package name, so notifications posted to this
        // channel must use that id.
        NotificationChannel mChannel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription("Notification");
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    private void initPicasso() {
        // The disk cache in the app cache directory is capped at 40 MiB (41,943,040 bytes).
        int maximumCacheSize = 40 * 1024 * 1024;
        mDiskCache = new DiskBitmapCache(getCacheDir(), maximumCacheSize);
        // Fallback of 1 MiB, kept if reading the memory class throws.
        int mMemoryCacheSize = 1024 * 1024;
        try {
            ActivityManager mActivityManager = null;
            int memoryClass = 1;

            mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            boolean largeHeap = (getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
            memoryClass = mActivityManager.getMemoryClass();
            if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                memoryClass = mActivityManager.getLargeMemoryClass();
            }

            // One twentieth of the heap class, in bytes. A 256 MB large heap gives
            // 1024*1024*256/20 = 13,421,772 bytes. The int product stays in range only for memory
            // classes below 2048.
            mMemoryCacheSize = 1024 * 1024 * memoryClass / 20;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Picasso.Builder builder = new Picasso.Builder(this);
        builder.loggingEnabled(Config.getInstance().getIsLogging());
        builder.indicatorsEnabled(false);
        builder.memoryCache(new com.squareup.picasso.LruCache(mMemoryCacheSize));
        // Each image request first reads the expansion file at the URI's path, and falls back to a
        // normal URL download only when that lookup throws. file.available() is passed as the
        // content length.
        builder.downloader(new UrlConnectionDownloader(this) {
            @Override
            public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
                try {
                    InputStream file = APKDownloadService.getExpansionFile(Application.this).getInputStream(uri.getPath());
                    return new Downloader.Response(file, false, file.available());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.load(uri, networkPolicy);
            }
        });
        mPicasso = builder.build();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mDatabaseHelper != null) {// only when application is terminated, release the databaseHelper.
            mDatabaseHelper.close();
            mDatabaseHelper = null;

        }
        if (mStatisticUtil != null) {
            mStatisticUtil.destroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mLowMemoryListener != null) {
            mLowMemoryListener.onLowMemory();
        }
    }

    /**
     * Holds a single listener: a new one replaces the previous one, and null turns the callback
     * off.
     */
    public void setLowMemoryListener(LowMemoryListener listener) {
        mLowMemoryListener = listener;
    }

    public Test getTestForResult() {
        return mTestForResult;
    }

    public void setTestForResult(Test mTest) {
        this.mTestForResult = mTest;
    }

    public Test getTestForQuestion() {
        return mTestForQuestion;
    }

    public void setTestForQuestion(Test mTest) {
        this.mTestForQuestion = mTest;
    }

    public DatabaseHelper getDataBaseHelper() {
        // Created on the first call and reused until onTerminate closes it and clears the field.
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(this);
        }
        return mDatabaseHelper;
    }

    public String getSetCode() {
        // Reads the set code from the database on every call when set codes are enabled; otherwise
        // it returns the last value set, which starts empty.
        updateSetCode();
        return this.mSetCode;
    }

    public void setSetCode(String setCode) {
        mSetCode = setCode;
    }

    public void updateSetCode() {

        boolean useSetCode = Config.getInstance().useSetCode();
        if (!useSetCode) {
            return;
        }

        try {
            // Takes the code of the set returned by queryForCode with an empty argument; a
            // SQLException keeps the previous code.
            setSetCode(getDataBaseHelper().getSetDao().queryForCode("").getCode());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeOnBillingListener(IBillingListener billingListener) {
        mBillingListener.remove(billingListener);
    }

    public void addBillingListener(IBillingListener billingListener) {
        mBillingListener.add(billingListener);
    }

    public List<IBillingListener> getBillingListeners() {
        return mBillingListener;
    }

    /**
     * Stores the code of the group's first set as the "set" preference, then notifies every
     * non-null listener with true, even when no set was found or the lookup threw.
     */
    public void switchToGroupAfterFeatureConsumed(String groupId) {
        try {
            List<Set> setsByGroup = getDataBaseHelper().getSetDao().getSetsByGroup(groupId);
            if (setsByGroup.size() > 0) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("set", setsByGroup.get(0).getCode()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getBillingListeners() != null) {
            for (int index = 0; index < getBillingListeners().size(); index++) {
                final IBillingListener mListener = getBillingListeners().get(index);
                if (mListener != null) {
                    mListener.onFeatureConsumed(true);
                }
            }
        }
    }

    public StatisticUtil getStatisticUtil() {
        return mStatisticUtil;
    }

    public Picasso getPicasso() {
        return mPicasso;
    }

    public DiskBitmapCache getDiskCache() {
        return mDiskCache;
    }

    /**
     * Receives the onLowMemory callback forwarded from this application.
     */
    public interface LowMemoryListener {
        public void onLowMemory();
    }

    public interface OnNewsLoadListener {
        void onNewsLoaded(News[] news, Vector<News> extensions);
    }

    /**
     * This class only calls onFeatureConsumed, always with true; onSetChanged is not called here.
     */
    public interface IBillingListener {
        void onFeatureConsumed(boolean feauresChanged);

        void onSetChanged(Set set);
    }

    /**
     * True only when Config has the remove-ads purchase flag and ads are enabled; if either is
     * false, the result is false.
     */
    public boolean isNotActivated() {
        return Config.getInstance().isInAppurchaseRemoveAds() && Config.getInstance().getIsAdEnabled();
    }
}
