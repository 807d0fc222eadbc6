/*
 * Lists the signed-in user's friends, one row per child of that user's Friends node. Each row
 * shows the stored date, plus the name, thumbnail and online state read live from the friend's
 * Users node. onCreateView resolves the references and sets up the list, onStart builds and
 * attaches the adapter, and onStop releases it. Each bound row holds one value listener, which is
 * swapped when the row is rebound and removed when it is recycled. Tapping a row opens a dialog
 * that leads either to the friend's profile or to a chat.
 */
package com.obremex.swik.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obremex.swik.Activity.ChatActivity;
import com.obremex.swik.Activity.ProfileActivity;
import com.obremex.swik.Models.Friends;
import com.obremex.swik.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendsFragment extends Fragment  {

    private RecyclerView recFriendsView;
    private TextView tv0Friends;
    /**
     * databseRef, the current user's Friends node, feeds the adapter; userdatabseRef is the Users
     * root, where each row reads its friend's data.
     */
    private DatabaseReference databseRef,userdatabseRef;
    private FirebaseAuth mAuth;
    private String current_user_id;
    private View mainView;
    private FirebaseRecyclerAdapter<Friends, friendsViewHolder> FriendsRecycleViewAdapter;
    /**
     * Set to true whenever any friend row is bound and never set back to false in this class.
     * Being static, it is shared by all instances and outlives the fragment.
     */
    public static boolean  tv0ChatsBol ;



    /**
     * userRef and userListener record the one listener attached for this row, so it can be removed
     * on rebind or recycle.
     */
    public static class friendsViewHolder extends RecyclerView.ViewHolder{

        View rowView;
        ImageView onlineIcon;
        DatabaseReference userRef;
        ValueEventListener userListener;


        public friendsViewHolder(View itemView) {
            super(itemView);
            onlineIcon = itemView.findViewById(R.id.imgvOnline);
            rowView = itemView;

        }
        /**
         * Shows the date stored in the Friends entry, looking up the view on each call.
         */
        public void setDate(String date){

            TextView dateView = rowView.findViewById(R.id.txtStatue);
            dateView.setText(date);

        }
        public void setUserOnline(String online){

        }
        public void setName(String name){

            TextView nameView = rowView.findViewById(R.id.txtDispalyNameAllusers);
            nameView.setText(name);

        }
        /**
         * Uses Picasso's default network policy and shows the placeholder while the image loads.
         */
        public void setUserImage(String user_image, Context context){
            CircleImageView userImageView = rowView.findViewById(R.id.circleImageView2);
            Picasso.with(context).load(user_image).placeholder(R.drawable.no_image_profile).into(userImageView);

        }

    }



         @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_friends, container, false);
        recFriendsView = mainView.findViewById(R.id.rec_friends);




        mAuth = FirebaseAuth.getInstance();
        // This needs a signed-in user; getCurrentUser returns null otherwise, and this line
        // throws.
        current_user_id = mAuth.getCurrentUser().getUid();


        databseRef =
            FirebaseDatabase.getInstance().getReference().child("Friends").child(current_user_id);

        userdatabseRef =
            FirebaseDatabase.getInstance().getReference().child("Users");

        recFriendsView.setHasFixedSize(true);
        // The default vertical layout draws position 0 at the top, so rows follow the key order of
        // the Friends children.
        recFriendsView.setLayoutManager(new LinearLayoutManager(getContext()));
        return mainView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The adapter is built in onStart, so every start attaches a new one; onStop releases it.
     * databseRef is set in onCreateView, which runs before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();

        FriendsRecycleViewAdapter = new FirebaseRecyclerAdapter<Friends, friendsViewHolder>(
                Friends.class,
                R.layout.users_recyrcle_view,
                friendsViewHolder.class,
                databseRef
        ) {
            @Override
            protected void populateViewHolder(final friendsViewHolder friendsViewHolder, Friends friends, int i) {
                              friendsViewHolder.setDate(friends.getDate());
                              // The key of this Friends child is the friend's id, used for the
                              // Users path and for both intent extras.
                              final String userKey = getRef(i).getKey();

                              // The row listens to its friend's user node until it is bound again
                              // or recycled.
                              if (friendsViewHolder.userListener != null) {
                                  // userRef is always assigned together with userListener, so it
                                  // is non-null whenever the listener is.
                                  friendsViewHolder.userRef.removeEventListener(friendsViewHolder.userListener);
                              }
                              friendsViewHolder.userRef = userdatabseRef.child(userKey);
                              friendsViewHolder.userListener = friendsViewHolder.userRef.addValueEventListener(new ValueEventListener() {
                                  @Override
                                  public void onDataChange(DataSnapshot dataSnapshot) {
                                      String userdsiplayname = String.valueOf(dataSnapshot.child("username").getValue());
                                      String userimage = String.valueOf(dataSnapshot.child("thumb_image").getValue());
                                      // Online is compared as text, so both a boolean true and the
                                      // string "true" match; a missing value becomes "null" and
                                      // falls to INVISIBLE, which keeps the icon's space.
                                      String useronline = String.valueOf(dataSnapshot.child("Online").getValue());
                                      if (useronline.equals("true")){

                                           friendsViewHolder.onlineIcon.setVisibility(View.VISIBLE);
                                      }else{

                                          friendsViewHolder.onlineIcon.setVisibility(View.INVISIBLE);


                                      }
                                      friendsViewHolder.setName(userdsiplayname);
                                      friendsViewHolder.setUserImage(userimage ,getContext());
                                      friendsViewHolder.rowView.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // The indexes of these options are the switch cases
                                              // below: 0 opens the profile, 1 opens the chat.
                                              CharSequence options []= new CharSequence[]{"Open profile","Send Message"};
                                              AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                              builder.setTitle("Select option :");
                                              builder.setItems(options, new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int position) {
                                                    switch (position){
                                                        case 0 :
                                                            Intent profileIntent= new Intent(getContext(), ProfileActivity.class);
                                                            // ProfileActivity receives the friend's id under
                                                            // "from_user_id".
                                                            profileIntent.putExtra("from_user_id",userKey);
                                                            startActivity(profileIntent);
                                                            break;
                                                        case 1:
                                                            Intent chatIntent= new Intent(getContext(), ChatActivity.class);
                                                            chatIntent.putExtra("userID",userKey);
                                                            // These are the same extras ChatsFragment passes
                                                            // when a chat row is tapped.
                                                            chatIntent.putExtra("username",userdsiplayname);
                                                            startActivity(chatIntent);
                                                    }
                                                  }
                                              });
                                              builder.show();
                                          }
                                      });

                                  }

                                  @Override
                                  public void onCancelled(DatabaseError databaseError) {

                                  }
                              });
                tv0ChatsBol = true;
             }

            @Override
            public void onViewRecycled(friendsViewHolder holder) {
                // Removes the row's listener, so a recycled row stops updating for the friend it
                // no longer shows.
                holder.userRef.removeEventListener(holder.userListener);
            }

        };
                // Each start attaches a fresh adapter in place of the one that onStop released.
                recFriendsView.setAdapter(FriendsRecycleViewAdapter);

                }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the adapter recycles every row, which removes the rows' listeners.
        FriendsRecycleViewAdapter.cleanup();
        recFriendsView.setAdapter(null);
    }


}
