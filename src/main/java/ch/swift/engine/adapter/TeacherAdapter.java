/*
 * Lists teachers in rows showing a title, an optional distance and a type icon, reusing each row
 * through a holder kept in the view's tag. handle takes the teacher name when the teacher field is
 * empty, shows the distance only when it is nonzero, and picks the icon background by premium
 * status.
 */
package ch.swift.engine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.swift.engine.model.Teacher;

import com.nastylion.itheorie.R;

import java.text.DecimalFormat;
import java.util.List;

public class TeacherAdapter extends ArrayAdapter<Teacher> {
	private final LayoutInflater mLayoutInflater;
    private final DecimalFormat mDistanceFormatter;

	public TeacherAdapter(Context context, int textViewResourceId, List<Teacher> teachers) {
		super(context, textViewResourceId, teachers);

		mLayoutInflater = LayoutInflater.from(context);

        // The pattern keeps one decimal and appends " km": a distance of 3.46 shows as "3.5 km",
        // using the default locale's symbols.
        mDistanceFormatter = new DecimalFormat("0.0 km");
	}

	public class ViewHolder {
		public TextView title;
        public TextView distance;
        public ImageView icon;
        public ImageView diustanceIcon;
    }

	/**
	 * Finds the row's views once so getView can reuse them through the tag instead of searching on
	 * every bind.
	 */
	protected ViewHolder initView(View view) {
		ViewHolder holder = new ViewHolder();

		holder.title = view.findViewById(R.id.title);
        holder.distance = view.findViewById(com.nastylion.itheorie.R.id.distance);
		holder.icon = view.findViewById(R.id.icon);
        holder.diustanceIcon = view.findViewById(com.nastylion.itheorie.R.id.distance_icon);

        return holder;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
        ViewHolder holder;

		if (convertView == null) {
			view = mLayoutInflater.inflate(com.nastylion.itheorie.R.layout.ui_teacher_row, null);
			holder = initView(view);
            view.setTag(holder);
		} else {
			view = convertView;
            holder = (ViewHolder) view.getTag();
		}

		final Teacher teacher = getItem(position);

		handle(holder, teacher, position);

		return view;
	}

	private void handle(final ViewHolder holder, final Teacher teacher, int position) {
        String title = teacher.getTeacher();
		// A null or empty teacher field falls back to the name.
		if (title == null || title.length() <= 0) {
			title = teacher.getName();
		}
		
		holder.title.setText(title);

        // A distance of exactly 0 hides both the text and its icon with GONE, so they take no
        // space in the row.
        if (teacher.getDistance() != 0) {
            holder.distance.setText(mDistanceFormatter.format(teacher.getDistance()));
            holder.distance.setVisibility(View.VISIBLE);
            holder.diustanceIcon.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
            holder.diustanceIcon.setVisibility(View.GONE);
        }

		// Premium teachers get the primary-coloured circle behind their icon, all others the blue
		// one.
		if (teacher.isAPremiumTeacher())
			holder.icon.setBackgroundResource(com.nastylion.itheorie.R.drawable.selectable_background_circle_primary);
		else
			holder.icon.setBackgroundResource(com.nastylion.itheorie.R.drawable.selectable_background_circle_blue);

		// getTypesImage supplies a drawable resource id, resolved against the icon view's context.
		holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.icon.getContext(), teacher.getTypesImage()));
	}
}
