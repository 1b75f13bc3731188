/*
 * Central static store for app settings, licence state and remotely tuned ad parameters. Typed
 * SettingsBinder fields hold simple values, and helper methods keep comma-separated id lists for
 * achievements, read news and deleted news. Licences are held as one JSON list of LicenceContainer
 * objects that the purchase and check methods load whole, change and write back whole. Licence
 * checks map the selected set to its group through the database and match that group against
 * container types; the older boolean flags count only for the first import type. Ad ids and
 * intervals come from Firebase Remote Config, so init() must run before any of those getters are
 * called.
 */
package ch.swift.engine.utility.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.util.ObjectsCompat;

import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.licence.LicenceContainer;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.binding.SettingsBinder;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;
import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.List;

public class Settings {

    public static SettingsBinder<Long> licenseCheckWasPosetiveLastTime = new SettingsBinder<>("achivementssss", 0L, Long.class);
    public static SettingsBinder<Integer> interstitialCounter = new SettingsBinder<>("interstitialCounter", 0, Integer.class);
    public static SettingsBinder<Integer> lastImportedDatabaseVersion = new SettingsBinder<>("lastImportedDatabaseVersion", 1, Integer.class);
    public static SettingsBinder<Integer> lastCheckedInappPurchases = new SettingsBinder<>("lastCheckedInappPurchases", 0, Integer.class);
    /**
     * newsRead and newsDeleted stay null until the first id is added; after that they hold
     * comma-separated id lists kept by the news helpers below.
     */
    public static SettingsBinder<String> newsRead = new SettingsBinder<>("newsRead", null, String.class);
    public static SettingsBinder<String> newsDeleted = new SettingsBinder<>("newsDeleted", null, String.class);
    public static SettingsBinder<Boolean> googlePlayServicesAvailable = new SettingsBinder<>("googlePlayServicesAvailable", false, Boolean.class);
    public static SettingsBinder<Boolean> loadExtensionShown = new SettingsBinder<>("loadExtensionShown", false, Boolean.class);


    /**
     * Comma-separated achievement ids, null until the first one is added through addAchievements.
     */
    public static SettingsBinder<String> achievements = new SettingsBinder<>("achivements", null, String.class);
    public static SettingsBinder<Long> maxtestpoints = new SettingsBinder<>("maxtestpoints", 0L, Long.class);
    public static SettingsBinder<Boolean> soundEnabled = new SettingsBinder<>("soundenabled", false, Boolean.class);
    public static SettingsBinder<Boolean> correctionInfoShowed = new SettingsBinder<>("correctinInfoShowed", false, Boolean.class);
    public static SettingsBinder<Boolean> linkToOtherAppExplained = new SettingsBinder<>("linkToOtherAppExplained", false, Boolean.class);
    public static SettingsBinder<Boolean> gdprMopub = new SettingsBinder<>("gdprMopub", false, Boolean.class);
    public static SettingsBinder<Boolean> hasBeenAskToLogIn = new SettingsBinder<>("hasBeenAskToLogIn4", false, Boolean.class);
    public static SettingsBinder<Boolean> userIsLoggedIn = new SettingsBinder<>("userIsLoggedIn", false, Boolean.class);
    public static SettingsBinder<String> userName = new SettingsBinder<>("userName", null, String.class);
    public static SettingsBinder<Boolean> userImageStored = new SettingsBinder<>("userImagesStored", false, Boolean.class);
    public static SettingsBinder<Boolean> weHaveUsersAdress = new SettingsBinder<>("usenameaddressloaded", false, Boolean.class);
    public static SettingsBinder<Boolean> weHaveAskedForUsersAdress = new SettingsBinder<>("weHaveAskedForUsersAdress", false, Boolean.class);
    public static SettingsBinder<String> surename = new SettingsBinder<>("surename", null, String.class);
    public static SettingsBinder<String> name = new SettingsBinder<>("name", null, String.class);
    public static SettingsBinder<String> email = new SettingsBinder<>("email", null, String.class);
    public static SettingsBinder<String> country = new SettingsBinder<>("country", null, String.class);

    /**
     * These two flags are read only through isLicencedLEGACY, together with bougth.
     */
    private static SettingsBinder<Boolean> licenced = new SettingsBinder<>("xxx-l", false, Boolean.class);
    private static SettingsBinder<Long> licencedUntil = new SettingsBinder<>("xxx-ll", 0L, Long.class);
    public static SettingsBinder<Boolean> licenseDialogCoolDownEditionShown = new SettingsBinder<>("licenseDialogCoolDownEditionShown", false, Boolean.class);
    public static SettingsBinder<Boolean> bougth = new SettingsBinder<>("xxx-", false, Boolean.class);
    /**
     * The default is the JSON of an empty list, so getLicenceContainers returns an empty list
     * before anything has been stored.
     */
    public static SettingsBinder<String> licencedContainer = new SettingsBinder<>("x1", new Gson().toJson(new ArrayList<LicenceContainer>()), String.class);
    public static SettingsBinder<String> lastPurchaseOrderId = new SettingsBinder<>("lastPurchaseOrderId", null, String.class);
    public static SettingsBinder<String> issuerBanner = new SettingsBinder<>("issuerbanner", null, String.class);
    public static SettingsBinder<String> issuerIcon = new SettingsBinder<>("issuericon", null, String.class);
    public static SettingsBinder<String> issuerLink = new SettingsBinder<>("issuerlink", null, String.class);
    public static SettingsBinder<String> helpLanguage = new SettingsBinder<>("helpLanguage", null, String.class);
    public static SettingsBinder<Boolean> helpLanguageActive = new SettingsBinder<>("helpLanguageBoolean", false, Boolean.class);

    /**
     * Assigned in initRemoteConfig and null until then. Any remote-config getter called before
     * init() therefore throws a NullPointerException.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Separator for the achievement and news id lists. Stored ids must not contain it, or they
     * would be split into pieces when the list is read back.
     */
    private final static String SPLIT_SYMBOL = ",";

    public static void init() {
        initRemoteConfig();
    }

    public static String admob_banner() {
        return getString("admob_banner");
    }

    public static String admob_rewarded_video() {
        return getString("admob_rewarded_video");
    }

    public static String admob_interstitial() {
        return getString("admob_interstitial");
    }

    public static String admob_native() {
        return getString("admob_native");
    }

    public static String mopub_ad_unit() {
        return getString("mopub_ad_unit");
    }

    public static String sku_remove_ads() {
        return getString("sku_remove_ads");
    }

    public static int ad_interstitial_interval_learn() {
        return getInt("ad_interstitial_interval_learn");
    }

    public static int ad_interstitial_interval_test() {
        return getInt("ad_interstitial_interval_test");
    }

    /**
     * Only the remote value 1 turns the option on; 0 or any other number reads as false.
     */
    public static boolean enable_start_interstitial() {
        return getInt("enable_start_interstitial") == 1;
    }

    public static boolean enable_banner_native() {
        return getInt("enable_banner_native") == 1;
    }

    /**
     * Clears the issuer display strings and stores an empty container list. It does not touch
     * bougth or the private flags, so isLicencedLEGACY can still return true afterwards.
     */
    public static void removeLicence() {
        Settings.issuerBanner.set("");
        Settings.issuerIcon.set("");
        Settings.issuerLink.set("");
        Settings.storeLicenseContainer(new ArrayList<>());
    }

    /**
     * Resets the profile fields and the logged-in state. hasBeenAskToLogIn and
     * weHaveAskedForUsersAdress are left unchanged, so the user is not asked again.
     */
    public static void deleteUser() {
        Settings.userIsLoggedIn.set(false);
        Settings.userImageStored.set(false);
        Settings.userName.set(null);
        Settings.weHaveUsersAdress.set(false);
        Settings.surename.set(null);
        Settings.name.set(null);
        Settings.email.set(null);
        Settings.country.set(null);
    }

    /**
     * Returns false only when the id is already present. A new id, or any exception, returns true.
     * The first id is stored with a trailing comma, for example "a,". Adding "b" then splits "a,"
     * into ["a"] and stores "a,,b". Later splits give ["a","","b"], and the empty entry never
     * matches a non-empty id.
     */
    public static boolean addAchievements(String ach) {
        try {
            String achivs = Settings.achievements.get();
            if (achivs == null) {
                Settings.achievements.set(ach + SPLIT_SYMBOL);
                return true;
            } else {

                String[] achivements = achivs.split(SPLIT_SYMBOL);
                if (achivements != null) {
                    for (int i = 0; i < achivements.length; i++) {
                        if (achivements[i] != null) {
                            if (achivements[i].equals(ach)) {
                                return false;
                            }
                        }
                    }
                }
                // This reads the binder again rather than reusing achivs. Both hold the same value
                // here because nothing in between writes to it.
                Settings.achievements.set(Settings.achievements.get() + SPLIT_SYMBOL + ach);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same append-if-absent scheme as addAchievements, applied to newsRead. The return value tells
     * the caller whether the id was newly recorded.
     */
    public static boolean addReadNews(String id) {
        try {
            String newsReadLocal = Settings.newsRead.get();
            if (newsReadLocal == null) {
                Settings.newsRead.set(id + SPLIT_SYMBOL);
                return true;
            } else {

                String[] news = newsReadLocal.split(SPLIT_SYMBOL);
                if (news != null) {
                    for (int i = 0; i < news.length; i++) {
                        if (news[i] != null) {
                            if (news[i].equals(id)) {
                                return false;
                            }
                        }
                    }
                }
                Settings.newsRead.set(Settings.newsRead.get() + SPLIT_SYMBOL + id);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Linear scan of the split list. Returns false when nothing is stored yet or when reading
     * throws, so a failure makes the item count as unread.
     */
    public static boolean isNewsRead(String id) {
        try {
            String newsReadLocal = Settings.newsRead.get();
            if (newsReadLocal == null) {
                return false;
            } else {

                String[] news = newsReadLocal.split(SPLIT_SYMBOL);
                if (news != null) {
                    for (int i = 0; i < news.length; i++) {
                        if (news[i] != null) {
                            if (news[i].equals(id)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same lookup as isNewsRead, but against the newsDeleted list.
     */
    public static boolean isNewsDeleted(String id) {
        try {
            String newsReadLocal = Settings.newsDeleted.get();
            if (newsReadLocal == null) {
                return false;
            } else {

                String[] news = newsReadLocal.split(SPLIT_SYMBOL);
                if (news != null) {
                    for (int i = 0; i < news.length; i++) {
                        if (news[i] != null) {
                            if (news[i].equals(id)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Append-if-absent for deleted news ids. It returns false only for an id that is already
     * listed.
     */
    public static boolean addDeleteNews(String id) {
        try {
            String newsReadLocal = Settings.newsDeleted.get();
            if (newsReadLocal == null) {
                Settings.newsDeleted.set(id + SPLIT_SYMBOL);
                return true;
            } else {

                String[] news = newsReadLocal.split(SPLIT_SYMBOL);
                if (news != null) {
                    for (int i = 0; i < news.length; i++) {
                        if (news[i] != null) {
                            if (news[i].equals(id)) {
                                return false;
                            }
                        }
                    }
                }
                Settings.newsDeleted.set(Settings.newsDeleted.get() + SPLIT_SYMBOL + id);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void setLicenseFromInAppBilling(boolean l) {
        bougth.set(l);
    }

    /**
     * True if an in-app purchase flag is set, or if the older licence flag is set and its expiry
     * time has not yet passed.
     */
    public static boolean isLicencedLEGACY() {
        return bougth.get() || (licenced.get() && !isLicenceOutdated());
    }

    /**
     * licencedUntil defaults to 0, so an expiry that was never set always counts as outdated.
     */
    private static boolean isLicenceOutdated() {
        long until = licencedUntil.get();
        return until < System.currentTimeMillis();
    }

    /**
     * The new container is inserted at index 0. Lookups such as getLicenseContainer scan from the
     * front, so the newest entry for a type is the one found.
     */
    public static void addLicesenContainer(LicenceContainer container) {
        Log.e("License", "addLicesenContainer: " + container);
        List<LicenceContainer> containerList = getLicenceContainers();
        containerList.add(0, container);
        storeLicenseContainer(containerList);
    }

    /**
     * Overwrites the whole stored list. Callers must pass the complete list, not only the entries
     * that changed.
     */
    public static void storeLicenseContainer(List<LicenceContainer> container) {
        Log.e("License", "storeLicenseContainer: " + new Gson().toJson(container));
        licencedContainer.set(new Gson().toJson(container));
    }

    public static List<LicenceContainer> getLicenceContainers() {
        Log.d("License", "getLicenceContainers: " + licencedContainer.get());
        // Gson returns null when the stored string is null, which happens after the binder is set
        // to null. The null check below turns that case into an empty, mutable list.
        List<LicenceContainer> container = new Gson().fromJson(licencedContainer.get(), new TypeToken<List<LicenceContainer>>() {
        }.getType());
        if (container == null) {
            container = new ArrayList<>();
        }
        Log.d("License", "container: " + container.toString());
        return container;
    }

    /**
     * A null type falls back to the first import type. Only that type also honours the legacy
     * flags; every other type needs a container whose type matches and that reports both licensed
     * and valid.
     */
    private static boolean isTypeLicensed(String typeP) {

        String type = typeP;

        if (type == null) {
            type = Config.getInstance().getImportTypes()[0];
        }

        if (ObjectsCompat.equals(Config.getInstance().getImportTypes()[0], type) && isLicencedLEGACY()) {
            return true;
        }

        List<LicenceContainer> containers = Settings.getLicenceContainers();
        int i;
        for (i = 0; i < containers.size(); i++) {
            if (containers.get(i) != null) {
                Log.d("License", type + " -> container: " + containers.get(i));
                if (ObjectsCompat.equals(containers.get(i).getLicenseTypes(), type)
                        && containers.get(i).isLicensed()
                        && containers.get(i).isValid()) {
                    return true;
                }
            }
        }


        return false;
    }

    /**
     * Returns true without any lookup when both in-app billing and licence codes are switched off.
     * Otherwise it reads the chosen set code from default preferences, resolves that set's group
     * through the DAO and checks the group's licence. Any exception during the lookup gives false.
     */
    public static boolean isLicenced(Context context) {


        if (isLicensingDisabled()) {
            return true;
        }

        final String set = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("set", Config.getInstance().getDefaultSet());
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            String type = dbHelper.getSetDao().queryForCode(set).getGroup();
            final boolean typeLicence = isTypeLicensed(type);
            Log.e("License", "isLicenced set: " + set + " group: " + type + " isLicensed: " + typeLicence);
            return typeLicence;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isLicensingDisabled() {
        return !Config.getInstance().isInAppBillingEnabled() && !Config.getInstance().isUseLicenceCodes();
    }

    /**
     * Resolves the current set's group the same way isLicenced does. Returns that group's first
     * container, or null if the lookup throws or no container matches.
     */
    public static LicenceContainer getCurrentLicenseContainer(Context context) {

        final String set = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("set", Config.getInstance().getDefaultSet());
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            String type = dbHelper.getSetDao().queryForCode(set).getGroup();
            return getLicenseContainer(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first container whose type equals the argument. Because new containers are
     * prepended, this is the most recently added one.
     */
    public static LicenceContainer getLicenseContainer(String type) {
        List<LicenceContainer> containers = Settings.getLicenceContainers();
        for (int i = 0; i < containers.size(); i++) {
            if (ObjectsCompat.equals(containers.get(i).getLicenseTypes(), type)) {
                return containers.get(i);
            }
        }
        return null;
    }

    /**
     * Compares validUntil directly with the current time instead of calling isValid. An entry
     * counts only while its expiry is still in the future.
     */
    public static boolean isLicencedAny() {
        List<LicenceContainer> containers = Settings.getLicenceContainers();
        int i;
        for (i = 0; i < containers.size(); i++) {
            if (containers.get(i).isLicensed() && containers.get(i).getValidUntil() > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the part of the product id after the last dot, so "a.b.full" becomes "full"; an
     * id without dots is kept whole. Any containers of that type are removed first, whatever their
     * issuer. A one-year Play Store container is then prepended and the list is saved. The trimmed
     * id is returned.
     */
    public static String addPurchase(long purchaseTimestamp, String productId, String purchaseToken) {

        String[] splitted = productId.split("\\.");
        if (splitted.length > 0) {
            productId = splitted[splitted.length - 1];
        }

        List<LicenceContainer> containers = Settings.removePurchase(productId);
        LicenceContainer container = new LicenceContainer();
        container.setToken(purchaseToken);
        container.setLicenseTypes(productId);
        container.setLicensed(true);
        container.setIssuer("Google Play Store");
        // 1000L * 60 * 60 * 24 * 365 = 31,536,000,000 ms. The L suffix keeps the product in long
        // range, and the result ignores leap days.
        container.setValidUntil(purchaseTimestamp + 1000L * 60 * 60 * 24 * 365); // 1 year
        containers.add(0, container);

        Log.d("LICENSE", productId + " -> applyPurchase: " + containers);

        Settings.storeLicenseContainer(containers);
        return productId;
    }


    /**
     * Removes only entries issued by the Play Store and leaves code-based licences in place. The
     * list is rewritten only if something was removed.
     */
    public static void removePurchaseAll() {
        List<LicenceContainer> containers = Settings.getLicenceContainers();
        boolean somethingChanged = false;
        for (int i = 0; i < containers.size(); i++) {
            LicenceContainer container = containers.get(i);
            if (container != null) {
                if (ObjectsCompat.equals(container.getIssuer(), "Google Play Store")) {
                    containers.remove(i);
                    // Stepping the index back after a removal means the element that shifted into
                    // slot i is checked too. For example, two adjacent Play Store entries are both
                    // removed.
                    i--;
                    somethingChanged = true;
                }
            }
        }
        if (somethingChanged) {
            Settings.storeLicenseContainer(containers);
        }

    }

    /**
     * Like removePurchaseAll, but only for Play Store entries of one type. The return value
     * reports whether anything was removed and stored.
     */
    public static boolean removePurchaseByType(String type) {
        boolean somethingChanged = false;
        List<LicenceContainer> containers = Settings.getLicenceContainers();
        LicenceContainer container;
        for (int i = 0; i < containers.size(); i++) {
            container = containers.get(i);
            if (container != null) {
                if (ObjectsCompat.equals(container.getLicenseTypes(), type) && ObjectsCompat.equals(container.getIssuer(), "Google Play Store")) {
                    containers.remove(i);
                    i--;
                    somethingChanged = true;
                }
            }
        }
        if (somethingChanged) {
            Settings.storeLicenseContainer(containers);
        }
        return somethingChanged;
    }

    /**
     * Removes every container of the given type regardless of issuer and saves the list if
     * anything changed. It returns the list so addPurchase can prepend to it and store it again.
     */
    private static List<LicenceContainer> removePurchase(String productId) {
        List<LicenceContainer> containers = Settings.getLicenceContainers();
        boolean somethingChanged = false;

        for (int i = 0; i < containers.size(); i++) {
            LicenceContainer container = containers.get(i);
            if (container != null) {
                if (ObjectsCompat.equals(container.getLicenseTypes(), productId)) {
                    containers.remove(i);
                    i--;
                    somethingChanged = true;
                }
            }
        }
        if (somethingChanged) {
            Settings.storeLicenseContainer(containers);
        }
        return containers;
    }

    /**
     * Builds native ad options with unmuted video and multiple images, then starts loading at
     * once. The loader is returned already loading, and results go to the given listener.
     */
    public static AdLoader getAdRequestNative(Context context, String resourceId, AdListener adListener, String keyword) {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .setCustomControlsRequested(false)
                .setClickToExpandRequested(false)
                .build();
        final NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setImageOrientation(NativeAdOptions.ORIENTATION_ANY)
                .setRequestMultipleImages(true)
                .setReturnUrlsForImageAssets(false)
                .setAdChoicesPlacement(3)
                .build();

        final AdLoader adLoader = new AdLoader.Builder(context, resourceId)
                .withAdListener(adListener)
                .withNativeAdOptions(adOptions)
                .build();
        // Reuses the request built for interstitials, so native ads carry the same mediation
        // extras and keyword.
        adLoader.loadAd(getAdRequestInterstitial(keyword));
        return adLoader;
    }

    /**
     * Attaches AppLovin extras with audio not muted and MoPub extras with the privacy icon size.
     * The keyword is added for targeting.
     */
    public static AdRequest getAdRequestInterstitial(String keyword) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        Bundle appLovingBundle = new AppLovinExtras.Builder()
                .setMuteAudio(false)
                .build();

        Bundle mopubExtras = new MoPubAdapter.BundleBuilder()
                .setPrivacyIconSize(12)
                .build();


        // Set the extras parameters
        adRequestBuilder
                .addNetworkExtrasBundle(ApplovinAdapter.class, appLovingBundle)
                .addNetworkExtrasBundle(MoPubAdapter.class, mopubExtras)
                .addKeyword(keyword);
        return adRequestBuilder.build();
    }

    /**
     * Remote values are stored as longs. The cast keeps only the low 32 bits, so values beyond the
     * int range wrap around.
     */
    private static int getInt(String key) {
        return (int) mFirebaseRemoteConfig.getLong(key);
    }

    private static long getLong(String key) {
        return mFirebaseRemoteConfig.getLong(key);
    }

    private static double getDouble(String key) {
        return mFirebaseRemoteConfig.getDouble(key);
    }

    private static String getString(String key) {
        return mFirebaseRemoteConfig.getString(key);
    }


    /**
     * Sets a one-hour minimum fetch interval (3600 s) and loads in-app defaults from the XML
     * resource, then starts an asynchronous fetch-and-activate. Getters called right after init
     * see the defaults or values activated earlier until that task completes.
     */
    private static void initRemoteConfig() {
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);


        // Set an in-app default value for each Remote Config parameter.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.firebase_settings);


        mFirebaseRemoteConfig.fetchAndActivate();
    }

}
