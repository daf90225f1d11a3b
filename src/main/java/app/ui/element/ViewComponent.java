package app.ui.element;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game call or an element, run by a ComponentHost. Answers and events go to the host.
 */
public abstract class ViewComponent {
    /**
     * Set by ComponentHost before any call; invokeCallback and dispatchEvent need it non-null.
     */
    public ComponentHost host;

    public abstract static class ElementFactory {
        public abstract ViewComponent create(JSONObject data);
    }

    /** Whether a command is an action that execute carries out. */
    public boolean canHandle(String action, JSONObject params) {
        return false;
    }

    /** The answer to a call that has nothing of its own to do. */
    public void execute() {
        JSONObject result = new JSONObject();
        try {
            result.put("errMsg", "not impl");
        } catch (JSONException ignored) {
        }
        invokeCallback("fail", result);
    }

    public void createView() {
    }

    /** False: the command is not this element's. */
    public boolean handleCommand(String name, JSONObject data) {
        return false;
    }

    public void removeViews() {
    }

    public void release() {
    }

    public void invokeCallback(String name, JSONObject data) {
        host.listener.onCallback(this, name, data);
    }

    public void dispatchEvent(String name, JSONObject data) {
        host.listener.onEvent(this, name, data);
    }
}
