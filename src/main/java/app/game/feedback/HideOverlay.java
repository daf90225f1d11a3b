/*
 * Hides the shared overlay layer through OverlayView.hide() and reports success; without an
 * overlay it falls back to the base Component behaviour.
 */
package app.game.feedback;

import app.ui.element.Component;
import app.game.dialog.OverlayView;

public final class HideOverlay extends Component {
    @Override
    public void execute() {
        OverlayContext ctx = host.overlay;
        if (ctx != null) {
            OverlayView overlay = (OverlayView) ctx;
            overlay.hide();
            this.invokeCallback("success", null);
        } else {
            super.execute();
        }
    }
}
