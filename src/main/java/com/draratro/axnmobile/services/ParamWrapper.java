package com.draratro.axnmobile.services;

/**
 * One analytics event parameter: AnalyticsService.trackEvent puts event under the key param.
 */
public class ParamWrapper {
    public final String param;
    public final String event;

    public ParamWrapper(String param, String event) {
        this.param = param;
        this.event = event;
    }
}
