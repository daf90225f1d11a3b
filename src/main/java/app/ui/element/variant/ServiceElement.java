package app.ui.element.variant;

import app.ui.element.Component;

import org.json.JSONObject;

public final class ServiceElement extends Component {

    @Override
    public final void parseData(JSONObject data) {
        String sessionFrom = data.optString("sessionFrom");

        boolean showMessageCard = data.optBoolean("showMessageCard");
        String sendMessageTitle = data.optString("sendMessageTitle");
        String sendMessagePath = data.optString("sendMessagePath");
        String sendMessageImg = data.optString("sendMessageImg");
    }

    @Override
    public void createView() {
        host.getClass();
        super.createView();
    }
}
