/*
 * A Component variant with no parsing of its own; views come from Component.
 */
package app.ui.element.variant;

import app.ui.element.Component;

public final class PassthroughElement extends Component {
    @Override
    public void createView() {
        super.createView();
    }
}
