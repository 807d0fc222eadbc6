/*
 * Shows the signed-in user's conversations, one row per child of that user's Chat node ordered by
 * timestamp. Each bound row keeps two live database listeners, one on the newest entry of that
 * conversation under Messages and one on the partner's Users node. Tapping a row opens
 * ChatActivity for the partner, and the row's delete icon removes the conversation's messages
 * under both users. onCreateView resolves the database references and builds the layout manager
 * that every later method reads, so it must run before firebaseRecycleList, onStart and
 * loadMessages. The row adapter is rebuilt on each start and released on each stop, and row
 * listeners are detached when a row is rebound or recycled.
 */
package com.obremex.swik.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.obremex.swik.Activity.ChatActivity;
import com.obremex.swik.Adapter.MessagesAdapter;
import com.obremex.swik.Models.Chats;
import com.obremex.swik.Models.Messages;
import com.obremex.swik.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatsFragment extends Fragment {
    private RecyclerView rclvChats;
    private TextView tv0Chats;
    /**
     * All set in onCreateView: userdatabseRef points at Users, dataRefMessages at the root of
     * Messages, databaseRefChat at Chat under the current user, and rootDataRef at the database
     * root.
     */
    private DatabaseReference databseRef, userdatabseRef,dataRefMessages, databaseRefChat,rootDataRef;
    private FirebaseAuth mAuth;
    /**
     * current_user_id is the signed-in user's uid, used as the first key under Chat and Messages.
     */
    private String list_user_id, current_user_id;
    private View mainView;
    /**
     * Replaced on each call to firebaseRecycleList and released in onStop.
     */
    FirebaseRecyclerAdapter<Chats, ChatsViewHolder> chatsAdapter;
    /**
     * Built with reverse layout in onCreateView and read by the scroll observer in
     * firebaseRecycleList.
     */
    private LinearLayoutManager lnchats;
    /**
     * Shared with msgAdap, which displays it; loadMessages appends to it.
     */
    private List<Messages> mesgesList = new ArrayList<>();
    private MessagesAdapter msgAdap;
    /**
     * Set as a pair by loadMessages so onDestroyView can detach the listener; both stay null when
     * loadMessages skips its work.
     */
    private DatabaseReference dataRefLoadedMessages;
    private ChildEventListener loadMessagesListener;

    /**
     * Besides the row's views, the holder records the query, user reference and listeners it
     * currently has attached, so populateViewHolder and onViewRecycled can detach exactly those.
     * They are null until the first bind.
     */
    public static class ChatsViewHolder extends RecyclerView.ViewHolder {
         ImageView sendPhotoView,deleteButton;
         TextView lastMessageView,usernameView;
         View rowView;
         Query lastMessageQuery;
         ChildEventListener lastMessageListener;
         DatabaseReference userRef;
         ValueEventListener userListener;
        public ChatsViewHolder(View itemView) {
            super(itemView);
             rowView = itemView;
            deleteButton = rowView.findViewById(R.id.imgvDeleteItemFromChat);
            sendPhotoView = rowView.findViewById(R.id.imgvSendMessagePhoto);
            lastMessageView =
                    rowView.findViewById(R.id.tvLastMessage);
            usernameView = rowView.findViewById(R.id.tvUsername);

        }

        @SuppressLint("ResourceAsColor")
        public void setLastMessages(String lastMessages){
            lastMessageView.setText(lastMessages);
        }
        public void setUsename(String username){
            usernameView.setText(username);
        }
        public void setUserImage(final String user_image, final Context context){
            final CircleImageView userImageView = rowView.findViewById(R.id.circImgChats);
            // OFFLINE makes Picasso read the image from its cache first; an image that is not
            // cached yet is then downloaded.
            Picasso.with(context).load(user_image).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.no_image_profile).into(userImageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    Picasso.with(context).load(user_image).placeholder(R.drawable.no_image_profile).into(userImageView);
                }
            });

        }

    }
        /**
         * Each call releases the previous adapter, builds a new one, stores it in chatsAdapter and
         * puts it on the list. It runs from onCreateView and again from every onStart.
         */
        private void firebaseRecycleList(Query ref)
        {
               if (chatsAdapter != null) {
                   chatsAdapter.cleanup();
               }
               chatsAdapter = new FirebaseRecyclerAdapter<Chats, ChatsViewHolder>(
                       Chats.class,
                       R.layout.chats_recyrcle_view,
                       ChatsViewHolder.class,
                       ref)
               {
                   @Override
                   protected void populateViewHolder(final ChatsViewHolder viewHolder, Chats model, int position) {

                        // The key of this Chat child is used as the partner's id, both under
                        // Messages for the current user and under Users.
                        final String userKey = getRef(position).getKey();

                        // limitToLast(1) fires onChildAdded first for the newest message and then
                        // again for each message added later, so the row keeps showing the latest
                        // one. The row's listeners are removed when it is bound again or recycled.
                        if (viewHolder.lastMessageListener != null) {
                            // Checking lastMessageListener alone is enough, because both listeners
                            // are attached together below, so whenever one exists the other does
                            // too.
                            viewHolder.lastMessageQuery.removeEventListener(viewHolder.lastMessageListener);
                            viewHolder.userRef.removeEventListener(viewHolder.userListener);
                        }
                        viewHolder.lastMessageQuery = dataRefMessages.child(current_user_id).child(userKey).limitToLast(1);
                        viewHolder.lastMessageListener = viewHolder.lastMessageQuery.addChildEventListener(new ChildEventListener() {
                             @Override
                             public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                                 // String.valueOf turns a missing child into the text "null", so
                                 // an entry without a message shows that text, and one without a
                                 // type matches none of the branches below.
                                 String lastmsg = String.valueOf(dataSnapshot.child("message").getValue());
                                 String msgType = String.valueOf(dataSnapshot.child("type").getValue());
                                 // image and audio hide the text and show an icon, text shows the
                                 // text and hides the icon; any other type leaves the visibility
                                 // set by the previous entry unchanged.
                                 if (msgType.equals("image")){
                                     viewHolder.lastMessageView.setVisibility(View.GONE);
                                     viewHolder.sendPhotoView.setImageResource(R.drawable.ic_camera_message);
                                     viewHolder.sendPhotoView.setVisibility(View.VISIBLE);
                                     }
                                 else if (msgType.equals("text"))
                                 {
                                     viewHolder.lastMessageView.setVisibility(View.VISIBLE);
                                     viewHolder.sendPhotoView.setVisibility(View.GONE);
                                 }
                                 else if (msgType.equals("audio"))
                                 {
                                     viewHolder.lastMessageView.setVisibility(View.GONE);
                                     viewHolder.sendPhotoView.setVisibility(View.VISIBLE);
                                     viewHolder.sendPhotoView.setImageResource(R.drawable.ic_micro);

                                 }
                                 // The text is set even when it is hidden, so the row is already
                                 // up to date if a later "text" entry makes it visible again.
                                 viewHolder.setLastMessages(lastmsg);

                             }

                             @Override
                             public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                             }

                             @Override
                             public void onChildRemoved(DataSnapshot dataSnapshot) {

                             }

                             @Override
                             public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                             }

                             @Override
                             public void onCancelled(DatabaseError databaseError) {

                             }
                         });

                        // This listener stays attached while the row shows this chat, so a later
                        // change to the user's name or photo redraws the row. The click listener
                        // is set again each time so it passes the current name.
                        viewHolder.userRef = userdatabseRef.child(userKey);
                        viewHolder.userListener = viewHolder.userRef.addValueEventListener(new ValueEventListener()
                        {
                            @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                // A missing username becomes the text "null" here, both in the row
                                // and in the intent extra.
                                final String username = String.valueOf(dataSnapshot.child("username").getValue());
                                final  String user_image =String.valueOf(dataSnapshot.child("thumb_image").getValue());
                                viewHolder.setUsename(username);
                                viewHolder.setUserImage(user_image ,getContext());

                                 viewHolder.rowView.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                        public void onClick(View v) {
                                             Intent chatIntent= new Intent(getContext(), ChatActivity.class);
                                             // The extras "userID" and "username" match the keys
                                             // FriendsFragment uses when it opens ChatActivity.
                                             chatIntent.putExtra("userID",userKey);
                                            chatIntent.putExtra("username",username);
                                            startActivity(chatIntent);
                                         }
                                     });
                                 }

                             @Override
                             public void onCancelled(DatabaseError databaseError) {

                             }
                         });
                         viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      // This removes this conversation under both users.
                                      // The second removal starts only after the first succeeds,
                                      // and the toast shows only after both succeed.
                                      dataRefMessages.child(current_user_id).child(userKey).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                          @Override
                                          public void onSuccess(Void aVoid) {
                                              // The keys in reverse order address the partner's
                                              // copy, Messages under the partner and then the
                                              // current user.
                                              dataRefMessages.child(userKey).child(current_user_id).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                  @Override
                                                  public void onSuccess(Void aVoid) {

                                                      Toast.makeText(getActivity(), R.string.all_msgs_deleted,Toast.LENGTH_SHORT).show();
                                                  }
                                              });

                                          }
                                      });

                                  }
                              });

                   }

                   @Override
                   public void onViewRecycled(ChatsViewHolder holder) {
                       // Detaches the listeners attached in populateViewHolder, so a recycled row
                       // no longer receives updates for a chat it stops showing.
                       holder.lastMessageQuery.removeEventListener(holder.lastMessageListener);
                       holder.userRef.removeEventListener(holder.userListener);
                   }
               };



            // This replaces whatever adapter the list held before, including msgAdap set in
            // onCreateView.
            rclvChats.setAdapter(chatsAdapter);

            // The observer is registered on each new adapter and is dropped together with it.
            chatsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                       @Override
                       public void onItemRangeInserted(int positionStart, int itemCount) {
                           super.onItemRangeInserted(positionStart, itemCount);

                           // Example: with 5 rows and one row inserted at 4, messageCount is 5 and
                           // isEnd is 4 >= 4, true; if row 3 is the last fully visible one,
                           // isLastMessage is true and the list scrolls to 4. If the user is
                           // looking at row 1, it stays put. A value of -1 means no row is fully
                           // visible yet, as on the first load.
                           int messageCount = chatsAdapter.getItemCount();
                           int lastVisiblePosition = lnchats.findLastCompletelyVisibleItemPosition();
                           boolean loadingMessages = lastVisiblePosition == -1;
                           boolean isEnd = positionStart >= (messageCount - 1);
                           boolean isLastMessage = lastVisiblePosition == positionStart - 1;

                           // && binds tighter than ||, so this reads loadingMessages || (isEnd &&
                           // isLastMessage).
                           if(loadingMessages || isEnd && isLastMessage){

                               rclvChats.scrollToPosition(positionStart);
                           }

                        }


                   });

        }

    /**
     * Runs only while ChatActivity.activelastmsg is true and listens to the current user's
     * messages with ChatActivity.chatUser. onChildAdded fires once for each existing message and
     * again for each new one, and every call appends one entry and refreshes the whole adapter. It
     * reads rootDataRef, current_user_id and msgAdap, so it needs onCreateView to have set them
     * first.
     */
    public  void loadMessages(){

        if (ChatActivity.activelastmsg){
        dataRefLoadedMessages = rootDataRef.child("Messages").child(current_user_id).child(ChatActivity.chatUser);
        loadMessagesListener = dataRefLoadedMessages.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // The snapshot's fields are mapped onto a Messages object, and entries are
                // appended in the order the events arrive.
                Messages messages = dataSnapshot.getValue(Messages.class);
                mesgesList.add(messages);
                msgAdap.notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        }
    }


         @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_chat, container, false);
        rclvChats = mainView.findViewById(R.id.rclvChats);
        mAuth = FirebaseAuth.getInstance();
        // This needs a signed-in user; getCurrentUser returns null otherwise, and this line
        // throws.
        current_user_id = mAuth.getCurrentUser().getUid();
        databseRef =
            FirebaseDatabase.getInstance().getReference().child("Friends").child(current_user_id);
            // keepSynced keeps the local copy of this location synced even while no listener is
            // attached.
            databseRef.keepSynced(true);
        userdatabseRef =
            FirebaseDatabase.getInstance().getReference().child("Users");
            userdatabseRef.keepSynced(true);
        dataRefMessages =
            FirebaseDatabase.getInstance().getReference().child("Messages");
        databaseRefChat = FirebaseDatabase.getInstance().getReference().child("Chat").child(current_user_id);
        // orderByChild sorts ascending by timestamp.
        Query ref = databaseRefChat.orderByChild("timestamp");
        rootDataRef = FirebaseDatabase.getInstance().getReference();
        rootDataRef.keepSynced(true);

        rclvChats.setHasFixedSize(true);
                // Reverse layout puts position 0 at the bottom, so the chat with the highest
                // timestamp is drawn at the top.
                lnchats = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,true);
                 rclvChats.setLayoutManager(lnchats);
                 // msgAdap must exist before loadMessages runs, because that listener calls
                 // notifyDataSetChanged on it.
                 msgAdap = new MessagesAdapter(mesgesList , getContext());
                  rclvChats.setAdapter(msgAdap);
                  loadMessages();
                // This is the same query that onStart passes.
                firebaseRecycleList(ref);

        return mainView;

    }


    @Override
    public void onStart() {
        super.onStart();
        // Builds a fresh adapter on every start, in place of the one created in onCreateView.
        firebaseRecycleList(databaseRefChat.orderByChild("timestamp"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the adapter recycles every row, which removes the rows' listeners.
        chatsAdapter.cleanup();
        rclvChats.setAdapter(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener that loadMessages added when this view was created.
        if (loadMessagesListener != null) {
            // dataRefLoadedMessages is never null here, because loadMessages sets it in the same
            // step as the listener.
            dataRefLoadedMessages.removeEventListener(loadMessagesListener);
        }
    }
}
