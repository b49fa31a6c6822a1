/*
 * Shows the overlay's dialogs and remembers each one so it can be closed later. Every show method
 * builds its dialog on the given context, adds it to one shared list and shows it. dialogRelease()
 * dismisses every listed dialog and empties the list. The list has no locking.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.MaintenanceDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay's notices: maintenance, warning, exit notice (its button closes streaming) and a
 * yes/no question. dialogRelease() dismisses those still open when the overlay closes.
 */
public class DialogHelperInstance {
    private static final DialogHelperInstance INSTANCE = new DialogHelperInstance();
    private static final String TAG = "DialogHelper";
    /**
     * Holds every dialog shown since the last release, including ones the user has already closed.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    public interface WebDialogCallback {
        void onResult(boolean isOK);
    }

    public static DialogHelperInstance getInstance() {
        return INSTANCE;
    }

    public void showMaintenanceDialog(Context context, String content) {
        LogHelper.i(TAG, "maintenance: " + content);
        MaintenanceDialog dialog = new MaintenanceDialog(context);
        dialogs.add(dialog);
        dialog.show(LanguageUtils.getInstance().getString("gss_res_maintenance_title"), content);
    }

    public void showWarningDialog(Context context, String content, String button) {
        LogHelper.i(TAG, "warning: " + content + " [" + button + "]");
        // A null listener makes the button simply close the dialog.
        show(new AlertDialog.Builder(context).setMessage(content).setPositiveButton(button, null));
    }

    public void showExitNoticeDialog(Context context, String content) {
        LogHelper.i(TAG, "exit notice: " + content);
        // setCancelable(false) blocks the back key and outside taps, so the exit button, which
        // closes streaming, is the only way out.
        show(new AlertDialog.Builder(context).setMessage(content).setCancelable(false)
                .setPositiveButton(LanguageUtils.getInstance().getString("gss_res_exit_string"), (d, w) -> GSSLib.closeGameStreaming()));
    }

    /**
     * The callback gets false for the negative button and true for the positive one; closing the
     * dialog any other way calls neither.
     */
    public void showWebDialog(Context context, String title, String msg, String negative, String positive, WebDialogCallback callback) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNegativeButton(negative, (d, w) -> callback.onResult(false))
                .setPositiveButton(positive, (d, w) -> callback.onResult(true)));
    }

    public void dialogRelease() {
        for (Dialog dialog : dialogs) {
            dialog.dismiss();
        }
        // Clearing after the loop stops the list from keeping dismissed dialogs and their
        // contexts.
        dialogs.clear();
    }

    private void show(AlertDialog.Builder builder) {
        dialogs.add(builder.show());
    }
}
