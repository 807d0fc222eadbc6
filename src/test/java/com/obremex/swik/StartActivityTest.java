/*
 * Covers the launcher screen and signing in. The first test resolves the manifest's launcher
 * activity, starts it, and prints every visible text view found by walking the view tree. The
 * second signs in first with a wrong password and then the right one, and builds MainActivity from
 * the resulting intent. It then checks the tab titles, that the user is marked online and that the
 * search menu opens SearchFriendsActivity. Finally it checks that pausing and stopping
 * MainActivity marks the user offline.
 */
package com.obremex.swik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.view.PagerTabStrip;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.obremex.swik.Activity.MainActivity;
import com.obremex.swik.Activity.SearchFriendsActivity;
import com.obremex.swik.Activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launcher, sign in and the main tabs. */
public class StartActivityTest extends AppTest {

    /** The README's start command: opens the manifest's launcher and prints its screen. */
    @Test
    public void launcherShowsSignIn() throws Exception {
        // setPackage limits the query to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is taken; if the manifest declared no launcher, get(0) would throw.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName() + " shows:\n");
        print(activity.getWindow().getDecorView(), screen);
        System.out.print(screen);
        // On failure the whole printout is the assertion message.
        assertTrue(screen.toString(), screen.toString().contains("Sign in"));
    }

    @Test
    public void signInOpensTheTabsWhoseMenuOpensSearch() throws Exception {
        String uid = user("ana_lopez", 1);
        signOut();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.edtEmailSignin)).setText("ana_lopez@swik.test");
        ((EditText) start.findViewById(R.id.edtPasswordSignin)).setText("wrong1");
        start.findViewById(R.id.btnSignin).performClick();
        idle();
        assertEquals(start.getString(R.string.signin_failed), ShadowToast.getTextOfLatestToast());
        // A failed sign-in shows signin_failed and starts nothing.
        assertEquals(null, shadowOf(start).getNextStartedActivity());

        ((EditText) start.findViewById(R.id.edtPasswordSignin)).setText("secret1");
        start.findViewById(R.id.btnSignin).performClick();
        idle();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        StringBuilder titles = new StringBuilder();
        // The PagerTabStrip is expected to be the ViewPager's first child; print then collects its
        // titles.
        View tabStrip = ((ViewGroup) main.get().findViewById(R.id.vpMain)).getChildAt(0);
        assertTrue(tabStrip instanceof PagerTabStrip);
        print(tabStrip, titles);
        assertTrue(titles.toString(), titles.toString().contains("Chats") && titles.toString().contains("Online"));
        // After MainActivity's setup the user's Online flag is true.
        assertEquals(true, value("Users/" + uid + "/Online"));

        shadowOf(main.get()).clickMenuItem(R.id.menuSearchFriends);
        assertEquals(SearchFriendsActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing and stopping the activity must write Online back to false.
        main.pause().stop();
        idle();
        assertEquals(false, value("Users/" + uid + "/Online"));
    }

    /**
     * Walks the tree depth first, appending one line per visible TextView, Buttons included since
     * they extend TextView. An empty text shows its hint in brackets instead, so an empty field
     * with hint H prints as [H].
     */
    private static void print(View view, StringBuilder screen) {
        // An invisible or gone view is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is printed but not descended into; only other ViewGroups are walked child by
        // child.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            screen.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
