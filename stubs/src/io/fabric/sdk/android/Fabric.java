package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (no Maven coordinate serves it; its services are not here). Registering
 * kits does nothing.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        // Each call returns a new, unshared instance, whereas the library keeps one Fabric
        // singleton.
        return new Fabric();
    }
}
