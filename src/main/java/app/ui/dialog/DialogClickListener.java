/*
 * Adapts a ConfirmAction to a dialog click listener; every click runs onConfirm, whichever button
 * was pressed, since the which argument is ignored.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    private final ConfirmAction callback;

    public DialogClickListener(ConfirmAction callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        callback.onConfirm();
    }
}
