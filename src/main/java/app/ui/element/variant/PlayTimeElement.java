/*
 * Requires a numeric todayPlayedTime: getLong throws JSONException if it is missing or not a
 * number. View creation is left to Component.
 */
package app.ui.element.variant;

import app.ui.element.Component;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayTimeElement extends Component {

    @Override
    public final void parseData(JSONObject data) throws JSONException {
        data.getLong("todayPlayedTime");
    }

    @Override
    public void createView() {
        super.createView();
    }
}
