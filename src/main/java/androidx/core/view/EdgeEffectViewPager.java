/*
 * Extends ViewPager so that the overscroll edge-effect color can be set by handing it to the
 * view's context, which must be a ContextWrapperEdgeEffect.
 */
package androidx.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import ch.swift.engine.utility.ContextWrapperEdgeEffect;

import com.nastylion.itheorie.R;

public class EdgeEffectViewPager extends ViewPager {
    public EdgeEffectViewPager(Context context) {
        this(context, null);
    }

    public EdgeEffectViewPager(Context context, AttributeSet atts) {
        super(context, atts);
    }

    /**
     * Starts from the light-blue color resource and, when attributes are given, replaces it with
     * index 0 of the EdgeEffectView styleable. The TypedArray is recycled before the color is
     * applied.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        Resources res = context.getResources();
        int color = res.getColor(R.color.color_blue_light);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.EdgeEffectView, defStyle, 0);
            color = a.getColor(0, color);
            a.recycle();
        }

        setEdgeEffectColor(color);
    }

    /**
     * The cast throws ClassCastException unless the view was created with a
     * ContextWrapperEdgeEffect. The color is passed to that wrapper, not kept on this view.
     */
    public void setEdgeEffectColor(int edgeEffectColor) {
        ContextWrapperEdgeEffect contextWrapperEdgeEffect = (ContextWrapperEdgeEffect) getContext();
        contextWrapperEdgeEffect.setEdgeEffectColor(edgeEffectColor);
    }
}
