package com.alibaba.csp.ahas.sentinel;

/**
 * AHAS config key constants
 *
 */
public final class ConfigConstants {

    /**
     * Constants holder only, so instances are prevented. Key styles differ
     * (AHAS.DIAMOND.SERVER.IPS is upper case), so copy keys exactly.
     */
    private ConfigConstants() {}

    /**
     * AHAS project name
     */
    public static final String AHAS_PROJECT_NAME_PROP_KEY = "ahas.project.name";

    /**
     * Sentinel parse project name key
     */
    public static final String PROJECT_NAME = "project.name";

    /**
     * AHAS namespace
     */
    public static final String AHAS_NAMESPACE_PROP_KEY = "ahas.namespace";

    /**
     * AHAS license
     */
    public static final String AHAS_LICENSE_PROP_KEY = "ahas.license";

    /**
     * AHAS scope
     */
    public static final String AHAS_SCOPE_PROP_KEY = "ahas.scope";

    /**
     * AHAS diamond server domain key
     */
    public static final String AHAS_DIAMOND_SERVER_DOMAIN = "ahas.address.server.domain";

    /**
     * AHAS diamond server IPs key
     */
    public static final String AHAS_DIAMOND_SERVER_IPS = "AHAS.DIAMOND.SERVER.IPS";

    /** AHAS Gateway Key */
    public static final String AHAS_GATEWAY_ADDRESS_PROP_KEY = "ahas.gateway.address";

    /** AHAS agw type */
    public static final String AHAS_AGW_TYPE_PROP_KEY = "ahas.agw.type";

    /** AHAS regionId */
    public static final String AHAS_REGION_ID_PROP_KEY = "ahas.regionId";
}
