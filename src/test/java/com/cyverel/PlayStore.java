/*
 * Registers a package under the Play Store's name at the given versionCode with Robolectric's
 * ShadowPackageManager. When a binder is given, it also registers the store's install-referrer
 * service, with its bind intent filter, and makes bindService to that component connect to the
 * binder. Passing null leaves the store without that service.
 */
package com.cyverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs a Play Store package, and its install-referrer service when one is given. */
public final class PlayStore {
    private static final String PACKAGE = "com.android.vending";

    private PlayStore() {
    }

    public static void install(int versionCode, IBinder referrerService) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        if (referrerService != null) {
            ComponentName name = new ComponentName(PACKAGE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
            // IfNotPresent keeps repeated installs in one test from adding the component twice.
            pm.addServiceIfNotPresent(name);
            pm.addIntentFilterForService(name, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
            // From here on, a bindService for this component connects to referrerService instead
            // of a real service.
            shadowOf(app).setComponentNameAndServiceForBindService(name, referrerService);
        }
    }
}
