// Stand-in for Firebase Storage's UploadTask: only its TaskSnapshot, the result of a finished upload.
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
    }
}
