package app.ui.element;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import app.game.dialog.OverlayView;
import app.game.feedback.OverlayContext;

/**
 * Runs a game's calls and elements on one container of an Activity and hands their answers and
 * events to the caller's listener.
 */
public class ComponentHost {
    public interface Listener {
        void onCallback(ViewComponent component, String name, JSONObject data);

        void onEvent(ViewComponent component, String name, JSONObject data);
    }

    public final Context context;
    public final FrameLayout container;
    public final float density;
    public final Listener listener;
    public final OverlayContext overlay;

    public ComponentHost(Activity activity, FrameLayout container, Listener listener) {
        this.context = activity;
        this.container = container;
        this.listener = listener;
        // Pixels per density unit, read once when the host is built.
        this.density = activity.getResources().getDisplayMetrics().density;
        // Built last, so the host it receives already has its other fields set.
        this.overlay = new OverlayView(activity, this);
    }

    public FrameLayout getContainer() {
        return container;
    }

    /** Parses, then executes; parameters that do not parse are answered "fail". */
    public void run(Component call, JSONObject params) {
        // Set before parsing, so a failed parse can still answer through the host.
        call.host = this;
        try {
            call.parseParams(params);
        } catch (JSONException e) {
            // A parse failure answers with null data.
            call.invokeCallback("fail", null);
            return;
        }
        call.execute();
    }

    /**
     * host is set before createView, so the element can reach container and listener while
     * building.
     */
    public ViewComponent createElement(ViewComponent.ElementFactory factory, JSONObject data) {
        ViewComponent element = factory.create(data);
        element.host = this;
        element.createView();
        return element;
    }

    /** False when the element takes neither the action nor the command. */
    public boolean command(ViewComponent element, String name, JSONObject data) {
        // An action that execute carries out comes first; only otherwise is handleCommand asked.
        if (element.canHandle(name, data)) {
            element.execute();
            return true;
        }
        return element.handleCommand(name, data);
    }

    public void removeElement(ViewComponent element) {
        // Views go before release.
        element.removeViews();
        element.release();
    }
}
