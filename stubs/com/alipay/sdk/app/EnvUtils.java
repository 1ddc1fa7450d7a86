// Stand-in for Alipay's environment switch (the Alipay SDK is not served): keeps the environment it is
// set to (null until set) so a test can read it.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        SANDBOX
    }

    private static EnvEnum env;

    public static void setEnv(EnvEnum newEnv) {
        env = newEnv;
    }

    /** For tests: the environment last set, or null. */
    public static EnvEnum getEnv() {
        return env;
    }
}
