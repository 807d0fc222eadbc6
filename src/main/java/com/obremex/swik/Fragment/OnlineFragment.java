/*
 * Shows signed-in users a three-column grid of the users returned by
 * FirebaseMethods.getDataUsers(), ordered by signUpNum and limited to the 50 with the highest
 * values, and opens ChatActivity when another user's cell is tapped. onCreateView finds the
 * widgets and, only when someone is signed in, builds the first adapter and wires the show-more
 * button and the scroll listener that reveals it. Each show-more tap discards the current adapter
 * and builds a new one over a limit 50 larger. Cells take their name and thumbnail from the
 * Users/<key> node rather than from the query's model, and onDestroyView releases the adapter.
 */
package com.obremex.swik.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.obremex.swik.Activity.ChatActivity;
import com.obremex.swik.Models.FirebaseMethods;
import com.obremex.swik.Models.Users;
import com.obremex.swik.R;
import com.squareup.picasso.Picasso;

public class OnlineFragment extends Fragment {

    private View view;
    private String TAG;

    /**
     * Created in widgets(); the scroll listener and the first adapter's insert observer ask it for
     * visible positions, so widgets() must run before either.
     */
    private GridLayoutManager mLayoutManager;

    private RecyclerView rcUsersOnline;
    /**
     * Points at the Users root; every cell reads Users/<key> through it, so it must be set before
     * an adapter binds rows.
     */
    private DatabaseReference userdatabseRef;
    FirebaseUser currentUser;
    String currentUserId;
    private FirebaseMethods method;
    /**
     * Page size: the first load asks for 50 users, each show-more step grows the limit by this
     * much, and the second adapter scrolls to this position.
     */
    private static int numberuser = 50;
    /**
     * Multiplier for the next show-more limit; it starts at 2 because the first page is already
     * loaded, so taps ask for 100, then 150, then 200.
     */
    private int pagesToShow = 2;

    private Query qury;
    /**
     * Stays null unless a signed-in user triggered the first load, which onDestroyView checks.
     */
    private FirebaseRecyclerAdapter<Users,
            usersOnlineViewHolder> usersOnlineRecyclerAdapte;
    private Button btnSHowMore;
    private TextView tvWaitload;

    /**
     * Builds a new adapter over the last indexShowNode users and attaches it. Each row listens to
     * its own user node until it is bound again or recycled.
     */
    private void firebaseRecyclerview(int indexShowNode) {

        qury = method.getDataUsers()
                .orderByChild("signUpNum")
                .limitToLast(indexShowNode);
        usersOnlineRecyclerAdapte =
                new FirebaseRecyclerAdapter<Users,
                        usersOnlineViewHolder>(
                        Users.class,
                        R.layout.layout_item_online,
                        usersOnlineViewHolder.class,
                        qury) {
                    @Override
                    protected void populateViewHolder(final usersOnlineViewHolder holder,
                                                      final Users model,
                                                      int position) {

                        // The row's database key is used as the user ID for the Users lookup, the
                        // self-tap check and the chat extras.
                        final String key = getRef(position).getKey();
                        if (key != null) {
                            // Holders are reused across rows, so the listener from the previous
                            // binding is removed first; otherwise one cell would keep getting
                            // updates for two users and show whichever changed last.
                            if (holder.userListener != null) {
                                holder.userRef.removeEventListener(holder.userListener);
                            }
                            holder.userRef = userdatabseRef.child(key);
                            // Live listener: the cell's name and thumbnail change whenever that
                            // user's node changes, until the next rebind or recycle.
                            holder.userListener = holder.userRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    try {

                                        // A missing node gives a null Users, and the exception
                                        // that follows is caught, so the cell keeps whatever it
                                        // showed before.
                                        Users users = dataSnapshot.getValue(Users.class);
                                        String usernameValue = users.getUsername();
                                        String imageid = users.getThumb_image();
                                        holder.setusername(usernameValue);
                                        holder.setUserImage(imageid, getContext());

                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            // The indicator is made visible on every row; nothing here hides it.
                            holder.onlineIndicator.setVisibility(View.VISIBLE);
                            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Taps on the signed-in user's own cell do nothing.
                                    if (!key.equals(currentUserId)) {
                                        // The user is read once more at tap time so the chat
                                        // screen gets the current username along with the ID.
                                        userdatabseRef.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                try {
                                                    final Users users = dataSnapshot.getValue(Users.class);

                                                    Intent chatintent = new Intent(getActivity(),
                                                            ChatActivity.class);

                                                    chatintent.putExtra("userID", key);
                                                    chatintent.putExtra("username",
                                                            users.getUsername());
                                                    startActivity(chatintent);
                                                } catch (Exception e) {

                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });


                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void onViewRecycled(usersOnlineViewHolder holder) {
                        // Detaches the row's live listener when the holder leaves the screen;
                        // userListener is not cleared, so the next binding's removal check still
                        // runs.
                        if (holder.userListener != null) {
                            holder.userRef.removeEventListener(holder.userListener);
                        }
                    }
                };

        rcUsersOnline.setAdapter(usersOnlineRecyclerAdapte);

        usersOnlineRecyclerAdapte.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int count = usersOnlineRecyclerAdapte.getItemCount();
                int lastVisiblePosition =
                        mLayoutManager.findLastCompletelyVisibleItemPosition();
                // Follows new rows only while nothing is fully visible yet or the view already
                // shows the row just before the insert point; with 10 rows, an insert at 9 while
                // row 8 is the last fully visible scrolls to 9, but the same insert while row 3 is
                // last is left alone. The wait label is hidden only in these cases.
                if (lastVisiblePosition == -1 ||
                        (positionStart >= (count - 1) && lastVisiblePosition == (positionStart - 1))) {
                    rcUsersOnline.scrollToPosition(positionStart);
                    tvWaitload.setVisibility(View.GONE);

                }
            }
        });


    }

    /**
     * Rebuilds the grid for a larger limit: the old adapter is cleaned up so its query listeners
     * stop, then cells are filled by a one-time read of Users/<key> instead of a live listener.
     */
    private void firebaseRecyclerviewone(int indexShowNode) {

        // Expects an adapter to exist already; this is reached only from the show-more button,
        // which is wired after the first adapter is built.
        usersOnlineRecyclerAdapte.cleanup();
        qury = method.getDataUsers()
                .orderByChild("signUpNum")
                .limitToLast(indexShowNode);
        usersOnlineRecyclerAdapte =
                new FirebaseRecyclerAdapter<Users,
                        usersOnlineViewHolder>(
                        Users.class,
                        R.layout.layout_item_online,
                        usersOnlineViewHolder.class,
                        qury) {
                    @Override
                    protected void populateViewHolder(final usersOnlineViewHolder holder,
                                                      final Users model,
                                                      int position) {

                        final String key = getRef(position).getKey();
                        // Single read: the cell shows the values at bind time and does not follow
                        // later changes to that user.
                        userdatabseRef.child(key)
                                .addListenerForSingleValueEvent(
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                try {

                                                    Users users = dataSnapshot.getValue(Users.class);
                                                    String usernameValue = users.getUsername();
                                                    String imageid = users.getThumb_image();
                                                    holder.setusername(usernameValue);
                                                    holder.setUserImage(imageid, getContext());

                                                } catch (Exception e) {

                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                        holder.onlineIndicator.setVisibility(View.VISIBLE);
                        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!key.equals(currentUserId)) {
                                    // Other users' taps first show a waiting toast, then the read
                                    // that opens the chat.
                                    Toast.makeText(getActivity(),
                                            getString(R.string.please_waiting_loading),
                                            Toast.LENGTH_SHORT).show();
                                    Log.e(TAG, "Interstitial ad dismissed.");
                                    userdatabseRef.child(key).addListenerForSingleValueEvent(
                                            new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    try {
                                                        final Users users = dataSnapshot.getValue(Users.class);

                                                        Intent chatintent = new Intent(getActivity(),
                                                                ChatActivity.class);

                                                        chatintent.putExtra("userID", key);
                                                        chatintent.putExtra("username",
                                                                users.getUsername());
                                                        startActivity(chatintent);
                                                    } catch (Exception e) {

                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }


                                            });

                                }

                            }
                        });

                    }
                };

        rcUsersOnline.setAdapter(usersOnlineRecyclerAdapte);
        usersOnlineRecyclerAdapte.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Runs on every insertion and always jumps to position 50. Because each step adds
                // 50, when enough users exist the users loaded before the tap occupy positions 50
                // and up; for example, growing from 100 to 150 puts the earlier 100 at 50–149, so
                // position 50 is the lowest of them.
                rcUsersOnline.scrollToPosition(numberuser);
                tvWaitload.setVisibility(View.GONE);
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        // widgets() needs the inflated view, so it runs right after inflation.
        view = inflater.inflate(R.layout.fragment_online, container, false);
        widgets();
        method = new FirebaseMethods();
        btnSHowMore = view.findViewById(R.id.btnSHowMore);
        currentUser = FirebaseAuth.getInstance()
                .getCurrentUser();
        tvWaitload = view.findViewById(R.id.tvWaitload);
        // With nobody signed in, the adapter, button and scroll listener are never set up, and the
        // layout is returned with an empty grid.
        if (currentUser != null) {
            tvWaitload.setVisibility(View.VISIBLE);
            currentUserId = currentUser.getUid();

            // Set before the first adapter is built, because its cells read through this
            // reference.
            userdatabseRef =
                    FirebaseDatabase.getInstance().getReference().child("Users");
            firebaseRecyclerview(numberuser);


            btnSHowMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button hides after each tap and comes back only through the scroll
                    // listener; pagesToShow advances after the call, so the first tap asks for
                    // 100.
                    tvWaitload.setVisibility(View.VISIBLE);
                    firebaseRecyclerviewone(numberuser * pagesToShow);
                    pagesToShow++;
                    btnSHowMore.setVisibility(View.GONE);
                }
            });

            rcUsersOnline.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx,
                                       int dy) {

                    super.onScrolled(recyclerView, dx, dy);
                    // Reverse layout puts position 0 at the bottom, so the button appears when a
                    // downward scroll reaches the lowest loaded cell; any other scroll, including
                    // scrolling back up, hides it.
                    if (dy > 0 && mLayoutManager.findFirstVisibleItemPosition() == 0) {
                        Log.v("...", " Reached Last Item");
                        btnSHowMore.setVisibility(View.VISIBLE);
                    } else {
                        btnSHowMore.setVisibility(View.GONE);
                    }

                }

            });

        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the adapter recycles every row, which removes the rows' listeners.
        if (usersOnlineRecyclerAdapte != null) {
            usersOnlineRecyclerAdapte.cleanup();
            rcUsersOnline.setAdapter(null);
        }
    }

    private void widgets() {
        rcUsersOnline =
                view.findViewById(R.id.rcUsersOnline);
        // Declares that adapter changes never resize the RecyclerView itself.
        rcUsersOnline.setHasFixedSize(true);


        // Three columns, vertical and reversed: position 0 sits at the bottom, so the last query
        // result, the highest signUpNum, appears at the top.
        mLayoutManager = new GridLayoutManager(getActivity(), 3,
                GridLayoutManager.VERTICAL, true);
        rcUsersOnline.setLayoutManager(mLayoutManager);


    }

    /**
     * Static with a public View-only constructor because FirebaseRecyclerAdapter creates holders
     * itself from the class it is given.
     */
    public static class usersOnlineViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView userImage, onlineIndicator;
        TextView usernameText;

        LinearLayout itemLayout;
        /**
         * The current row's live subscription, kept so it can be removed on rebind or recycle;
         * only the first adapter fills these.
         */
        DatabaseReference userRef;
        ValueEventListener userListener;

        public usersOnlineViewHolder(View itemView1) {
            super(itemView1);
            itemView = itemView1;

            usernameText = itemView.findViewById(R.id.tvUsernameOnline);
            userImage = itemView.findViewById(R.id.civUserOnline);
            onlineIndicator = itemView
                    .findViewById(R.id.imgvUserOnline);
            itemLayout = itemView.findViewById(R.id.lyItemUsersOnline);

        }

        public void setUserImage(String imageUrl, Context ctx) {
            // Shows the placeholder until Picasso finishes loading the thumbnail URL.
            Picasso.with(ctx).load(imageUrl).placeholder(R.drawable.image_placeholder)
                    .into(userImage);

        }


        public void setusername(String username) {
            usernameText.setText(username);
        }

    }

}
