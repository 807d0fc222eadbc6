package com.obremex.swik.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obremex.swik.Adapter.SectionsPagerAdapter;
import com.obremex.swik.R;

/**
 * The three tabs of SectionsPagerAdapter. Users/<uid>/Online is true while this screen is shown.
 */
public class MainActivity extends AppCompatActivity {
    private DatabaseReference dbOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // The fragments need a signed-in user, so nobody signed in goes back to the sign-in
        // screen before any fragment is made.
        if (currentUser == null) {
            startActivity(new Intent(MainActivity.this, StartActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        dbOnline = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUser.getUid()).child("Online");
        ViewPager vpMain = findViewById(R.id.vpMain);
        vpMain.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        dbOnline.setValue(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dbOnline.setValue(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * SearchFriendsActivity starts a new MainActivity when it goes back, so this one finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSearchFriends) {
            startActivity(new Intent(MainActivity.this, SearchFriendsActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
