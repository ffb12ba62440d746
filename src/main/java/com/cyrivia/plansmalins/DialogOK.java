package com.cyrivia.plansmalins;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Boîte d'alerte avec un titre, un message et un bouton OK
 */
public class DialogOK extends DialogFragment {
    /**
     * Set by the caller before the dialog is shown; they are read only when the dialog is built.
     */
    String title;
    String msg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so pressing it only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
