/*
 * Reads title, image and query fields, all of them optional so a missing key never fails the
 * parse, then leaves execution to the base Component.
 */
package app.game.share;

import app.ui.element.Component;

import org.json.JSONObject;

public final class ShareCardMessage extends Component {
    @Override
    public void parseParams(JSONObject params) {
        params.optString("title");
        params.optString("imageUrl");
        params.optString("query");
        params.optString("imageUrlId");
    }

    @Override
    public void execute() {
        super.execute();
    }
}
