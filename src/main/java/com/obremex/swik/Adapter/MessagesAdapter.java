/*
 * Displays the messages of one chat in a RecyclerView and shows each as text, image or audio
 * according to its Messages type. Text is placed right for the signed-in user and left for
 * ChatActivity.chatUser. onCreateViewHolder inflates the row and builds the Firebase references
 * under "Messages" for both users; onBindViewHolder fills the row and attaches click listeners
 * that use those references, so creation must come before any tap. Tapping play reads the message
 * link from Firebase and streams it through one MediaPlayer shared by every row, while
 * showProgress drives that row's bar. Tapping an image opens it full size, and a long press
 * deletes the message for both users, addressed by its list position as a string.
 */
package com.obremex.swik.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obremex.swik.Activity.ChatActivity;
import com.obremex.swik.Activity.ShowMaxImagesSendActivity;
import com.obremex.swik.Models.Messages;
import com.obremex.swik.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewholder> {

    private static final String TAG = "MessagesAdapter start";
    Context context;

    //    audio
    public ProgressBar pbPlayAudio;
    /**
     * A Handler built with no argument binds to the looper of the thread that creates the adapter;
     * showProgress posts bar updates through it so they run there instead of on the worker thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Written by the worker thread and read by the posted runnables when they run, so the bar may
     * show a later step than the one that posted it.
     */
    int progress;
    /**
     * The player and the flag belong to the adapter, not to a row: after play starts on one row,
     * the next tap on any row's button takes the release branch.
     */
    MediaPlayer mediaPlayer;
    boolean isPlaying = false;

    /**
     * The constructor stores the caller's list itself, so the item count follows the caller's
     * changes and the long-press removal shrinks the caller's list too.
     */
    private List<Messages> mesgesList;
    private FirebaseAuth mAuth;


    private DatabaseReference dataRefChat;
    private DatabaseReference dataRefChatUser;

    private FirebaseAuth auth;
    private String currentUid;

    private DatabaseReference dataRefMessagesCurrentUser;
    private DatabaseReference dataRefMessagesChatUser;

    /**
     * Overwritten on every bind and tap; the listeners rely on their captured position and holder
     * rather than on these fields.
     */
    Messages currentMessage;
    String messageKey;


    LinearLayout messageLayout;


    public MessagesAdapter(List<Messages> mesgesList, Context context) {
        this.context = context;
        this.mesgesList = mesgesList;
    }

    /**
     * Expects mediaPlayer prepared and pbPlayAudio already pointing at the tapped row; it is
     * called from onPrepared, which guarantees both.
     */
    private void showProgress() {
        // The played clip's length is split into 100 steps. For example, 1 min 30 s gives 900 ms
        // per step, so the bar fills as the clip ends.
        final int millis = mediaPlayer.getDuration() / 100;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // progress is an adapter field, so it starts again from 0 for each played clip.
                progress = 0;
                // The loop counts steps, not the player's position, so it runs all 100 steps
                // whatever then happens to playback.
                while (progress < 100) {
                    progress++;
                    SystemClock.sleep(millis);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pbPlayAudio.setProgress(progress);
                        }
                    });
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }).start();

    }

    @Override
    public int getItemCount() {
        return mesgesList.size();
    }


    @SuppressLint("RtlHardcoded")
    @Override
    public void onBindViewHolder(final MessageViewholder holder, final int position) {
//        Mettre à jour  UI
        Log.d(TAG, "onBindViewHolder: holder start");


        mAuth = FirebaseAuth.getInstance();
        final String currentUserId = mAuth.getCurrentUser().getUid();


        // keepSynced(true) asks the Firebase client to keep these paths current in its local
        // cache.
        dataRefChat = FirebaseDatabase.getInstance().getReference();
        dataRefChat.keepSynced(true);

        dataRefChatUser = FirebaseDatabase.getInstance().getReference().child("Users").child(currentUserId);
        dataRefChatUser.keepSynced(true);


        currentMessage = mesgesList.get(position);
        String messageType = currentMessage.getType();
        String senderMessageUid = currentMessage.getFrom();

        // Types are matched as the exact strings "text", "image" and "audio"; any other value
        // leaves the views as the recycled row last had them.
        if (messageType.equals("text")) {
            Log.d(TAG, "onBindViewHolder: text");

            holder.messageText.setVisibility(View.VISIBLE);
            holder.audioLayout.setVisibility(View.GONE);
            holder.messageImage.setVisibility(View.GONE);

            holder.messageText.setText(currentMessage.getMessage());
            messageLayout = holder.itemView.findViewById(R.id.lySingleMessage2);
            // A sender matching neither uid gets no background, color or gravity change.
            if (senderMessageUid.equals(currentUserId)) {
//                from current USER
                holder.messageText.setBackgroundResource(R.drawable.message_textbackgtound_current_user);
                holder.messageText.setTextColor(holder.itemView.getResources().getColor(R.color.colorBlueDarker));

                messageLayout.setGravity(Gravity.RIGHT);


                Log.d(TAG, "onBindViewHolder: right");

            } else if (senderMessageUid.equals(ChatActivity.chatUser)) {
//                from chat USER
                holder.messageText.setBackgroundResource(R.drawable.message_textbackgtound_user);
                holder.messageText.setTextColor(holder.itemView.getResources().getColor(R.color.colorWhite));

                // Only the other user's messages hide the seen label; the current user's branch
                // leaves it as bound before.
                holder.seenText.setVisibility(View.GONE);
                messageLayout.setGravity(Gravity.LEFT);
                Log.d(TAG, "onBindViewHolder: left");
                // A new player plays this raw clip each time such a row is bound, scroll rebinds
                // included, and frees itself when the clip completes.
                MediaPlayer mediaPlayer2 = MediaPlayer.create(context, R.raw.smw_pause);
                mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mediaPlayer2.start();
            }

        } else if (messageType.equals("image")) {
            Log.d(TAG, "onBindViewHolder:  image");

            holder.messageImage.setVisibility(View.VISIBLE);
            holder.messageText.setVisibility(View.GONE);
            holder.audioLayout.setVisibility(View.GONE);


            // centerInside with resize(700, 240) scales the picture to fit inside that box while
            // keeping its proportions; the placeholder shows until loading ends.
            Picasso.with(holder.messageImage.getContext()).load(currentMessage.getMessage()).resize(700, 240).centerInside().placeholder(R.drawable.a).into(holder.messageImage);
        } else if (messageType.equals("audio")) {
            Log.d(TAG, "onBindViewHolder:  image");

            holder.messageImage.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.GONE);
            // Only the controls are shown here; the audio link is fetched from Firebase when play
            // is tapped.
            holder.audioLayout.setVisibility(View.VISIBLE);

        }


        //        Mettre à jour  la date
        holder.timeText.setText(currentMessage.getTime());

//        play pause message audio
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database key is the position as text, so row 3 reads Messages/<current
                // uid>/<chat user>/3.
                messageKey = String.valueOf(position);
                dataRefMessagesCurrentUser.child(ChatActivity.chatUser).child(messageKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String linkAudio = dataSnapshot.child("message").getValue().toString();


                        if (isPlaying == false) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                mediaPlayer.setDataSource(linkAudio);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // After a failed data source the player is freed and isPlaying
                                // stays false, so the next tap tries again with a new player.
                                mediaPlayer.release();
                                return;
                            }
                            // prepareAsync() loads a remote link off the main thread; playback
                            // and its progress start once it is prepared.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                    showProgress();
                                }
                            });
                            mediaPlayer.prepareAsync();
                            // Set before preparation ends, so a tap while the clip is still
                            // loading goes to the release branch.
                            isPlaying = true;

                            holder.playPauseButton.setImageResource(R.drawable.ic_pause_audio);

                            // Captures the tapped row's bar for showProgress, replacing the one
                            // stored at creation.
                            pbPlayAudio = holder.itemView.findViewById(R.id.pbPlayAudio);
                        } else {

                            // release() also ends a clip still being prepared; the next play
                            // builds a new MediaPlayer.
                            mediaPlayer.release();
                            holder.playPauseButton.setImageResource(R.drawable.ic_play_circle);
                            isPlaying = false;

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });

//        effacer message avec long click
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                messageKey = String.valueOf(position);
                // The message is removed from both copies: the current user's tree under the chat
                // user, and the chat user's tree under the current user.
                dataRefMessagesCurrentUser.child(ChatActivity.chatUser).child(messageKey).removeValue();
                dataRefMessagesChatUser.child(currentUserId).child(messageKey).removeValue();
                mesgesList.remove(position);
                Log.d(TAG, "onLongClick: " + position);
                // Rebinding every row gives the listeners positions that match the shortened list
                // again.
                notifyDataSetChanged();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });


//        ouvrir image
        holder.messageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageKey = String.valueOf(position);
                dataRefMessagesCurrentUser.child(ChatActivity.chatUser).child(messageKey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String imageUrl = dataSnapshot.child("message").getValue().toString();
                        Intent intent = new Intent(holder.itemView.getContext(), ShowMaxImagesSendActivity.class);
                        intent.putExtra("urlImage", imageUrl);
                        // FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even
                        // when that context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        holder.itemView.getContext().startActivity(intent);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }

        });
    }

    @Override
    public MessageViewholder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflated against the parent for layout params but not attached; RecyclerView attaches
        // it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_single_leyout, parent, false);

        auth = FirebaseAuth.getInstance();
        currentUid = auth.getCurrentUser().getUid();

        dataRefMessagesCurrentUser = FirebaseDatabase.getInstance().getReference().child("Messages").child(currentUid);
        dataRefMessagesCurrentUser.keepSynced(true);

        // Built when each holder is created, so it follows whatever ChatActivity.chatUser holds at
        // that moment.
        dataRefMessagesChatUser = FirebaseDatabase.getInstance().getReference().child("Messages").child(ChatActivity.chatUser);
        dataRefMessagesChatUser.keepSynced(true);

        messageLayout = view.findViewById(R.id.lySingleMessage2);
        // Gives the field a bar before any play; a play tap then points it at the tapped row.
        pbPlayAudio = view.findViewById(R.id.pbPlayAudio);

        return new MessageViewholder(view);
    }


    public class MessageViewholder extends RecyclerView.ViewHolder {

        TextView messageText;
        LinearLayout audioLayout;
        ImageView messageImage;
        TextView timeText;
        TextView seenText;
        RecyclerView messagesRecycler;

        ImageView playPauseButton;


        public MessageViewholder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.txtMessage);
            audioLayout = itemView.findViewById(R.id.lyPackAudio);
            messageImage = itemView.findViewById(R.id.imgvMessage);
            timeText = itemView.findViewById(R.id.txtTime);
            seenText = itemView.findViewById(R.id.tvSeen);
            messagesRecycler = itemView.findViewById(R.id.rclViewMessages);

//            audio
            playPauseButton = itemView.findViewById(R.id.imgvPlayPause);
        }
    }
}
