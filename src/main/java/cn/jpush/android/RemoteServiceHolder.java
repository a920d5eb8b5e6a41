package cn.jpush.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import cn.jpush.android.service.PushService;

/**
 * What the SDK knows of its service: the app key, the bound settings binder (null until bound:
 * the callers then use the local preferences) and whether the service runs in this process.
 */
public final class RemoteServiceHolder {
    public static PrefsBase service;
    public static String appKey;
    public static String serviceInfo;
    public static boolean serviceRunning;
    public static boolean periodicTaskEnabled = true;

    /** The app key is the package name; binds the service's settings. */
    public static boolean init(Context context) {
        appKey = context.getPackageName();
        ComponentName component = new ComponentName(context, PushService.class);
        serviceInfo = component.flattenToShortString();
        PushCore.init(context);
        try {
            context.bindService(new android.content.Intent().setComponent(component), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    if (binder instanceof PrefsBase) {
                        service = (PrefsBase) binder;
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    service = null;
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return false;
        }
        return true;
    }

    /** False when the app has disabled the push service. */
    public static boolean isEnabled(Context context) {
        int state = context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, PushService.class));
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }
}
