/*
 * Reads session and message-card options with opt getters, so every key is optional and a missing
 * one never throws. Views come from Component.
 */
package app.ui.element.variant;

import app.ui.element.Component;

import org.json.JSONObject;

public final class ServiceElement extends Component {

    @Override
    public final void parseData(JSONObject data) {
        data.optString("sessionFrom");

        data.optBoolean("showMessageCard");
        data.optString("sendMessageTitle");
        data.optString("sendMessagePath");
        data.optString("sendMessageImg");
    }

    @Override
    public void createView() {
        super.createView();
    }
}
