// Stand-in for the com.rustybrick utilities library's DialogUtil, not served here.
package com.rustybrick.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {

    public static void showAlert(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }
}
