/*
 * Holds the switches and tuning numbers of the behaviour-tracking module as one process-wide
 * instance built from JSON. getInstance parses the copy saved by DataManager, or falls back to the
 * field defaults. update starts a background timer that refreshes AVAnalytics online parameters.
 * When the remote "UbtConfig" JSON differs from the current state, the timer copies it in, pushes
 * the enable and wifi-only flags to UbtTracker and saves the result back to DataManager. All
 * callers share this instance, so a refresh changes what they see on their next read.
 */
package im.fenqi.android.ubt.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;

import im.fenqi.android.App;
import im.fenqi.android.session.DataManager;
import im.fenqi.android.ubt.UbtTracker;
import im.fenqi.android.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UbtConfig {
    private static final String TAG = "UbtConfig";

    private boolean enable = true;//埋点模块总开关
    private boolean onlyWifi = true;//是否在wifi下上传
    /**
     * These defaults stay in effect for any key that the parsed JSON lacks, because parsing starts
     * from a fresh instance.
     */
    private int hotDefault = 50;
    private int coldDefault = 0;
    private int delayNormal = 5000;
    private int delayFast = 2500;
    private int cacheMax = 100;
    private EventConfig eventConfig = new EventConfig();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile UbtConfig instance;

    public static UbtConfig getInstance() {
        if (instance == null) {
            synchronized (UbtConfig.class) {
                if (instance == null) {
                    instance = JSON.parseObject(DataManager.getInstance().getUbtConfig(), UbtConfig.class);
                    // A null result from parsing, such as when no config was saved, falls back to
                    // a default instance.
                    if (instance == null) {
                        instance = new UbtConfig();
                    }
                }
            }
        }
        return instance;
    }

    private UbtConfig() {
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * The underscore accessor names decide the JSON keys, e.g. only_wifi and hot_default, both for
     * the saved copy and for the remote parameter.
     */
    public boolean isOnly_wifi() {
        return onlyWifi;
    }

    public void setOnly_wifi(boolean only_wifi) {
        this.onlyWifi = only_wifi;
    }

    public int getHot_default() {
        return hotDefault;
    }

    public void setHot_default(int hot_default) {
        this.hotDefault = hot_default;
    }

    public int getCold_default() {
        return coldDefault;
    }

    public void setCold_default(int cold_default) {
        this.coldDefault = cold_default;
    }

    public int getDelay_normal() {
        return delayNormal;
    }

    public void setDelay_normal(int delay_normal) {
        this.delayNormal = delay_normal;
    }

    public int getDelay_fast() {
        return delayFast;
    }

    public void setDelay_fast(int delay_fast) {
        this.delayFast = delay_fast;
    }

    public int getCache_max() {
        return cacheMax;
    }

    public void setCache_max(int cache_max) {
        this.cacheMax = cache_max;
    }

    public EventConfig getEventConfig() {
        return eventConfig;
    }

    public void setEventConfig(EventConfig eventConfig) {
        this.eventConfig = eventConfig;
    }

    private volatile Timer timer;

    /**
     * A non-null timer marks that polling already runs, so repeated calls keep one schedule: the
     * first run comes after 5000 ms, then one every 15 minutes, on a daemon thread.
     */
    public void update() {
        if(timer==null){
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Online parameters are refreshed first so that the read in
                        // updateConfigFromServer sees the latest server value; any exception is
                        // only logged, and the next tick tries again.
                        AVAnalytics.updateOnlineConfig(App.getInstance());
                        updateConfigFromServer();
                    } catch (Exception e) {
                        LogUtils.error(TAG, "update online config failed", e);
                    }
                }
            }, 5000, 1000 * 60 * 15);
        }
    }

    private void updateConfigFromServer() {
        String value = AVAnalytics.getConfigParams(App.getInstance(), "UbtConfig");
        LogUtils.debug(TAG, "updateConfigFromServer:" + value);
        if (!TextUtils.isEmpty(value)) {
            UbtConfig newConfig = JSON.parseObject(value, UbtConfig.class);
            if (applyConfig(newConfig)) {
                // Disabling stops the tracker; when enabled, only the wifi-only flag is pushed to
                // it here.
                if (!enable) {
                    UbtTracker.getInstance().stop();
                } else {
                    UbtTracker.getInstance().setWifiOnly(onlyWifi);
                }
                // Saving this instance lets getInstance in a later process start from the server
                // values.
                DataManager.getInstance().saveUbtConfig(this);
            }
        }
    }

    /**
     * 配置是否发生了更改
     *
     * @param config 新配置
     */
    private boolean applyConfig(UbtConfig config) {
        // A change is found by comparing the full JSON text of both objects, so any differing key,
        // including keys inside eventConfig, counts as a change; a null config returns false.
        if (config != null && !JSON.toJSONString(config).equals(JSON.toJSONString(this))) {
            this.enable = config.isEnable();
            this.onlyWifi = config.isOnly_wifi();
            this.hotDefault = config.getHot_default();
            this.coldDefault = config.getCold_default();
            this.delayNormal = config.getDelay_normal();
            this.delayFast = config.getDelay_fast();
            this.cacheMax = config.getCache_max();
            EventConfig eventConfig = config.getEventConfig();
            // If the new JSON has no eventConfig, the current one is kept rather than cleared.
            if (eventConfig != null) {
                this.eventConfig = eventConfig;
            }
            LogUtils.debug(TAG, "config change! " + JSON.toJSONString(this));
            return true;
        }
        return false;
    }


}
