/*
 * Turns a tap on an action-sheet entry into a "success" callback that carries the tapped position.
 */
package app.game.dialog;

import android.content.DialogInterface;

import app.game.feedback.ShowActionSheet;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemClickListener implements DialogInterface.OnClickListener {
    public final ShowActionSheet actionSheet;

    public ItemClickListener(OverlayView overlay, ShowActionSheet actionSheet){
        this.actionSheet = actionSheet;
    }

    public void onClick(DialogInterface dialog, int index) {
        // 点击列表项时调用
        try {
            JSONObject resp = new JSONObject();
            // index is zero-based into the sheet's items array, so tapping the third entry reports
            // {"tapIndex":2}.
            resp.put("tapIndex", index);
            actionSheet.invokeCallback("success", resp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    } 
}
