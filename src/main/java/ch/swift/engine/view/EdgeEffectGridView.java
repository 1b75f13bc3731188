/*
 * Behaves as a plain GridView: the three constructors only pass context, attributes and default
 * style through, so it can be built in code or inflated from layout XML.
 */
package ch.swift.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView of the tile screens (see TileViewModel.setGridHeight).
 */
public class EdgeEffectGridView extends GridView {

    public EdgeEffectGridView(Context context) {
        super(context);
    }

    public EdgeEffectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EdgeEffectGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
