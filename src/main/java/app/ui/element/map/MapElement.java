/*
 * A map element whose parseData reads type and altitude with opt getters, so neither key is
 * required; views come from Component.
 */
package app.ui.element.map;

import app.ui.element.Component;

import org.json.JSONObject;

public final class MapElement extends Component {

    @Override
    public final void parseData(JSONObject data) {
        data.optString("type");
        data.optBoolean("altitude");
    }

    @Override
    public final void createView() {
        super.createView();
    }
}
