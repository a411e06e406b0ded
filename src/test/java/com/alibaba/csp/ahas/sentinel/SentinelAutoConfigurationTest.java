/*
 * Verifies that settings in the Spring environment are copied into system properties that are
 * still empty. It also verifies that the spring.cloud.ahas.sentinel.enabled switch removes the
 * configuration and every copy.
 */
package com.alibaba.csp.ahas.sentinel;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class SentinelAutoConfigurationTest extends TestApplication {

    @Test
    void copiesSettingsIntoEmptySystemProperties() {
        // Pre-set, so the dashboard server value from Spring must not overwrite it.
        System.setProperty("csp.sentinel.dashboard.server", "from-jvm");
        try (ConfigurableApplicationContext context = start(TestApplication.class,
            "spring.application.name=demo", "csp.sentinel.dashboard.server=from-spring",
            "address.server.domain=acm.example", "spring.cloud.ahas.sentinel.ahas.license=lic",
            "spring.cloud.ahas.sentinel.ahas.namespace=ns")) {
            // spring.application.name lands in project.name, and the nested ahas license and
            // namespace land in the flat ahas.license and ahas.namespace keys.
            assertThat(System.getProperty("project.name")).isEqualTo("demo");
            assertThat(System.getProperty("csp.sentinel.dashboard.server")).isEqualTo("from-jvm");
            assertThat(System.getProperty("address.server.domain")).isEqualTo("acm.example");
            assertThat(System.getProperty("ahas.license")).isEqualTo("lic");
            assertThat(System.getProperty("ahas.namespace")).isEqualTo("ns");
        }
    }

    @Test
    void disabledCopiesNothing() {
        try (ConfigurableApplicationContext context = start(TestApplication.class,
            "spring.cloud.ahas.sentinel.enabled=false", "project.name=demo")) {
            // With the switch off, project.name stays unset even though the environment has it.
            assertThat(context.getBeansOfType(SentinelAutoConfiguration.class)).isEmpty();
            assertThat(System.getProperty("project.name")).isNull();
        }
    }
}
