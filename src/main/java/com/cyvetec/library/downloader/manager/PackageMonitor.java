/*
 * Turns the system's package-added and package-removed broadcasts into three callbacks for
 * subclasses to override, and the base callbacks do nothing. register subscribes this receiver to
 * both actions. onReceive reads the package name from the intent's data URI and the uid and
 * replacing flag from its extras, then picks the callback.
 */
package com.cyvetec.library.downloader.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Tells of packages added, updated and removed. An update (removed and added again with EXTRA_REPLACING)
 * arrives as onPackageUpdateFinished only.
 */
public class PackageMonitor extends BroadcastReceiver {

    /**
     * @param externalStorage kept for callers: the package broadcasts cover apps on any storage
     */
    public void register(Context context, boolean externalStorage) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry the package as a package: URI, and a filter without this scheme
        // would match none of them.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    public void onPackageAdded(String packageName, int uid) {
    }

    public void onPackageUpdateFinished(String packageName, int uid) {
    }

    public void onPackageRemoved(String packageName, int uid) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        // The uid is -1 when the broadcast carries none.
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            if (replacing) {
                onPackageUpdateFinished(packageName, uid);
            } else {
                onPackageAdded(packageName, uid);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !replacing) {
            onPackageRemoved(packageName, uid);
        }
    }
}
