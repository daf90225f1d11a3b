/*
 * Checks the payment parameters, where "mode", "offerId" and "currencyType" are required and the
 * rest are optional. execute then always answers with a "fail" callback.
 */
package app.game.payment;

import app.ui.element.Component;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestPayment extends Component {
    @Override
    public void parseParams(JSONObject params) throws JSONException {
        params.getString("mode");
        params.optInt("env");
        params.getString("offerId");

        params.getString("currencyType");
        params.optString("platform");
        params.optInt("buyQuantity");
        params.optString("zoneId", "1");
    }

    @Override
    public void execute() {
        // Every call returns errCode 1 and errMsg "not impl" along with the failure.
        JSONObject result = new JSONObject();
        try {
            result.put("errMsg", "not impl");
            result.put("errCode", 1);
        } catch (JSONException e) {
        }

        this.invokeCallback("fail", result);
    }
}
