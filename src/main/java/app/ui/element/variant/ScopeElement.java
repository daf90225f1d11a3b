/*
 * Requires a scope key, since getString throws JSONException when it is missing. View creation
 * stays with Component.
 */
package app.ui.element.variant;

import app.ui.element.Component;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScopeElement extends Component {

    @Override
    public final void parseData(JSONObject data) throws JSONException {
        data.getString("scope");
    }

    @Override
    public void createView() {
        super.createView();
    }
}
