/*
 * Receives the result broadcast of a PackageInstaller session and turns its status into feedback
 * for the user. A pending-user-action status launches the installer's confirmation screen and ends
 * there. Success and failure each send an action-string broadcast and show a toast; setPackage
 * limits those broadcasts to this app's own receivers. An exception thrown while handling the
 * result is reported through a third broadcast, "APK_INSTALLATION_ERROR", carrying the exception's
 * message.
 */
package com.example.appUpdate.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.Toast;

public final class PackageInstallerStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status extra counts as STATUS_PENDING_USER_ACTION, so it takes the
        // user-confirmation path below and does nothing if no confirmation intent is attached.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION);

        try {
            String statusMessage;
            // The outer switch picks one of three outcomes: the confirmation case returns early
            // with no toast, success shows a short toast, and every other code is treated as a
            // failure.
            switch (status) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    // The installer needs the user to confirm; show its confirmation screen
                    Intent confirmationIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirmationIntent != null) {
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's
                        // context, since that context is not an activity.
                        context.startActivity(confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }

                    return;
                case PackageInstaller.STATUS_SUCCESS:
                    // Listeners elsewhere in the app match on this action string, and setPackage
                    // keeps the broadcast from leaving this package.
                    Intent successIntent = new Intent("APK_INSTALLATION_SUCCESS");
                    successIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(successIntent);
                    statusMessage = "Installation successful!";
                    Toast.makeText(context, statusMessage, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // The failure broadcast carries the installer's message, or "Unknown error"
                    // when that extra is absent, plus the raw status code, so listeners can tell
                    // failure kinds apart.
                    statusMessage = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                    Intent failureIntent = new Intent("APK_INSTALLATION_FAILED");
                    failureIntent.putExtra("error_message", statusMessage != null ? statusMessage : "Unknown error");
                    failureIntent.putExtra("error_status", status);
                    failureIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(failureIntent);
                    String errorDescription;
                    // Codes other than the PackageInstaller failure statuses are reported as
                    // unknown.
                    switch (status) {
                        // Each known failure code gets its own prefix before the installer's
                        // message; for example, STATUS_FAILURE_STORAGE with message "X" gives
                        // "Storage issue: X".
                        case PackageInstaller.STATUS_FAILURE:
                            errorDescription = "Installation failed: " + statusMessage;
                            break;
                        case PackageInstaller.STATUS_FAILURE_BLOCKED:
                            errorDescription = "Installation blocked: " + statusMessage;
                            break;
                        case PackageInstaller.STATUS_FAILURE_ABORTED:
                            errorDescription = "Installation aborted: " + statusMessage;
                            break;
                        case PackageInstaller.STATUS_FAILURE_INVALID:
                            errorDescription = "Invalid APK: " + statusMessage;
                            break;
                        case PackageInstaller.STATUS_FAILURE_CONFLICT:
                            errorDescription = "Package conflict: " + statusMessage;
                            break;
                        case PackageInstaller.STATUS_FAILURE_STORAGE:
                            errorDescription = "Storage issue: " + statusMessage;
                            break;
                        case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                            errorDescription = "Incompatible device: " + statusMessage;
                            break;
                        default:
                            errorDescription = "Unknown error: " + statusMessage;
                    }

                    // Failure toasts use LENGTH_LONG, unlike the short success toast.
                    Toast.makeText(context, errorDescription, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Reached if reading extras, starting the confirmation activity, sending a broadcast
            // or showing a toast throws; when the exception has no localized message, the
            // broadcast uses a fixed fallback text.
            Intent errorIntent = new Intent("APK_INSTALLATION_ERROR");
            String errorMessage;
            if((errorMessage = e.getLocalizedMessage())==null){
                errorMessage="An unexpected error occurred";
            }
            errorIntent.putExtra("error_message", errorMessage);
            errorIntent.setPackage(context.getPackageName());
            context.sendBroadcast(errorIntent);
            Toast.makeText(context, "An error occurred: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
