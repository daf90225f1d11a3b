/*
 * An empty class, with no fields or methods.
 */
package app.bridge;

public class NativeBridge {
}
