/*
 * Reports "fail" with no data to the owning ShowActionSheet when its dialog is cancelled instead
 * of being closed by choosing an item.
 */
package app.game.dialog;

import android.content.DialogInterface;

import app.game.feedback.ShowActionSheet;

public class DismissListener implements DialogInterface.OnCancelListener {
    public final ShowActionSheet actionSheet;

    public DismissListener(OverlayView overlayView, ShowActionSheet actionSheet) {
        this.actionSheet = actionSheet;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        actionSheet.invokeCallback("fail", null);
    }
}
