/*
 * Seeds 51 users whose database keys sort opposite to their signUpNum, adds one more user, opens
 * MainActivity's Online tab and checks the grid's Firebase adapter. It checks which 50 users the
 * grid lists and in what order, and that tapping a row opens ChatActivity with that user's id and
 * name, except on one's own row. It also checks that a recycled row stops following its old user,
 * and that the show-more button swaps in a new adapter holding every user. The db, user and idle
 * helpers are inherited from AppTest, and idle() is called after each step that starts database or
 * UI work.
 */
package com.obremex.swik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.obremex.swik.Activity.ChatActivity;
import com.obremex.swik.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The Online tab's grid of users. */
public class OnlineFragmentTest extends AppTest {

    @Test
    public void gridShowsLastUsersBySignUpAndOpensChats() {
        // Keys sort opposite to signUpNum, so only the signUpNum ordering gives the expected rows.
        Map<String, Object> users = new HashMap<>();
        for (int n = 1; n <= 51; n++) {
            Map<String, Object> user = new HashMap<>();
            user.put("username", "user_" + n);
            user.put("thumb_image", "imageDefault");
            user.put("signUpNum", n);
            // For n = 1 the key is k99 and for n = 51 it is k49, so key order runs from the newest
            // signUpNum to the oldest.
            users.put("k" + (100 - n), user);
        }
        // The seed write is awaited before the user is added and MainActivity is built, so the
        // users are stored before the grid first loads.
        await(db("Users").setValue(users));
        // The second argument places me_user after the 51 seeded users; the test expects it in the
        // grid's last position.
        String me = user("me_user", 52);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vpMain)).setCurrentItem(1);
        idle();
        // Fragment index 1 is taken to be the Online page selected above.
        View online = main.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView grid = online.findViewById(R.id.rcUsersOnline);
        FirebaseRecyclerAdapter<?, ?> adapter = (FirebaseRecyclerAdapter<?, ?>) grid.getAdapter();

        // There are 52 users (51 seeded plus me_user), but only 50 appear: signUpNum 3 through 52.
        // So user_1 (k99) and user_2 (k98) are left out.
        assertEquals(50, adapter.getItemCount());
        // In ascending signUpNum, position i holds n = i + 3, whose key is k(100 - n) = k(97 - i);
        // i = 0 gives k97 and i = 48 gives k49.
        for (int i = 0; i < 49; i++) {
            assertEquals("k" + (97 - i), adapter.getRef(i).getKey());
        }
        assertEquals(me, adapter.getRef(49).getKey());

        tap(grid, 49, "me_user");
        // Tapping one's own row starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(grid, 0, "user_3");
        assertChat(shadowOf(main).getNextStartedActivity(), "k97", "user_3");
        // A row reused for k96 no longer follows k97.
        View reused = reused(grid, 0, 1);
        db("Users/k97/username").setValue("user_x");
        idle();
        assertEquals("user_4", ((TextView) reused.findViewById(R.id.tvUsernameOnline)).getText().toString());

        View more = online.findViewById(R.id.btnSHowMore);
        // The button starts hidden.
        assertEquals(View.GONE, more.getVisibility());
        grid.scrollToPosition(0);
        idle();
        // With the grid already at position 0, an upward scroll followed by a downward one is the
        // gesture after which the button must show.
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 100);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        idle();
        // The old adapter is kept so the last step can check that it stopped listening.
        FirebaseRecyclerAdapter<?, ?> first = adapter;
        adapter = (FirebaseRecyclerAdapter<?, ?>) grid.getAdapter();
        // Show more replaces the adapter rather than growing it; the new one holds all 52 users,
        // starting from the oldest, user_1 at k99.
        assertEquals(52, adapter.getItemCount());
        assertEquals("k99", adapter.getRef(0).getKey());
        tap(grid, 0, "user_1");
        assertChat(shadowOf(main).getNextStartedActivity(), "k99", "user_1");

        // The replaced adapter no longer follows the users.
        user("new_user", 53);
        assertEquals(me, first.getRef(49).getKey());
    }

    /** Taps the row at position after checking it shows username. */
    private static void tap(RecyclerView grid, int position, String username) {
        // Scrolling first makes a holder exist for the position; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        grid.scrollToPosition(position);
        idle();
        View row = grid.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(username, ((TextView) row.findViewById(R.id.tvUsernameOnline)).getText().toString());
        // The click goes to the lyItemUsersOnline layout inside the row, not to the row view
        // itself.
        row.findViewById(R.id.lyItemUsersOnline).performClick();
        idle();
    }

    /**
     * Checks that the intent targets ChatActivity and carries the userID and username extras.
     */
    private static void assertChat(Intent chat, String userID, String username) {
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(userID, chat.getStringExtra("userID"));
        assertEquals(username, chat.getStringExtra("username"));
    }
}
