package com.example.appUpdate.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public final class PackageInstallerStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status extra defaults to -1, so it takes the user-confirmation path below and
        // does nothing if no confirmation intent is attached.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", -1);

        try {
            String errorMessage;
            switch (status) {
                case -1:
                    // The installer needs the user to confirm; show its confirmation screen
                    Intent confirmationIntent = (Intent)intent.getParcelableExtra("android.intent.extra.INTENT");
                    if (confirmationIntent != null) {
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is needed to start an
                        // activity from a receiver's context, since that context is not an
                        // activity.
                        context.startActivity(confirmationIntent.addFlags(268435456));
                    }

                    // Returns without a toast or broadcast, because the install has not finished
                    // yet.
                    return;
                case 0:
                    Intent successIntent = new Intent("APK_INSTALLATION_SUCCESS");
                    // Limiting the broadcast to this app's package keeps other apps from receiving
                    // the install result.
                    successIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(successIntent);
                    errorMessage = "Installation successful!";
                    Toast.makeText(context, errorMessage, 0).show();
                    break;
                default:
                    errorMessage = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                    Intent failureIntent = new Intent("APK_INSTALLATION_FAILED");
                    // Listeners always get a non-null message, even when the installer supplied
                    // none.
                    failureIntent.putExtra("error_message", errorMessage != null ? errorMessage : "Unknown error");
                    failureIntent.putExtra("error_status", status);
                    failureIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(failureIntent);
                    String errorDescription;
                    // Codes 1 to 7 are the PackageInstaller failure statuses. Any other code is
                    // reported as unknown.
                    switch (status) {
                        case 1:
                            errorDescription = "Installation failed: " + errorMessage;
                            break;
                        case 2:
                            errorDescription = "Installation blocked: " + errorMessage;
                            break;
                        case 3:
                            errorDescription = "Installation aborted: " + errorMessage;
                            break;
                        case 4:
                            errorDescription = "Invalid APK: " + errorMessage;
                            break;
                        case 5:
                            errorDescription = "Package conflict: " + errorMessage;
                            break;
                        case 6:
                            errorDescription = "Storage issue: " + errorMessage;
                            break;
                        case 7:
                            errorDescription = "Incompatible device: " + errorMessage;
                            break;
                        default:
                            errorDescription = "Unknown error: " + errorMessage;
                    }

                    Toast.makeText(context, errorDescription, 1).show();
            }

        } catch (Exception e) {
            // Any exception while handling the result is sent as a separate error action with no
            // status code.
            Intent intent2 = new Intent("APK_INSTALLATION_ERROR");
            String errorMessage;
            if((errorMessage = e.getLocalizedMessage())==null){
                errorMessage="An unexpected error occurred";
            }
            intent2.putExtra("error_message", errorMessage);
            intent2.setPackage(context.getPackageName());
            context.sendBroadcast(intent2);
            Toast.makeText(context, "An error occurred: " + e.getLocalizedMessage(), 1).show();
        }
    }
}
