/*
 * Binds the spring.cloud.ahas.sentinel prefix to a plain bean whose nested Ahas section holds a
 * license and a namespace. SentinelAutoConfigurationTest expects these two values to reach the
 * flat ahas.license and ahas.namespace system properties.
 */
package com.alibaba.csp.ahas.sentinel;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Properties under spring.cloud.ahas.sentinel; the ahas section stays null until a property under
 * it is set.
 */
@ConfigurationProperties(prefix = "spring.cloud.ahas.sentinel")
public class SentinelProperties {

    private Ahas ahas;

    public Ahas getAhas() {
        return ahas;
    }

    public void setAhas(Ahas ahas) {
        this.ahas = ahas;
    }

    /**
     * Bound from keys such as spring.cloud.ahas.sentinel.ahas.license; either field stays null
     * while its key is unset.
     */
    public static class Ahas {

        private String license;

        private String namespace;

        public String getLicense() {
            return license;
        }

        public void setLicense(String license) {
            this.license = license;
        }

        public String getNamespace() {
            return namespace;
        }

        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }
    }
}
