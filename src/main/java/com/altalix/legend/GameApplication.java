package com.altalix.legend;

import com.altalix.legend.engine.ScriptHost;
import com.pn.sdk.application.PnApplication;

/**
 * The game's Application. The SDK's PnApplication is the class an app extends; messages for the
 * game's script are handed to the engine that runs it.
 */
public class GameApplication extends PnApplication {

    /** The app's Application, as the SDK's set-up keeps it (PnApplication.application). */
    public static GameApplication getInstance() {
        return (GameApplication) PnApplication.application;
    }

    /**
     * Each JSON message for the game's script is passed whole to ScriptHost.evalString, on the
     * thread that delivers it.
     */
    public void onSendJavaScript(String json) {
        ScriptHost.evalString(json);
    }
}
