package com.obremex.swik.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obremex.swik.Models.Users;
import com.obremex.swik.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows the user of the extra "from_user_id". "Add friend" writes Friends both ways with today's
 * date, which FriendsFragment shows.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        final String userId = getIntent().getStringExtra("from_user_id");
        final String currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final DatabaseReference dbFriends = FirebaseDatabase.getInstance().getReference().child("Friends");
        final TextView tvUsername = findViewById(R.id.tvProfileUsername);
        final TextView tvStatus = findViewById(R.id.tvProfileStatus);
        final ImageView imgvProfile = findViewById(R.id.imgvProfile);
        Button btnAddFriend = findViewById(R.id.btnAddFriend);

        FirebaseDatabase.getInstance().getReference().child("Users").child(userId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Users users = dataSnapshot.getValue(Users.class);
                tvUsername.setText(users.getUsername());
                tvStatus.setText(users.getStatus());
                Picasso.with(ProfileActivity.this).load(users.getThumb_image()).placeholder(R.drawable.no_image_profile).into(imgvProfile);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        if (userId.equals(currentUid)) {
            btnAddFriend.setVisibility(View.GONE);
        }
        btnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date());
                dbFriends.child(currentUid).child(userId).child("date").setValue(date);
                dbFriends.child(userId).child(currentUid).child("date").setValue(date).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(ProfileActivity.this, R.string.friend_added, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
