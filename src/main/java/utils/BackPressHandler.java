/*
 * Registers an enabled callback with the activity as its LifecycleOwner, so the dispatcher also
 * drops the callback when the activity is destroyed.
 */
package utils;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

/**
 * Routes the back events of an activity's OnBackPressedDispatcher to the activity's own
 * onBackPressed, until release() removes that route.
 */
public class BackPressHandler {
    private final OnBackPressedCallback callback;

    public BackPressHandler(ComponentActivity activity, Context context) {
        callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // ComponentActivity.onBackPressed itself goes through the dispatcher, so an
                // override that calls super while this callback is still registered comes back
                // here again; release() has to come first.
                activity.onBackPressed();
            }
        };
        activity.getOnBackPressedDispatcher().addCallback(activity, callback);
    }

    /** Removes the route, so that the activity's super.onBackPressed() finishes it. */
    public void release() {
        callback.remove();
    }
}
