/*
 * Singleton wrapper whose only method is static and asks DeviceUtils whether a mobile data
 * connection exists. The instance and INSTANCE fields refer to the same object.
 */
package eu.eldenia.common.utils.adapter;

import android.content.Context;

import eu.eldenia.common.utils.DeviceUtils;

/**
 * Centralise operations with mobile data enabling.
 *
 */
public final class MobileDataUtils {

    public static final MobileDataUtils instance = new MobileDataUtils();
    public static final MobileDataUtils INSTANCE = instance;

    private MobileDataUtils() {
        // Deliberately hidden
    }

    public static boolean isMobileDataEnabled(Context context) {
        return DeviceUtils.instance.hasMobileDataConnection(context);
    }

}
