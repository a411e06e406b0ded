/*
 * Copies Sentinel and AHAS settings from the Spring environment into JVM system properties once
 * the bean is built, then reads Env.sph to initialize Sentinel. The configuration only loads when
 * spring.cloud.ahas.sentinel.enabled is true or missing. Each property is copied only when the
 * system property is unset or empty and the configured value has text.
 */
package com.alibaba.csp.ahas.sentinel;

import com.alibaba.csp.sentinel.Env;
import com.alibaba.csp.sentinel.log.RecordLog;

import java.lang.reflect.Field;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

/**
 * @Description AutoConfiguration for sentinel
 * Copies configured values into system properties unless those are already set.
 */
@Configuration
@ConditionalOnProperty(name = "spring.cloud.ahas.sentinel.enabled", matchIfMissing = true)
@EnableConfigurationProperties(SentinelProperties.class)
public class SentinelAutoConfiguration {

    private static final String DNCS_DOMAIN = "address.server.domain";

    @Value("${csp.sentinel.app.name:}")
    private String appName;

    @Value("${csp.sentinel.app.type:}")
    private String appType;

    /**
     * Falls back to spring.application.name when project.name is absent, and to an empty string
     * when both are absent.
     */
    @Value("${project.name:${spring.application.name:}}")
    private String projectName;

    @Value("${csp.sentinel.dashboard.server:}")
    private String consoleServer;

    @Value("${address.server.domain:}")
    private String dncsDomain;


    @Autowired
    private SentinelProperties properties;

    @PostConstruct
    private void init() {
        // A value already given on the command line wins: with -Dcsp.sentinel.app.type=1 and a
        // configured type of 2, the system property stays 1. A blank configured value never clears
        // or overwrites anything.
        if (StringUtils.isEmpty(System.getProperty("csp.sentinel.app.type")) && StringUtils.hasText(appType)) {
            System.setProperty("csp.sentinel.app.type", appType);
        }

        if (StringUtils.isEmpty(System.getProperty("csp.sentinel.app.name")) && StringUtils.hasText(appName)) {
            System.setProperty("csp.sentinel.app.name", appName);
        }
        if (StringUtils.isEmpty(System.getProperty("project.name")) && StringUtils.hasText(projectName)) {
            System.setProperty("project.name", projectName);
        }

        if (StringUtils.isEmpty(System.getProperty("csp.sentinel.dashboard.server")) && StringUtils.hasText(consoleServer)) {
            System.setProperty("csp.sentinel.dashboard.server", consoleServer);
        }

        if (StringUtils.isEmpty(System.getProperty(DNCS_DOMAIN)) && StringUtils.hasText(dncsDomain)) {
            System.setProperty(DNCS_DOMAIN, dncsDomain);
        }

        // The ahas section can be null when it is not configured, so license and namespace are
        // only copied when it exists.
        if (properties.getAhas() != null) {
            if (StringUtils.isEmpty(System.getProperty("ahas.license")) && StringUtils.hasText(properties.getAhas().getLicense())) {
                System.setProperty("ahas.license", properties.getAhas().getLicense());
            }
            if (StringUtils.isEmpty(System.getProperty("ahas.namespace")) && StringUtils.hasText(properties.getAhas().getNamespace())) {
                System.setProperty("ahas.namespace", properties.getAhas().getNamespace());
            }
        }

        try {
            // Reading Env.sph forces Env's class initialization after all the system properties
            // above are set. Any Throwable from it is logged instead of failing bean creation.
            RecordLog.info("init sentinel ", Env.sph);
        } catch (Throwable throwable) {
            RecordLog.info("init sentinel ERROR", throwable);
        }
    }

    private void replaceAppNameInternal(String appName, Class<?> clazz) {
        try {
            Field field = clazz.getDeclaredField("appName");
            field.setAccessible(true);
            // The null target means this only works when appName is a static field. A missing
            // field or a failed access is printed and ignored, so the name stays unchanged.
            field.set(null, appName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
