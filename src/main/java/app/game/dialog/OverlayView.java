/*
 * Holds one full-screen layer laid over the host's container, along with the spinner, message
 * text, mask button and toast that the feedback components create and reuse on it. The child views
 * start out null and ShowLoading fills them in when first needed. hide() resets whichever of them
 * exist and hides the whole layer.
 */
package app.game.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.element.ComponentHost;
import app.game.feedback.OverlayContext;

public class OverlayView implements OverlayContext {

    public final FrameLayout container;
    public final Activity activity;
    public ProgressBar progressBar;
    public TextView messageView;
    public Button maskButton;
    public Toast toast;
    public final ComponentHost host;

    public OverlayView(Activity activity, ComponentHost host) {
        this.activity = activity;
        this.host = host;
        container = new FrameLayout(activity);

        // 初始化布局
        host.getContainer().addView(container, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        // 默认隐藏
        hide();
    }

    /**
     * Being final, no override can run when the constructor calls it; at that point only the
     * container exists, so only the container is hidden.
     */
    public final void hide() {
        // 隐藏所有组件
        if (messageView != null) {
            messageView.setText("");
            messageView.setVisibility(View.INVISIBLE);
        }
        if (maskButton != null) {
            maskButton.setVisibility(View.INVISIBLE);
        }
        // The spinner is not hidden on its own; hiding the container hides it together with every
        // other child.
        container.setVisibility(View.INVISIBLE);
    }
}
