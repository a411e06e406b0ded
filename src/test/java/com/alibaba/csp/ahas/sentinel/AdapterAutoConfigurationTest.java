/*
 * Starts the test application with different properties, user beans and hidden libraries, then
 * checks which adapter beans appear. Together the tests pin down each adapter's switch, its
 * back-off when a user bean exists, and its library condition. Each start call opens a fresh
 * context that try-with-resources closes, and the inherited AfterEach hook restores system
 * properties after each test.
 */
package com.alibaba.csp.ahas.sentinel;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.csp.sentinel.adapter.mybatis.SentinelMyBatisMapperInterceptor;
import com.alibaba.csp.sentinel.adapter.mybatis.SentinelMyBatisSqlInterceptor;
import com.alibaba.csp.sentinel.adapter.spring.beanfactory.SentinelRpcBeanPostProcessor;
import com.alibaba.csp.sentinel.adapter.spring.resttemplate.SentinelRestTemplateBeanPostProcessor;
import com.alibaba.csp.sentinel.annotation.aspectj.SentinelAnnotationGlobalFallback;
import com.alibaba.csp.sentinel.annotation.aspectj.SentinelResourceAspect;

import feign.Feign;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.util.ReflectionTestUtils;

class AdapterAutoConfigurationTest extends TestApplication {

    /**
     * Supplies a global fallback so the test can check that the auto-configured aspect picks it
     * up.
     */
    @Configuration
    static class GlobalFallbackConfig {
        @Bean
        SentinelAnnotationGlobalFallback globalFallback() {
            return new SentinelAnnotationGlobalFallback() {};
        }
    }

    /**
     * A user-defined aspect bean named ownAspect; the auto-configured aspect is expected to back
     * off in its presence.
     */
    @Configuration
    static class OwnAspectConfig {
        @Bean
        SentinelResourceAspect ownAspect() {
            return new SentinelResourceAspect(null);
        }
    }

    @Test
    void annotationAspect() {
        try (ConfigurableApplicationContext context = start(GlobalFallbackConfig.class)) {
            // Reads the aspect's private globalFallback field reflectively; it must hold the very
            // bean from the context.
            assertThat(ReflectionTestUtils.getField(context.getBean(SentinelResourceAspect.class), "globalFallback"))
                .isSameAs(context.getBean(SentinelAnnotationGlobalFallback.class));
        }
        // Turning the aspectj switch off must leave no aspect at all.
        try (ConfigurableApplicationContext context = start(TestApplication.class,
            "spring.cloud.ahas.sentinel.aspectj.enabled=false")) {
            assertThat(context.getBeansOfType(SentinelResourceAspect.class)).isEmpty();
        }
        try (ConfigurableApplicationContext context = start(OwnAspectConfig.class)) {
            // Only the user's bean may remain, so any second aspect fails this check.
            assertThat(context.getBeansOfType(SentinelResourceAspect.class)).containsOnlyKeys("ownAspect");
        }
    }

    @Test
    void feignBuilder() {
        try (ConfigurableApplicationContext context = start(TestApplication.class)) {
            // Two lookups must yield different instances, so the builder is expected in prototype
            // scope, with one fresh builder per lookup.
            assertThat(context.getBean(Feign.Builder.class)).isNotSameAs(context.getBean(Feign.Builder.class));
        }
        // Either property on its own must remove the builder: enabling Hystrix for Feign, or
        // turning the Sentinel Feign switch off.
        for (String off : new String[] {"feign.hystrix.enabled=true", "feign.sentinel.enabled=false"}) {
            try (ConfigurableApplicationContext context = start(TestApplication.class, off)) {
                assertThat(context.getBeansOfType(Feign.Builder.class)).as(off).isEmpty();
            }
        }
    }

    @Test
    void myBatisInterceptors() {
        // The MyBatis interceptors are opt-in; this property turns both on, and each of the two
        // finer switches removes just one.
        String on = "spring.cloud.ahas.sentinel.mybatis.enabled=true";
        try (ConfigurableApplicationContext context = start(TestApplication.class, on)) {
            assertThat(context.getBeansOfType(SentinelMyBatisSqlInterceptor.class)).hasSize(1);
            assertThat(context.getBeansOfType(SentinelMyBatisMapperInterceptor.class)).hasSize(1);
        }
        // The sql switch removes only the SQL interceptor; the mapper interceptor stays.
        try (ConfigurableApplicationContext context = start(TestApplication.class, on,
            "spring.cloud.ahas.sentinel.mybatis.enable-sql-resource=false")) {
            assertThat(context.getBeansOfType(SentinelMyBatisSqlInterceptor.class)).isEmpty();
            assertThat(context.getBeansOfType(SentinelMyBatisMapperInterceptor.class)).hasSize(1);
        }
        try (ConfigurableApplicationContext context = start(TestApplication.class, on,
            "spring.cloud.ahas.sentinel.mybatis.enable-mapper-resource=false")) {
            assertThat(context.getBeansOfType(SentinelMyBatisSqlInterceptor.class)).hasSize(1);
            assertThat(context.getBeansOfType(SentinelMyBatisMapperInterceptor.class)).isEmpty();
        }
        // Without the opt-in property, neither interceptor is registered.
        try (ConfigurableApplicationContext context = start(TestApplication.class)) {
            assertThat(context.getBeansOfType(SentinelMyBatisSqlInterceptor.class)).isEmpty();
            assertThat(context.getBeansOfType(SentinelMyBatisMapperInterceptor.class)).isEmpty();
        }
    }

    @Test
    void restTemplateAndRpcPostProcessors() {
        // By default the RestTemplate post-processor is absent and the RPC post-processor is
        // present, and the second start flips both. The RPC switch sits under the ahas.sentinel
        // prefix, not spring.cloud.ahas.sentinel.
        try (ConfigurableApplicationContext context = start(TestApplication.class)) {
            assertThat(context.getBeansOfType(SentinelRestTemplateBeanPostProcessor.class)).isEmpty();
            assertThat(context.getBeansOfType(SentinelRpcBeanPostProcessor.class)).hasSize(1);
        }
        try (ConfigurableApplicationContext context = start(TestApplication.class,
            "spring.cloud.ahas.sentinel.rest-template.enabled=true", "ahas.sentinel.rpc.auto-detect-enabled=false")) {
            assertThat(context.getBeansOfType(SentinelRestTemplateBeanPostProcessor.class)).hasSize(1);
            assertThat(context.getBeansOfType(SentinelRpcBeanPostProcessor.class)).isEmpty();
        }
    }

    @Test
    void adaptersBackOffWithoutTheirLibraries() {
        // Hides the aspectj, Feign, MyBatis and Spring Data Redis packages, and each adapter must
        // back off without a startup failure, even with MyBatis and Redis switched on. Only the
        // four auto-configurations are loaded here, outside the start helper.
        new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(SentinelAnnotationAutoConfiguration.class,
                SentinelFeignAutoConfiguration.class, SentinelMyBatisAutoConfiguration.class,
                SentinelSpringRedisTemplateAdapterAutoConfiguration.class))
            .withPropertyValues("spring.cloud.ahas.sentinel.mybatis.enabled=true",
                "spring.cloud.ahas.sentinel.redis-template.enabled=true")
            .withClassLoader(new FilteredClassLoader("org.aspectj", "feign", "org.apache.ibatis",
                "org.springframework.data.redis"))
            .run(context -> assertThat(context).hasNotFailed()
                .doesNotHaveBean(SentinelResourceAspect.class).doesNotHaveBean(Feign.Builder.class)
                .doesNotHaveBean(SentinelMyBatisSqlInterceptor.class)
                .doesNotHaveBean(SentinelSpringRedisTemplateAdapterAutoConfiguration.class));
    }
}
