/*
 * Estimates the proxy server's current time from the last server timestamp plus the device uptime
 * that has passed since it was stored. A single shared instance holds that pair.
 */
package jp.co.elviro.rtoaster.api.proxy;

import android.os.SystemClock;

/**
 * Provide current proxy server time by calculating elapsed time from
 * the latest proxy server time.
 */
public class ProxyTime {

    private static ProxyTime instance = new ProxyTime();

    private long latestProxyTime = -1;
    private long upTimeOfLatestProxyTime = -1;

    private ProxyTime() {
    }

    public static ProxyTime getInstance() {
        return instance;
    }

    public void updateLatestProxyTime(long time) {
        this.latestProxyTime = time;
        this.upTimeOfLatestProxyTime = this.getUpTime();
    }

    /**
     * Returns -1 until the first update. For example, storing 1000 at uptime 500 and reading at
     * uptime 800 gives 1300. elapsedRealtime keeps counting during deep sleep and is not moved by
     * wall-clock changes.
     */
    public long getCurrentProxyTime() {
        if (this.latestProxyTime < 0) {
            return -1;
        }
        long elapsedTime = this.getUpTime() - this.upTimeOfLatestProxyTime;
        return this.latestProxyTime + elapsedTime;
    }

    public long getUpTime() {
        return SystemClock.elapsedRealtime();
    }
}
