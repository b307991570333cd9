/*
 * Stand-in for the task listener of Google Play services.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
