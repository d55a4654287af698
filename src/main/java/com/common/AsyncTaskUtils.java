/*
 * Runs a three-step job on an AsyncTask. pCallEarliest runs on the UI thread before the work
 * starts, pCallable runs on a background thread, and pCallback receives the result on the UI
 * thread. Exceptions from the first two steps are logged and swallowed.
 */
package com.common;

import android.os.AsyncTask;
import android.util.Log;

import com.common.interfaces.ICallEarliest;
import com.common.interfaces.ICallable;
import com.common.interfaces.ICallback;

public class AsyncTaskUtils {
    public static <T>void doAsync(final ICallEarliest<T> pCallEarliest, final ICallable<T> pCallable,
            final ICallback<T> pCallback) {
        new AsyncTask<T, T, T>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (pCallEarliest != null) {
                        pCallEarliest.onCallEarliest();
                    }
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }

            @Override
            protected T doInBackground(T... params) {
                try {
                    if (pCallable != null) {
                        return pCallable.call();
                    }
                } catch (Exception e) {
                    Log.e("call error", e.toString());
                }
                // A missing callable, or one that throws, yields null, so the callback must handle
                // a null result.
                return null;
            }

            @Override
            protected void onPostExecute(T result) {
                // Called without a null check, so pCallback is required.
                pCallback.onCallback(result);
            }
        }.execute();
    }

}
