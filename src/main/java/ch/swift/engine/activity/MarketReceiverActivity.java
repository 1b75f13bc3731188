/*
 * Turns a notification bundle into a store link, opens it with a view intent, and finishes in the
 * same onCreate whatever the outcome.
 */
package ch.swift.engine.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.swift.engine.receiver.AlarmReceiver;

import com.nastylion.itheorie.R;

/**
 * Opened from a store or update notification (ParseJsonReceiver). The notification's bundle, under
 * INTENT_EXTRA_BUNDLE, holds packageID, and optionally BUNDLE_TACKING_LINK and
 * BUNDLE_SHOW_APP_UPDATE. The store page is opened and this activity finishes at once; it shows no
 * UI.
 */
public class MarketReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra(AlarmReceiver.INTENT_EXTRA_BUNDLE);
        if (bundle != null) {
            String packageId = bundle.getString("packageID");
            String trackingLink = bundle.getString("BUNDLE_TACKING_LINK");
            boolean showAppUpdate = bundle.getBoolean("BUNDLE_SHOW_APP_UPDATE", false);

            // An update opens the store page of the installed app. An install prefers the
            // tracking link when one was sent.
            String url = null;
            // Example: a tracking link combined with BUNDLE_SHOW_APP_UPDATE true is ignored, and
            // the package id is used instead. With neither a usable link nor an id, url stays null
            // and nothing is launched.
            if (trackingLink != null && trackingLink.length() > 0 && !showAppUpdate) {
                url = trackingLink;
            } else if (packageId != null && packageId.length() > 0) {
                // The string resource is a format whose single placeholder receives the package
                // id.
                url = String.format(getString(R.string.url_market_google_play), packageId);
            }

            if (url != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK puts the store in its own task, since this activity finishes right
                    // away.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even when the bundle is missing, so this activity never stays open.
        finish();
    }
}
