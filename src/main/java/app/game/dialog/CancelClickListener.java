/*
 * Handles the modal's cancel button: it closes the dialog, then reports confirm false and cancel
 * true through the ShowModal that built it.
 */
package app.game.dialog;

import android.content.DialogInterface;

import app.game.feedback.ShowModal;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final ShowModal modal;

    public CancelClickListener(OverlayView overlay, ShowModal showModal) {
        this.modal = showModal;
    }

    public void onClick(DialogInterface dlg, int which) {
        // 点击取消按钮时调用
        dlg.dismiss();
        modal.sendResult(false, true);
    }
}
