package com.alibaba.csp.ahas.sentinel;

import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;

/**
 * The application under test: Spring Boot joins the library through META-INF/spring.factories.
 * Test classes extend it so that the system properties a test changes are restored afterwards.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class TestApplication {

    private final Properties savedSystemProperties = (Properties) System.getProperties().clone();

    @AfterEach
    void restoreSystemProperties() {
        System.setProperties((Properties) savedSystemProperties.clone());
    }

    /**
     * Starts a non-web application. WebFlux is hidden from it, as from a plain application: the
     * reactive condition matches any non-servlet environment where WebFlux is present.
     */
    protected static ConfigurableApplicationContext start(Class<?> userConfig, String... properties) {
        return new SpringApplicationBuilder(TestApplication.class, userConfig).web(WebApplicationType.NONE)
            .resourceLoader(new DefaultResourceLoader(new FilteredClassLoader("org.springframework.web.reactive")))
            .properties(properties).run();
    }
}
