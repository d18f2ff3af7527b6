/*
 * Stand-in for Fabric, the crash reporting service's starter, which no registry here serves.
 * with() starts nothing: no crash is recorded or sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
