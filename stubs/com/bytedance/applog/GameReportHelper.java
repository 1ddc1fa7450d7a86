/*
 * Each event becomes one space-joined line: its name, then every argument in call order.
 */
package com.bytedance.applog;

/**
 * Stand-in for AppLog's game events (see AppLog): sends nothing, keeps each event in AppLog.events.
 */
public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AppLog.events.add("register " + method + " " + success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.events.add("login " + method + " " + success);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.events.add("update_level " + level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.events.add("purchase " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + success + " " + amount);
    }
}
