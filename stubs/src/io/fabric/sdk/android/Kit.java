package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric kit type (no Maven coordinate serves Fabric). It is only the common
 * supertype that lets the crash reporter and the Twitter kit be passed to {@link Fabric#with}.
 */
public abstract class Kit {
}
