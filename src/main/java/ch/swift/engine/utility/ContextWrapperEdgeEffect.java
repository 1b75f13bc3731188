/*
 * getResources hands back the wrapped context's Resources while the color is 0, and otherwise one
 * lazily built ResourcesEdgeEffect kept for the life of the wrapper. That subclass looks up the
 * platform's edge and glow drawable ids once, from the system Resources, and both getDrawable
 * overloads pass each loaded drawable through tint, which recolors only those two ids.
 */
package ch.swift.engine.utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Context for scrolling views whose overscroll glow should take a color. Once a color is set, its
 * Resources hand out the platform's overscroll edge and glow drawables tinted with that color;
 * every other resource comes unchanged from the wrapped context. The view must be created with
 * this wrapper as its Context, before it builds its EdgeEffects.
 * From Lollipop on the platform EdgeEffect paints the glow itself in the theme's colorEdgeEffect
 * and loads no drawables, so there the tint has no effect.
 */
public class ContextWrapperEdgeEffect extends ContextWrapper {

    private ResourcesEdgeEffect mResourcesEdgeEffect;
    /**
     * 0 is the unset value; a color of exactly 0, transparent black, also leaves resources
     * untouched.
     */
    private int mColor;

    public ContextWrapperEdgeEffect(Context context) {
        super(context);
    }

    /**
     * Only the color is stored; tint reads mColor each time it runs, so a new color applies to
     * drawables loaded afterwards, not to ones already tinted.
     */
    public void setEdgeEffectColor(int color) {
        mColor = color;
    }

    @Override
    public Resources getResources() {
        Resources base = super.getResources();
        if (mColor == 0) {
            return base;
        }
        if (mResourcesEdgeEffect == null) {
            // Built once, so later calls return the same Resources object.
            mResourcesEdgeEffect = new ResourcesEdgeEffect(base);
        }
        return mResourcesEdgeEffect;
    }

    private class ResourcesEdgeEffect extends Resources {

        private final int mOverscrollEdgeId;
        private final int mOverscrollGlowId;

        @SuppressWarnings("deprecation")
        ResourcesEdgeEffect(Resources base) {
            // Shares the base's assets, display metrics and configuration.
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            Resources system = Resources.getSystem();
            // getIdentifier returns 0 for an unknown name; the id != 0 test in tint keeps such a 0
            // from matching.
            mOverscrollEdgeId = system.getIdentifier("overscroll_edge", "drawable", "android");
            mOverscrollGlowId = system.getIdentifier("overscroll_glow", "drawable", "android");
        }

        @SuppressWarnings("deprecation")
        @Override
        public Drawable getDrawable(int id) throws NotFoundException {
            // Both getDrawable overloads are overridden, since a caller may use either one.
            return tint(id, super.getDrawable(id));
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
            return tint(id, super.getDrawable(id, theme));
        }

        private Drawable tint(int id, Drawable drawable) {
            if (drawable != null && id != 0 && (id == mOverscrollEdgeId || id == mOverscrollGlowId)) {
                // mutate gives this drawable its own state, so the color filter does not reach
                // other drawables sharing the same cached constant state.
                drawable = drawable.mutate();
                // SRC_IN keeps the drawable's alpha shape and fills it with mColor.
                drawable.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
            }
            return drawable;
        }
    }
}
