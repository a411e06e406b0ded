/*
 * On each Spring Cloud RefreshEvent, copies AHAS and Sentinel settings from the held Environment
 * into system properties again, through ConfigRefreshUtils.refreshAhasConfig.
 */
package com.alibaba.csp.ahas.sentinel.listener;

import com.alibaba.csp.ahas.sentinel.config.ConfigRefreshUtils;

import org.springframework.cloud.endpoint.event.RefreshEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.Environment;

public class ConfigRefreshEventListener implements ApplicationListener<RefreshEvent> {

    private final Environment environment;

    public ConfigRefreshEventListener(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void onApplicationEvent(RefreshEvent event) {
        if (environment == null) {
            return;
        }
        // underBootstrap is always false here, so spring.application.name may become
        // csp.sentinel.app.name after a refresh. Other keys already in system properties keep
        // their values.
        ConfigRefreshUtils.refreshAhasConfig(environment, false);
    }
}
