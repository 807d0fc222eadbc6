/*
 * Seeds three users, opens SearchFriendsActivity and runs searches through its text box and
 * button. It checks which usernames the list shows and when the no-user message appears.
 */
package com.obremex.swik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obremex.swik.Activity.SearchFriendsActivity;
import com.obremex.swik.Adapter.SearchFriendsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The search over all users. */
public class SearchFriendsActivityTest extends AppTest {

    /**
     * This is set inside the test before search() and noUserShown() run, since both read views
     * from it.
     */
    private SearchFriendsActivity search;

    private RecyclerView search(String text) {
        ((EditText) search.findViewById(R.id.edtSearch)).setText(text);
        search.findViewById(R.id.btnSearch).performClick();
        idle();
        return search.findViewById(R.id.rclvSearchFriends);
    }

    /**
     * Returns a View visibility constant, not a boolean.
     */
    private int noUserShown() {
        return search.findViewById(R.id.tvNoExistUser).getVisibility();
    }

    private static String name(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tvUsername)).getText().toString();
    }

    @Test
    public void searchListsMatchingUsernamesOnly() {
        Map<String, Object> users = new HashMap<>();
        for (String name : new String[]{"maria_gomez", "mario_rossi", "lucas_silva"}) {
            // Each seeded user holds only a username.
            users.put("u_" + name, Collections.singletonMap("username", name));
        }
        db("Users").setValue(users);
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();

        // "mari" matches maria_gomez and mario_rossi but not lucas_silva, and the two matches must
        // appear in this order.
        RecyclerView rows = search("mari");
        assertTrue(rows.getAdapter() instanceof SearchFriendsAdapter);
        assertEquals(2, rows.getChildCount());
        assertEquals("maria_gomez", name(rows, 0));
        assertEquals("mario_rossi", name(rows, 1));
        assertEquals(View.GONE, noUserShown());

        // A query with no match leaves the list empty and shows the no-user message.
        assertEquals(0, search("pedro").getChildCount());
        assertEquals(View.VISIBLE, noUserShown());

        // An empty query lists all three users and hides the message again.
        assertEquals(3, search("").getChildCount());
        assertEquals(View.GONE, noUserShown());
    }
}
