package com.bytedance.applog;

/**
 * Stand-in for AppLog's log sink (see AppLog): the method the project's logger overrides.
 */
public interface ILogger {
    void log(String msg, Throwable t);
}
