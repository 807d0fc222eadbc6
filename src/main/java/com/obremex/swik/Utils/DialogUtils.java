/*
 * Wraps a caller's view in an AlertDialog.Builder for the activity, unbuilt, so callers add
 * buttons and show it.
 */
package com.obremex.swik.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public class DialogUtils {
    public static AlertDialog.Builder CustomAlertDialog(View viewDialog, Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(viewDialog);

        return builder;


    }


}
