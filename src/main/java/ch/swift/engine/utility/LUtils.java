package ch.swift.engine.utility;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

/**
 * Lollipop helpers bound to one activity. Below Lollipop the window colors stay untouched and
 * activities start without a scene transition.
 */
public class LUtils {

    private final Activity mActivity;

    private LUtils(Activity activity) {
        mActivity = activity;
    }

    public static LUtils getInstance(Activity activity) {
        return new LUtils(activity);
    }

    /**
     * Also the setter of the "statusBarColor" property that AActivity animates.
     */
    public void setStatusBarColor(int color) {
        if (StaticUtil.hasLollipop()) {
            mActivity.getWindow().setStatusBarColor(color);
        }
    }

    public void setNavigationColor(int color) {
        if (StaticUtil.hasLollipop()) {
            mActivity.getWindow().setNavigationBarColor(color);
        }
    }

    public void startActivityWithTransition(Intent intent) {
        if (StaticUtil.hasLollipop()) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity);
            ActivityCompat.startActivity(mActivity, intent, options.toBundle());
        } else {
            mActivity.startActivity(intent);
        }
    }

    /**
     * The pair's view becomes a shared element under the pair's transition name.
     */
    @SuppressWarnings("unchecked")
    public void startActivityWithTransition(Intent intent, Pair<View, String> sharedElement) {
        if (StaticUtil.hasLollipop()) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, sharedElement);
            ActivityCompat.startActivity(mActivity, intent, options.toBundle());
        } else {
            mActivity.startActivity(intent);
        }
    }
}
