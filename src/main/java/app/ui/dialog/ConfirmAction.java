/*
 * Declares one no-argument callback, which DialogClickListener invokes on dialog clicks.
 */
package app.ui.dialog;

public interface ConfirmAction {
    public void onConfirm();
}
