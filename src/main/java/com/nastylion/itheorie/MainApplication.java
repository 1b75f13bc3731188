/*
 * Writes every setting into the Config singleton and only then hands over to the engine; branch
 * and updateLanguage receive this context and are called after all the setters.
 */
package com.nastylion.itheorie;

import java.util.Hashtable;

import ch.swift.engine.activity.Application;
import ch.swift.engine.utility.Config;

/**
 * This app's configuration of the engine: the shipped sets, languages, categories and features.
 * Config is set before super.onCreate(), which reads it.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        Config config = Config.getInstance();
        config.setSupportedLanguages(new String[]{Config.LANGUAGE_DE, Config.LANGUAGE_FR});
        config.setDefaultLanguage(Config.LANGUAGE_DE);
        config.setDefaultSet("B");
        config.setType(Config.TYPE_CAR);
        config.setDataBaseVersion(1);
        config.setForceDBUpdateIfVersionIsLowerThan(1);
        config.setImportTypes("basic");
        // The subscription is looked up for the same "basic" type that is set as import type just
        // above.
        config.addSubscriptions(config.getSubcriptionForType(this, "basic"));

        // Keyed by the category codes the shipped data uses; "0010" is also the demo test's
        // category further down.
        Hashtable<String, Integer> icons = new Hashtable<>();
        icons.put("0010", R.drawable.ic_category_signs);
        icons.put("0020", R.drawable.ic_category_priority);
        icons.put("0030", R.drawable.ic_category_speed);
        icons.put("0040", R.drawable.ic_category_vehicle);
        config.setIconHashTable(icons);
        config.setIconDefault(R.drawable.ic_launcher);

        config.setUseLicenceCodes(true);
        config.setInAppBillingEnabled(true);
        config.setTeacherEnabled(true);
        config.setScoreEnabled(true);
        config.setGameEnabled(true);
        config.setUseGooglePlayServices(true);
        // With the demo test on, an unlicensed user can still start an exam; DemoModeTest checks
        // this both ways.
        config.setEnableDemoTest(true);
        config.setCategoryCodeForDemoTest("0010");
        config.branch(this);
        config.updateLanguage(this);
        super.onCreate();
    }
}
