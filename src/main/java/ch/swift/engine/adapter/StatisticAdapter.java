/*
 * Shows categories as rows with an icon, a name and a multi-segment progress bar, using
 * CategorieAdapter's base layout, resource id and inflater. Each new row inflates a tile and adds
 * it inside the base layout, which must be a LinearLayout, and keeps the tile's views in a holder
 * stored as the row's tag for reuse. handle loads the icon and sets the progress bar only when the
 * category's percentage holder differs from the one the bar last showed.
 */
package ch.swift.engine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.swift.engine.activity.Application;
import ch.swift.engine.model.Category;
import ch.swift.engine.view.MultiProcessBar;

import com.nastylion.itheorie.R;

import java.util.List;

public class StatisticAdapter extends CategorieAdapter {

    /**
     * getCount and getItem read from this list instead of the one given to the superclass, so
     * setItems swaps the shown categories.
     */
    private List<Category> mItems;
    private final Application mApplication;

    public StatisticAdapter(Context context, int resource, List<Category> categories, int baseLayout) {
        super(context, resource, categories, baseLayout);
        mItems = categories;
        mApplication = (Application) context.getApplicationContext();
    }

    public class ViewHolder {
        public TextView text;
        public ImageView icon;
        public View view;
        public MultiProcessBar progressBar;
    }

    public void setItems(List<Category> list) {
        mItems = list;
    }
    
    public int getCount() {
        return mItems.size();
    }

    public Category getItem(int i) {
        return mItems.get(i);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        StatisticAdapter.ViewHolder holder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mBaseLayout, null);

            holder = new ViewHolder();
            convertView.setTag(holder);

            LinearLayout linearLayout = (LinearLayout) convertView;

            holder.view = mLayoutInflater.inflate(mLayoutResourceId, null);
            holder.icon = (ImageView) holder.view
                    .findViewById(R.id.icon);
            holder.text = (TextView) holder.view
                    .findViewById(com.nastylion.itheorie.R.id.tile_text);
            holder.progressBar = holder.view
                    .findViewById(com.nastylion.itheorie.R.id.progressBar);
            holder.progressBar.setTextShown(true);

            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The tile is added with weight 2 inside the base LinearLayout.
            valueParams.weight = 2;

            linearLayout.addView(holder.view, valueParams);
        } else
            holder = (StatisticAdapter.ViewHolder) convertView.getTag();

        handle(holder, getItem(position));

        return convertView;
    }

    private void handle(ViewHolder holder, Category cat) {
        // Any pending icon load on a recycled row is cancelled before the new one starts.
        mApplication.getPicasso()
                .cancelRequest(holder.icon);
        mApplication.getPicasso()
                .load(cat.getIconResource())
                .into(holder.icon);

        holder.text.setText(cat.getName(getContext()));

        // Bars are compared with equals: a recycled row that showed category A and is now bound to
        // B with a different holder is reset and set to B's values, while rebinding A with an
        // equal holder leaves the bar untouched.
        if (holder.progressBar.getLastPercentHolder() != null &&
                !holder.progressBar.getLastPercentHolder().equals(cat.getPercentageHolder())) {
            holder.progressBar.reset();
        }

        MultiProcessBar.TempPercentHolder percentHolder = cat.getPercentageHolder();
        if (percentHolder != null) {
            if (holder.progressBar.getLastPercentHolder() != null) {
                // was there something before?
                if (!holder.progressBar.getLastPercentHolder().equals(percentHolder)) {
                    holder.progressBar.reset();
                    holder.progressBar.setProgress(percentHolder);
                }
            } else
                holder.progressBar.setProgress(percentHolder);
        } else
            holder.progressBar.reset();

        holder.view.setVisibility(View.VISIBLE);
    }

}
