package app.game.share;

import app.ui.element.Component;

import org.json.JSONObject;

public final class ShareWithTicket extends Component {
    @Override
    public void parseParams(JSONObject params) {
        // Read but not stored, so execute behaves the same whatever the value.
        params.optBoolean("withShareTicket");
    }

    @Override
    public void execute() {
        super.execute();
    }
}
