package com.obremex.swik.Models;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Shared database locations.
 */
public class FirebaseMethods {

    public DatabaseReference getDataUsers() {
        return FirebaseDatabase.getInstance().getReference().child("Users");
    }
}
