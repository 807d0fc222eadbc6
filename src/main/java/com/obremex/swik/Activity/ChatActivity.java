package com.obremex.swik.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obremex.swik.Adapter.MessagesAdapter;
import com.obremex.swik.Models.Messages;
import com.obremex.swik.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The chat with the user of the extra "userID". Messages/<me>/<chatUser> is shown through
 * MessagesAdapter; text, a picked image and a recorded clip are sent under both users, keyed by
 * row position, the scheme MessagesAdapter reads.
 */
public class ChatActivity extends AppCompatActivity {
    public static String chatUser;
    public static boolean activelastmsg;
    private static final int PICK_IMAGE = 1;

    private String currentUid;
    private DatabaseReference rootRef;
    private List<Messages> mesgesList = new ArrayList<>();
    private MessagesAdapter messagesAdapter;
    private RecyclerView rclViewMessages;
    private EditText edtMessage;
    private Button btnRecord;
    private MediaRecorder recorder;
    private File recordFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        chatUser = getIntent().getStringExtra("userID");
        activelastmsg = true;
        getSupportActionBar().setTitle(getIntent().getStringExtra("username"));
        currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        rootRef = FirebaseDatabase.getInstance().getReference();
        recordFile = new File(getCacheDir(), "record.3gp");

        rclViewMessages = findViewById(R.id.rclViewMessages);
        rclViewMessages.setLayoutManager(new LinearLayoutManager(this));
        messagesAdapter = new MessagesAdapter(mesgesList, this);
        rclViewMessages.setAdapter(messagesAdapter);
        rootRef.child("Messages").child(currentUid).child(chatUser).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                mesgesList.add(dataSnapshot.getValue(Messages.class));
                messagesAdapter.notifyDataSetChanged();
                rclViewMessages.scrollToPosition(mesgesList.size() - 1);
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

        edtMessage = findViewById(R.id.edtMessage);
        findViewById(R.id.btnSendMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = edtMessage.getText().toString();
                if (!TextUtils.isEmpty(message)) {
                    sendMessage(message, "text");
                    edtMessage.setText("");
                }
            }
        });

        findViewById(R.id.btnSendImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, PICK_IMAGE);
            }
        });

        btnRecord = findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            uploadFile(data.getData(), "message_images", "image");
        }
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(recordFile.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recorder.start();
        btnRecord.setText(R.string.stop_record);
    }

    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        btnRecord.setText(R.string.record);
        uploadFile(Uri.fromFile(recordFile), "message_audio", "audio");
    }

    /**
     * Stores the file, then sends its download link as a message of the given type.
     */
    private void uploadFile(Uri file, String folder, final String type) {
        final StorageReference storedFile = FirebaseStorage.getInstance().getReference().child(folder)
                .child(currentUid + "_" + System.currentTimeMillis());
        storedFile.putFile(file).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    storedFile.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            sendMessage(uri.toString(), type);
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the message under both users with the next row position as key, and marks the
     * conversation in Chat for both, seen by the sender only.
     */
    private void sendMessage(String message, String type) {
        String messageKey = String.valueOf(mesgesList.size());
        HashMap<String, Object> messageMap = new HashMap<>();
        messageMap.put("message", message);
        messageMap.put("type", type);
        messageMap.put("from", currentUid);
        messageMap.put("time", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        rootRef.child("Messages").child(currentUid).child(chatUser).child(messageKey).setValue(messageMap);
        rootRef.child("Messages").child(chatUser).child(currentUid).child(messageKey).setValue(messageMap);

        long timestamp = System.currentTimeMillis();
        rootRef.child("Chat").child(currentUid).child(chatUser).setValue(chatEntry("true", timestamp));
        rootRef.child("Chat").child(chatUser).child(currentUid).setValue(chatEntry("false", timestamp));
    }

    private HashMap<String, Object> chatEntry(String seen, long timestamp) {
        HashMap<String, Object> chatMap = new HashMap<>();
        chatMap.put("seen", seen);
        chatMap.put("timestamp", timestamp);
        return chatMap;
    }
}
