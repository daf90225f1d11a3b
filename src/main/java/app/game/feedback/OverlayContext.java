package app.game.feedback;

/**
 * Execute methods cast host.overlay to OverlayView, so any other implementation throws
 * ClassCastException.
 */
public interface OverlayContext {
    // 由 OverlayView 实现
}
