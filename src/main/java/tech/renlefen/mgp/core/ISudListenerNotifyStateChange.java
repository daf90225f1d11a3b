package tech.renlefen.mgp.core;

/**
 * Hears the game's answer to a state the app sent.
 */
public interface ISudListenerNotifyStateChange {
    void onSuccess(String ret);

    /**
     * Takes the numeric code and message of a failed answer.
     */
    void onFailure(int code, String msg);
}
