/*
 * Narrows the servlet-web check of MseConditionalOnServletWebApplication to applications that also
 * have javax.servlet.Servlet on the context class loader. The parent check runs first, so the
 * class lookup happens only in a servlet web environment. Each outcome is logged through
 * RecordLog.
 */
package com.alibaba.csp.mse.sentinel.condition;

import com.alibaba.csp.sentinel.log.RecordLog;

import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.ClassUtils;

public class MseConditionalOnJavaxServletWebApplication extends MseConditionalOnServletWebApplication {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata annotatedTypeMetadata) {

        try {
            if (!super.matches(context, annotatedTypeMetadata)) {
                RecordLog.info("MseConditionalOnJavaxServletWebApplication matched false, caused by super.matches");
                return false;
            }

            if (!ClassUtils.isPresent("javax.servlet.Servlet", context.getClassLoader())) {
                RecordLog.info("MseConditionalOnJavaxServletWebApplication matched false, caused by javax.servlet.Servlet not present");
                return false;
            }

            RecordLog.info("MseConditionalOnJavaxServletWebApplication matched true");
            return true;
        } catch (Throwable e) {
            RecordLog.warn("MseConditionalOnJavaxServletWebApplication matched exceptional", e);
        }

        return false;
    }

}
