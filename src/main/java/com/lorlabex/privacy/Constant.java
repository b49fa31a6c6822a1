package com.lorlabex.privacy;

/**
 * Pages of the CN privacy documents, on the same privacy page host as the local CN popup's link.
 */
public class Constant {

    private static final String PRIVACY_HOST = "http://privacy-cdn.example/";

    public static String getUserAgreementUrl() {
        return PRIVACY_HOST + "user-agreement.html";
    }

    public static String getPrivacyPolicyUrl() {
        return PRIVACY_HOST + "privacy-policy.html";
    }

    public static String getChildProtectionUrl() {
        return PRIVACY_HOST + "child-protection.html";
    }

    public static String getThirdSdkUrl() {
        return PRIVACY_HOST + "third-sdk.html";
    }
}
