// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), which is
// not served here; it holds only the members the app calls.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    /** The result; throws a RuntimeException (wrapping the failure) if the task failed. */
    public abstract TResult getResult();

    /** The failure, or null if the task succeeded. */
    public abstract Exception getException();

    public abstract boolean isSuccessful();

    /** The listener runs on the main thread (posted to the main looper), not inside this call. */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
