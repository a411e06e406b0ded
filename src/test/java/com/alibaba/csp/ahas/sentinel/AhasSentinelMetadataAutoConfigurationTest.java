/*
 * Checks how the app name and ahas.* keys move from the Spring environment into JVM system
 * properties when the context starts. It also checks that nothing moves when the agent probe
 * reports a Java agent.
 */
package com.alibaba.csp.ahas.sentinel;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.csp.sentinel.adapter.agent.AgentCompatibilityUtils;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.context.ConfigurableApplicationContext;

class AhasSentinelMetadataAutoConfigurationTest extends TestApplication {

    @Test
    void copiesAppNameAndAhasKeysAtContextPrepare() {
        // A value already in the JVM must survive: from-jvm is expected to win over from-spring.
        System.setProperty("ahas.namespace", "from-jvm");
        try (ConfigurableApplicationContext context = start(TestApplication.class,
            "project.name=project", "spring.application.name=spring", "ahas.scope=scope",
            "ahas.namespace=from-spring")) {
            // project.name takes precedence over spring.application.name for the app name.
            assertThat(System.getProperty("csp.sentinel.app.name")).isEqualTo("project");
            assertThat(System.getProperty("ahas.scope")).isEqualTo("scope");
            assertThat(System.getProperty("ahas.namespace")).isEqualTo("from-jvm");
        }
        // Clears the properties the first start copied, so the next start begins from empty.
        restoreSystemProperties();
        try (ConfigurableApplicationContext context = start(TestApplication.class,
            "csp.sentinel.app.name=sentinel", "project.name=project")) {
            // An explicit csp.sentinel.app.name in the environment takes precedence over
            // project.name.
            assertThat(System.getProperty("csp.sentinel.app.name")).isEqualTo("sentinel");
        }
        restoreSystemProperties();
        try (ConfigurableApplicationContext context = start(TestApplication.class, "spring.application.name=spring")) {
            assertThat(System.getProperty("csp.sentinel.app.name")).isEqualTo("spring");
        }
    }

    @Test
    void copiesNothingWithAnAgent() {
        try (MockedStatic<AgentCompatibilityUtils> agent = Mockito.mockStatic(AgentCompatibilityUtils.class)) {
            agent.when(AgentCompatibilityUtils::isAgentPresent).thenReturn(true);
            // Closes the context at once; copied system properties would outlive it, so checking
            // after close is enough.
            start(TestApplication.class, "project.name=project", "ahas.scope=scope").close();
            assertThat(System.getProperty("csp.sentinel.app.name")).isNull();
            assertThat(System.getProperty("ahas.scope")).isNull();
        }
    }
}
