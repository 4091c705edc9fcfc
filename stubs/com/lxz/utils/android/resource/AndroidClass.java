/*
 * Stand-in for a private utility library (com.lxz.utils), which no registry serves.
 * It builds a titled list dialog.
 */
package com.lxz.utils.android.resource;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AndroidClass {

    public static AlertDialog.Builder getListDialogBuilder(Context context, String[] items, String title,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener);
    }
}
