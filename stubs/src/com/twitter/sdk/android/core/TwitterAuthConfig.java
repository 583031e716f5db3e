package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit auth config (no Maven coordinate serves Twitter Kit; the sign-in
 * service is not here). The key and secret may be null and are not used.
 */
public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
