/*
 * Two mutable flags, ready and started, both false at creation.
 */
package app.runtime;

public class StateFlags {
    public boolean ready = false;

    public boolean started = false;
}
