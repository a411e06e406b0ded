/*
 * Registers a ConfigRefreshEventListener bean bound to the application Environment, but only when
 * Spring Cloud's RefreshEvent class is on the classpath.
 */
package com.alibaba.csp.ahas.sentinel.listener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.cloud.endpoint.event.RefreshEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@ConditionalOnClass(RefreshEvent.class)
@Configuration
public class ConfigRefreshAutoConfiguration {

    /**
     * The injected Environment is handed to the listener, which reads it again on every refresh.
     */
    @Autowired
    private Environment environment;

    @Bean
    public ConfigRefreshEventListener configRefreshEventListener() {
        return new ConfigRefreshEventListener(environment);
    }

}
