/*
 * Shows a cancelable alert saying the named database could not be created, using the localized
 * CouldNotCreateDatabase text with the name filled in and one Close button.
 */
package com.sollazo.mobileobservatorypro.database;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sollazo.mobileobservatorypro.R;

class DatabaseErrorDialog {

    public static final void showCreateError(Context context, String databaseName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.CouldNotCreateDatabase, databaseName)).setCancelable(true).setPositiveButton(context.getString(R.string.Close), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes the dialog and does nothing else.
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
