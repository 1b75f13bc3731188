/*
 * Runs a search on every edit of the search field and shows the rows in a ListView through one
 * SearchAdapter. search queries the readable database with raw SQL that getSql builds once from
 * the ORMLite table names, then swaps the result cursor into the adapter, which owns it from then
 * on. The adapter is created lazily with the first non-null cursor. onDestroy hands it a null
 * cursor so the last result is closed.
 */
package ch.swift.engine.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import ch.swift.engine.adapter.SearchAdapter;
import ch.swift.engine.model.Category;
import ch.swift.engine.model.DatabaseHelper;
import ch.swift.engine.model.Question;
import ch.swift.engine.model.QuestionLanguage;
import ch.swift.engine.utility.Config;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.nastylion.itheorie.R;

/**
 * Searches the active questions by code and by text in the current language. The results are
 * listed only; SearchAdapter shows code, text and category icon.
 */
public class SearchActivity extends AActivity {

    private ListView mList;
    private SearchAdapter mAdapter;
    /**
     * Built on the first search and reused, because the table names do not change while the
     * activity lives.
     */
    private String mSql;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mList = (ListView) findViewById(R.id.list);
        EditText searchText = (EditText) findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text made only of spaces counts as empty and clears the list.
                search(s.toString().trim());
            }
        });
    }

    /**
     * An empty text clears the list. SearchAdapter needs a cursor when it is built, so it is
     * created with the first result.
     */
    private void search(String text) {
        Cursor cursor = null;
        // For empty text the cursor stays null, which clears the list below.
        if (text.length() > 0) {
            try {
                DatabaseHelper helper = ((Application) getApplication()).getDataBaseHelper();
                SQLiteDatabase db = helper.getReadableDatabase();
                // The text is passed as a bound parameter, not pasted into the SQL, but any % or _
                // the user types still act as LIKE wildcards. Example: abc gives %abc%, which
                // matches any code, question or explanation containing abc.
                String like = "%" + text + "%";
                // The parameter order must follow the placeholders in getSql: the language first,
                // then the pattern for code, question and explanation.
                cursor = db.rawQuery(getSql(helper), new String[]{Config.getInstance().getLanguage(""), like, like, like});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Until the first real result there is no adapter, so an empty or failed search before
        // then changes nothing.
        if (mAdapter == null) {
            if (cursor != null) {
                mAdapter = new SearchAdapter(this, R.layout.ui_search_row, cursor);
                mList.setAdapter(mAdapter);
            }
        } else {
            // Closes the previous cursor.
            mAdapter.changeCursor(cursor);
        }
    }

    /**
     * Columns as SearchAdapter reads them: catcode, code, text (the question) and text2 (its
     * explanation), plus _id for CursorAdapter. Parameters: language, then the LIKE pattern three
     * times.
     */
    private String getSql(DatabaseHelper helper) throws Exception {
        if (mSql == null) {
            // The table names come from each model's ORMLite configuration for this database type,
            // so the SQL follows any table renaming there.
            DatabaseType type = helper.getConnectionSource().getDatabaseType();
            String question = DatabaseTableConfig.extractTableName(type, Question.class);
            String language = DatabaseTableConfig.extractTableName(type, QuestionLanguage.class);
            String category = DatabaseTableConfig.extractTableName(type, Category.class);

            // The inner join keeps only questions that have text in the requested language. The
            // left join keeps questions without a category, whose catcode is then null. Only
            // questions with status 0 are searched, ordered by the sort field and then by code.
            mSql = "SELECT q.id AS _id, c." + Category.CODE_FIELD + " AS catcode, q." + Question.CODE_FIELD + " AS code,"
                    + " l." + QuestionLanguage.NAME_FIELD + " AS text, l." + QuestionLanguage.TEXT_FIELD + " AS text2"
                    + " FROM \"" + question + "\" q"
                    + " JOIN \"" + language + "\" l ON l." + QuestionLanguage.QUESTION_FIELD + " = q.id"
                    + " LEFT JOIN \"" + category + "\" c ON c." + Category.ID_FIELD + " = q." + Question.CATEGORY_FIELD
                    + " WHERE q." + Question.STATUS_FIELD + " = 0 AND l." + QuestionLanguage.LANGUAGE_FIELD + " = ?"
                    + " AND (q." + Question.CODE_FIELD + " LIKE ? OR l." + QuestionLanguage.NAME_FIELD + " LIKE ? OR l." + QuestionLanguage.TEXT_FIELD + " LIKE ?)"
                    + " ORDER BY q." + Question.SORT_FIELD + ", q." + Question.CODE_FIELD;
        }
        return mSql;
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            // changeCursor closes the current cursor, which releases the last query result.
            mAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_launcher;
    }

    @Override
    protected int getTitleResource() {
        return android.R.string.search_go;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        // Shows the logo and an up arrow beside the title, which is then set from
        // getTitleResource.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        mActionBar.setTitle(getTitleResource());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
