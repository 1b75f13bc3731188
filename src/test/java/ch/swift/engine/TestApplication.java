package ch.swift.engine;

import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.MainApplication;

import java.lang.reflect.Field;

/**
 * The app's own Application for tests (robolectric.properties). Each test gets a new Application
 * in the same class loader, so the Config singleton of the previous test is dropped first, as a
 * new process would.
 */
public class TestApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = Config.class.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
