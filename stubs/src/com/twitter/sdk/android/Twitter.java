package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Twitter Kit (no Maven coordinate serves it; the sign-in service is not here).
 * It is only registered with Fabric; the feed itself uses twitter4j.
 */
public class Twitter extends Kit {

    /**
     * The auth config is ignored.
     */
    public Twitter(TwitterAuthConfig authConfig) {
    }
}
