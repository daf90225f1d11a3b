package for_.do_.for_.try_.do_.try_.for_.case_;

interface IUnityListener {
    void onUnityCreated();

    void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson);

    void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson);
}
