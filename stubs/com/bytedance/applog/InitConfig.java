package com.bytedance.applog;

/**
 * Stand-in for AppLog's set-up (see AppLog): keeps what it is given in public fields so a test can
 * read it.
 */
public class InitConfig {
    public final String appId;
    public final String channel;
    public int uriConfig;
    public boolean enablePlay;
    public boolean autoStart;
    public ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public InitConfig setUriConfig(int config) {
        uriConfig = config;
        return this;
    }

    public InitConfig setEnablePlay(boolean enable) {
        enablePlay = enable;
        return this;
    }

    public InitConfig setLogger(ILogger iLogger) {
        logger = iLogger;
        return this;
    }

    public InitConfig setAutoStart(boolean start) {
        autoStart = start;
        return this;
    }
}
