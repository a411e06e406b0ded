/*
 * Checks that a RefreshEvent re-copies the app name and ahas.* keys into system properties. It
 * also checks how ConfigRefreshUtils detects a bootstrap environment and then ignores
 * spring.application.name.
 */
package com.alibaba.csp.ahas.sentinel.listener;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.csp.ahas.sentinel.TestApplication;
import com.alibaba.csp.ahas.sentinel.config.ConfigRefreshUtils;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.endpoint.event.RefreshEvent;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.mock.env.MockEnvironment;

class ConfigRefreshEventListenerTest extends TestApplication {

    @Test
    void refreshEventCopiesAhasKeysAndAppName() {
        try (ConfigurableApplicationContext context = start(TestApplication.class,
            "spring.application.name=demo", "ahas.regionId=region", "ahas.scope=scope")) {
            // Clears what startup copied, so the assertions below can only pass through the
            // refresh.
            System.clearProperty("csp.sentinel.app.name");
            System.clearProperty("ahas.scope");
            // regionId is not copied at startup, but the refresh is expected to copy it.
            assertThat(System.getProperty("ahas.regionId")).isNull();

            // The assertions run right after publishing, which relies on Spring's default
            // synchronous event dispatch.
            context.publishEvent(new RefreshEvent(this, null, "test"));

            assertThat(System.getProperty("csp.sentinel.app.name")).isEqualTo("demo");
            assertThat(System.getProperty("ahas.scope")).isEqualTo("scope");
            assertThat(System.getProperty("ahas.regionId")).isEqualTo("region");
        }
    }

    @Test
    void bootstrapEnvironmentIgnoresSpringApplicationName() {
        StandardEnvironment environment = new StandardEnvironment();
        // Detection keys on a property source named bootstrap; an empty map is enough.
        assertThat(ConfigRefreshUtils.isInBootstrapEnvironment(environment)).isFalse();
        environment.getPropertySources().addLast(new MapPropertySource("bootstrap", Collections.emptyMap()));
        assertThat(ConfigRefreshUtils.isInBootstrapEnvironment(environment)).isTrue();

        // In bootstrap mode, spring.application.name is not used as the app name, while
        // project.name still is.
        ConfigRefreshUtils.refreshAhasConfig(new MockEnvironment().withProperty("spring.application.name", "demo"), true);
        assertThat(System.getProperty("csp.sentinel.app.name")).isNull();
        ConfigRefreshUtils.refreshAhasConfig(new MockEnvironment().withProperty("project.name", "project"), true);
        assertThat(System.getProperty("csp.sentinel.app.name")).isEqualTo("project");
    }
}
