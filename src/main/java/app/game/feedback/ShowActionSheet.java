/*
 * Shows a list dialog built from the "itemList" strings. A tap reports its index through
 * ItemClickListener, and a cancel reports "fail" through DismissListener. parseParams must run
 * before execute, because items feeds the dialog.
 */
package app.game.feedback;

import android.app.AlertDialog;

import app.ui.element.Component;
import app.game.dialog.DismissListener;
import app.game.dialog.ItemClickListener;
import app.game.dialog.OverlayView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowActionSheet extends Component {
    public String[] items; //按钮的文字数组

    @Override
    public void parseParams(JSONObject params) throws JSONException {
        final JSONArray list = params.getJSONArray("itemList");
        if (list != null) {
            this.items = new String[list.length()];
            for (int i = 0; i < list.length(); i++) {
                // optString gives each entry as text, so a number entry 5 becomes the label "5".
                this.items[i] = list.optString(i);
            }
        }
        params.optString("itemColor");
    }

    @Override
    public void execute() {
        OverlayContext ctx = this.host.overlay;
        if (ctx != null) {
            OverlayView overlay = (OverlayView) ctx;
            AlertDialog.Builder builder = new AlertDialog.Builder(overlay.activity, android.R.style.Theme_Holo_Light_Dialog);
            builder.setItems(items, new ItemClickListener(overlay, this));
            builder.setOnCancelListener(new DismissListener(overlay,this));
            // Back presses and touches outside the sheet cannot dismiss it.
            builder.setCancelable(false);
            builder.show();
        } else {
            super.execute();
        }
    }

}
