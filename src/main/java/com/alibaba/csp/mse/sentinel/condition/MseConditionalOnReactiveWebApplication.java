/*
 * A Spring Condition that matches a reactive web application: the HandlerResult class must load
 * through the context class loader, and the environment must not be a ConfigurableWebEnvironment.
 * MseConditionalOnServletWebApplication requires that environment type, so for one context the two
 * conditions cannot both match.
 */
package com.alibaba.csp.mse.sentinel.condition;

import com.alibaba.csp.sentinel.log.RecordLog;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.ConfigurableWebEnvironment;

public class MseConditionalOnReactiveWebApplication implements Condition {

    /**
     * Looked up only by name through ClassUtils.isPresent, so this class never links against it.
     */
    private static final String REACTIVE_WEB_APPLICATION_CLASS = "org.springframework.web.reactive.HandlerResult";

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata annotatedTypeMetadata) {
        try {
            if (!ClassUtils.isPresent(REACTIVE_WEB_APPLICATION_CLASS, context.getClassLoader())) {
                RecordLog.info("MseConditionalOnReactiveWebApplication matched false, caused by HandlerResult not present");
                return false;
            }

            // A servlet application that also has HandlerResult on the classpath is rejected here.
            if (context.getEnvironment() instanceof ConfigurableWebEnvironment) {
                RecordLog.info("MseConditionalOnReactiveWebApplication matched false, caused by getEnvironment is a ConfigurableWebEnvironment");
                return false;
            }

            RecordLog.info("MseConditionalOnReactiveWebApplication matched true");
            return true;
        } catch (Throwable e) {
            RecordLog.warn("MseConditionalOnReactiveWebApplication matched exceptional", e);
        }
        return false;
    }
}
