/*
 * A Spring Condition that matches a servlet web application: GenericWebApplicationContext must
 * load through the context class loader, and the context's environment must be a
 * ConfigurableWebEnvironment. The Jakarta and javax subclasses call this first and then add their
 * own servlet API class check. Every outcome, including an exception, is logged through RecordLog.
 */
package com.alibaba.csp.mse.sentinel.condition;

import com.alibaba.csp.sentinel.log.RecordLog;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.ConfigurableWebEnvironment;

public class MseConditionalOnServletWebApplication implements Condition {

    /**
     * Looked up by name through the condition context's class loader rather than the loader of
     * this class.
     */
    private static final String SERVLET_WEB_APPLICATION_CLASS =
            "org.springframework.web.context.support.GenericWebApplicationContext";

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata annotatedTypeMetadata) {
        try {
            if (!ClassUtils.isPresent(SERVLET_WEB_APPLICATION_CLASS, context.getClassLoader())) {
                RecordLog.info("MseConditionalOnServletWebApplication matched false, caused by GenericWebApplicationContext is not present");
                return false;
            }

            // Example: a plain non-web context's StandardEnvironment is not a
            // ConfigurableWebEnvironment, so it fails here and gives false.
            if (!(context.getEnvironment() instanceof ConfigurableWebEnvironment)) {
                RecordLog.info("MseConditionalOnServletWebApplication matched false, caused by getEnvironment is not a ConfigurableWebEnvironment");
                return false;
            }

            RecordLog.info("MseConditionalOnServletWebApplication matched true");
            return true;
        } catch (Throwable e) {
            RecordLog.warn("MseConditionalOnServletWebApplication matched exceptional", e);
        }
        return false;
    }
}
