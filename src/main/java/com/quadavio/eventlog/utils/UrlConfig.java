/*
 * Builds three service endpoints for a region code "cn" or "sg": batch event upload, IPv6, and
 * risk labels. Each public getter picks a region-specific BaseUrl subclass and asks
 * getUrlWithRemote for the host that matches the environment currently set on Tools. It then
 * appends a fixed path. An empty or unknown region gives null instead of a URL. Hosts are fixed
 * per region and environment in the private inner classes.
 */
package com.quadavio.eventlog.utils;

import android.text.TextUtils;

public class UrlConfig {
    private final static UrlConfig s_Instance = new UrlConfig();

    /**
     * The switches compare these codes case-sensitively, so "CN" counts as an unknown region.
     */
    private final String CN = "cn";
    private final String SG = "sg";

    /**
     * Appended directly to the host, so hosts must not end with '/'.
     */
    private final String BATCH_EVENT = "/batch_event";
    private final String IPV6 = "/ipv6";
    private final String RISK_LABLES = "/risk/risk_labels";

    public static UrlConfig getInstance() {
        return s_Instance;
    }

    public String getBatchEvent(String region) {
        // A null or empty region returns early, because switching on a null string would throw.
        if (TextUtils.isEmpty(region)) {
            return null;
        }

        BaseUrl baseUrl = null;
        // Any other region leaves baseUrl null, which getUrlWithRemote turns into null, e.g. "us"
        // gives null.
        switch (region) {
            case CN:
                baseUrl = new CnUrl();
                break;
            case SG:
                baseUrl = new SgUrl();
                break;
        }

        String url = getUrlWithRemote(baseUrl);

        // Example: with region "sg" and the prod remote, the result is the SG prod host followed
        // by "/batch_event".
        return TextUtils.isEmpty(url) ? null : url + BATCH_EVENT;
    }

    public String getIPV6(String region) {
        if (TextUtils.isEmpty(region)) {
            return null;
        }

        BaseUrl baseUrlIpv6 = null;
        // Same lookup as getBatchEvent, but with the IPv6 host classes and the "/ipv6" path.
        switch (region) {
            case CN:
                baseUrlIpv6 = new CnIpv6();
                break;
            case SG:
                baseUrlIpv6 = new SgIpv6();
                break;
        }

        String url = getUrlWithRemote(baseUrlIpv6);

        return TextUtils.isEmpty(url) ? null : url + IPV6;
    }

    public String getRisk(String region) {
        if (TextUtils.isEmpty(region)) {
            return null;
        }

        BaseUrl baseUrlFdid = null;
        // Same lookup with the risk host classes. Dev and staging share one host within each
        // region.
        switch (region) {
            case CN:
                baseUrlFdid = new CnFdid();
                break;
            case SG:
                baseUrlFdid = new SgFdid();
                break;
        }

        String url = getUrlWithRemote(baseUrlFdid);

        return TextUtils.isEmpty(url) ? null : url + RISK_LABLES;
    }

    private String getUrlWithRemote(BaseUrl baseUrl) {
        if (baseUrl == null) {
            return null;
        }

        String url;
        // The remote is read at call time, and prod is also the default branch.
        switch (Tools.getInstance().getRemote()) {
            case dev:
                url = baseUrl.getDev();
                break;
            case staging:
                url = baseUrl.getStaging();
                break;
            case prod:
            default:
                url = baseUrl.getProd();
                break;
        }
        return url;
    }

    /**
     * Non-static inner classes, each holding a reference to the singleton. Every lookup creates a
     * fresh instance.
     */
    private abstract class BaseUrl {
        abstract String getDev();

        abstract String getProd();

        abstract String getStaging();
    }

    /**
     * Hosts for event upload in the cn region, one per environment.
     */
    private class CnUrl extends BaseUrl {

        @Override
        String getDev() {
            return "https://event-log-api-data-lake-dev-cn.cn-analytics-test.example";
        }

        @Override
        String getStaging() {
            return "https://event-log-api-data-lake-staging-cn.cn-analytics-test.example";
        }

        @Override
        String getProd() {
            return "https://event-log-api-data-lake-prod-cn.cn-analytics.example";
        }
    }

    /**
     * Hosts for event upload in the sg region, one per environment.
     */
    private class SgUrl extends BaseUrl {

        @Override
        String getDev() {
            return "https://event-log-api-data-platform-data-lake-dev.global-analytics-test.example";
        }

        @Override
        String getStaging() {
            return "https://event-log-api-data-platform-data-lake-staging.global-analytics-test.example";
        }

        @Override
        String getProd() {
            return "https://event-log-api-data-platform-data-lake-prod.global-analytics.example";
        }
    }

    /**
     * IPv6 hosts for cn, used by getIPV6.
     */
    private class CnIpv6 extends BaseUrl {

        @Override
        String getDev() {
            return "https://event-log-api-data-lake-dev-cn.cn-analytics-test.example";
        }

        @Override
        String getStaging() {
            return "https://eventlog-ipv6-staging.cn-analytics.example";
        }

        @Override
        String getProd() {
            return "https://event-log-api-ipv6.cn-analytics.example";
        }
    }

    private class SgIpv6 extends BaseUrl {

        @Override
        String getDev() {
            return "https://event-log-api-data-platform-data-lake-dev.global-analytics-test.example";
        }

        @Override
        String getStaging() {
            return "https://eventlog-ipv6-staging.global-analytics.example";
        }

        @Override
        String getProd() {
            return "https://event-log-api-ipv6.global-analytics.example";
        }
    }

    /**
     * Risk-label hosts for cn, used by getRisk.
     */
    private class CnFdid extends BaseUrl {

        @Override
        String getDev() {
            return "https://eventlog-service-staging.cn-analytics-test.example";
        }

        @Override
        String getStaging() {
            return "https://eventlog-service-staging.cn-analytics-test.example";
        }

        @Override
        String getProd() {
            return "https://eventlog-service.cn-analytics.example";
        }
    }

    private class SgFdid extends BaseUrl {

        @Override
        String getDev() {
            return "https://eventlog-service-staging.global-analytics-test.example";
        }

        @Override
        String getStaging() {
            return "https://eventlog-service-staging.global-analytics-test.example";
        }

        @Override
        String getProd() {
            return "https://eventlog-service.global-analytics.example";
        }
    }

}
