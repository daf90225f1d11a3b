/*
 * Takes no parameters and leaves execution to the base Component behaviour.
 */
package app.game.share;

import app.ui.element.Component;

public final class ShareDefault extends Component {
    @Override
    public void execute() {
        super.execute();
    }
}
