/*
 * Keeps one shared, lazily created configuration object for the app. It holds the country, target
 * and type codes, language lists, media flags, feature switches, licensing, billing and
 * subscription values. Startup code fills the fields through setters, and the rest of the app
 * reads them back. Several checks (isMultiLanguage, countSingleAnswerAsPoint, hasVideo,
 * getLocation) are worked out from the country, target and type together. For language,
 * getLanguage picks a supported code, and updateLanguage stores that code and passes it to
 * updateLanguageSettings, which changes the default Locale and the resource configuration.
 * mapCsvFields turns CSV header names into column names, choosing the rules by file-name prefix
 * and supported languages.
 */
package ch.swift.engine.utility;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.util.ObjectsCompat;

import ch.swift.engine.utility.settings.Settings;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.api.GoogleApiClient;

import io.branch.referral.Branch;
import io.branch.referral.BranchUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Until setters change them, the fields give a licensed standard setup for country ch. Getters
 * return the stored references as they are, so arrays, tables and maps handed out here are the
 * live configuration objects.
 */
public class Config {

    // Strings for Country
    public static final String COUNTRY_AR = "ar";
    /**
     * isCountry compares these codes without regard to case, and country starts as COUNTRY_CH.
     * Callers should compare against these constants rather than literal strings, so that spelling
     * stays in one place.
     */
    public static final String COUNTRY_AT = "at";
    public static final String COUNTRY_AU = "au";//Australia
    public static final String COUNTRY_BE = "be";
    public static final String COUNTRY_BR = "br";
    public static final String COUNTRY_CH = "ch";
    public static final String COUNTRY_DE = "de";
    public static final String COUNTRY_DK = "dk";
    public static final String COUNTRY_ES = "es";
    public static final String COUNTRY_FI = "fi";
    public static final String COUNTRY_FR = "fr";
    public static final String COUNTRY_IE = "ie";
    public static final String COUNTRY_IT = "it";
    public static final String COUNTRY_NL = "nl";
    public static final String COUNTRY_NO = "no";
    public static final String COUNTRY_NZ = "nz";
    public static final String COUNTRY_PL = "pl";
    public static final String COUNTRY_PT = "pt";
    public static final String COUNTRY_SE = "se";
    public static final String COUNTRY_TR = "tr";
    public static final String COUNTRY_UK = "uk";

    // Strings for Languages
    public static final String LANGUAGE_DA = "da";
    /**
     * isLanguageSupported rejects any code longer than two characters and lower-cases its argument
     * before the lookup. Entries passed to setSupportedLanguages therefore need to be lower-case
     * two-letter codes like these to be found.
     */
    public static final String LANGUAGE_DE = "de";
    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ES = "es";
    public static final String LANGUAGE_FI = "fi";
    public static final String LANGUAGE_FR = "fr";
    public static final String LANGUAGE_IT = "it";
    public static final String LANGUAGE_NL = "nl";
    public static final String LANGUAGE_NO = "no";
    public static final String LANGUAGE_PL = "pl";
    public static final String LANGUAGE_PT = "pt";
    public static final String LANGUAGE_SV = "sv";
    public static final String LANGUAGE_TR = "tr";

    //Folder
    public static final String IMAGE_FOLDER = "question/";
    /**
     * These are only the starting values of imageFolder and videoFolder. Each ends in a slash, so
     * the value works as a path prefix and setters can replace it per build.
     */
    public static final String VIDEO_FOLDER = "questionvideo/";

    //Possible Targets for different Targets
    public static final String TARGET_LICENCED = "lic";
    /**
     * isTarget compares these values without regard to case. TARGET_STANDARD and TYPE_STANDARD
     * share the text "std" but live in separate fields, so a match on one says nothing about the
     * other.
     */
    public static final String TARGET_STANDARD = "std";
    public static final String TARGET_BOAT = "boat";
    public static final String TARGET_MARKETINGFOX = "marketingfox";
    public static final String TARGET_ELECTROMIND = "electromind";

    //Possible Types for different Targets
    public static final String TYPE_STANDARD = "std";
    /**
     * Several values differ from their constant names ("mof", "tax", "tra", "segel"). Comparisons
     * should go through these constants with isType rather than through retyped literals.
     */
    public static final String TYPE_CAR = "car";
    public static final String TYPE_MOTORCYCLE = "mof";
    public static final String TYPE_HUNT = "hunt";
    public static final String TYPE_RIVER = "river";
    public static final String TYPE_STAAT = "staat";

    public static final String TYPE_SEA = "sea";
    public static final String TYPE_COAST = "coast";
    public static final String TYPE_SAIL = "segel";

    public static final String TYPE_CITIZEN = "citizen";
    public static final String TYPE_PILOT = "pilot";

    public static final String TYPE_TAXI = "tax";
    public static final String TYPE_RADIO = "radio";

    public static final String TYPE_TRACTOR = "tra";
    public static final String TYPE_TRUCK = "truck";

    //Media
    public static final int MEDIA_INTERNAL_IMAGE = 1;
    /**
     * Each flag is a separate bit (0x1, 0x10, 0x100, 0x1000), so they can be joined with | and
     * tested with &. The default mediaLocation is 4096 | 1 = 4097, which sets internal image and
     * external video only.
     */
    public static final int MEDIA_INTERNAL_VIDEO = 16;
    public static final int MEDIA_EXTERNAL_IMAGE = 256;
    public static final int MEDIA_EXTERNAL_VIDEO = 4096;

    //Singleton
    private static Config _instance;

    //Member
    private GoogleApiClient mClientApi;
    private String country = COUNTRY_CH;
    private String target = TARGET_LICENCED;
    private String type = TYPE_STANDARD;
    /**
     * The value holds a %s placeholder, so it is a format pattern that needs a base address filled
     * in before it is a usable address; helpUrl follows the same pattern.
     */
    private String imprintUrl = "%s/help_imprint.html";
    private String helpUrl = "%s/help_faq.html";
    private String imageFolder = IMAGE_FOLDER;
    private String videoFolder = VIDEO_FOLDER;
    private int dataBaseVersion = 1;
    /**
     * This field is null until setSupportedLanguages is called. getLanguage, isLanguageSupported,
     * isSupportedLanguage and isMultiLanguage all wrap or measure it, so they throw
     * NullPointerException if they run before it is set.
     */
    private String[] supportedLanguages;
    /**
     * 0 None
     * 1 Internal Image
     * 16 Internal Video
     * 256 External Image
     * 4096 External Video
     */
    private int mediaLocation = MEDIA_EXTERNAL_VIDEO | MEDIA_INTERNAL_IMAGE;
    /**
     * The field is a boxed Boolean that the debug log checks in updateLanguage and
     * updateLanguageSettings test directly. Setting it to null would make those checks throw when
     * unboxed.
     */
    private Boolean isLogging = false;
    /**
     * getAdEnabled reads this flag as stored, while getIsAdEnabled also takes the purchase state
     * into account. setAdEnabled and setIsAdEnabled both write it.
     */
    private Boolean isAdEnabled = false;
    private String licensingKey = "";
    private Boolean isSingleChoice = false;

    private Boolean videoExternal = true;

    private Hashtable<String, String> adConfiguration;

    /**
     * This table is null until setIconHashTable is called. getIconResource reads from it whenever
     * the sign passed in is not null.
     */
    private Hashtable<String, Integer> iconHashTable;
    private int preferenceResource;

    private int learnLength = 25;
    private String defaultLanguage = LANGUAGE_DE;
    private String defaultSet = "B";
    private boolean teacherEnabled = false;
    private boolean newsEnabled = false;
    private boolean infoEnabled = true;
    private boolean scoreEnabled = false;
    private boolean gameEnabled = false;
    private String scoreServerUrlAdd = "https://score.quizapp.example/leaderboard/";
    private String scoreServerAppID = null;
    private String shareUrlWebSite = "http://www.quizapp.example/";
    private boolean useGooglePlayServices = false;

    private String mNewsUrl = null;
    private boolean mSoundEnabled = false;

    /**
     * getIconResource falls back to this value when no sign matches. While it is unset, that
     * method can return null.
     */
    private Integer iconDefault;
    /**
     * The field is public and starts false. isAnimationEnabled sets it to true through the
     * CPU-speed callback; nothing in this class sets it back to false.
     */
    public boolean mAnimation;
    /**
     * This flag ensures the CPU-speed probe in isAnimationEnabled is started only once per
     * process.
     */
    private boolean mAnimationChecked = false;
    private String imageFileExtention = ".webp";

    private int mForceDBUpdateIfVersionIsLowerThan = 0;

    private int forceDBOverrideLowerThan;

    private boolean extension = false;

    private String extensionName = null;

    private int extensionNumber = 0;

    private long extensionSize = 0L;

    private String linkToProApp = null;

    private boolean useLicenceCodes;
    private int useLicenceImage;
    private boolean usePlayStoreLicensing = true;
    private boolean showTitleLearnFragment = true;
    private boolean showTitleAllFragment = true;

    private boolean setImage = false;

    private int learnScreenBigImage = 3;

    /**
     * The value is in milliseconds: 356 × 24 × 60 × 60 × 1000 = 30,758,400,000. The L suffixes
     * keep the product in long arithmetic; as int it would pass the 2,147,483,647 limit and wrap.
     */
    private long defaultLicenseDuration = 356L * 24L * 60L * 60L * 1000L;
    private boolean inAppBillingEnabled;
    private String theorieAppLinkAppIndexingUrl;
    private boolean newCSVSystem = true;
    private String currentLanguage;
    private boolean settingsEnabled = true;
    /**
     * The starting value is -1, which stays in place until setBannerClickId stores a real id.
     */
    private int bannerClickId = -1;
    private String statisticUrl = "https://statistic.appmaker.example";

    private boolean statisticsEnabled = true;
    private boolean rateTeacher;
    private boolean useReferenceFieldForImage;
    private boolean useDifficulty = true;
    private boolean fullQuestionBold;

    /**
     * Returns the stored array itself. addSubscriptions indexes into it by position, so reordering
     * or editing the array changes how subscriptions are keyed.
     */
    public String[] getImportTypes() {
        return importTypes;
    }

    public boolean isFullQuestionBold() {
        return fullQuestionBold;
    }

    public void setFullQuestionBold(boolean fullQuestionBold) {
        this.fullQuestionBold = fullQuestionBold;
    }

    /**
     * branch() sets this to true before it sets up Branch, and nothing in this class sets it back
     * to false.
     */
    private boolean branchEnabled;

    public Boolean getVideoExternal() {
        return videoExternal;
    }

    public void setVideoExternal(Boolean videoExternal) {
        this.videoExternal = videoExternal;
    }

    /**
     * The varargs array is stored as passed. Its order matters because addSubscriptions pairs each
     * subscription with the type at the same position.
     */
    public void setImportTypes(String... importTypes) {
        this.importTypes = importTypes;
    }

    /**
     * With the default {"basic"}, only one subscription can be added before addSubscriptions runs
     * past the end of the array.
     */
    private String[] importTypes = new String[]{"basic"};

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String ex) {
        extensionName = ex;
    }

    public boolean isShowTitleAllFragment() {
        return showTitleAllFragment;
    }

    public void setShowTitleAllFragment(boolean showTitleAllFragment) {
        this.showTitleAllFragment = showTitleAllFragment;
    }

    /**
     * The private constructor forces every caller through getInstance, so the app has a single set
     * of configuration fields.
     */
    private Config() {

    }

    /**
     * The object is created on the first call, and every later call returns that same object. No
     * locking surrounds the null check.
     */
    public static Config getInstance() {
        if (_instance == null) {
            _instance = new Config();
        }
        return _instance;
    }

    public String[] getSupportedLanguages() {
        return supportedLanguages;
    }

    /**
     * The array is stored as passed. It must be set before any language method runs, because those
     * methods read it without a null check.
     */
    public void setSupportedLanguages(String[] supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }


    /***
     * @param checkLang String "" equals check automatic language
     * @return String of default or determined language
     */
    public String getLanguage(String checkLang) {
        // Takes the language code of the default locale and keeps only its first two characters;
        // a German default gives "de". updateLanguageSettings replaces the default locale, so later
        // calls read the language the app set rather than the device's.
        String systemLang = Locale.getDefault().getLanguage();
        // For example, a three-letter code such as "fil" becomes "fi", which could then match a
        // two-letter entry in the supported list.
        if (systemLang.length() > 2) {
            systemLang = systemLang.substring(0, 2);
        }

        // An empty argument means automatic, and the system language is used instead. A null
        // argument throws here, because length() is called on it directly.
        if (checkLang.length() == 0) {
            checkLang = systemLang;
        }

        // The lookup is exact and case-sensitive, and an explicit code gets the same fallback as
        // the automatic one. With supported {"de","fr"} and default "de": "" on an English device
        // gives "de", "fr" gives "fr", and "FR" gives "de". The default itself is not checked
        // against the list.
        if (!Arrays.asList(getSupportedLanguages()).contains(checkLang)) {
            return getDefaultLanguage();
        }

        return checkLang;
    }

    /**
     * This check is more tolerant of input than isSupportedLanguage. It returns false for null, an
     * empty string or anything longer than two characters, and it lower-cases before the lookup.
     * So "FR" matches when "fr" is listed, and "fra" is refused without a lookup.
     */
    public boolean isLanguageSupported(String checkLang) {
        if (checkLang == null || checkLang.length() > 2 || checkLang.length() <= 0) {
            return false;
        }
        return Arrays.asList(getSupportedLanguages()).contains(checkLang.toLowerCase());
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    /**
     * The match is exact and case-sensitive, and there is no length check, so "FR" is not found
     * when only "fr" is listed. A null argument is not rejected up front; it only matches if the
     * list itself holds a null.
     */
    public Boolean isSupportedLanguage(String checkLang) {
        if (Arrays.asList(getSupportedLanguages()).contains(checkLang)) {
            return true;
        }
        return false;
    }

    /**
     * A Swiss pilot build counts as single-language whatever the list holds. Otherwise the answer
     * is whether more than one language is listed: {"de","fr","it"} gives true and {"de"} gives
     * false. The country and type are compared here with case-sensitive equals, unlike isCountry
     * and isType.
     */
    public Boolean isMultiLanguage() {

        if (getCountry().equals(Config.COUNTRY_CH) && getType().equals(Config.TYPE_PILOT)) {
            return false;
        }
        return (getSupportedLanguages().length > 1);
    }

    //Member
    private String bannerClickLink;

    public String getBannerClickLink() {
        return bannerClickLink;
    }

    public void setBannerClickLink(String bannerClickLink) {
        this.bannerClickLink = bannerClickLink;
    }


    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getDataBaseVersion() {
        return dataBaseVersion;
    }

    public void setDataBaseVersion(int dataBaseVersion) {
        this.dataBaseVersion = dataBaseVersion;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getLearnLength() {
        return learnLength;
    }

    public void setLearnLength(int learnLength) {
        this.learnLength = learnLength;
    }

    /**
     * The comparison ignores case, so "CH" matches COUNTRY_CH. A null argument gives false, while
     * a null stored country throws; isTarget and isType follow the same rules.
     */
    public Boolean isCountry(String chk) {
        if (getCountry().equalsIgnoreCase(chk)) {
            return true;
        }
        return false;
    }

    public Boolean isTarget(String chk) {
        if (getTarget().equalsIgnoreCase(chk)) {
            return true;
        }
        return false;
    }

    public Boolean isType(String chk) {
        if (getType().equalsIgnoreCase(chk)) {
            return true;
        }
        return false;
    }

    private boolean allowBannerAnimation = true;

    public boolean isAllowBannerAnimation() {
        return allowBannerAnimation;
    }

    public void setAllowBannerAnimation(boolean allowBannerAnimation) {
        this.allowBannerAnimation = allowBannerAnimation;
    }

    public int getPreferenceResource() {
        return preferenceResource;
    }

    public void setPreferenceResource(int preferenceResource) {
        this.preferenceResource = preferenceResource;
    }

    //Getter and Setter
    public Boolean getIsLogging() {
        return isLogging;
    }

    public void setIsLogging(Boolean isLogging) {
        this.isLogging = isLogging;
    }

    public Boolean getIsSingleChoice() {
        return isSingleChoice;
    }

    public void setIsSingleChoice(Boolean isSingleChoice) {
        this.isSingleChoice = isSingleChoice;
    }

    /**
     * Returns the live table, so entries added by a caller are seen by later getIconResource
     * calls.
     */
    public Hashtable<String, Integer> getIconHashTable() {
        return iconHashTable;
    }

    public void setIconHashTable(Hashtable<String, Integer> iconHashTable) {
        this.iconHashTable = iconHashTable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLicensingKey() {
        return licensingKey;
    }

    public void setLicensingKey(String licensingKey) {
        this.licensingKey = licensingKey;
    }

    public String getDefaultSet() {
        return defaultSet;
    }

    public void setDefaultSet(String defaultSet) {
        this.defaultSet = defaultSet;
    }

    /**
     * The result is false whenever Settings.bougth.get() returns true, whatever this flag holds.
     * If the flag is null, unboxing it throws.
     */
    public Boolean getIsAdEnabled() {
        return isAdEnabled && !Settings.bougth.get();
    }

    public void setIsAdEnabled(Boolean isAdEnabled) {
        this.isAdEnabled = isAdEnabled;
    }

    public Hashtable<String, String> getAdConfiguration() {
        return adConfiguration;
    }

    public void setAdConfiguration(Hashtable<String, String> adConfiguration) {
        this.adConfiguration = adConfiguration;
    }

    /**
     * Tries three sources in order and keeps the first non-null result: the last GPS fix, the last
     * network fix, and then a fixed point used only for the UK country. It returns null when all
     * three give nothing.
     */
    public Location getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location result = null;
        // Each provider step has its own try, so an exception in the GPS step, such as a refused
        // permission, still lets the network step run. Any exception is dropped, and the result
        // stays whatever it was.
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The GPS fix is read only when the provider is on and either the fine or the
                // coarse location permission is granted.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        } catch (Exception ex) {
            //Ignore
        }

        try {
            // The network provider is asked only when GPS gave nothing. This step has no
            // permission check, so a refusal shows up as an exception, which the catch below
            // drops.
            if (result == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ex) {
            //Ignore
        }

        // The fallback is built only when both providers gave null and the configured country is
        // COUNTRY_UK. The fixed coordinates, accuracy and bearing are set on a Location object
        // created locally.
        if (result == null && Config.getInstance().isCountry(Config.COUNTRY_UK)) {
            result = new Location("reverseGeocoded");
            result.setLatitude(51.5171);
            result.setLongitude(-0.1275);
            result.setAccuracy(2);
            result.setBearing(90);
        }

        return result;
    }

    public GoogleApiClient getClientApi() {
        return mClientApi;
    }

    public void setClientApi(GoogleApiClient value) {
        mClientApi = value;
    }

    public String getShareUrlWebSite() {
        return shareUrlWebSite;
    }

    public void setShareUrlWebSite(String shareUrlWebSite) {
        this.shareUrlWebSite = shareUrlWebSite;
    }

    public boolean isTeacherEnabled() {
        return teacherEnabled;
    }

    public void setTeacherEnabled(boolean teacherEnabled) {
        this.teacherEnabled = teacherEnabled;
    }

    public boolean isNewsEnabled() {
        return newsEnabled;
    }

    public void setNewsEnabled(boolean newsEnabled) {
        this.newsEnabled = newsEnabled;
    }

    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    public void setInfoEnabled(boolean infoEnabled) {
        this.infoEnabled = infoEnabled;
    }

    public boolean isScoreEnabled() {
        return scoreEnabled;
    }

    public void setScoreEnabled(boolean scoreEnabled) {
        this.scoreEnabled = scoreEnabled;
    }

    public String getScoreServerUrlAdd() {
        return scoreServerUrlAdd;
    }

    public void setScoreServerUrlAdd(String scoreServerUrlAdd) {
        this.scoreServerUrlAdd = scoreServerUrlAdd;
    }

    public boolean isUseGooglePlayServices() {
        return useGooglePlayServices;
    }

    public void setUseGooglePlayServices(boolean useGooglePlayServices) {
        this.useGooglePlayServices = useGooglePlayServices;
    }

    public String getScoreServerAppID() {
        return scoreServerAppID;
    }

    public void setScoreServerAppID(String scoreServerAppID) {
        this.scoreServerAppID = scoreServerAppID;
    }

    public String getNewsUrl() {
        return mNewsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.mNewsUrl = newsUrl;
    }

    public boolean ismSoundEnabled() {
        return mSoundEnabled;
    }

    public void setmSoundEnabled(boolean mSoundEnabled) {
        this.mSoundEnabled = mSoundEnabled;
    }

    public Integer getIconDefault() {
        return iconDefault;
    }

    public void setIconDefault(Integer iconDefault) {
        this.iconDefault = iconDefault;
    }

    public String getImageFileExtention() {
        return imageFileExtention;
    }

    public void setImageFileExtention(String imageFileExtention) {
        this.imageFileExtention = imageFileExtention;
    }

    /**
     * The first call sets the checked flag before the probe starts, so the probe is never
     * repeated, even if it fails. Animation is turned on only with at least two cores and a
     * maximum frequency strictly above 1500: 4 cores at 2000 gives true, while 2 cores at exactly
     * 1500 leaves it false. The returned value is whatever mAnimation holds when the probe call
     * returns.
     */
    public boolean isAnimationEnabled() {
        if (!mAnimationChecked) {
            mAnimationChecked = true;
            StaticUtil.getCPUSpeedMax(new StaticUtil.CPUSpeed() {
                @Override
                public void speedMax(int MaxFreq, int NumOfCores) {
                    if (NumOfCores >= 2 && MaxFreq > 1500) {
                        mAnimation = true;
                    }
                }
            });
        }
        return mAnimation;
    }

    /**
     * Starts from the default icon and replaces it only when the sign is not null and has an
     * entry. An unknown sign gets the default. The null check also matters because Hashtable.get
     * throws on a null key.
     */
    public Integer getIconResource(String sign) {
        Integer resource = getIconDefault();
        if (sign != null) {
            Integer resourceNew = getIconHashTable().get(sign);
            if (resourceNew != null) {
                resource = resourceNew;
            }
        }
        return resource;
    }

    public String getImageFolder() {
        return imageFolder;
    }

    public void setImageFolder(String imageFolder) {
        this.imageFolder = imageFolder;
    }

    public String getVideoFolder() {
        return videoFolder;
    }

    public void setVideoFolder(String videoFolder) {
        this.videoFolder = videoFolder;
    }


    public int getForceDBUpdateIfVersionIsLowerThan() {
        return mForceDBUpdateIfVersionIsLowerThan;
    }

    public void setForceDBUpdateIfVersionIsLowerThan(int mForceDBUpdateIfVersionIsLowerThan) {
        this.mForceDBUpdateIfVersionIsLowerThan = mForceDBUpdateIfVersionIsLowerThan;
    }

    /**
     * Resolves the automatic language, stores it as the current language, and then applies it, so
     * getCurrentLanguage reports the same code that was applied.
     */
    public void updateLanguage(Context context) {
        String language = getLanguage("");
        if (isLogging) {
            Log.d("DEBUGX", "updateLanguage: " + language);
        }
        setCurrentLanguage(language);
        updateLanguageSettings(language, context);
    }

    /**
     * Only the language is swapped, while the country and variant of the current default locale
     * are kept. A default of de_CH with "fr" becomes fr_CH. A null or empty language leaves
     * everything unchanged apart from the log line.
     */
    public void updateLanguageSettings(String language, Context context) {
        try {
            if (isLogging) {
                Log.e("DEBUGX", "updateLanguageSettings: " + language);
            }
            if (language != null && language.length() > 0) {
                Locale currentLocale = Locale.getDefault();
                Locale locale = new Locale(language, currentLocale.getCountry(), currentLocale.getVariant());
                // The default Locale is changed before the resources are updated. If a later step
                // throws, the catch below leaves the new default in place while the resources keep
                // their old locale.
                Locale.setDefault(locale);

                Configuration config = context.getResources().getConfiguration();
                // On versions that pass hasJellyBeanMR1 the locale goes through setLocale; on
                // older ones the public locale field is written directly.
                if (StaticUtil.hasJellyBeanMR1()) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                // The changed configuration is pushed into this context's resources, so later
                // lookups through them use the new language.
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            } else {
                if (isLogging) {
                    Log.e("DEBUGX", "No language will be set - we use AUTOMATIC");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public boolean isEnableDemoTest() {
        return enableDemoTest;
    }

    public void setEnableDemoTest(boolean enableDemoTest) {
        this.enableDemoTest = enableDemoTest;
    }

    /**
     * The answer comes from extensionName: any non-null name counts as an extension. The extension
     * flag written by setExtension is not read here.
     */
    public boolean isExtension() {
        return getExtensionName() != null;
    }

    public void setExtension(boolean extension) {
        this.extension = extension;
    }

    public int getExtensionNumber() {
        return extensionNumber;
    }

    public void setExtensionNumber(int extensionNumber) {
        this.extensionNumber = extensionNumber;
    }

    public long getExtensionSize() {
        return extensionSize;
    }

    public void setExtensionSize(long extensionSize) {
        this.extensionSize = extensionSize;
    }

    public String getLinkToProApp() {
        return linkToProApp;
    }

    public void setLinkToProApp(String linkToProApp) {
        this.linkToProApp = linkToProApp;
    }

    public boolean isUseLicenceCodes() {
        return useLicenceCodes;
    }

    public void setUseLicenceCodes(boolean useLicenceCodes) {
        this.useLicenceCodes = useLicenceCodes;
    }

    /**
     * The value is in milliseconds; the starting value works out to 30,758,400,000.
     */
    public long getDefaultLicenseDuration() {
        return defaultLicenseDuration;
    }

    public void setDefaultLicenseDuration(long defaultLicenseDuration) {
        this.defaultLicenseDuration = defaultLicenseDuration;
    }

    public int getUseLicenceImage() {
        return useLicenceImage;
    }

    public void setUseLicenceImage(int useLicenceImage) {
        this.useLicenceImage = useLicenceImage;
    }

    public boolean isUsePlayStoreLicensing() {
        return usePlayStoreLicensing;
    }

    public void setUsePlayStoreLicensing(boolean usePlayStoreLicensing) {
        this.usePlayStoreLicensing = usePlayStoreLicensing;
    }

    /**
     * The value is a bit mask of the MEDIA_ flags, so callers test bits with &. With the default
     * 4097, & MEDIA_INTERNAL_IMAGE gives 1 (set) and & MEDIA_EXTERNAL_IMAGE gives 0 (not set).
     */
    public int getMediaLocation() {
        return mediaLocation;
    }

    public void setMediaLocation(int mediaLocation) {
        this.mediaLocation = mediaLocation;
    }

    public boolean isShowTitleLearnFragment() {
        return showTitleLearnFragment;
    }

    public void setShowTitleLearnFragment(boolean showTitleLearnFragment) {
        this.showTitleLearnFragment = showTitleLearnFragment;
    }

    public boolean isGameEnabled() {
        return gameEnabled;
    }

    public void setGameEnabled(boolean gameEnabled) {
        this.gameEnabled = gameEnabled;
    }


    /**
     * The same name is used for two methods: this no-argument form reads the flag, and the boolean
     * overload below writes it.
     */
    public boolean hasSetImage() {
        return setImage;
    }

    public void hasSetImage(boolean setImage) {
        this.setImage = setImage;
    }


    /**
     * The value is kept as a string so its leading zeros stay intact.
     */
    private String categoryCodeForDemoTest = "0010";

    public String getCategoryCodeForDemoTest() {
        return categoryCodeForDemoTest;
    }

    public void setCategoryCodeForDemoTest(String categoryCodeForDemoTest) {
        this.categoryCodeForDemoTest = categoryCodeForDemoTest;
    }

    public int getLearnScreenBigImage() {
        return learnScreenBigImage;
    }

    public void setLearnScreenBigImage(int learnScreenBigImage) {
        this.learnScreenBigImage = learnScreenBigImage;
    }

    public String getImprintUrl() {
        return imprintUrl;
    }

    public void setImprintUrl(String imprintUrl) {
        this.imprintUrl = imprintUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    /**
     * Returns the stored flag without checking Settings.bougth, unlike getIsAdEnabled. It can
     * therefore be true after a purchase.
     */
    public Boolean getAdEnabled() {
        return isAdEnabled;
    }

    public void setAdEnabled(Boolean isAdEnabled) {
        this.isAdEnabled = isAdEnabled;
    }

    private boolean enableDemoTest = false;

    private boolean inAppurchaseRemoveAds;

    public boolean isInAppurchaseRemoveAds() {
        return inAppurchaseRemoveAds;
    }

    public void setInAppurchaseRemoveAds(boolean inAppurchaseRemoveAds) {
        this.inAppurchaseRemoveAds = inAppurchaseRemoveAds;
    }

    private String copyrightText;

    public String getCopyrightText() {
        return copyrightText;
    }

    public void setCopyrightText(String copyrightText) {
        this.copyrightText = copyrightText;
    }

    public boolean isInAppBillingEnabled() {
        return inAppBillingEnabled;
    }

    public void setInAppBillingEnabled(boolean inAppBillingEnabled) {
        this.inAppBillingEnabled = inAppBillingEnabled;
    }

    private boolean useOnlyGoogleInAppBilling;

    public boolean isUseOnlyGoogleInAppBilling() {
        return useOnlyGoogleInAppBilling;
    }

    public void setUseOnlyGoogleInAppBilling(boolean useOnlyGoogleInAppBilling) {
        this.useOnlyGoogleInAppBilling = useOnlyGoogleInAppBilling;
    }

    private String theorieAppLink;

    public String getTheorieAppLink() {
        return theorieAppLink;
    }

    public void setTheorieAppLink(String theorieAppLink) {
        this.theorieAppLink = theorieAppLink;
    }

    public String getTheorieAppLinkAppIndexingUrl() {
        return theorieAppLinkAppIndexingUrl;
    }

    public void setTheorieAppLinkAppIndexingUrl(
            String theorieAppLinkAppIndexingUrl) {
        this.theorieAppLinkAppIndexingUrl = theorieAppLinkAppIndexingUrl;
    }

    public boolean isNewCSVSystem() {
        return newCSVSystem;
    }

    public void setNewCSVSystem(boolean newCSVSystem) {
        this.newCSVSystem = newCSVSystem;
    }

    /**
     * Returns an array as long as fields, where each position holds the column name for that
     * header. A position stays null when its header is null or unknown, or when it names a
     * language the build does not support. The name's prefix picks the rules, tested in the order
     * set, category, difficulty, question, answer, teacher, and the first match wins. A name like
     * "settings" therefore goes to the set rules.
     */
    public String[] mapCsvFields(String name, String[] fields) {
        String[] values = new String[fields.length];

        // The do-while(false) runs its body exactly once; each break jumps straight to the return,
        // so the branch chains cannot fall into one another.
        do {
            // This branch accepts every per-language name column without checking
            // isLanguageSupported, unlike the category, question and answer branches.
            if (name.startsWith("set")) {
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i] != null) {
                        if (fields[i].equals("code")) {
                            values[i] = "code";
                        } else if (fields[i].equals("name")) {
                            values[i] = "name";
                        } else if (fields[i].equals("namede")) {
                            values[i] = "namede";
                        } else if (fields[i].equals("nameen")) {
                            values[i] = "nameen";
                        } else if (fields[i].equals("nameit")) {
                            values[i] = "nameit";
                        } else if (fields[i].equals("namefr")) {
                            values[i] = "namefr";
                        } else if (fields[i].equals("namenl")) {
                            values[i] = "namenl";
                        } else if (fields[i].equals("group")) {
                            values[i] = "group";
                        } else if (fields[i].equals("sort")) {
                            values[i] = "sort";
                        } else if (fields[i].equals("status")) {
                            values[i] = "status";
                        } else if (fields[i].equals("count")) {
                            // Several headers are renamed rather than copied: count becomes
                            // countquestions, errorpoints becomes maxerrors, and total becomes
                            // totalpoints.
                            values[i] = "countquestions";
                        } else if (fields[i].equals("errorpoints")) {
                            values[i] = "maxerrors";
                        } else if (fields[i].equals("points")) {
                            values[i] = "points";
                        } else if (fields[i].equals("time")) {
                            values[i] = "time";
                        } else if (fields[i].equals("total")) {
                            values[i] = "totalpoints";
                        } else {
                            Log.e("DEBUG", "SET mapCsvFields: FIELD IS NOT IMPLEMENTED -> " + fields[i]);
                        }
                    }
                }
                break;
            } else if (name.startsWith("category")) {
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i] != null) {
                        if (fields[i].equals("code")) {
                            values[i] = "code";
                        } else if (fields[i].equals("name")) {
                            values[i] = "name";
                        } else if (fields[i].equals("namede") && isLanguageSupported("de")) {
                            values[i] = "namede";
                        } else if (fields[i].equals("nameen") && isLanguageSupported("en")) {
                            values[i] = "nameen";
                        } else if (fields[i].equals("namefr") && isLanguageSupported("fr")) {
                            values[i] = "namefr";
                        } else if (fields[i].equals("nameit") && isLanguageSupported("it")) {
                            values[i] = "nameit";
                        } else if (fields[i].equals("namenl") && isLanguageSupported("nl")) {
                            values[i] = "namenl";
                        } else if (fields[i].equals("sort")) {
                            values[i] = "sort";
                        } else if (fields[i].equals("status")) {
                            values[i] = "status";
                        } else if (fields[i].equals("count")) {
                            values[i] = "count";
                        } else if (fields[i].equals("points")) {
                            values[i] = "points";
                        } else if (fields[i].equals("pointsMax")) {
                            values[i] = "pointsMax";
                        } else if (fields[i].equals("set_id")) {
                            // Both "set_id" and "set" map to set_id, so a file using either header
                            // fills the same column.
                            values[i] = "set_id";
                        } else if (fields[i].equals("set")) {
                            values[i] = "set_id";
                        } else {
                            Log.e("DEBUG", "CATEGORY mapCsvFields: FIELD IS NOT IMPLEMENTED -> " + fields[i]);
                        }
                    }
                }
                break;
            } else if (name.startsWith("difficulty")) {
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i] != null) {
                        // The difficulty rules rename question to code and percentage to count.
                        // Headers are matched with equals, so case must be exact.
                        if (fields[i].equals("question")) {
                            values[i] = "code";
                        } else if (fields[i].equals("difficulty")) {
                            values[i] = "difficulty";
                        } else if (fields[i].equals("percentage")) {
                            values[i] = "count";
                        } else {
                            Log.e("DEBUG", "CATEGORY mapCsvFields: FIELD IS NOT IMPLEMENTED -> " + fields[i]);
                        }
                    }
                }
                break;
            } else if (name.startsWith("question")) {
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i] != null) {
                        if (fields[i].equals("code")) {
                            values[i] = "code";
                        } else if (fields[i].equals("category")) {
                            // category becomes category_id here, and a literal category_id header
                            // further down maps to the same column.
                            values[i] = "category_id";
                        } else if (fields[i].equals("name")) {
                            values[i] = "name";
                        } else if (fields[i].equals("language")) {
                            values[i] = "language";
                        } else if (fields[i].equals("namede") && isLanguageSupported("de")) {
                            values[i] = "namede";
                        } else if (fields[i].equals("nameen") && isLanguageSupported("en")) {
                            values[i] = "nameen";
                        } else if (fields[i].equals("namefr") && isLanguageSupported("fr")) {
                            values[i] = "namefr";
                        } else if (fields[i].equals("nameit") && isLanguageSupported("it")) {
                            values[i] = "nameit";
                        } else if (fields[i].equals("namenl") && isLanguageSupported("nl")) {
                            values[i] = "namenl";
                        } else if (fields[i].equals("text")) {
                            values[i] = "text";
                        } else if (fields[i].equals("textde") && isLanguageSupported("de")) {
                            values[i] = "textde";
                        } else if (fields[i].equals("texten") && isLanguageSupported("en")) {
                            values[i] = "texten";
                        } else if (fields[i].equals("textfr") && isLanguageSupported("fr")) {
                            values[i] = "textfr";
                        } else if (fields[i].equals("textit") && isLanguageSupported("it")) {
                            values[i] = "textit";
                        } else if (fields[i].equals("textnl") && isLanguageSupported("nl")) {
                            values[i] = "textnl";
                        } else if (fields[i].equals("sort")) {
                            values[i] = "sort";
                        } else if (fields[i].equals("status")) {
                            values[i] = "status";
                        } else if (fields[i].equals("count")) {
                            values[i] = "count";
                        } else if (fields[i].equals("points")) {
                            values[i] = "points";
                        } else if (fields[i].equals("pointsmax")) {
                            values[i] = "pointsMax";
                        } else if (fields[i].equals("pointspossible")) {
                            values[i] = "pointsPossible";
                        } else if (fields[i].equals("typecode")) {
                            values[i] = "typecode";
                        } else if (fields[i].equals("referencecode")) {
                            values[i] = "referencecode";
                        } else if (fields[i].equals("difficulty")) {
                            values[i] = "difficulty";
                        } else if (fields[i].equals("followupcode")) {
                            values[i] = "followupcode";
                        } else if (fields[i].equals("followuplevel")) {
                            values[i] = "followuplevel";
                        } else if (fields[i].equals("countsequence")) {
                            values[i] = "countSequence";
                        } else if (fields[i].equals("favourite")) {
                            values[i] = "favourite";
                        } else if (fields[i].equals("set")) {
                            values[i] = "sets";
                        } else if (fields[i].equals("category_id")) {
                            values[i] = "category_id";
                        } else {
                            Log.e("DEBUG", "QUESTION mapCsvFields: FIELD IS NOT IMPLEMENTED -> " + fields[i]);
                        }
                    }
                }
                break;
            } else if (name.startsWith("answer")) {
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i] != null) {
                        if (fields[i].equals("code")) {
                            values[i] = "code";
                        } else if (fields[i].equals("question")) {
                            // question becomes question_id, which ties each answer row to its
                            // question.
                            values[i] = "question_id";
                        } else if (fields[i].equals("language")) {
                            values[i] = "language";
                        } else if (fields[i].equals("sort")) {
                            values[i] = "sort";
                        } else if (fields[i].equals("status")) {
                            values[i] = "status";
                        } else if (fields[i].equals("name")) {
                            values[i] = "name";
                        } else if (fields[i].equals("namede") && isLanguageSupported("de")) {
                            values[i] = "namede";
                        } else if (fields[i].equals("nameen") && isLanguageSupported("en")) {
                            values[i] = "nameen";
                        } else if (fields[i].equals("namefr") && isLanguageSupported("fr")) {
                            values[i] = "namefr";
                        } else if (fields[i].equals("nameit") && isLanguageSupported("it")) {
                            values[i] = "nameit";
                        } else if (fields[i].equals("namenl") && isLanguageSupported("nl")) {
                            values[i] = "namenl";
                        } else if (fields[i].equals("iscorrect")) {
                            values[i] = "iscorrect";
                        } else if (fields[i].equals("number")) {
                            values[i] = "number";
                        } else {
                            Log.e("DEBUG", "ANSWER mapCsvFields: FIELD IS NOT IMPLEMENTED -> " + fields[i]);
                        }
                    }
                }
                break;
            } else if (name.startsWith("teacher")) {
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i] != null) {
                        if (fields[i].equals("code")) {
                            values[i] = "code";
                        } else if (fields[i].equals("company")) {
                            values[i] = "teacher";
                        } else if (fields[i].equals("teacher")) {
                            values[i] = "teacher";
                        } else if (fields[i].equals("namelast")) {
                            values[i] = "name";
                        } else if (fields[i].equals("namefirst")) {
                            values[i] = "surename";
                        } else if (fields[i].equals("address")) {
                            values[i] = "street";
                        } else if (fields[i].equals("zip")) {
                            values[i] = "postal";
                        } else if (fields[i].equals("city")) {
                            values[i] = "city";
                        } else if (fields[i].equals("phone")) {
                            values[i] = "phone";
                        } else if (fields[i].equals("mobile")) {
                            values[i] = "tel";
                        } else if (fields[i].equals("email")) {
                            values[i] = "mail";
                        } else if (fields[i].equals("web")) {
                            values[i] = "web";
                        } else if (fields[i].equals("text")) {
                            values[i] = "text";
                        } else if (fields[i].equals("language")) {
                            values[i] = "language";
                        } else if (fields[i].equals("latitude")) {
                            values[i] = "latitude";
                        } else if (fields[i].equals("longitude")) {
                            values[i] = "longitude";
                        } else if (fields[i].equals("classes")) {
                            values[i] = "types";
                        } else if (fields[i].equals("isdriving")) {
                            values[i] = "driving";
                        } else if (fields[i].equals("ismotorcycle")) {
                            values[i] = "motorcycle";
                        } else if (fields[i].equals("isfirstaid")) {
                            values[i] = "firstaid";
                        } else if (fields[i].equals("premium")) {
                            values[i] = "premium";
                        } else if (fields[i].equals("premium_expiry")) {
                            values[i] = "premiumexpired";
                        } else if (fields[i].equals("premiumexpiry")) {
                            values[i] = "premiumexpired";
                        } else if (fields[i].equals("rating")) {
                            values[i] = "rating";
                        } else if (fields[i].equals("rating_text")) {
                            values[i] = "ratingtext";
                        } else if (fields[i].equals("ratingtext")) {
                            values[i] = "ratingtext";
                        } else if (fields[i].equals("status")) {
                            values[i] = "status";
                        } else {
                            Log.e("DEBUG", "Teacher mapCsvFields: FIELD IS NOT IMPLEMENTED -> " + fields[i]);
                        }
                    }
                }
                break;
            } else {
                Log.e("DEBUG", "NO MAP mapCsvFields: -> " + name);
                break;
            }
        } while (false);
        return values;
    }

    public boolean isSettingsEnabled() {
        return settingsEnabled;
    }

    public void setSettingsEnabled(boolean settingsEnabled) {
        this.settingsEnabled = settingsEnabled;
    }

    public int getBannerClickId() {
        return bannerClickId;
    }

    public void setBannerClickId(int bannerClickId) {
        this.bannerClickId = bannerClickId;
    }

    public String getStatisticUrl() {
        return statisticUrl;
    }

    public void setStatisticUrl(String statisticUrl) {
        this.statisticUrl = statisticUrl;
    }

    public boolean isStatisticsEnabled() {
        return statisticsEnabled;
    }

    public void setStatisticsEnabled(boolean statisticsEnabled) {
        this.statisticsEnabled = statisticsEnabled;
    }

    public int getForceDBOverrideLowerThan() {
        return forceDBOverrideLowerThan;
    }

    public void setForceDBOverrideLowerThan(int forceDBOverrideLowerThan) {
        this.forceDBOverrideLowerThan = forceDBOverrideLowerThan;
    }

    public boolean isRateTeacher() {
        return rateTeacher;
    }

    public void setRateTeacher(boolean rateTeacher) {
        this.rateTeacher = rateTeacher;
    }

    public boolean isUseReferenceFieldForImage() {
        return useReferenceFieldForImage;
    }

    public void setUseReferenceFieldForImage(boolean useReferenceFieldForImage) {
        this.useReferenceFieldForImage = useReferenceFieldForImage;
    }

    public boolean isUseDifficulty() {
        return useDifficulty;
    }

    public void setUseDifficulty(boolean useDifficulty) {
        this.useDifficulty = useDifficulty;
    }

    /**
     * Produces one name per import type, in the same order. For a package "app.pkg" with types
     * {"basic"}, the result is {"app.pkg.subs.basic"}.
     */
    public String[] getSubscriptionNamesForImportType(Context context) {
        String[] types = getImportTypes();
        String[] result = new String[types.length];

        for (int i = 0; i < types.length; i++) {
            result[i] = getSubcriptionForType(context, types[i]);
        }

        return result;
    }

    public String getSubcriptionForType(Context context, String type) {
        return context.getPackageName() + ".subs." + type;
    }

    /**
     * Each subscription is keyed by the import type at the index equal to the current map size, so
     * the nth one added pairs with the nth type. With types {"basic","pro"},
     * addSubscriptions("s1","s2") gives basic→s1 and pro→s2. A third entry throws
     * ArrayIndexOutOfBoundsException. Calls to the two overloads share the same count.
     */
    public void addSubscriptions(String... subscriptions) {
        for (int i = 0; i < subscriptions.length; i++) {
            subscriptionsVoucherMap.put(getImportTypes()[subscriptionsVoucherMap.size()], subscriptions[i]);
        }
    }

    /**
     * A call with a single String argument resolves to this overload rather than the varargs one.
     * The same position rule applies.
     */
    public void addSubscriptions(String subscription) {
        subscriptionsVoucherMap.put(getImportTypes()[subscriptionsVoucherMap.size()], subscription);
    }

    /**
     * The field has package access as well as a getter that returns the live map. Changes made
     * through either path shift the size that addSubscriptions uses to pick the next import type.
     */
    HashMap<String, String> subscriptionsVoucherMap = new HashMap<>();

    public HashMap<String, String> getSubscriptionsVoucherMap() {
        return subscriptionsVoucherMap;
    }

    // Sets default set in sharedPreferences
    public void overrideWithDefaultSet(Context context) {
        // A null context means nothing happens.
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The current default set is used as the fallback, so a missing key compares equal and
            // nothing is written. Only a stored value that differs is replaced.
            // ObjectsCompat.equals also copes with a null default set.
            String preferenceSet = prefs.getString("set", this.getDefaultSet());
            if (!ObjectsCompat.equals(preferenceSet, this.getDefaultSet())) {
                prefs.edit().putString("set", this.getDefaultSet()).apply();
            }
        }
    }

    /**
     * The flag is set first, then a Branch instance is requested: the test instance when
     * BranchUtil reports test mode, otherwise the normal one. getAutoInstance is called in both
     * cases.
     */
    public void branch(Context context) {
        this.branchEnabled = true;
        if (!BranchUtil.isTestModeEnabled(context)) {
            Branch.getInstance(context);
        } else {
            Branch.getTestInstance(context);
        }

        Branch.getAutoInstance(context);
    }

    /**
     * True only when the country is ch and the type is car, mof or tra, or the target is
     * electromind or boat. Country ch, target lic, type car gives true, while any country other
     * than ch gives false. getInstance() returns this same object.
     */
    public boolean countSingleAnswerAsPoint() {
        return getInstance().isCountry(Config.COUNTRY_CH) && (getInstance().isType(Config.TYPE_CAR) || getInstance().isType(Config.TYPE_MOTORCYCLE) || getInstance().isType(Config.TYPE_TRACTOR) || getInstance().isTarget(Config.TARGET_ELECTROMIND) || getInstance().isTarget(Config.TARGET_BOAT));
    }

    /**
     * True for country de with the standard target, or for uk with any target. Every other
     * combination gives false.
     */
    public boolean hasVideo() {
        return (getInstance().isCountry(Config.COUNTRY_DE) && getInstance().isTarget(Config.TARGET_STANDARD)) || getInstance().isCountry(Config.COUNTRY_UK);
    }

    public boolean isBranchEnabled() {
        return branchEnabled;
    }

    /**
     * This list stays null until setSkuDetails is called, so readers must allow for a missing
     * list.
     */
    private List<SkuDetails> skuDetails;

    public void setSkuDetails(List<SkuDetails> skuDetails) {
        this.skuDetails = skuDetails;
    }

    public List<SkuDetails> getSkuDetails() {
        return skuDetails;
    }

    /**
     * Always returns true; no field or setting affects it.
     */
    public boolean useSetCode() {
        return true;
    }
}
