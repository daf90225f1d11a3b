/*
 * Requires a "shareTicket" string when parsing and reads "timeout" as optional; execute hands off
 * to the base Component behaviour unchanged.
 */
package app.game.share;

import app.ui.element.Component;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareAppMessage extends Component {
    @Override
    public void parseParams(JSONObject params) throws JSONException {
        params.getString("shareTicket");
        params.optInt("timeout");
    }

    @Override
    public void execute() {
        super.execute();
    }

}
