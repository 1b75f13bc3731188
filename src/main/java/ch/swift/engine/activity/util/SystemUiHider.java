/*
 * Computes three flag sets once, in the constructor. The first holds the layout flags for the
 * shown state. The second holds the hidden state's flags, which include the shown ones so the
 * layout stays the same. The third holds the bits that mark a hidden state. hide, show and toggle
 * write these sets to the anchor view and update mVisible through setVisible. setup must run
 * first, to install the listener that tracks changes made by the system.
 */
package ch.swift.engine.activity.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system bars of an activity through the system UI visibility flags of an
 * anchor view. The flags given to getInstance choose what hiding does: FLAG_FULLSCREEN hides the
 * status bar, FLAG_HIDE_NAVIGATION also the navigation bar; without either it only dims the bars.
 * The listener hears of every change, whether made here or by the system (for example when the
 * user brings the bars back).
 */
@SuppressWarnings("deprecation")
public class SystemUiHider {

    /**
     * Hide the status bar too, not just dim it.
     */
    public static final int FLAG_FULLSCREEN = 0x2;

    /**
     * Hide the navigation bar as well; includes FLAG_FULLSCREEN.
     */
    public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

    private final Activity mActivity;
    private final View mAnchorView;
    private final int mShowFlags;
    private final int mHideFlags;
    /**
     * Bits whose presence in a reported visibility means the bars are hidden.
     */
    private final int mTestFlags;
    private boolean mVisible = true;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    private SystemUiHider(Activity activity, View anchorView, int flags) {
        mActivity = activity;
        mAnchorView = anchorView;

        int showFlags = View.SYSTEM_UI_FLAG_VISIBLE;
        // With neither flag, hiding only sets low profile, which dims the bars.
        int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        int testFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((flags & FLAG_FULLSCREEN) != 0) {
            // lay the content out as if the bar were gone, so it does not jump when the bar hides
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            testFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Both bits must be set. FLAG_FULLSCREEN alone (0x2) fails this test, while
        // FLAG_HIDE_NAVIGATION (0x6) passes both tests, so hiding the navigation bar always brings
        // the fullscreen flags too.
        if ((flags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            testFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        mShowFlags = showFlags;
        // The hide flags keep the show flags, so the layout flags stay on and the content does not
        // move when the bars go away.
        mHideFlags = showFlags | hideFlags;
        mTestFlags = testFlags;
    }

    /**
     * @param anchorView a view of the activity that carries the flags, usually its content root
     * @param flags      FLAG_FULLSCREEN, FLAG_HIDE_NAVIGATION or 0
     */
    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(activity, anchorView, flags);
    }

    /**
     * Call once before hide, show or toggle: applies the shown state's layout flags and starts
     * listening for changes made by the system.
     */
    public void setup() {
        mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Example with FLAG_FULLSCREEN: once the system clears both LOW_PROFILE and
                // FULLSCREEN because the user brought the bar back, no test bit is left and the
                // state turns visible.
                setVisible((visibility & mTestFlags) == 0);
            }
        });
        mAnchorView.setSystemUiVisibility(mShowFlags);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void hide() {
        // A finishing activity is left alone, and mVisible does not change either.
        if (mActivity.isFinishing()) {
            return;
        }
        mAnchorView.setSystemUiVisibility(mHideFlags);
        setVisible(false);
    }

    public void show() {
        mAnchorView.setSystemUiVisibility(mShowFlags);
        setVisible(true);
    }

    public void toggle() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }

    private void setVisible(boolean visible) {
        // The same state again makes no listener call, so a change seen both by hide and by the
        // system callback is reported once.
        if (mVisible == visible) {
            return;
        }
        mVisible = visible;
        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(visible);
        }
    }

    public interface OnVisibilityChangeListener {
        /**
         * @param visible whether the system bars are now shown
         */
        void onVisibilityChange(boolean visible);
    }
}
