/*
 * Binds a list of Test records to rows of one fixed row layout, one row per test. getView reuses a
 * recycled row through the ViewHolder stored in its tag, or inflates a new row and caches its
 * child views, and then handle fills the row. Each row shows an icon, a date, a status text and a
 * percent with a caption. These are chosen by whether the test is new (id 0), still in progress or
 * completed.
 */
package ch.swift.engine.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.swift.engine.model.Test;

import com.nastylion.itheorie.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TestAdapter extends ArrayAdapter<Test>
{
    protected final LayoutInflater mLayoutInflater;
    private final int              mLayoutResourceId;

    /**
     * Pattern gives abbreviated weekday, day and abbreviated month in the device's default locale;
     * one instance is built here and reused for every row.
     */
    private final SimpleDateFormat mDateFormat;

    public TestAdapter(Context context, int resource, List<Test> tests)
    {
        super(context, R.layout.ui_test_row, tests);

        mLayoutInflater = LayoutInflater.from(context);

        mLayoutResourceId = R.layout.ui_test_row;

        mDateFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A non-null convertView is a row this adapter inflated earlier, so its tag already holds
        // the ViewHolder with the looked-up child views.
        if (convertView != null)
        {
            holder = (ViewHolder) convertView.getTag();
        }
        else
        {
            convertView = mLayoutInflater.inflate(mLayoutResourceId, null);
            holder = new ViewHolder();

            holder.view = convertView;

            holder.icon = (ImageView) convertView.findViewById(com.nastylion.itheorie.R.id.icon);
            holder.date = (TextView) convertView.findViewById(com.nastylion.itheorie.R.id.title);
            holder.text = (TextView) convertView.findViewById(com.nastylion.itheorie.R.id.text);
            holder.percent = (TextView) convertView.findViewById(R.id.desc);
            holder.desc = (TextView) convertView.findViewById(R.id.desc_desc);

            convertView.setTag(holder);
        }

        Test item = getItem(position);

        handle(holder, item, position);

        return convertView;
    }

    private void handle(final ViewHolder holder, final Test t, final int position)
    {
        Resources r = getContext().getResources();
        String text;

        String percent;
        String desc;

        String dateStr = null;

        int testid = t.getId();

        if (testid == 0)
        {
            // Test is created but not started
            text = r.getString(R.string.test_new_test);
            percent = null;
            desc = null;
        }
        else
        {
            // The percent formatter multiplies its argument by 100 and appends the locale's
            // percent sign.
            percent = NumberFormat.getPercentInstance().format(t.getPercent());
            text = t.getResultText(getContext());

            // The date shown is the first one that is set, in the order completed, started,
            // created.
            if (t.getCompletedDate() != null)
                dateStr = mDateFormat.format(t.getCompletedDate());
            else if (t.getStartedDate() != null) dateStr = mDateFormat.format(t.getStartedDate());
            else if (t.getCreatedDate() != null) dateStr = mDateFormat.format(t.getCreatedDate());

            if (!t.getIsCompleted())
            {
                // Test still in progress: show how many questions are done

                text = r.getString(R.string.test_in_progress);


                int valueToSet = 0;

                // Progress is currentIndex as a share of the replies list, truncated by the int
                // cast: index 7 of 20 replies gives 35, and 2 of 3 gives 66. Without a replies
                // list it stays at 0%.
                if (t.getReplies() != null)
                {
                    valueToSet = (int) (((double) t.getCurrentIndex().intValue()) * 100 /
                                        ((double) t.getReplies().size()));
                }

                percent = valueToSet + "%";
                desc = r.getString(R.string.test_percent_fullfilled);
            }
            else
            {
                if (t.isPassed())
                {
                    // passed
                    desc = r.getString(R.string.test_percent_competed);
                }
                else
                {
                    // failed
                    desc = r.getString(R.string.test_percent_competed);
                }
            }
        }

        // Visibility is set on both branches because rows are recycled; a row that last showed a
        // dated test would otherwise keep its old date.
        if (dateStr != null)
        {
            holder.date.setText(dateStr);
            holder.date.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.date.setVisibility(View.GONE);
        }

        holder.icon.setImageResource(t.getTestResultIcon());
        holder.text.setText(text);
        // For a new test, percent and desc are null here, which leaves both fields blank.
        holder.percent.setText(percent);
        holder.desc.setText(desc);

        // Requests a redraw of the row with the new values.
        holder.view.invalidate();
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row; view is the row root
     * itself.
     */
    public class ViewHolder
    {
        public ImageView icon;
        public TextView  date;
        public TextView  text;
        public TextView  desc;
        public TextView  percent;
        public View      view;
    }
}
