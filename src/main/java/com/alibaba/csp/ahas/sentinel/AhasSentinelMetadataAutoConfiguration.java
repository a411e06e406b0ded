/*
 * Copies Sentinel and AHAS settings from the Spring environment into JVM system properties once
 * the application context is prepared, and does nothing when an agent is detected. The app name
 * comes from the first non-empty of three keys and is always written. The other keys are written
 * only while the system property is still empty, so values already set in the JVM win. Six of
 * those keys are logged when copied.
 */
package com.alibaba.csp.ahas.sentinel;

import com.alibaba.csp.sentinel.adapter.agent.AgentCompatibilityUtils;
import com.alibaba.csp.sentinel.log.RecordLog;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertyResolver;
import org.springframework.util.StringUtils;

/**
 * Run listener that copies the AHAS / Sentinel metadata from the Spring environment
 * into system properties when the context is prepared, unless an agent is present.
 */
public class AhasSentinelMetadataAutoConfiguration implements SpringApplicationRunListener {

    /**
     * Spring Boot creates run listeners through a constructor of this shape; both arguments are
     * ignored.
     */
    public AhasSentinelMetadataAutoConfiguration(SpringApplication application, String[] args) {
    }

    @Override
    public void starting() {

    }

    @Override
    public void environmentPrepared(ConfigurableEnvironment environment) {

    }

    @Override
    public void contextPrepared(ConfigurableApplicationContext context) {
        // With an agent present, no system property is touched at all.
        if (AgentCompatibilityUtils.isAgentPresent()) {
            return;
        }
        // Set project name
        PropertyResolver resolver = context.getEnvironment();
        String resolvedAppName = resolveAppName(resolver);
        // Unlike the keys below, an existing csp.sentinel.app.name system property is overwritten
        // here; an empty result leaves it unchanged.
        if (!StringUtils.isEmpty(resolvedAppName)) {
            System.setProperty("csp.sentinel.app.name", resolvedAppName);
        }

        setSystemPropertyIfAbsent("ahas.project.name", resolver);
        setSystemPropertyIfAbsent("csp.sentinel.app.type", resolver);
        setSystemPropertyIfAbsent("ahas.license", resolver);

        // The true flag logs each value that is actually copied; the three keys above are copied
        // silently.
        setSystemPropertyIfAbsent("ahas.namespace", resolver, true);
        setSystemPropertyIfAbsent("ahas.scope", resolver, true);
        setSystemPropertyIfAbsent("ahas.address.server.domain", resolver, true);
        setSystemPropertyIfAbsent("AHAS.DIAMOND.SERVER.IPS", resolver, true);
        setSystemPropertyIfAbsent("ahas.gateway.address", resolver, true);
        setSystemPropertyIfAbsent("ahas.agw.type", resolver, true);
    }


    private void setSystemPropertyIfAbsent(String key, PropertyResolver propertyResolver) {
        setSystemPropertyIfAbsent(key, propertyResolver, false);
    }

    private void setSystemPropertyIfAbsent(String key, PropertyResolver propertyResolver, boolean withLog) {
        String valueFromResolver = propertyResolver.getProperty(key);
        // Both conditions must hold: a key already set as a system property, or resolved as null
        // or empty, is left alone.
        if (StringUtils.isEmpty(System.getProperty(key)) && !StringUtils.isEmpty(valueFromResolver)) {
            System.setProperty(key, valueFromResolver);
            if (withLog) {
                RecordLog.info("Setting {} from Spring properties: {}", key, valueFromResolver);
            }
        }
    }

    /**
     * Tries csp.sentinel.app.name, then project.name, then spring.application.name; only the last
     * lookup may return null or empty, which the caller treats as no name.
     */
    private String resolveAppName(PropertyResolver propertyResolver) {
        // Try to resolve `csp.sentinel.app.name`.
        String app = propertyResolver.getProperty("csp.sentinel.app.name");
        if (!StringUtils.isEmpty(app)) {
            return app;
        }
        // Try to resolve `project.name`.
        app = propertyResolver.getProperty("project.name");
        if (!StringUtils.isEmpty(app)) {
            return app;
        }
        // Try to resolve `spring.application.name`.
        return propertyResolver.getProperty("spring.application.name");
    }

    @Override
    public void contextLoaded(ConfigurableApplicationContext context) {

    }

    public void finished(ConfigurableApplicationContext context, Throwable exception) {

    }

    public void started(ConfigurableApplicationContext context) {

    }

    public void running(ConfigurableApplicationContext context) {

    }

    public void failed(ConfigurableApplicationContext context, Throwable exception) {

    }
}
