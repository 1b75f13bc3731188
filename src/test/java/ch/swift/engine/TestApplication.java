/*
 * Replaces the app's Application in Robolectric tests and hooks into each test's lifecycle.
 * attachBaseContext runs before the app's own setup. It clears the Config singleton, the recorded
 * billing purchases and the Play services flag, then points statistic and score uploads at a local
 * port. It also rebuilds every SettingsBinder in Settings from the old one's key, initial value
 * and type. afterTest pauses every activity that is still resumed.
 */
package ch.swift.engine;

import android.app.Activity;
import android.content.Context;

import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.settings.Settings;
import ch.swift.engine.utility.settings.binding.SettingsBinder;

import com.android.billingclient.api.BillingClient;
import com.nastylion.itheorie.MainApplication;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The app's own Application for tests (robolectric.properties). Each test gets a new Application
 * in the same class loader, so the static state of the previous test (the Config singleton, the
 * settings bound to its preferences, the billing stand-in's purchases) is dropped before this
 * one is created, as a new process would. After each test the screens still shown are paused, as
 * when the user leaves the app, so their timers post nothing into the next test.
 */
public class TestApplication extends MainApplication implements TestLifecycleApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // With the static instance cleared, the next getInstance call builds a new Config, and the
        // URLs set below go on that new object.
        ReflectionHelpers.setStaticField(Config.class, "_instance", null);
        BillingClient.clearPurchasesForTest();
        // The Play services check runs again in each test instead of keeping the previous test's
        // result.
        GOOGLE_PLAY_SERVICES_CHECKED = false;
        // answers and scores go to this machine, not to the servers the code names
        Config.getInstance().setStatisticUrl("http://127.0.0.1:9/");
        Config.getInstance().setScoreServerUrlAdd("http://127.0.0.1:9/");
        // The binder is initialised with this Application before the settings binders below are
        // rebuilt.
        SettingsBinder.init(this);
        for (Field field : Settings.class.getDeclaredFields()) {
            // Only static fields of type SettingsBinder are replaced. Each one is rebuilt with the
            // old binder's key, initial value and type, so no binder object carries over from the
            // previous test.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == SettingsBinder.class) {
                SettingsBinder<?> old = ReflectionHelpers.getStaticField(field);
                ReflectionHelpers.setStaticField(field, new SettingsBinder(
                        ReflectionHelpers.getField(old, "mPropertyKeyValue"),
                        ReflectionHelpers.getField(old, "mInitial"), old.getType()));
            }
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Only activities in the RESUMED stage are paused, and they are not stopped or destroyed.
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
    }
}
