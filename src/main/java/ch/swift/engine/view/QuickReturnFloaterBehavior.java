package ch.swift.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

@SuppressWarnings("unused")
public class QuickReturnFloaterBehavior extends CoordinatorLayout.Behavior<View> {

    private int distance;

    public QuickReturnFloaterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are followed.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {

        // reset distance if direction changed
        if ((dy > 0 && distance < 0) || (dy < 0 && distance > 0)) {
            // Positive dy means scrolling down. A change of direction drops the travel accumulated
            // so far.
            child.animate().cancel();
            distance= 0;
        }

        distance+= dy; // accumulate distance
        // 600 px stands in when the child has no measured height yet.
        int height = child.getHeight() > 0 ? child.getHeight() : 600;
        // isShown is also false when an ancestor is hidden.
        boolean visible = child.isShown();

        if (distance > height && visible) {
            hide(child); // hide if we have traveled more than the height of the item and the item is visible
        } else if (distance < 0 && !visible) {
            show(child); // show if we have traveled up and the item is not visible
        }
    }

    /**
     * Visibility changes instantly, with no animation.
     */
    private void hide(final View view) {
        view.setVisibility(View.GONE);
    }

    private void show(final View view) {
        view.setVisibility(View.VISIBLE);
    }
}
