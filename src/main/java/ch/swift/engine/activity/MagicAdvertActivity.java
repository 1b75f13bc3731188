/*
 * Shows a native ad as a popup screen. After inflating the layout it asks
 * Settings.getAdRequestNative for a native ad, tagged "popup". On success it binds the ad's assets
 * into the layout's UnifiedNativeAdView and reveals the close button. A null ad, a load failure, a
 * click on the ad or a tap on the exit button closes the activity. The bound ad is kept in a field
 * so onDestroy can release it, and an ad that arrives after destruction is released at once
 * instead of being bound.
 */
package ch.swift.engine.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ch.swift.engine.utility.settings.Settings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nastylion.itheorie.R;

public class MagicAdvertActivity extends AppCompatActivity {

    /**
     * Holds the ad only from a successful load until onDestroy; it is null before any ad arrives
     * and after release.
     */
    private UnifiedNativeAd unifiedNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.activity_magic_ads);

        // The layout may not contain this id; the view is removed only when it exists and has a
        // ViewGroup parent.
        View title = findViewById(R.id.title);
        if (title != null) {
            if (title.getParent() instanceof ViewGroup) {
                ((ViewGroup) title.getParent()).removeView(title);
            }
        }

        View loading = findViewById(R.id.loading);
        View adView = findViewById(R.id.adView);
        View btnClose = findViewById(R.id.btnExit);

        // The exit handler is attached before the ad request, so the button works as soon as it is
        // made visible after binding.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Outcomes are split between two listeners: the load listener handles a delivered or null
        // ad, while the AdListener handles load failure and clicks.
        Settings.getAdRequestNative(this, Settings.admob_native(), new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // An ad that arrives after onDestroy is released at once.
                if (unifiedNativeAd != null && isDestroyed()) {
                    unifiedNativeAd.destroy();
                    return;
                }
                if (unifiedNativeAd != null) {
                    loading.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);

                    // Stored so that onDestroy can destroy this ad when the popup closes.
                    MagicAdvertActivity.this.unifiedNativeAd = unifiedNativeAd;

                    UnifiedNativeAdView unifiedNativeAdLayout = (UnifiedNativeAdView) findViewById(R.id.unifiedNativeAd);

                    unifiedNativeAdLayout.setHeadlineView(findViewById(R.id.ad_title));
                    unifiedNativeAdLayout.setIconView(findViewById(R.id.imgBackground));
                    unifiedNativeAdLayout.setCallToActionView(findViewById(R.id.ad_cta));
                    unifiedNativeAdLayout.setMediaView((MediaView) findViewById(R.id.imgLogo));
                    unifiedNativeAdLayout.setBodyView(findViewById(R.id.subtitle));
                    unifiedNativeAdLayout.setAdChoicesView((AdChoicesView) findViewById(R.id.ad_choices));

                    // A missing icon or a view of another type would throw here; catching it still
                    // lets setNativeAd, video playback and the close button run.
                    try {
                        ((TextView) unifiedNativeAdLayout.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                        ((TextView) unifiedNativeAdLayout.getBodyView()).setText(unifiedNativeAd.getBody());
                        ((TextView) unifiedNativeAdLayout.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                        ((ImageView) unifiedNativeAdLayout.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Assign native ad object to the native view.
                    unifiedNativeAdLayout.setNativeAd(unifiedNativeAd);

                    // Only ads with video content are started; for other ads there is nothing to
                    // play.
                    if (unifiedNativeAd.getVideoController() != null && unifiedNativeAd.getVideoController().hasVideoContent()) {
                        unifiedNativeAd.getVideoController().play();
                    }


                    // The button becomes visible first and then fades to full alpha after a 1500
                    // ms delay, so its look during that delay depends on its alpha in the layout.
                    btnClose.setVisibility(View.VISIBLE);
                    btnClose.animate()
                            .setStartDelay(1500)
                            .alpha(1f)
                            .start();

                } else {
                    // With no ad there is nothing to show, so the popup closes.
                    finish();
                }

            }
        }, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("ADS", "Magic popup ad onAdFailedToLoad: " + errorCode);
                finish();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // A click on the ad also closes the popup.
                finish();
            }
        }, "popup");


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad's resources, and nulling the field makes a second call do nothing.
        if (unifiedNativeAd != null) {
            unifiedNativeAd.destroy();
            unifiedNativeAd = null;
        }
    }


    @Override
    public void onBackPressed() {
        // Any exception from the default back handling is printed, so it does not propagate out of
        // the back press.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
