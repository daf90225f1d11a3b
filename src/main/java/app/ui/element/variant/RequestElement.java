/*
 * Reads optional withCredentials and lang keys, with lang defaulting to "en". parseData is final,
 * so subclasses such as ExtendedRequestElement keep this parsing.
 */
package app.ui.element.variant;

import app.ui.element.Component;

import org.json.JSONObject;

public class RequestElement extends Component {


    @Override
    public final void parseData(JSONObject data) {
        data.optBoolean("withCredentials");
        data.optString("lang", "en");
    }

    public RequestElement() {
    }

    @Override
    public void createView() {
        super.createView();
    }
}
