/*
 * Uses Spring Boot context runners rather than the start helper, so that servlet and reactive web
 * contexts can be built. It checks that the WebFlux beans appear only in reactive contexts. It
 * also checks that the WebMvc interceptor takes its settings from spring.cloud.mse.sentinel.web
 * properties.
 */
package com.alibaba.csp.ahas.sentinel;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.csp.mse.sentinel.webmvc_v6x.SentinelWebServletAutoConfiguration;
import com.alibaba.csp.sentinel.adapter.spring.webflux.SentinelWebFluxFilter;
import com.alibaba.csp.sentinel.adapter.spring.webflux.exception.SentinelBlockExceptionHandler;
import com.alibaba.csp.sentinel.adapter.spring.webmvc_v6x.SentinelWebInterceptor;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.context.runner.ReactiveWebApplicationContextRunner;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

class WebAutoConfigurationTest {

    @Test
    void webFluxFilterAndBlockHandlerOnlyInReactiveApplications() {
        // The reactive runner supplies the reactive environment, and TestApplication serves only
        // as a configuration class here.
        new ReactiveWebApplicationContextRunner().withUserConfiguration(TestApplication.class)
            .run(context -> assertThat(context).hasSingleBean(SentinelWebFluxFilter.class)
                .hasSingleBean(SentinelBlockExceptionHandler.class));
        // A servlet context must get neither WebFlux bean.
        new WebApplicationContextRunner().withUserConfiguration(TestApplication.class)
            .run(context -> assertThat(context).doesNotHaveBean(SentinelWebFluxFilter.class)
                .doesNotHaveBean(SentinelBlockExceptionHandler.class));
    }

    @Test
    void webMvcInterceptorWithJakartaServlet() {
        new WebApplicationContextRunner().withUserConfiguration(TestApplication.class)
            .withPropertyValues("spring.cloud.mse.sentinel.web.http-method-prefix=true",
                "spring.cloud.mse.sentinel.web.context-path=false")
            .run(context -> {
                // Reads the handler mapping's adapted interceptors through its protected method,
                // invoked reflectively.
                HandlerInterceptor[] interceptors = ReflectionTestUtils.invokeMethod(
                    context.getBean(RequestMappingHandlerMapping.class), "getAdaptedInterceptors");
                // findFirst().get() throws when no Sentinel interceptor is registered, which fails
                // the test at this line.
                Object config = Arrays.stream(interceptors).filter(SentinelWebInterceptor.class::isInstance)
                    .map(interceptor -> ReflectionTestUtils.getField(interceptor, "config")).findFirst().get();
                // The two properties map to httpMethodSpecify and contextPathSpecify, and the
                // request attribute name must keep its expected default.
                assertThat(config).hasFieldOrPropertyWithValue("requestAttributeName", "$$sentinel_web_entry")
                    .hasFieldOrPropertyWithValue("httpMethodSpecify", true)
                    .hasFieldOrPropertyWithValue("contextPathSpecify", false);
            });
        // With jakarta.servlet hidden, the servlet configuration must back off.
        new WebApplicationContextRunner().withUserConfiguration(TestApplication.class)
            .withClassLoader(new FilteredClassLoader("jakarta.servlet"))
            .run(context -> assertThat(context).doesNotHaveBean(SentinelWebServletAutoConfiguration.class));
    }
}
