package app.game.dialog;

import android.content.DialogInterface;

import app.ui.element.ViewComponent;
import app.game.feedback.ShowActionSheet;

/**
 * Reports fail with a null payload when the action sheet is cancelled without an item being
 * chosen.
 */
public class DismissListener implements android.content.DialogInterface.OnCancelListener {
    public final app.game.feedback.ShowActionSheet actionSheet;

    public DismissListener(OverlayView overlayView, app.game.feedback.ShowActionSheet actionSheet) {
        super();
        this.actionSheet = actionSheet;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        ViewComponent comp = actionSheet;
        comp.invokeCallback("fail", null);
    }
}
