/*
 * Resolves the service's file-system paths, URL parts and environment name once, when the class is
 * loaded, and hands them out through static getters. Most values take a JVM system property first,
 * then an environment variable of the same name, then a built-in default; podPath and
 * commonCfgPath consult only the system property. Several defaults are built from values resolved
 * above them, so the declaration order of the fields matters. reloadSystemPath later re-reads six
 * of the values, and each instance records only the time it was created.
 */
package cht.bss.checkservice;

import cht.bss.common2.util.CommonUtil;

import java.io.File;

/**
 * @Desc 核心程式&規則執行程式共用類別
 */
public class CSBase {
    private static String version = "2023-10-03T12:00";
    //************************************************************************
    // CCBS2 PATH
    //************************************************************************
    public static final String SYS_BASE_PATH_NAME = "CCBS2.BASE.PATH";
    private static final String DEF_BASE_PATH = "/midserver/middata";
    /**
     * Precedence is system property, then environment variable, then the default, so with neither
     * set this is /midserver/middata.
     */
    private static String basePath =
            System.getProperty(SYS_BASE_PATH_NAME, System.getenv(SYS_BASE_PATH_NAME) != null ? System.getenv(SYS_BASE_PATH_NAME) : DEF_BASE_PATH);

    protected static final String SYS_POD_PATH_NAME = "CCBS2.POD.PATH";
    private static final String DEF_POD_PATH = "/midserverPod";
    /**
     * Unlike basePath this reads no environment variable, and reloadSystemPath never refreshes it.
     */
    private static String podPath = System.getProperty(SYS_POD_PATH_NAME, DEF_POD_PATH);

    protected static final String SYS_COMMON_CFGPATH_NAME = "CCBS2.COMMON.CFGPATH";
    /**
     * Built from basePath as resolved at class load, so basePath must stay declared above it; with
     * defaults and a / separator this becomes /midserver/middata/cfg/common.
     */
    private static final String DEF_COMMON_CFGPATH = basePath + File.separator + "cfg" + File.separator + "common";
    private static String commonCfgPath = System.getProperty(SYS_COMMON_CFGPATH_NAME, DEF_COMMON_CFGPATH);

    public static final String SYS_LOG_PATH_NAME = "CCBS2.LOG.PATH";
    private static final String DEF_LOG_PATH = "/midserver/midlog";
    private static String logPath =
            System.getProperty(SYS_LOG_PATH_NAME, System.getenv(SYS_LOG_PATH_NAME) != null ? System.getenv(SYS_LOG_PATH_NAME) : DEF_LOG_PATH);

    //************************************************************************
    // CHECKSERVICE PATH
    //************************************************************************
    protected static final String CHECKSERVICE_CFGPATH_NAME = "CHECKSERVICE.CFGPATH";
    /**
     * Derived once from commonCfgPath, giving /midserver/middata/cfg/common/excheck when
     * everything is default; reloadSystemPath reuses this fixed string, so a base path changed
     * afterwards does not move it.
     */
    private static final String DEF_CHECKSERVICE_CFGPATH = commonCfgPath + File.separator + "excheck";
    private static String csCfgPath =
            System.getProperty(CHECKSERVICE_CFGPATH_NAME, System.getenv(CHECKSERVICE_CFGPATH_NAME) != null ? System.getenv(CHECKSERVICE_CFGPATH_NAME)
                    : DEF_CHECKSERVICE_CFGPATH);

    public static final String CHECKSERVICE_REPORT_PATH_NAME = "CHECKSERVICE.REPORT.PATH";
    /**
     * Uses the class-load basePath, for example /midserver/middata/report/checkservice by default;
     * a reload falls back to this same string.
     */
    private static final String DEF_CHECKSERVICE_REPORT_PATH = basePath + File.separator + "report" + File.separator + "checkservice";
    private static String csReportPath =
            System.getProperty(CHECKSERVICE_REPORT_PATH_NAME, System.getenv(CHECKSERVICE_REPORT_PATH_NAME) != null ? System.getenv(
                    CHECKSERVICE_REPORT_PATH_NAME) : DEF_CHECKSERVICE_REPORT_PATH);

    public static final String CHECKSERVICE_CONFIG_PATH = "CHECKSERVICE.CONFIG.PATH";
    /**
     * There is no default, so this stays null unless the property or variable is set, and callers
     * of getConfigPath must handle null.
     */
    private static String configPath =
            System.getProperty(CHECKSERVICE_CONFIG_PATH, System.getenv(CHECKSERVICE_CONFIG_PATH) != null ? System.getenv(CHECKSERVICE_CONFIG_PATH) : null);

    public static final String CHECKSERVICE_SECRET_CONFIG = "CHECKSERVICE.SECRET.PATH";
    /**
     * Also null when unset; CSProcListener reads this file as properties only when an environment
     * name is configured.
     */
    private static String secretPath =
            System.getProperty(CHECKSERVICE_SECRET_CONFIG, System.getenv(CHECKSERVICE_SECRET_CONFIG) != null ? System.getenv(CHECKSERVICE_SECRET_CONFIG) : null);

    //************************************************************************
    // CHECKSERVICE DOMAIN
    //************************************************************************
    // {domain}{name}
    public static final String CHECKSERVICE_DOMAIN_NAME = "CHECKSERVICE.DOMAIN";
    private static final String DEF_CHECKSERVICE_DOMAIN = "http://localhost:7515";
    private static String csDomain = System.getProperty(CHECKSERVICE_DOMAIN_NAME,
            System.getenv(CHECKSERVICE_DOMAIN_NAME) != null ? System.getenv(CHECKSERVICE_DOMAIN_NAME) : DEF_CHECKSERVICE_DOMAIN);


    //************************************************************************
    // CHECKSERVICE SUB PATH
    //************************************************************************
    // {domain}{sub path}{name}
    public static final String CHECKSERVICE_SUB_PATH_NAME = "CHECKSERVICE.SUB.URL";
    private static final String DEF_CHECKSERVICE_SUB_PATH = "/api/checkservice";
    private static String csSubPath = System.getProperty(CHECKSERVICE_SUB_PATH_NAME,
            System.getenv(CHECKSERVICE_SUB_PATH_NAME) != null ? System.getenv(CHECKSERVICE_SUB_PATH_NAME) : DEF_CHECKSERVICE_SUB_PATH);


    // 何種環境呼叫
    public static final String CHECKSERVICE_ENV_NAME = "CHECKSERVICE.ENV";
    /**
     * Null when unset; CSProcListener treats null as running without JWT checks and without
     * loading the secret file.
     */
    private static String csEnvName =
            System.getProperty(CHECKSERVICE_ENV_NAME, System.getenv(CHECKSERVICE_ENV_NAME) != null ? System.getenv(CHECKSERVICE_ENV_NAME) : null);


    /**
     * Captured per instance at construction, so getStart gives each object's creation time, not
     * the class's load time.
     */
    private long start = CommonUtil.currentTimeMillis();

    // 重新載入系統參數
    public static void reloadSystemPath() {
        // Only basePath, logPath, csCfgPath, csReportPath, csDomain and csSubPath are re-read
        // here; podPath, commonCfgPath, configPath, secretPath and csEnvName keep their class-load
        // values, and the derived defaults are not rebuilt from the new base path.
        basePath = System.getProperty(SYS_BASE_PATH_NAME, System.getenv(SYS_BASE_PATH_NAME) != null ? System.getenv(SYS_BASE_PATH_NAME) : DEF_BASE_PATH);
        logPath = System.getProperty(SYS_LOG_PATH_NAME, System.getenv(SYS_LOG_PATH_NAME) != null ? System.getenv(SYS_LOG_PATH_NAME) : DEF_LOG_PATH);
        csCfgPath = System.getProperty(CHECKSERVICE_CFGPATH_NAME, System.getenv(CHECKSERVICE_CFGPATH_NAME) != null ? System.getenv(CHECKSERVICE_CFGPATH_NAME) : DEF_CHECKSERVICE_CFGPATH);
        csReportPath = System.getProperty(CHECKSERVICE_REPORT_PATH_NAME, System.getenv(CHECKSERVICE_REPORT_PATH_NAME) != null ? System.getenv(CHECKSERVICE_REPORT_PATH_NAME) : DEF_CHECKSERVICE_REPORT_PATH);
        csDomain = System.getProperty(CHECKSERVICE_DOMAIN_NAME, System.getenv(CHECKSERVICE_DOMAIN_NAME) != null ? System.getenv(CHECKSERVICE_DOMAIN_NAME) : DEF_CHECKSERVICE_DOMAIN);
        csSubPath = System.getProperty(CHECKSERVICE_SUB_PATH_NAME, System.getenv(CHECKSERVICE_SUB_PATH_NAME) != null ? System.getenv(CHECKSERVICE_SUB_PATH_NAME) : DEF_CHECKSERVICE_SUB_PATH);
    }

    public static String getVersion() {
        return version;
    }

    public static String getBasePath() {
        return basePath;
    }

    public static String getPodPath() {
        return podPath;
    }

    public static String getCommonCfgPath() {
        return commonCfgPath;
    }

    public static String getLogPath() {
        return logPath;
    }

    public static String getCsCfgPath() {
        return csCfgPath;
    }

    public static String getCsReportPath() {
        return csReportPath;
    }

    public static String getConfigPath() {
        return configPath;
    }

    public static String getSecretPath() {
        return secretPath;
    }

    public static String getCsDomain() {
        return csDomain;
    }

    public static String getCsSubPath() {
        return csSubPath;
    }

    public static String getCsEnvName() {
        return csEnvName;
    }

    public long getStart() {
        return start;
    }
}
