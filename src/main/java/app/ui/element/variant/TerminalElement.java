/*
 * A Component variant with no parsing; view creation is left to Component.
 */
package app.ui.element.variant;

import app.ui.element.Component;

public final class TerminalElement extends Component {

    @Override
    public void createView() {
        super.createView();
    }
}
