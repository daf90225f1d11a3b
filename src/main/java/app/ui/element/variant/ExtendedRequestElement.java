/*
 * Keeps RequestElement's parsing and view creation unchanged and adds no behaviour.
 */
package app.ui.element.variant;

public final class ExtendedRequestElement extends RequestElement {
    @Override
    public final void createView() {
        super.createView();
    }
}
