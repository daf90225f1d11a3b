/*
 * Requires appId in the element data, since getString throws JSONException when it is absent.
 * path, extraData and envVersion are optional. View creation is left to Component.
 */
package app.ui.element.variant;

import app.ui.element.Component;

import org.json.JSONException;
import org.json.JSONObject;

public final class MiniProgramElement extends Component {

    @Override
    public final void parseData(JSONObject data) throws JSONException {
        data.getString("appId");
        data.optString("path");
        JSONObject extraData;
        // extraData may be a nested object or a plain value; the object form is checked first.
        if ((extraData = data.optJSONObject("extraData")) != null) {
             extraData.toString();
        } else {
            data.optString("extraData");
        }
        data.optString("envVersion");
    }

    @Override
    public final void createView() {
        super.createView();
    }
}
