/*
 * Shows a dialog with the reply_unreadable message and a single OK button in the given context.
 */
package com.AlleRo;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class Demo {

    public void showDialog(Context activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.reply_unreadable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
