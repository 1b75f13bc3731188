/*
 * Rotates the banner on the home activity. A Timer started in onResume posts ticks to the UI
 * thread. Each tick keeps or loads a native ad, or moves to the next fragment from the fragment
 * provider that has a banner image, and pushes that image and text through BannerListener. The
 * tick, showNextFragment and showNextNews share the fragment index and the news flag. Going past
 * the last fragment wraps the index back to -1. When Settings holds an issuer banner URL, that
 * image is loaded with Picasso and replaces the learn fragment's own image. onResume must run
 * before each onPause.
 */
package ch.swift.engine.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.Application;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.fragments.AFragment;
import ch.swift.engine.fragments.LearnFragment;
import ch.swift.engine.model.news.News;
import ch.swift.engine.provider.FragmentProvider;
import ch.swift.engine.utility.settings.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.nastylion.itheorie.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Timer;
import java.util.TimerTask;

public class BannerHandler {


    /**
     * Timer period in ms. onResume also derives the first delay from it.
     */
    public static int NEWS_TICKET_TIME_IN_MS = 6000;
    /**
     * Fragments stepped through by showNextFragment, taken from the HomeActivity in the
     * constructor.
     */
    private final FragmentProvider mFragments;
    final Application mApplication;
    final BannerListener mListener;
    /**
     * Set by NewsImageTarget when a news image loads, and read through getNewsSelected.
     */
    News mNewsSelected;
    private RequestQueue mVolley;
    // Picasso holds its targets only weakly, so the pending ones are kept here.
    Target mNewsTarget;
    private Target mIssuerTarget;
    private final AActivity mActivity;
    /**
     * Created in onResume and cancelled and cleared in onPause, so onPause needs a prior onResume.
     */
    private Timer mTimer;
    /**
     * Set by onPause. The next onResume then resets the rotation and runs one tick at once.
     */
    private boolean mPaused;
    private int mNewsTickerIndex = 0;
    /**
     * -1 means before the first fragment. showNextFragment increments before reading, so index 0
     * is the first one shown.
     */
    private int mFragmentIndex = -1;
    /**
     * When true, the next tick takes the news branch. showNextNews clears it again.
     */
    private boolean mGoThroughNews = true;


    public BannerHandler(final AActivity activity, final BannerListener listener) {


        mListener = listener;
        this.mActivity = activity;
        // Throws ClassCastException unless the activity is a HomeActivity.
        mFragments = ((HomeActivity) activity).getFragmentProvider();

        mApplication = (Application) activity.getApplication();
        mVolley = Volley.newRequestQueue(mActivity);
        // The rotation starts in the ad and fragment branch, not in news.
        mGoThroughNews = false;
    }


    /**
     * Cancels every queued request, then stops the queue. onResume starts it again.
     */
    public void onDestory() {
        try {
            mVolley.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mVolley.stop();
            // The cache is cleared as well. Any exception is printed and ignored.
            mVolley.getCache().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        // Stops further ticks, but a tick already posted to the UI thread can still run.
        mTimer.cancel();
        mTimer = null;
        mPaused = true;


    }

    public void onResume() {
        //Activity wiederhergestellt oder puase
        mVolley.start();

        mTimer = new Timer();

        // Example: with the period of 6000 the first tick comes after 3000 ms, or after 12000 ms
        // when an issuer banner is set.
        int delay = NEWS_TICKET_TIME_IN_MS / 2;

        if (Settings.issuerBanner.get() != null) {
            delay = NEWS_TICKET_TIME_IN_MS * 2;

            // new Handler() binds to the calling thread's Looper, so onResume must run on a thread
            // that has one. The issuer banner appears about one second after resume.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showCustomizationBunner();
                }
            }, 1000);

        }


        // After a pause the rotation restarts before the first fragment, and one tick runs at once
        // instead of waiting for the timer delay.
        if (mPaused) {

            mGoThroughNews = false;
            mFragmentIndex = -1;

            onTimerTick();

        }

        mPaused = false;

        // When banner animation is off no task is scheduled, so only the immediate tick after a
        // pause changes the banner.
        if (Config.getInstance().isAllowBannerAnimation()) {
            try {
                mTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // The tick touches views and the index fields, so it runs on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Caught here so that a failed tick does not stop later ticks.
                                    BannerHandler.this.onTimerTick();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }, delay, NEWS_TICKET_TIME_IN_MS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs on the UI thread. When showNativAd returns true, the ad stays in place for this
     * tick.
     */
    private void onTimerTick() {


        // showNextNews clears the flag, so the next tick tries the ad again.
        if (mGoThroughNews) {
            hideNativAd();
            showNextNews();
        } else {
            // Returns false only when ads are off in Config or native banners are off in Settings.
            // In that case the fragment banner advances.
            if (!showNativAd()) {
                hideNativAd();
                showNextFragment();
            }
        }
    }

    public static interface BannerListener {
        public void onUpdateBannerText(String text);

        public void onUpdateBannerImage(Bitmap bitmap);

        public void onUpdateBannerImage(int drawable);

        public void onDeleteBannerImage();

        ImageView getBannerImageView();

        View getBannerLayout();
    }

    private void hideNativAd() {
        showNativeAd(false);
    }


    /**
     * View changes go through runOnUiThread. Skipped when ads are disabled or the activity is
     * finishing.
     */
    private void showNativeAd(final boolean show) {
        if (Config.getInstance().getIsAdEnabled())
            if (mActivity != null && !mActivity.isFinishing())
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the listener or its layout is missing, the ad visibility is left
                            // as it is.
                            if (mListener != null && mListener.getBannerLayout() != null)
                                mListener.getBannerLayout().findViewById(R.id.unifiedNativeAd).setVisibility(show ? View.VISIBLE : View.GONE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Time in ms of the last successful native ad load. It starts at 0, so the first call loads an
     * ad.
     */
    private long lastNativeAd;

    private boolean showNativAd() {

        if (Config.getInstance().getIsAdEnabled()) {
            if (!Settings.enable_banner_native()) {
                return false;
            }

            // Keeps a loaded ad for 60000 ms. Example: for an ad loaded at 0, ticks at 6000 to
            // 54000 return true, and the tick at 60000 loads a new one. Until a load succeeds,
            // each tick starts a new load.
            if (System.currentTimeMillis() - lastNativeAd < 60000) {
                return true;
            }
            AdLoader adLoader = new AdLoader.Builder(mActivity, Settings.admob_native())
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            // Restarts the 60-second keep window.
                            lastNativeAd = System.currentTimeMillis();
                            // The listener's layout must contain the unifiedNativeAd view, or the
                            // cast and the lookups below fail.
                            NativeAdView adView = (NativeAdView) mListener.getBannerLayout().findViewById(R.id.unifiedNativeAd);

                            TextView headlineView = adView.findViewById(R.id.ad_title);
                            headlineView.setText(ad.getHeadline());
                            adView.setHeadlineView(headlineView);

                            TextView bodyView = adView.findViewById(com.nastylion.itheorie.R.id.subtitle);
                            bodyView.setText(ad.getBody());
                            adView.setBodyView(bodyView);

                            TextView cta = adView.findViewById(R.id.ad_cta);
                            cta.setText(ad.getCallToAction());
                            adView.setCallToActionView(cta);

                            MediaView mediaView = adView.findViewById(R.id.imgLogo);
                            adView.setMediaView(mediaView);

                            AdChoicesView adChoicesView = adView.findViewById(R.id.ad_choices_new);
                            adView.setAdChoicesView(adChoicesView);

                            // setNativeAd is called only after every asset view is registered, and
                            // the view is made visible after that.
                            adView.setNativeAd(ad);
                            adView.setVisibility(View.VISIBLE);

                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // no ad to show: the rotation goes on with the fragments
                            showNextFragment();
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setMediaAspectRatio(1)
                            .setAdChoicesPlacement(3)
                            .setVideoOptions(new VideoOptions.Builder()
                                    .setStartMuted(false)
                                    .setCustomControlsRequested(false)
                                    .setClickToExpandRequested(false)
                                    .build())
                            .build())
                    .build();
            // Returns true while the request is still pending. The fragment advances only through
            // the failure callback.
            AdRequest adRequest = Settings.getAdRequestInterstitial("banner");
            adLoader.loadAd(adRequest);
            return true;
        }
        // With ads disabled in Config the caller falls back to fragments.
        return false;

    }

    private void showNextFragment() {

        // With no provider or no fragments, nothing changes and the index stays as it is.
        if (mFragments != null && mFragments.getSize() != 0) {
            ++mFragmentIndex;

            // Example with 3 fragments: the index runs 0, 1, 2. The next call makes it 3, resets
            // it to -1 and goes to news, and that reset sets mGoThroughNews false again.
            if (mFragmentIndex >= mFragments.getSize()) {
                mFragmentIndex = -1;
                mGoThroughNews = true;
                showNextNews();
                return;
            }

            mGoThroughNews = false;


            AFragment fragment = mFragments.getFragment(mFragmentIndex);
            // Fragments without a banner image are skipped by recursion. The wrap at the end stops
            // it, so the depth is at most the fragment count plus one.
            if (fragment != null && fragment.getBannerImage() == 0) {
                showNextFragment();
                return;
            }

            if (fragment != null) {
                // In the learn fragment's slot, the remote issuer banner is shown instead of the
                // fragment's own image.
                if (fragment instanceof LearnFragment && Settings.issuerBanner.get() != null) {
                    showCustomizationBunner();
                    return;
                }

                int value = fragment.getBannerImage();

                if (value != 0) {
                    mListener.onUpdateBannerImage(value);


                    String txt = null;

                    // A text id of 0 means the fragment has no banner text.
                    if (fragment.getBannerText() != 0) {
                        txt = getString(fragment.getBannerText());
                    }


                    // Text changes only when Config shows titles on all fragments, otherwise the
                    // previous text stays. Missing or empty text is sent as null.
                    if (Config.getInstance().isShowTitleAllFragment()) {
                        if (txt != null && txt.length() > 0) {
                            mListener.onUpdateBannerText(txt);
                        } else {
                            mListener.onUpdateBannerText(null);
                        }
                    }

                }

            }
        }
    }

    private void showCustomizationBunner() {
        // Runs on the UI thread, and each call puts a new target into mIssuerTarget.
        if (Settings.issuerBanner.get() != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mApplication.getPicasso().load(Settings.issuerBanner.get()).noFade().into(mIssuerTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom from) {
                            // A successful load replaces the banner image and clears the text.
                            mListener.onUpdateBannerImage(bm);
                            mListener.onUpdateBannerText(null);
                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {
                        }
                    });
                }
            });
        }
    }


    private void showNextNews() {
        // Only resets the ticker index and the flag, so the next tick goes back to the ad and
        // fragments.
        mNewsTickerIndex = 0;
        mGoThroughNews = false;
    }

    private String getString(int id) {
        return mActivity.getString(id);
    }


    /**
     * Null until a NewsImageTarget has loaded an image.
     */
    public News getNewsSelected() {
        if (mNewsSelected != null) {
            return mNewsSelected;
        } else {
            return null;
        }
    }

    public int getFragmentIndex() {
        // Returns -1 in news mode and before the first fragment.
        if (!mGoThroughNews) {
            return mFragmentIndex;
        } else return -1;
    }

    public void refreshAds() {

    }
}
