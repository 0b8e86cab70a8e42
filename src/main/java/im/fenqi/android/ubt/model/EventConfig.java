/*
 * Holds on/off switches for each tracking event category and for three log levels. The fields
 * start with fixed defaults: app, device, page and control events are on, as are info and error
 * logs, while touch events and debug logs are off. Each flag has a plain getter and setter, and
 * nothing here persists or validates the values.
 */
package im.fenqi.android.ubt.model;

/**
 * 事件配置类
 * 可通过本类配置特定的事件为开启状态或者关闭状态
 */

public class EventConfig {

    private boolean appEventEnable=true;

    private boolean deviceEventEnable=true;

    /**
     * Off by default, so touch events stay disabled until this is set to true.
     */
    private boolean touchEventEnable=false;

    private boolean pageEventEnable=true;

    private boolean controlEventEnable=true;

    /**
     * Debug logs are off by default while info and error logs are on.
     */
    private boolean logEventDebugEnable=false;

    private boolean logEventInfoEnable=true;

    private boolean logEventErrorEnable=true;


    public boolean getAppEventEnable() {
        return appEventEnable;
    }

    public boolean getDeviceEventEnable() {
        return deviceEventEnable;
    }

    public boolean getTouchEventEnable() {
        return touchEventEnable;
    }

    public boolean getPageEventEnable() {
        return pageEventEnable;
    }

    public boolean getControlEventEnable() {
        return controlEventEnable;
    }

    public boolean isLogEventDebugEnable() {
        return logEventDebugEnable;
    }

    public boolean isLogEventInfoEnable() {
        return logEventInfoEnable;
    }

    public boolean isLogEventErrorEnable() {
        return logEventErrorEnable;
    }

    public void setAppEventEnable(boolean appEventEnable) {
        this.appEventEnable = appEventEnable;
    }

    public void setDeviceEventEnable(boolean deviceEventEnable) {
        this.deviceEventEnable = deviceEventEnable;
    }

    public void setTouchEventEnable(boolean touchEventEnable) {
        this.touchEventEnable = touchEventEnable;
    }

    public void setPageEventEnable(boolean pageEventEnable) {
        this.pageEventEnable = pageEventEnable;
    }

    public void setControlEventEnable(boolean controlEventEnable) {
        this.controlEventEnable = controlEventEnable;
    }

    public void setLogEventDebugEnable(boolean logEventDebugEnable) {
        this.logEventDebugEnable = logEventDebugEnable;
    }

    public void setLogEventInfoEnable(boolean logEventInfoEnable) {
        this.logEventInfoEnable = logEventInfoEnable;
    }

    public void setLogEventErrorEnable(boolean logEventErrorEnable) {
        this.logEventErrorEnable = logEventErrorEnable;
    }


}
