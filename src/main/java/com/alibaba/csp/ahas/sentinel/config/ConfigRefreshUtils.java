/*
 * Copies application identity and AHAS connection settings from a Spring PropertyResolver into JVM
 * system properties. refreshAhasConfig is the entry point: it takes the app name from
 * resolveAppName, then calls setSystemPropertyIfAbsent once for each fixed key.
 * isInBootstrapEnvironment lets callers work out the underBootstrap flag they pass in. The only
 * shared state is the JVM-wide system properties table, so every caller sees each write.
 */
package com.alibaba.csp.ahas.sentinel.config;

import com.alibaba.csp.sentinel.log.RecordLog;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.PropertyResolver;
import org.springframework.core.env.PropertySource;
import org.springframework.util.StringUtils;

public final class ConfigRefreshUtils {

    /**
     * Consulted last by resolveAppName, and ignored there while under bootstrap.
     */
    private static final String SPRING_APPLICATION_NAME_KEY = "spring.application.name";

    /**
     * Whether in bootstrap environment by Spring Cloud.
     *
     * @param environment {@code org.springframework.core.env.Environment}
     * @return true if in bootstrap environment, otherwise false.
     */
    public static boolean isInBootstrapEnvironment(Environment environment) {
        // A null environment counts as not bootstrap.
        if (environment == null) {
            return false;
        }
        if (environment instanceof ConfigurableEnvironment) {
            ConfigurableEnvironment ce = (ConfigurableEnvironment)environment;
            // Detection rests only on a property source registered under the name "bootstrap". A
            // non-configurable Environment cannot expose its sources, so it reports false.
            PropertySource<?> bootstrapPropertySource = ce.getPropertySources().get("bootstrap");
            if (bootstrapPropertySource != null) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Refresh AHAS config.
     *
     * @param propertyResolver {@code PropertyResolver}
     * @param underBootstrap whether under bootstrap environment
     */
    public static void refreshAhasConfig(PropertyResolver propertyResolver, boolean underBootstrap) {
        if (propertyResolver == null) {
            return;
        }
        // Unlike the other keys, the app name overwrites any existing system property. If the
        // resolved name is null or empty, nothing is written and the previous value stays.
        String resolvedAppName = resolveAppName(propertyResolver, underBootstrap);
        if (!StringUtils.isEmpty(resolvedAppName)) {
            System.setProperty("csp.sentinel.app.name", resolvedAppName);
        }
        // Each key has the same name in Spring and in system properties. A non-empty system
        // property already set wins, so a -D flag beats Spring config. The app type and license
        // keys are written without a log line.
        setSystemPropertyIfAbsent("ahas.project.name", propertyResolver,true);
        setSystemPropertyIfAbsent("csp.sentinel.app.type", propertyResolver);
        setSystemPropertyIfAbsent("ahas.license", propertyResolver);
        setSystemPropertyIfAbsent("ahas.namespace", propertyResolver,true);
        setSystemPropertyIfAbsent("ahas.scope", propertyResolver,true);
        setSystemPropertyIfAbsent("ahas.regionId", propertyResolver,true);
        setSystemPropertyIfAbsent("ahas.address.server.domain", propertyResolver,true);
        setSystemPropertyIfAbsent("AHAS.DIAMOND.SERVER.IPS", propertyResolver,true);
        setSystemPropertyIfAbsent("ahas.gateway.address", propertyResolver,true);
        setSystemPropertyIfAbsent("ahas.agw.type", propertyResolver,true);
    }

    private static void setSystemPropertyIfAbsent(final String key, final PropertyResolver propertyResolver) {
        setSystemPropertyIfAbsent(key, propertyResolver, false);
    }

    private static void setSystemPropertyIfAbsent(final String key, final PropertyResolver propertyResolver,
                                                  boolean withLog) {
        // The resolver is read even when the system property is already set.
        String valueFromResolver = propertyResolver.getProperty(key);
        // Null and empty both count as absent. Example: system property "" and Spring value "x"
        // end up as "x".
        if (StringUtils.isEmpty(System.getProperty(key)) && !StringUtils.isEmpty(valueFromResolver)) {
            System.setProperty(key, valueFromResolver);
            if (withLog) {
                RecordLog.info("Setting {} from Spring properties: {}", key, valueFromResolver);
            }
        }
    }

    private static String resolveAppName(PropertyResolver propertyResolver, boolean underBootstrap) {
        // Priority order is csp.sentinel.app.name, then project.name, then
        // spring.application.name.
        String appName = propertyResolver.getProperty("csp.sentinel.app.name");
        if (!StringUtils.isEmpty(appName)) {
            return appName;
        }
        appName = propertyResolver.getProperty("project.name");
        if (!StringUtils.isEmpty(appName)) {
            return appName;
        }
        appName = propertyResolver.getProperty(SPRING_APPLICATION_NAME_KEY);
        // Outside bootstrap, spring.application.name is returned as is, even if null or empty; the
        // caller then skips the write.
        if (!underBootstrap) {
            return appName;
        }
        if (appName != null) {
            RecordLog.info("Spring Cloud bootstrap context detected when resolving appName, " +
                    "so ignoring spring.application.name ({}) temporarily", appName);
        }
        // Under bootstrap this returns null, so refreshAhasConfig leaves csp.sentinel.app.name
        // untouched until a later call with underBootstrap false.
        return null;
    }

    /**
     * Not instantiable; every member is static.
     */
    private ConfigRefreshUtils() {}
}
