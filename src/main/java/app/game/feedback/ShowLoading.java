/*
 * Shows the overlay's loading state: a spinner, an optional title line and an optional transparent
 * mask. Each part is created once on the shared OverlayView and reused on later calls. Every call
 * first hides everything, so parts left over from an earlier call stay hidden unless this call
 * asks for them. It then shows the container and reports success at once.
 */
package app.game.feedback;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.element.Component;
import app.game.dialog.OverlayView;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShowLoading extends Component {
    public String title;
    public boolean mask;

    @Override
    public void parseParams(JSONObject params) throws JSONException {
        // "title" is required; an empty string shows the spinner with no text. "mask" defaults to
        // false.
        this.title = params.getString("title");
        this.mask = params.optBoolean("mask");
    }

    @Override
    public void execute() {
        OverlayContext ctx = host.overlay;
        if (ctx != null) {
            OverlayView overlay = (OverlayView) ctx;
            // 隐藏所有组件
            overlay.hide();
            // 将容器置于顶层
            overlay.container.bringToFront();
            // Before the container's first layout pass these are 0; the spinner then takes its
            // own size.
            int pw = overlay.container.getWidth();
            int ph = overlay.container.getHeight();
            // 初始化加载转圈组件
            if (overlay.progressBar == null) {
                // The size is fixed when the spinner is first made: a 1080×1920 container gives a
                // 108×192 spinner, and later calls keep that size.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    pw > 0 ? pw/10 : FrameLayout.LayoutParams.WRAP_CONTENT,
                    ph > 0 ? ph/10 : FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER); // 居中显示
                overlay.progressBar = new ProgressBar(overlay.activity);
                overlay.container.addView(overlay.progressBar,  params);
            }
            overlay.progressBar.setVisibility(View.VISIBLE);
            // 初始化标题文字
            if (!this.title.isEmpty()) {
                if (overlay.messageView == null) {
                    overlay.messageView = new TextView(overlay.activity);
                    FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    );
                    textParams.gravity = android.view.Gravity.CENTER_HORIZONTAL; // 水平居中
                    // This margin is also fixed at creation: with ph at 1920 the text sits 1056
                    // pixels down, and if ph was still 0 it sits at the top.
                    textParams.topMargin = ph * 55/100; // 位于高度的55%
                    overlay.container.addView(overlay.messageView, textParams);
                }
                overlay.messageView.setText(this.title);
                overlay.messageView.setVisibility(View.VISIBLE);
            }
            // 是否显示透明蒙层防止触摸穿透
            if (this.mask) {
                if (overlay.maskButton == null) {
                    overlay.maskButton = new Button(overlay.activity);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                    // Index -1 appends, so the mask lies above the views already in the container
                    // and takes touches meant for views beneath the overlay.
                    overlay.container.addView(overlay.maskButton, -1, params); // 填满父容器
                    overlay.maskButton.setBackgroundColor(Color.TRANSPARENT);
                }
                overlay.maskButton.setVisibility(View.VISIBLE);
            }
            // 关键：确保容器可见
            overlay.container.setVisibility(View.VISIBLE);
            // Success is reported right away; the loading state stays until something calls
            // hide().
            this.invokeCallback("success", null);
        } else {
            super.execute();
        }
    }
}
