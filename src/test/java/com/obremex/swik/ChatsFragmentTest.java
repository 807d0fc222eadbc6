package com.obremex.swik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obremex.swik.Activity.ChatActivity;
import com.obremex.swik.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The Chats tab. */
public class ChatsFragmentTest extends AppTest {

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void listsNewestFirstWithPreviewsDeletesOneAndOpensTheChat() {
        String me = user("ana_lopez", 3), bob = "a_bob", cara = "b_cara"; // key order is not time order
        db("Users/" + bob + "/username").setValue("bob_smith");
        db("Users/" + cara + "/username").setValue("cara_jones");
        Object text = map("0", map("message", "hi bob", "type", "text", "from", me, "time", "10:00"));
        Object image = map("0", map("message", "file:///pic.jpg", "type", "image", "from", cara, "time", "09:00"));
        db("Chat/" + me).setValue(map(bob, map("seen", "true", "timestamp", 2000L),
                cara, map("seen", "false", "timestamp", 1000L)));
        db("Messages").setValue(map(me, map(bob, text, cara, image), bob, map(me, text), cara, map(me, image)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.rclvChats);
        // Reversed list: the newest (bob, highest timestamp) is the last position, shown on top.
        View bobRow = list.findViewHolderForAdapterPosition(1).itemView;
        View caraRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("bob_smith", text(bobRow, R.id.tvUsername));
        assertEquals("hi bob", text(bobRow, R.id.tvLastMessage));
        assertEquals(View.VISIBLE, bobRow.findViewById(R.id.tvLastMessage).getVisibility());
        assertEquals(View.GONE, bobRow.findViewById(R.id.imgvSendMessagePhoto).getVisibility());
        assertEquals("cara_jones", text(caraRow, R.id.tvUsername));
        assertEquals(View.GONE, caraRow.findViewById(R.id.tvLastMessage).getVisibility());
        assertEquals(View.VISIBLE, caraRow.findViewById(R.id.imgvSendMessagePhoto).getVisibility());

        // A newer text message turns the camera back into the text.
        db("Messages/" + me + "/" + cara + "/1").setValue(map("message", "hi cara", "type", "text", "from", me));
        idle();
        assertEquals("hi cara", text(caraRow, R.id.tvLastMessage));
        assertEquals(View.VISIBLE, caraRow.findViewById(R.id.tvLastMessage).getVisibility());
        assertEquals(View.GONE, caraRow.findViewById(R.id.imgvSendMessagePhoto).getVisibility());

        bobRow.findViewById(R.id.imgvDeleteItemFromChat).performClick();
        idle();
        assertNull(value("Messages/" + me + "/" + bob));
        assertNull(value("Messages/" + bob + "/" + me));
        assertNotNull(value("Messages/" + me + "/" + cara));
        assertNotNull(value("Messages/" + cara + "/" + me));
        assertEquals(main.getString(R.string.all_msgs_deleted), ShadowToast.getTextOfLatestToast());

        // A row reused for cara no longer follows bob's chat.
        View reused = reused(list, 1, 0);
        db("Users/" + bob + "/username").setValue("bob_jones");
        db("Messages/" + me + "/" + bob + "/1").setValue(map("message", "bye bob", "type", "text", "from", me));
        idle();
        assertEquals("cara_jones hi cara", text(reused, R.id.tvUsername) + " " + text(reused, R.id.tvLastMessage));

        caraRow.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(cara, chat.getStringExtra("userID"));
        assertEquals("cara_jones", chat.getStringExtra("username"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
