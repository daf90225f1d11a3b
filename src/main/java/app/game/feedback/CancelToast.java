/*
 * Cancels the toast that ShowToast last stored and clears the reference, so a repeat call skips
 * it; success is reported even when no toast exists.
 */
package app.game.feedback;

import app.ui.element.Component;
import app.game.dialog.OverlayView;

public final class CancelToast extends Component {
    @Override
    public void execute() {
        OverlayContext ctx = host.overlay;
        if (ctx != null) {
            OverlayView overlay = (OverlayView) ctx;
            if (overlay.toast != null) {
                overlay.toast.cancel();
                overlay.toast = null;
            }
            this.invokeCallback("success", null);
        } else {
            super.execute();
        }
    }
}
