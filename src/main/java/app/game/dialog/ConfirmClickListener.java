/*
 * Handles the modal's confirm button: it closes the dialog, then reports confirm true and cancel
 * false through the owning ShowModal.
 */
package app.game.dialog;

import android.content.DialogInterface;

import app.game.feedback.ShowModal;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ShowModal modal;

    public ConfirmClickListener(OverlayView overlay, ShowModal modal) {
        this.modal = modal;
    }

    public void onClick(DialogInterface dlg, int which) {
        // 点击确认按钮时调用
        dlg.dismiss();
        modal.sendResult(true, false);
    }
}
