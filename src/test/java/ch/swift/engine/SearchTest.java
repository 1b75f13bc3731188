/*
 * Checks SearchActivity's search over question text: a word that appears in one question lists
 * only that question, with its code as the row title, and an unknown word empties the list. The
 * counts are read straight after setText, so the list must update without any looper idling.
 */
package ch.swift.engine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.SearchActivity;

import com.nastylion.itheorie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void aWordOfAQuestionListsItWithItsCodeAndAnUnknownWordListsNothing() throws Exception {
        HomeActivity home = AppRun.startApp();
        SearchActivity search = AppRun.start(new Intent(home, SearchActivity.class));
        EditText field = search.findViewById(R.id.search_text);
        ListView list = search.findViewById(R.id.list);

        // "achteckiges" must match exactly one question, whose code is 101; getView with a null
        // convertView builds a new row to read.
        field.setText("achteckiges");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("101", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // A word found in no question must leave the adapter empty and not keep the earlier
        // result.
        field.setText("Zebrastreifen");
        assertEquals(0, list.getAdapter().getCount());
    }
}
