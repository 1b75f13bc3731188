/*
 * Binds search-result cursor rows to a layout showing a category icon, the question code and the
 * question text. bindView reads the "catcode", "code", "text" and "text2" columns for each row
 * shown, so the cursor must provide all four. The icon comes from the config's resource for the
 * category code and is loaded through the shared Picasso instance.
 */
package ch.swift.engine.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.swift.engine.activity.Application;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

public class SearchAdapter extends CursorAdapter {
    
    private final Application mApplication;
    private final LayoutInflater mLayoutInflater;
    private final int mLayouResource;

    public SearchAdapter(Context context, final int layoutResource, Cursor c) {
        // Auto-requery is off, so the adapter shows the cursor as given and does not requery it on
        // content changes.
        super(context, c, false);
        mApplication = (Application) context.getApplicationContext();
        mLayouResource = layoutResource;
        mLayoutInflater = LayoutInflater.from(context);
        // The cursor is positioned on its first row as soon as the adapter is built.
        c.moveToFirst();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the layout root's own layout parameters are not resolved
        // against the list.
        return mLayoutInflater.inflate(mLayouResource, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {

        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.title);
        TextView text = view.findViewById(R.id.text);

        // getColumnIndex returns -1 for a column the cursor lacks.
        int catindex = c.getColumnIndex("catcode");
        int codeindex = c.getColumnIndex("code");
        int textindex = c.getColumnIndex("text");
        int textindex2 = c.getColumnIndex("text2");
        String catcode = c.getString(catindex);
        String questioncode = c.getString(codeindex);
        String questiontext = c.getString(textindex);
        String questiontext2 = c.getString(textindex2);

        // Prefer the primary text, fall back to text2 when it is empty
        if (questiontext!= null && questiontext.length() > 0)
            questiontext2 = questiontext;

        // Any pending load for a recycled icon view is cancelled first, so a late image for an
        // earlier row cannot land in this one.
        mApplication.getPicasso()
                .cancelRequest(icon);
        mApplication.getPicasso()
                .load(Config.getInstance().getIconResource(catcode))
                .noFade()
                .into(icon);
        title.setText(questioncode);
        text.setText(questiontext2);
    }
}
