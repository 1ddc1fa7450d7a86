package com.altalix.legend;

import com.altalix.legend.engine.ScriptHost;
import com.pn.sdk.application.PnApplication;

/**
 * The game's Application. The SDK's PnApplication is the class an app extends; messages for the
 * game's script are handed to the engine that runs it.
 */
public class GameApplication extends PnApplication {
    private static GameApplication instance;

    public static GameApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void onSendJavaScript(String json) {
        ScriptHost.evalString(json);
    }
}
