/*
 * Reads an optional timeout with optLong, which gives 0 when it is absent. parseData is final, so
 * subclasses keep this parsing.
 */
package app.ui.element.variant;

import app.ui.element.Component;

import org.json.JSONObject;

public class TimeoutElement extends Component {

    @Override
    public final void parseData(JSONObject data) {
        data.optLong("timeout");
    }

    @Override
    public void createView() {
        super.createView();
    }
}
