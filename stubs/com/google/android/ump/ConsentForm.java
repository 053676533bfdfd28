// Stand-in for the consent SDK's (User Messaging Platform) ConsentForm: a plain dialog. Showing it
// records consent as obtained; closing it calls the dismissed listener without an error.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public final class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final Context context;

    ConsentForm(Context context) {
        this.context = context.getApplicationContext();
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        context.getSharedPreferences(ConsentInformation.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(ConsentInformation.KEY_FORM_SHOWN, true).apply();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("This app and its ads use data from your device. Tap Consent to go on.")
                .setPositiveButton("Consent", null)
                .setCancelable(false)
                .create();
        dialog.setOnDismissListener(d -> listener.onConsentFormDismissed(null));
        dialog.show();
    }
}
