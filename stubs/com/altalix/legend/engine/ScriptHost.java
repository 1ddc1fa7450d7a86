package com.altalix.legend.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine that runs the game's script (a host program, not part of this
 * project): it keeps every message the native side sends so the start can print them.
 */
public class ScriptHost {
    public static final List<String> received = new ArrayList<>();

    public static void evalString(String json) {
        received.add(json);
    }
}
