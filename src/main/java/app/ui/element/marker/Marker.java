/*
 * A marker interface that declares no methods for its implementers.
 */
package app.ui.element.marker;

public interface Marker {
}
