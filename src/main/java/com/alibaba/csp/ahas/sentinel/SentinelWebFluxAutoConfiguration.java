/*
 * Registers Sentinel's WebFlux filter and block-exception handler for a reactive web application
 * that has a DispatcherHandler and no Spring Cloud Gateway configuration class, unless
 * spring.cloud.ahas.sentinel.web.enabled is false. The constructor collects the available view
 * resolvers and the codec configurer once, and the handler bean is built from them. Each bean is
 * skipped if one of its type already exists.
 */
package com.alibaba.csp.ahas.sentinel;

import com.alibaba.csp.mse.sentinel.condition.MseConditionalOnReactiveWebApplication;
import com.alibaba.csp.sentinel.adapter.spring.webflux.SentinelWebFluxFilter;
import com.alibaba.csp.sentinel.adapter.spring.webflux.exception.SentinelBlockExceptionHandler;
import com.alibaba.csp.sentinel.log.RecordLog;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.codec.ServerCodecConfigurer;
import org.springframework.web.reactive.DispatcherHandler;
import org.springframework.web.reactive.result.view.ViewResolver;

@Configuration
@Conditional(MseConditionalOnReactiveWebApplication.class)
@ConditionalOnClass(DispatcherHandler.class)
@ConditionalOnMissingClass("org.springframework.cloud.gateway.config.GatewayAutoConfiguration")
@ConditionalOnProperty(value = "spring.cloud.ahas.sentinel.web.enabled", matchIfMissing = true)
public class SentinelWebFluxAutoConfiguration {

    /**
     * Never null: an empty list is used when no view resolvers are registered.
     */
    private final List<ViewResolver> viewResolvers;
    private final ServerCodecConfigurer serverCodecConfigurer;

    public SentinelWebFluxAutoConfiguration(ObjectProvider<List<ViewResolver>> viewResolversProvider,
                                            ServerCodecConfigurer serverCodecConfigurer) {
        // getIfAvailable returns null instead of failing when no list can be resolved, which is
        // why the fallback below is needed.
        List<ViewResolver> viewResolvers = viewResolversProvider.getIfAvailable();
        if (viewResolvers == null) {
            viewResolvers = Collections.emptyList();
        }
        this.viewResolvers = viewResolvers;
        this.serverCodecConfigurer = serverCodecConfigurer;
    }

    /**
     * Highest precedence places this handler ahead of other ordered handlers of its kind, and a
     * user-defined handler of the same type suppresses it.
     */
    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    @ConditionalOnMissingBean
    public SentinelBlockExceptionHandler sentinelBlockExceptionHandler() {
        // Register the block exception handler.
        return new SentinelBlockExceptionHandler(viewResolvers, serverCodecConfigurer);
    }

    @Bean
    @ConditionalOnMissingBean
    public SentinelWebFluxFilter sentinelWebFluxFilter() {
        RecordLog.info("Registering SentinelWebFluxFilter as Spring bean");
        // The filter is constructed with the highest-precedence order value, the same order the
        // handler bean carries.
        return new SentinelWebFluxFilter(Ordered.HIGHEST_PRECEDENCE);
    }
}
