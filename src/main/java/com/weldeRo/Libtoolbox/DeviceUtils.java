/*
 * Derives a stable name-based UUID from the telephony device ID and caches it in a static field
 * for the process.
 */
package com.weldeRo.Libtoolbox;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtils {

    private static UUID uuid = null;

    /**
     * A null context returns null without touching the cache; a null device ID caches nothing, so
     * later calls try again.
     */
    public static UUID getDeviceUUID(Context context) {
        if (context == null) {
            return null;
        } else if (uuid == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if (deviceId != null) {
                uuid = UUID.nameUUIDFromBytes(deviceId.getBytes());
            }
        }

        return uuid;
    }
}
