/*
 * A Component variant with no parsing of its own; it leaves view creation to Component.
 */
package app.ui.element.variant;

import app.ui.element.Component;

public final class DefaultElement extends Component {

    @Override
    public void createView() {
        super.createView();
    }
}
