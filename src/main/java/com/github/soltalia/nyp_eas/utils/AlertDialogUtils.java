/*
 * Builds and shows an alert dialog with a title, a message and one or two buttons. If creating or
 * showing the dialog throws, it shows the same text as a long toast instead.
 */
package com.github.soltalia.nyp_eas.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class AlertDialogUtils {
    public static final void showDialog(String title, String message, String positiveButtonLabel, String negativeButtonLabel, boolean cancelable, Context context, DialogInterface.OnClickListener clickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title).setMessage(message).setPositiveButton(positiveButtonLabel,clickListener);

        // The negative button is added only for a non-null, non-empty label, so passing "" gives a
        // single-button dialog. Both buttons share one listener, which tells them apart by its
        // `which` argument.
        if(!StringUtils.stringIsNullOrEmpty(negativeButtonLabel))
            builder.setNegativeButton(negativeButtonLabel,clickListener);

        builder.setCancelable(cancelable);

        try{
            builder.create().show();
        }
        catch(Exception e)
        {
            // Any exception from create() or show() ends up here, so the text still reaches the
            // user, e.g. "Enable Auto-start - Your phone will...".
            Toast.makeText(context,title + " - " + message,Toast.LENGTH_LONG).show();
        }
    }
}
