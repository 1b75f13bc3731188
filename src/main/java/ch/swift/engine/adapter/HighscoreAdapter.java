/*
 * Shows highscore entries in an expandable list, one group per header string, each group a list of
 * entries. Group rows show the header at the same index. Child rows are inflated once, keep their
 * views in a ViewHolder tag, and are filled by handle from the entry's place, score, name and
 * achievement maximum. Data is read directly from the lists passed to the constructor, and
 * observer registration is ignored.
 */
package ch.swift.engine.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ch.swift.engine.viewmodel.PriceViewModel;

import com.nastylion.itheorie.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HighscoreAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater mLayoutInflater;

    private final Context mContext;
    /**
     * Indexed in parallel with mGroups; getGroupView reads the header at each group's index.
     */
    private final List<String> mGroupHeaders;
    private final SimpleDateFormat mDateFormat;

    private List<List<PriceViewModel.HighscoreElement>> mGroups;

    public HighscoreAdapter(Context context, List<List<PriceViewModel.HighscoreElement>> groups, List<String> groupHeader) {
        super();
        mContext  = context;
        mGroups = groups;
        mGroupHeaders = groupHeader;
        mLayoutInflater = LayoutInflater.from(context);
        mDateFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
    }

    private void handle(ViewHolder holder, final PriceViewModel.HighscoreElement c, int position) {
        Log.e("DEBUG", "HANDL HANLDE c.place: " + c.place);
        // Places below 10 get a trailing dot, so 3 shows as "3." and 12 as "12"; zero or negative
        // places show a dash.
        if(c.place>0) {
            if(c.place<10) holder.position.setText(String.valueOf(c.place)+".");
            else holder.position.setText(String.valueOf(c.place));
        }
        else {
            holder.position.setText("-");
        }

        // The right-hand block is hidden unless the score is positive, in which case it shows the
        // score.
        if(c.score<=0) holder.right.setVisibility(View.GONE);
        else {
            holder.points.setText(String.valueOf(c.score));
            holder.right.setVisibility(View.VISIBLE);
        }

        holder.category.setText(c.name);

        // For achievement entries the place counts achievements, and the points field shows it as
        // a truncated percentage of the maximum: place 3 of 8 gives (int) 37.5, so 37%. This shows
        // the block even without a score, and the labels read as an achievement count "of" the
        // maximum.
        if(c.maxAchievments>0) {
            if(c.place>0) {
                holder.points.setText(String.valueOf(
                        (int)(((double)c.place / (double)c.maxAchievments)*100.)
                ) + "%");
                holder.right.setVisibility(View.VISIBLE);
            }
            holder.type.setText(getContext().getString(R.string.success_highscore_achievments));
            holder.place.setText(getContext().getString(R.string.success_of) + " " + String.valueOf(c.maxAchievments));
        } else {
            // Plain entries label their number as a place.
            holder.place.setText(mContext.getString(R.string.success_place));
        }
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v;
        ViewHolderGroup holderGroup;
        // Group rows are inflated once and reused through the holder in their tag.
        if(convertView==null) {
            v = mLayoutInflater.inflate(R.layout.ui_price_list_group,null);
            holderGroup = new ViewHolderGroup();
            holderGroup.view = v;
            holderGroup.title = v.findViewById(com.nastylion.itheorie.R.id.title);
            v.setTag(holderGroup);
        } else {
            v = convertView;
            holderGroup = (ViewHolderGroup) v.getTag();
        }

        holderGroup.title.setText(mGroupHeaders.get(groupPosition));

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v;
        final ViewHolder holder;

        if (convertView == null) {
            v = mLayoutInflater.inflate(R.layout.ui_price_row, null);

            holder = new ViewHolder();

            holder.view = v;
            holder.type = v.findViewById(R.id.type);
            holder.position = v.findViewById(R.id.position);
            holder.category = v.findViewById(R.id.type);
            holder.points = v.findViewById(R.id.points);
            holder.right = v.findViewById(R.id.layout_right);
            holder.place = v.findViewById(R.id.place);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        handle(holder, getChild(groupPosition, childPosition), childPosition);

        return v;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups past the end count as empty rather than failing.
        if (getGroup(groupPosition) != null) return getGroup(groupPosition).size();
        else return 0;
    }

    @Override
    public List<PriceViewModel.HighscoreElement> getGroup(int groupPosition) {
        // Indices at or past the end give null; negative ones reach List.get and throw.
        return groupPosition < mGroups.size() ? mGroups.get(groupPosition) : null;
    }

    @Override
    public PriceViewModel.HighscoreElement getChild(int groupPosition, int childPosition) {
       if (getGroup(groupPosition) != null) return getGroup(groupPosition).get(childPosition);
       else return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group.
        return childPosition;
    }

    /**
     * Observers are never stored, so the list receives no change notifications from this adapter.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    /**
     * Combined ids are 0 for every group and child.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // Reports content even when there are no groups.
        return false;
    }

    /**
     * Child row views; right is the block that holds the points.
     */
    public class ViewHolder{
        public View view;
        public View right;

        public TextView type;
        public TextView position;
        public TextView category;
        public TextView points;
        public TextView place;
    }

    public class ViewHolderGroup{
        public View view;
        public TextView title;
    }
}
