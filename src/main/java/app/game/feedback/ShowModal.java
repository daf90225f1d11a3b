/*
 * Shows a confirm dialog and reports one of three outcomes through sendResult. The confirm button
 * gives {confirm:true,cancel:false}, the cancel button gives {false,true}, and a back press or
 * outside touch gives {false,false}. The click listeners call back into sendResult, so parseParams
 * must have filled the fields before execute builds the dialog.
 */
package app.game.feedback;

import android.app.AlertDialog;

import app.ui.element.Component;
import app.game.dialog.CancelClickListener;
import app.game.dialog.ConfirmClickListener;
import app.game.dialog.OverlayView;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShowModal extends Component {
    public String title;   // 弹窗标题 必填
    public String content; // 弹窗内容 选填
    public boolean showCancel; // 是否显示取消按钮 选填 默认值 true
    public String cancelText;  // 取消按钮的文字 选填
    public String confirmText; // 确认按钮的文字 选填

    /**
     * Packs the two flags into the success callback's data; a JSONException is only printed, and
     * no callback follows it.
     */
    public void sendResult(boolean confirm, boolean cancel) {
        try {
            JSONObject resp = new JSONObject();
            resp.put("confirm", confirm);
            resp.put("cancel", cancel);
            this.invokeCallback("success", resp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseParams(JSONObject params) throws JSONException {
        // "title" is required and throws when it is absent; the other texts default to empty
        // strings, and showCancel defaults to true.
        this.title = params.getString("title");
        this.content = params.optString("content");
        this.showCancel = params.optBoolean("showCancel", true);
        this.cancelText = params.optString("cancelText");
        params.optString("cancelColor");
        this.confirmText = params.optString("confirmText");
        params.optString("confirmColor");
    }

    @Override
    public void execute() {
        OverlayContext ctx = host.overlay;
        if (ctx != null) {
            OverlayView overlay = (OverlayView) ctx;
            // 显示模态对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(overlay.activity);
            builder.setTitle(title);
            builder.setMessage(content);
            // With a cancel button, back presses and outside touches cannot close the dialog; with
            // showCancel false they can, which gives {false,false}.
            builder.setCancelable(!showCancel); // 不显示取消按钮时才允许取消
            // 添加确认按钮
            // An empty text would hide the button, so the system's own text stands in.
            builder.setPositiveButton(this.confirmText.isEmpty() ? overlay.activity.getString(android.R.string.ok) : this.confirmText, new ConfirmClickListener(overlay,this));
            // 添加取消按钮
            if (showCancel) {
                // An empty cancelText falls back to the system cancel label, just as the confirm
                // button does.
                builder.setNegativeButton(this.cancelText.isEmpty() ? overlay.activity.getString(android.R.string.cancel) : this.cancelText, new CancelClickListener(overlay,this));
            }
            // Closing it with back or an outside touch reports neither confirm nor cancel.
            builder.setOnCancelListener(dlg -> sendResult(false, false));
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            super.execute();
        }
    }
}
