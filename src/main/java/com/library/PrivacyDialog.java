/*
 * Shows the policy text in a dialog that blocks until read, and hands control back through a
 * one-method listener, called only from the OK button.
 */
package com.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalrilio.ringtones.R;

public class PrivacyDialog {

    /**
     * Shows the privacy policy with one OK button, which calls the listener. It can't be cancelled,
     * as the splash waits for that OK to go on.
     */
    public static void onShowPrivacy(Activity activity, final OnPrivacyListenter listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.privacy_policy)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Called without a null check, so callers must pass a listener.
                        listener.OnPrivacyReadOkayListener();
                    }
                })
                .show();
    }

    /**
     * Implemented by whatever must wait until the policy has been read.
     */
    public interface OnPrivacyListenter {
        void OnPrivacyReadOkayListener();
    }
}
