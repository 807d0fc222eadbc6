/*
 * Drives the user search list, ProfileActivity and MainActivity's Friends tab against the test
 * database. Small helpers find a row by its displayed name among the laid-out children, take the
 * next started intent and check its target, and build ProfileActivity from that intent. One test
 * adds a friend from a profile and checks that both users then list each other with today's date.
 * The other checks a friend row's online dot and its two-option dialog, and that a recycled row
 * stops following its old user.
 */
package com.obremex.swik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.obremex.swik.Activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;

/** The list of all users, the profile and the Friends tab. */
public class ProfileActivityTest extends AppTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Only children currently laid out are searched, so the named row must be on screen. A name
     * that is not found fails with the name as the message.
     */
    private static View row(Activity screen, int list, int nameId, String name) {
        idle();
        RecyclerView rows = screen.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), nameId).equals(name)) return rows.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    /**
     * Builds a fresh MainActivity for whoever is signed in at that moment and moves to the third
     * page, the Friends list.
     */
    private static View friendRow(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vpMain)).setCurrentItem(2);
        return row(main, R.id.rec_friends, R.id.txtDispalyNameAllusers, name);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees the next one started after it.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Activity profile(Activity from, String id) {
        Intent intent = next(from, ProfileActivity.class);
        assertEquals(id, intent.getStringExtra("from_user_id"));
        // The profile is built from the same intent whose from_user_id was just checked, so it
        // opens for that user.
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        idle();
        return profile;
    }

    @Test
    public void searchListOpensProfileWhoseAddFriendLinksBoth() {
        String ana = user("ana_lopez", 1);
        String bruno = user("bruno_diaz", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuSearchFriends);
        // Robolectric then makes bindService calls for this action return false instead of
        // succeeding; this is set before SearchFriendsActivity is built.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Activity search = Robolectric.buildActivity(SearchFriendsActivity.class,
                next(main, SearchFriendsActivity.class)).setup().get();
        row(search, R.id.rclvSearchFriends, R.id.tvUsername, "bruno_diaz").performClick();
        // bruno_diaz is the user signed in here, as the friend checks below show, and his own
        // profile hides the add-friend button.
        assertEquals(View.GONE, profile(search, bruno).findViewById(R.id.btnAddFriend).getVisibility());

        row(search, R.id.rclvSearchFriends, R.id.tvUsername, "ana_lopez").performClick();
        Activity profile = profile(search, ana);
        View content = profile.findViewById(android.R.id.content);
        assertEquals("ana_lopez", text(content, R.id.tvProfileUsername));
        assertEquals("ana_lopez status", text(content, R.id.tvProfileStatus));
        profile.findViewById(R.id.btnAddFriend).performClick();
        idle();
        assertEquals(profile.getString(R.string.friend_added), ShadowToast.getTextOfLatestToast());

        // The friend row is expected to show the friendship's date in the default locale's short
        // format, so today's date is formatted the same way.
        String today = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
        assertEquals(today, text(friendRow("ana_lopez"), R.id.txtStatue));
        // After signing in as ana, her list must also show bruno, so the one tap wrote the
        // friendship in both directions.
        signIn("ana_lopez");
        assertEquals(today, text(friendRow("bruno_diaz"), R.id.txtStatue));
    }

    /**
     * Clicks the row, then picks an item in the AlertDialog it opens; the test uses 0 for the
     * profile and 1 for the chat.
     */
    private static void choose(View row, int option) {
        row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
    }

    @Test
    public void friendRowShowsOnlineAndItsDialogOpensProfileOrChat() {
        String carla = user("carla_ruiz", 2), dan = user("dan_reyes", 3), ana = user("ana_lopez", 1);
        // Both friendships are written under ana only, who was added last and is the user whose
        // Friends tab is shown.
        db("Friends/" + ana + "/" + carla + "/date").setValue("1/2/25");
        db("Friends/" + ana + "/" + dan + "/date").setValue("1/2/25");
        View row = friendRow("carla_ruiz");
        // The online dot starts invisible and must turn visible once carla's Online flag is
        // written, so the row follows her record live.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imgvOnline).getVisibility());
        db("Users/" + carla + "/Online").setValue(true);
        idle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgvOnline).getVisibility());

        Activity main = (Activity) row.getContext();
        choose(row, 0);
        profile(main, carla);
        choose(row, 1);
        Intent chat = next(main, ChatActivity.class);
        assertEquals(carla, chat.getStringExtra("userID"));
        assertEquals("carla_ruiz", chat.getStringExtra("username"));

        // A row reused for dan no longer follows carla.
        RecyclerView list = (RecyclerView) row.getParent();
        // The test does not fix the order of carla and dan in the adapter, so carla's position is
        // looked up: 0 if the first ref is hers, else 1. Dan's row is the other position.
        int carlaAt = ((FirebaseRecyclerAdapter<?, ?>) list.getAdapter()).getRef(0).getKey().equals(carla) ? 0 : 1;
        View reused = reused(list, carlaAt, 1 - carlaAt);
        db("Users/" + carla + "/username").setValue("carla_diaz");
        idle();
        assertEquals("dan_reyes", text(reused, R.id.txtDispalyNameAllusers));
    }
}
