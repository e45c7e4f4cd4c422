// Stand-in for Fabric, the crash reporting service's starter, which no registry here serves.
// It starts nothing and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns void, where the real Fabric.with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
