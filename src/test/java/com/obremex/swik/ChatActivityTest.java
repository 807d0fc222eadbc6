package com.obremex.swik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obremex.swik.Activity.ChatActivity;
import com.obremex.swik.Activity.ShowMaxImagesSendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/** The chat screen and the full-size image. */
public class ChatActivityTest extends AppTest {

    private static ChatActivity chat(String userID, String username) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userID", userID).putExtra("username", username);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    private static View row(Activity chat, int position) {
        idle();
        return ((RecyclerView) chat.findViewById(R.id.rclViewMessages)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Row 0's text and its side (Gravity.LEFT or RIGHT). */
    private static String text(Activity chat) {
        return text(row(chat, 0));
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.txtMessage)).getText() + " "
                + (((LinearLayout) row.findViewById(R.id.lySingleMessage2)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void emptyTextSendsNothingAndTextShowsOnBothSides() {
        String bob = user("bob_smith", 1), ana = user("ana_lopez", 2);
        ChatActivity chat = chat(bob, "bob_smith");
        chat.findViewById(R.id.btnSendMessage).performClick();
        idle();
        assertNull(value("Messages"));

        ((EditText) chat.findViewById(R.id.edtMessage)).setText("hello bob");
        chat.findViewById(R.id.btnSendMessage).performClick();
        Map<?, ?> sent = (Map<?, ?>) value("Messages/" + ana + "/" + bob + "/0");
        assertEquals("text", sent.get("type"));
        assertEquals(ana, sent.get("from"));
        assertEquals(sent, value("Messages/" + bob + "/" + ana + "/0"));
        assertEquals("hello bob " + Gravity.RIGHT, text(chat));
        assertEquals("hello bob " + Gravity.RIGHT, text(reused(chat.findViewById(R.id.rclViewMessages), 0)));

        signIn("bob_smith");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ChatActivity bobsChat = chat(ana, "ana_lopez");
        assertEquals("hello bob " + Gravity.LEFT, text(bobsChat));
    }

    @Test
    public void imageAndRecordingArriveTheClipPlaysTheImageOpensFullSizeAndLongPressDeletes() throws Exception {
        String bob = user("bob_smith", 1), ana = user("ana_lopez", 2);
        ChatActivity chat = chat(bob, "bob_smith");

        chat.findViewById(R.id.btnSendImage).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        File picture = File.createTempFile("picked", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.btnRecord).performClick();
        Files.write(new File(chat.getCacheDir(), "record.3gp").toPath(), new byte[]{4, 5, 6});
        chat.findViewById(R.id.btnRecord).performClick();
        idle();

        Map<?, ?> image = (Map<?, ?>) value("Messages/" + bob + "/" + ana + "/0");
        Map<?, ?> audio = (Map<?, ?>) value("Messages/" + ana + "/" + bob + "/1");
        assertEquals("image audio", image.get("type") + " " + audio.get("type"));
        assertTrue(image.get("message").toString().startsWith("file:") && audio.get("message").toString().startsWith("file:"));
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.imgvMessage).getVisibility());
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.lyPackAudio).getVisibility());

        // The clip fills its own row's bar; once stopped, a clip that can't be read plays nothing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View clip = reused(chat.findViewById(R.id.rclViewMessages), 1);
        clip.findViewById(R.id.imgvPlayPause).performClick();
        ProgressBar bar = clip.findViewById(R.id.pbPlayAudio);
        for (int i = 0; i < 50 && bar.getProgress() < 100; i++) {
            idle();
        }
        assertEquals(100, bar.getProgress());
        clip.findViewById(R.id.imgvPlayPause).performClick();
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio.get("message").toString()), new IOException());
        clip.findViewById(R.id.imgvPlayPause).performClick();
        idle();

        row(chat, 0).findViewById(R.id.imgvMessage).performClick();
        idle();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowMaxImagesSendActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(image.get("message"), full.getStringExtra("urlImage"));
        Activity shown = Robolectric.buildActivity(ShowMaxImagesSendActivity.class, full).setup().get();
        assertTrue(((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);

        // A long press deletes the image just opened for both users.
        row(chat, 0).performLongClick();
        idle();
        assertNull(value("Messages/" + ana + "/" + bob + "/0"));
        assertNull(value("Messages/" + bob + "/" + ana + "/0"));
        assertEquals(audio, value("Messages/" + bob + "/" + ana + "/1"));
    }
}
