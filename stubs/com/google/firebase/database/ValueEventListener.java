/*
 * Stand-in for Firebase Realtime Database's value listener (the Firebase project can't be had).
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
