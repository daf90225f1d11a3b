/*
 * A view component, made by its Factory, that accepts only the "apply" action and logs an error
 * saying no update listener was found when it is executed.
 */
package app.game.update;

import android.util.Log;

import app.ui.element.ViewComponent;

import org.json.JSONObject;

public final class UpdateHandler extends ViewComponent {
    public static class Factory extends ViewComponent.ElementFactory {
        @Override
        public final ViewComponent create(JSONObject params) {
            // Params are not read; each call returns a fresh handler.
            return new UpdateHandler();
        }
    }

    @Override
    public final boolean canHandle(String action, JSONObject params) {
        // Any action other than "apply" returns false.
        switch (action) {
            case "apply":
                return true;
        }
        return false;
    }

    @Override
    public void execute() {
        host.getClass();
        Log.e("WXGame", "未找到更新监听器");
    }

    @Override
    public void release() {}
}
