// Stand-in for Firebase Storage's StorageReference: a path in the local folder standing for the
// bucket; results come back through the main looper.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket; this.path = path;
    }

    public StorageReference child(String path) {
        String joined = (this.path + "/" + path).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(bucket, joined);
    }

    /** Copies the file:// uri's file to this path. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        // The copy runs synchronously on the calling thread before this returns, unlike Firebase,
        // which uploads in the background; only the outcome is delivered later, through the main
        // looper.
        Exception error = null;
        try {
            if (!"file".equals(uri.getScheme())) throw new IOException("Not a file:// uri: " + uri);
            File file = new File(bucket, path);
            file.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            error = e;
        }
        return finish(error == null ? new UploadTask.TaskSnapshot() : null, error);
    }

    /** The stored copy's file:// uri. */
    public Task<Uri> getDownloadUrl() {
        File file = new File(bucket, path);
        return file.isFile() ? finish(Uri.fromFile(file), null)
                : finish(null, new IOException("Object does not exist at location: " + path));
    }

    private static <T> Task<T> finish(T result, Exception error) {
        TaskCompletionSource<T> task = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) task.setException(error); else task.setResult(result);
        });
        return task.getTask();
    }
}
