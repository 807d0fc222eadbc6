/*
 * Lists every record under Users in a list bound live to the database, with a banner ad and a
 * search box. A search with text reads Users once and copies the matching usernames, statuses and
 * thumbnails into three parallel lists. It then swaps the list to a plain adapter over them; an
 * empty search puts the live adapter back. Tapping a row in the live list opens ProfileActivity
 * with that record's key, and back goes to MainActivity.
 */
package com.obremex.swik.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obremex.swik.Adapter.SearchFriendsAdapter;
import com.obremex.swik.Models.Users;
import com.obremex.swik.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SearchFriendsActivity extends AppCompatActivity {
    private Toolbar toolbarAllUsers;
    private RecyclerView rclvSearchFriends;
    private DatabaseReference database;
    private FirebaseRecyclerAdapter<Users, UsersViewHolder> firebaseRecyclerAdapte;
    private FirebaseUser currentUser;
    /**
     * Three parallel lists: index i in each belongs to the same matched user. searchFriendsAdapter
     * holds these list objects, so they are cleared and refilled in place, never replaced.
     */
    private ArrayList<String> arrayListUsername, arrayListthumb_image, arrayListStatus;
    private TextView tvNoExistUser;
    private AdView adView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Starts MainActivity after the default back handling, then finish() closes this screen.
        startActivity(new Intent(SearchFriendsActivity.this, MainActivity.class));
        finish();

    }

    private void firebaseAdapter() {
        // FirebaseUI builds one row per child of Users, maps it to Users and keeps the rows in
        // sync with the database until cleanup.
        firebaseRecyclerAdapte = new FirebaseRecyclerAdapter<Users, UsersViewHolder>(

                Users.class,
                R.layout.search_recyrcle_view,
                UsersViewHolder.class,
                database
        ) {
            @Override
            protected void populateViewHolder(final UsersViewHolder viewHolder, final Users users, final int position) {

                viewHolder.setUsername(users.getUsername());
                viewHolder.setStatus(users.getStatus());
                viewHolder.setUserImage(users.getThumb_image(), getApplicationContext());

                // The child's key under Users is the uid written at sign-up, and it is passed to
                // ProfileActivity as from_user_id.
                final String key = getRef(position).getKey();

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent profileIntent = new Intent(SearchFriendsActivity.this, ProfileActivity.class);
                        profileIntent.putExtra("from_user_id", key);
                        startActivity(profileIntent);
                    }
                });

            }
        };
        rclvSearchFriends.setAdapter(firebaseRecyclerAdapte);

    }

    /**
     * Must be public static with a single-View constructor, because FirebaseRecyclerAdapter
     * creates it by reflection from the class passed in.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {
        private TextView username;
        private TextView status;
        View itemView;

        public UsersViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void setUsername(String name) {
            username = itemView.findViewById(R.id.tvUsername);
            username.setText(name);
        }

        public void setStatus(String status1) {
            status = itemView.findViewById(R.id.tvStatus);
            status.setText(status1);

        }

        public void setUserImage(String thumb_image, Context context) {
            CircleImageView userImageView = itemView.findViewById(R.id.cirimgvSearch);
            // Picasso shows the no-image placeholder until the load succeeds; records made at
            // sign-up hold "imageDefault" here rather than an image address.
            Picasso.with(context).load(thumb_image).placeholder(R.drawable.no_image_profile).into(userImageView);
        }
    }

    private static final String TAG = "SearchFriendsActivity";
    private EditText edtSearch;
    private Button btnSearch;
    private SearchFriendsAdapter searchFriendsAdapter;
    /**
     * True while a non-empty search is showing.
     */
    private boolean activesearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);

        adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container1);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();


        arrayListUsername = new ArrayList<>();
        arrayListthumb_image = new ArrayList<>();
        arrayListStatus = new ArrayList<>();

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        toolbarAllUsers = findViewById(R.id.users_appbar);
        setSupportActionBar(toolbarAllUsers);
        getSupportActionBar().setTitle(R.string.user_title_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        database = FirebaseDatabase.getInstance().getReference().child("Users");
        rclvSearchFriends = findViewById(R.id.rclvSearchFriends);
        rclvSearchFriends.setHasFixedSize(true);
        rclvSearchFriends.setLayoutManager(new LinearLayoutManager(this));
        rclvSearchFriends.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        firebaseAdapter();

        edtSearch = findViewById(R.id.edtSearch);
        btnSearch = findViewById(R.id.btnSearch);
        tvNoExistUser = findViewById(R.id.tvNoExistUser);
        // Built once over the three lists; each search refills them and sets this adapter again.
        searchFriendsAdapter = new SearchFriendsAdapter(this, arrayListUsername, arrayListStatus, arrayListthumb_image);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUsers(edtSearch.getText().toString());
            }
        });

    }

    /**
     * Reads Users once and shows those whose username contains the text; an empty text goes back
     * to the full list.
     */
    private void searchUsers(final String text) {
        activesearch = !TextUtils.isEmpty(text);
        tvNoExistUser.setVisibility(View.GONE);
        if (!activesearch) {
            // Reattaches the live adapter, which kept listening while the search results were
            // shown.
            rclvSearchFriends.setAdapter(firebaseRecyclerAdapte);
            return;
        }
        database.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                arrayListUsername.clear();
                arrayListStatus.clear();
                arrayListthumb_image.clear();
                for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                    Users users = userSnapshot.getValue(Users.class);
                    // contains is case-sensitive and matches anywhere, so "ali" matches "khalid"
                    // but not "Ali". Records without a username are skipped.
                    if (users.getUsername() != null && users.getUsername().contains(text)) {
                        arrayListUsername.add(users.getUsername());
                        arrayListStatus.add(users.getStatus());
                        arrayListthumb_image.add(users.getThumb_image());
                    }
                }
                // With no match the empty adapter is still set, so old results disappear and only
                // the no-user message shows.
                if (arrayListUsername.isEmpty()) {
                    tvNoExistUser.setVisibility(View.VISIBLE);
                }
                rclvSearchFriends.setAdapter(searchFriendsAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: true");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's database listener would otherwise outlive this screen.
        firebaseRecyclerAdapte.cleanup();
    }
}
