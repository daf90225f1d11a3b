/*
 * Shows "title" as a long Android toast on the overlay's activity and keeps it in
 * OverlayView.toast so that CancelToast can cancel it.
 */
package app.game.feedback;

import android.widget.Toast;

import app.ui.element.Component;
import app.game.dialog.OverlayView;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShowToast extends Component {
    public String title;   // 提示文字 必填

    @Override
    public void parseParams(JSONObject params) throws JSONException {
        this.title = params.getString("title");
        params.optString("icon", "success");
        params.optString("image");
        params.optInt("duration", 1500);
        params.optBoolean("mask", false);
    }

    @Override
    public void execute() {
        OverlayContext ctx = host.overlay;
        if (ctx != null) {
            OverlayView overlay = (OverlayView) ctx;
            // 显示 Toast
            overlay.toast = Toast.makeText(overlay.activity, title, Toast.LENGTH_LONG);
            overlay.toast.show();
            // Success comes right after show(), not when the toast disappears.
            this.invokeCallback("success", null);
        } else {
            super.execute();
        }
    }
}
