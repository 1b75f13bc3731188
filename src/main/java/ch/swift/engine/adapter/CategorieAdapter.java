/*
 * Adapts a list of categories for a list view in which each row holds two category tiles side by
 * side, followed by full-width extra rows taken from the end of the list. getCount reports rows,
 * not entries. getView builds each row once from a horizontal base layout holding a left tile, a
 * gap and a right tile. The row-level handle then maps the row position to list indices, and the
 * tile-level handle binds each category's image, name and progress. Images load through the
 * application's Picasso instance, and tile clicks go to an optional OnItemClickListener.
 */
package ch.swift.engine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import ch.swift.engine.activity.Application;
import ch.swift.engine.model.Category;
import ch.swift.engine.utility.Config;
import ch.swift.engine.view.AspectRatioImageView;
import ch.swift.engine.view.MultiProcessBar;

import com.nastylion.itheorie.R;

import java.util.List;

public class CategorieAdapter extends ArrayAdapter<Category> {

    protected final LayoutInflater mLayoutInflater;
    /**
     * Layout for a whole row; it must inflate to a LinearLayout, because getView casts it to one.
     */
    protected final int mBaseLayout;
    /**
     * Layout for a single tile, inflated twice per row.
     */
    protected final int mLayoutResourceId;
    protected OnItemClickListener mOnItemClickListener;

    private final Application application;
    /**
     * How many trailing list entries each get a row of their own; read from Config at construction
     * and changeable through the setter.
     */
    private int mNumberOfExtraScreens;

    public CategorieAdapter(Context context, int resource, List<Category> objects, int layoutResourceId) {
        super(context, resource, objects);
        // The cast fails unless the context's application is the engine's Application class, which
        // supplies the Picasso instance.
        application = (ch.swift.engine.activity.Application) context.getApplicationContext();

        mLayoutInflater = LayoutInflater.from(context);

        mBaseLayout = resource;
        mLayoutResourceId = layoutResourceId;

        mNumberOfExtraScreens = Config.getInstance().getLearnScreenBigImage();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    // Categories are shown two per row; the extra screens each take a full row.
    public int getCatRows() {
        // Example: 8 entries with 1 extra screen leave 7 categories, so ceil(3.5) gives 4 rows.
        return (int) Math.ceil((super.getCount() - mNumberOfExtraScreens) / 2.0);
    }

    /**
     * Returns 1 when the categories leave a half-filled last row and 0 otherwise; with 7
     * categories it is 1.
     */
    public int isOdd() {
        return ((super.getCount() - mNumberOfExtraScreens) % 2 == 0) ? 0 : 1;
    }

    /**
     * Counts rows, not entries: 8 entries with 1 extra screen give 4 category rows plus 1, so 5.
     */
    @Override
    public int getCount() {
        return getCatRows() + mNumberOfExtraScreens;
    }

    /**
     * Negative positions yield null instead of reaching the list; all other positions go straight
     * to the underlying list.
     */
    @Override
    public Category getItem(int position) {
        if (position >= 0) return super.getItem(position);
        else return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is built only when there is no view to recycle; recycled rows carry their holder
        // in the tag.
        if(convertView==null){
            convertView = mLayoutInflater.inflate(mBaseLayout, null); //LinearLayout Horizontal

            holder = new ViewHolder();
            holder.left = new ViewHolder();
            holder.right = new ViewHolder();

            holder.view = convertView;

            convertView.setTag(holder);

            LinearLayout layout = (LinearLayout)convertView;

            View itemView;

            // Left tile; its holder gets no space view, so only the right holder's gap is ever
            // toggled.
            itemView = mLayoutInflater.inflate(mLayoutResourceId, null); //layout_category
            holder.left.view = itemView;
            holder.left.imagetext = itemView.findViewById(R.id.image);
            holder.left.progressBar =  itemView.findViewById(com.nastylion.itheorie.R.id.progressBar);
            holder.left.text = itemView.findViewById(com.nastylion.itheorie.R.id.tile_text);
            holder.left.bg = itemView.findViewById(com.nastylion.itheorie.R.id.bg) ;

            itemView = mLayoutInflater.inflate(mLayoutResourceId, null); //layout_category
            holder.right.view = itemView;
            holder.right.imagetext = itemView.findViewById(R.id.image);
            holder.right.progressBar =  itemView.findViewById(com.nastylion.itheorie.R.id.progressBar);
            holder.right.text = itemView.findViewById(com.nastylion.itheorie.R.id.tile_text);
            // The gap between the tiles belongs to the right holder and is shown or hidden
            // together with the right side.
            View gap = new View(getContext());
            holder.right.space = gap;
            holder.right.bg = itemView.findViewById(com.nastylion.itheorie.R.id.bg);

            // Both tiles share these params with equal weight, so they split the width left after
            // the gap evenly.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.weight = 2;
            layout.addView(holder.left.view,lp);

            layout.addView(gap, new LinearLayout.LayoutParams(
                    getContext().getResources().getDimensionPixelSize(com.nastylion.itheorie.R.dimen.divider_tile),
                    ViewGroup.LayoutParams.MATCH_PARENT));

            layout.addView(holder.right.view,lp);

            // Everything starts hidden; handle decides what becomes visible for each position.
            holder.left.view.setVisibility(View.GONE);
            holder.right.view.setVisibility(View.GONE);
            holder.right.space.setVisibility(View.GONE);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        handle(holder, position);

        return convertView;
    }

    private void handle(ViewHolder holder, int position) {
        // Resetting first matters because a recycled row may still show a right tile or gap from
        // another position.
        holder.left.view.setVisibility(View.GONE); //default
        holder.right.view.setVisibility(View.GONE);
        holder.right.space.setVisibility(View.GONE);

        int catRows = getCatRows();
        int isOdd = isOdd();
        boolean catRow = false;
        Category left = null;
        Category right = null;

        // A category row reads two neighbouring entries; the right one is skipped only on the last
        // row when the category count is odd.
        if (position < catRows) {
            left = getItem(position * 2);
            if (position < catRows - 1 || isOdd == 0) right = getItem(position * 2 + 1);
            catRow = true;
        } else {
            // Extra rows map to the entries after all categories. Example: 8 entries, 1 extra, 4
            // rows, odd 1: position 4 becomes 4 - 3 = 1, then 3 * 2 + 1 = 7, the last entry. With
            // 7 entries and 3 rows, position 3 becomes 0, then 6.
            position -= (catRows - isOdd);
            position = (catRows - isOdd) * 2 + position;
            left = getItem(position);
        }

        handle(holder.left, left);

        if (right != null) {
            handle(holder.right, right);
            holder.right.space.setVisibility(View.VISIBLE);
        } else if (catRow) {
            holder.right.space.setVisibility(View.VISIBLE);
            holder.right.view.setVisibility(View.INVISIBLE);
        }

    }

    private void handle(ViewHolder holder, final Category c) {
        if(c!=null) {
            // Cancels any image load still pending for this recycled view, so an earlier
            // category's picture cannot land on it.
            application.getPicasso().cancelRequest(holder.imagetext);

            // Entries with id -666 take their image from their code, show their plain name and
            // hide the progress bar; other entries use the icon resource, a localized name and
            // progress.
            if(c.getId()!=null && c.getId() == -666) {
                application.getPicasso().load(c.getCode()).noFade().placeholder(com.nastylion.itheorie.R.drawable.cat_loading).into(holder.imagetext);

                holder.text.setText(c.getName());

                holder.progressBar.setVisibility(View.GONE);
            } else {
                application.getPicasso().load(c.getIconResource()).noFade().placeholder(com.nastylion.itheorie.R.drawable.cat_loading).into(holder.imagetext);

                holder.text.setText(c.getName(getContext()));

                // Text auto-sizes from 14 to 18 in steps of 2; unit 2 is
                // TypedValue.COMPLEX_UNIT_SP.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.text, 14, 18, 2, 2);

                MultiProcessBar.TempPercentHolder tmp = c.getPercentageHolder();

                // The bar is redrawn only when the percent holder is not equal to the one it last
                // showed, so rebinding the same data does not restart it; a null holder clears the
                // bar.
                if (tmp != null) {
                    if (holder.progressBar.getLastPercentHolder() != null) {
                        if (!holder.progressBar.getLastPercentHolder().equals(tmp)) {
                            holder.progressBar.reset();
                            holder.progressBar.setProgress(tmp);
                        }
                    } else holder.progressBar.setProgress(tmp);
                } else holder.progressBar.reset();
            }
        }

        holder.view.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind so it carries the current category.
        // mOnItemClickListener is read at click time, so a listener set later still receives
        // clicks.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(v, c);
            }
        });
    }

    /**
     * Used at two levels: the row holder keeps the row view and its left and right tile holders,
     * and each tile holder keeps that tile's views.
     */
    public class ViewHolder {
        public View view;

        public AspectRatioImageView imagetext;

        public MultiProcessBar progressBar;

        public TextView text;
        public View bg;
        public View space;

        public ViewHolder left;
        public ViewHolder right;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Category category);
    }

    public int getNumberOfExtraScreens() {
        return mNumberOfExtraScreens;
    }

    /**
     * Changes the row count and the index mapping used by getCount and handle.
     */
    public void setNumberOfExtraScreens(int numberOfExtraScreens) {
        mNumberOfExtraScreens = numberOfExtraScreens;
    }
}
