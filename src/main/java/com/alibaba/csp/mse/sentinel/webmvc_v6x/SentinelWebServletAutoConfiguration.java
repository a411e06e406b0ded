/*
 * Adds Sentinel's webmvc_v6x SentinelWebInterceptor to the Spring MVC interceptor chain of servlet
 * web applications that have the jakarta servlet request class. It is active unless
 * spring.cloud.mse.sentinel.webmvc_v6x.enabled is set to false. Spring calls addInterceptors while
 * building the MVC configuration on this bean, whose two @Value flags are by then injected and
 * copied into the interceptor's config.
 */
package com.alibaba.csp.mse.sentinel.webmvc_v6x;

import com.alibaba.csp.sentinel.adapter.spring.webmvc_v6x.SentinelWebInterceptor;
import com.alibaba.csp.sentinel.adapter.spring.webmvc_v6x.config.SentinelWebMvcConfig;
import com.alibaba.csp.sentinel.log.RecordLog;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@ConditionalOnProperty(value = "spring.cloud.mse.sentinel.webmvc_v6x.enabled", matchIfMissing = true)
@ConditionalOnClass(name = "jakarta.servlet.http.HttpServletRequest")
public class SentinelWebServletAutoConfiguration implements WebMvcConfigurer {

    /**
     * Public constant for the request attribute name the interceptor is configured with, readable
     * by other code that needs the same key.
     */
    public static final String SENTINEL_ENTRY_ATTR_KEY = "$$sentinel_web_entry";

    /**
     * Passed to setHttpMethodSpecify; it is false when the property is absent.
     */
    @Value("${spring.cloud.mse.sentinel.web.http-method-prefix:false}")
    private boolean withHttpMethodPrefix;

    /**
     * Passed to setContextPathSpecify; it is true when the property is absent.
     */
    @Value("${spring.cloud.mse.sentinel.web.context-path:true}")
    private boolean withContextPath;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        SentinelWebMvcConfig webMvcConfig = new SentinelWebMvcConfig();
        webMvcConfig.setRequestAttributeName(SENTINEL_ENTRY_ATTR_KEY);
        webMvcConfig.setHttpMethodSpecify(withHttpMethodPrefix);
        webMvcConfig.setContextPathSpecify(withContextPath);
        // A fresh config and interceptor are built on each call, and no path patterns are added,
        // so the interceptor applies to every request handled by MVC.
        registry.addInterceptor(new SentinelWebInterceptor(webMvcConfig));
        RecordLog.info("Registering SentinelWebInterceptor as Spring bean");
    }

}
