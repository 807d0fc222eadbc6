package com.obremex.swik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Test set-up: each test starts from database.json with nobody signed in, and these helpers make
 * users and let posted work run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetStandIns() throws Exception {
        for (Class<?> type : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class, FirebaseStorage.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main thread's posted work, waiting a little for background threads. */
    protected static void idle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The value stored at path, as the app reads it. */
    protected static Object value(String path) {
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    protected static <T> T await(Task<T> task) {
        idle();
        return task.getResult();
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** Creates a signed-in account with its Users node and returns the uid. */
    protected static String user(String username, long signUpNum) {
        await(FirebaseAuth.getInstance().createUserWithEmailAndPassword(username + "@swik.test", "secret1"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> node = new HashMap<>();
        node.put("username", username);
        node.put("status", username + " status");
        node.put("thumb_image", "imageDefault");
        node.put("signUpNum", signUpNum);
        await(db("Users/" + uid).setValue(node));
        return uid;
    }

    /** Nobody signed in, as after the app's first start. */
    protected static void signOut() throws Exception {
        Field currentUser = FirebaseAuth.class.getDeclaredField("currentUser");
        currentUser.setAccessible(true);
        currentUser.set(FirebaseAuth.getInstance(), null);
    }

    /** A new row of list bound to each position in turn, with a later row made, as when scrolling. */
    @SuppressWarnings("unchecked")
    protected static View reused(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        for (int position : positions) {
            adapter.onBindViewHolder(row, position);
        }
        idle();
        return row.itemView;
    }

    protected static void signIn(String username) {
        await(FirebaseAuth.getInstance().signInWithEmailAndPassword(username + "@swik.test", "secret1"));
    }
}
