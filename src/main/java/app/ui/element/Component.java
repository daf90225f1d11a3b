package app.ui.element;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call or element that reads its parameters first. parseParams and parseData are one step, as
 * are execute and createView; what overrides neither gets the base answer.
 */
public abstract class Component extends ViewComponent {
    public void parseParams(JSONObject params) throws JSONException {
        parseData(params);
    }

    public void parseData(JSONObject data) throws JSONException {
    }

    /**
     * With neither overridden, execute goes through createView to ViewComponent.execute and
     * answers fail.
     */
    @Override
    public void execute() {
        createView();
    }

    @Override
    public void createView() {
        // super.execute, not execute: calling execute here would loop back to createView without
        // end.
        super.execute();
    }
}
