// Stand-in for Fabric: starts no kits; nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
