// Stand-in for Firebase Storage's FirebaseStorage: the bucket is a local folder,
// <java.io.tmpdir>/firebase-storage, emptied when the service is first used in a process (or after a reset).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final File bucket = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");

    private FirebaseStorage() {
        delete(bucket);
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
