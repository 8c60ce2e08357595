/*
 * Stand-in for Firebase Instance ID's result (Google's servers behind it can't be had).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
