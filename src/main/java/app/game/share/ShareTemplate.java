/*
 * Requires "withShareTicket" and builds an array of template parameters with one slot per
 * "parameterList" entry; execute defers to the base Component behaviour.
 */
package app.game.share;

import app.ui.element.Component;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareTemplate extends Component {
    public TemplateParameter[] parameters;

    public static class TemplateParameter {
    }

    @Override
    public void parseParams(JSONObject params) throws JSONException {
        params.getBoolean("withShareTicket");
        params.optBoolean("isUpdatableMessage");
        params.optString("activityId");

        JSONArray list;
        JSONObject info;
        // A "templateInfo" object takes precedence: its parameterList is used even when it is
        // missing, and the top-level list is then not consulted.
        if (( info = params.optJSONObject("templateInfo")) != null) {
            list = info.optJSONArray("parameterList");
        } else {
            list = params.optJSONArray("parameterList");
        }
        if (list == null || list.length() <= 0) {
            // A missing or empty list gives an empty array, never null.
            this.parameters = new TemplateParameter[0];
        } else {
            this.parameters = new TemplateParameter[list.length()];
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                TemplateParameter p = new TemplateParameter();
                // Each entry must have string "name" and "value" fields, or parsing stops with a
                // JSONException.
                item.getString("name");
                item.getString("value");
                this.parameters[i] = p;
            }
        }

    }

    @Override
    public void execute() {
        super.execute();
    }
}
