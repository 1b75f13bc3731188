package ch.swift.engine.utility;

import android.content.Context;

/**
 * Tells which store installed the app.
 */
public class StoreChecker {

    private static final int STORE_GOOGLE_PLAY = 0;
    private static final int STORE_AMAZON = 1;
    private static final int STORE_UNKNOWN = 2;

    /**
     * 0 for Google Play, 1 for the Amazon Appstore, 2 for anything else, including a sideloaded
     * install or an installer that cannot be asked.
     */
    @SuppressWarnings("deprecation")
    public static int detect(Context context) {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("com.android.vending".equals(installer) || "com.google.android.feedback".equals(installer)) {
            return STORE_GOOGLE_PLAY;
        }
        if ("com.amazon.venezia".equals(installer)) {
            return STORE_AMAZON;
        }
        return STORE_UNKNOWN;
    }
}
