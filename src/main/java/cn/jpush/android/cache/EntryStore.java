/*
 * Lists installed packages as CacheEntry objects, optionally without system packages.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;

/**
 * The entries the cache sync compares with its file: the packages installed on the device.
 */
public final class EntryStore {

    public static ArrayList<CacheEntry> getEntries(Context context, boolean userOnly) {
        ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // A package with no applicationInfo counts as non-system, so it is kept.
            boolean system = info.applicationInfo != null
                    && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // With userOnly true, packages flagged FLAG_SYSTEM are dropped; with false, every
            // package is listed.
            if (!userOnly || !system) {
                entries.add(new CacheEntry(info.packageName));
            }
        }
        return entries;
    }
}
