/*
 * Requires a "style" string when parsing, then reports success whenever an overlay exists; without
 * an overlay it defers to the base Component behaviour.
 */
package app.game.feedback;

import app.ui.element.Component;
import app.game.dialog.OverlayView;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShowToastStyle extends Component {
    @Override
    public void parseParams(JSONObject params) throws JSONException {
        // getString throws when "style" is absent, which makes the parse fail.
        params.getString("style");
    }

    @Override
    public void execute() {
        OverlayContext ctx = host.overlay;
        if (ctx != null) {
            OverlayView overlay = (OverlayView) ctx;
            overlay.getClass();
            this.invokeCallback("success", null);
        } else {
            super.execute();
        }
    }
}
