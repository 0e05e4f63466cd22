/*
 * Picks which installed browser package should open Custom Tabs. It lists the apps that handle a
 * plain http VIEW intent, keeps those that also offer the Custom Tabs service, and chooses among
 * them. The choice is kept in a static field for later calls, and hasSpecializedHandlers decides
 * whether the default browser may be chosen.
 */
package com.lantelio.videoidkyc.ui.screens.common.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the browser that opens links in a Custom Tab; null when there is none.
 */
public final class CustomTabsSupport {
    /**
     * Only a found package is reused; a null result is computed again on the next call.
     */
    private static String cachedPackageName;

    private CustomTabsSupport() {}

    // Picks a browser package that supports Custom Tabs: the default handler if usable, else a Chrome channel.
    public static String getSupportingPackage(Context context) {
        String result = cachedPackageName;
        if (result != null) {
            return result;
        } else {
            PackageManager pm = context.getPackageManager();
            // A generic web address, so the resolved activities are browsers rather than apps tied
            // to one site.
            Intent activityIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
            ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
            result = null;
            if (defaultViewHandlerInfo != null) {
                result = defaultViewHandlerInfo.activityInfo.packageName;
            }

            List resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
            List packagesSupportingCustomTabs = new ArrayList();
            Iterator iterator = resolvedActivityList.iterator();

            while(iterator.hasNext()) {
                ResolveInfo info = (ResolveInfo)iterator.next();
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                // Kept only when the same package also exposes the Custom Tabs service.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                }
            }

            // Order of choice: no capable package gives null, and exactly one wins outright. With
            // several, the default handler wins if it supports Custom Tabs and no specialized
            // handler exists; otherwise the Chrome channels are tried in the order below. For
            // example, if Chrome and another browser are both capable and the other is the
            // default, the other is chosen. When neither a usable default nor a Chrome channel is
            // found, the result stays null.
            if (packagesSupportingCustomTabs.isEmpty()) {
                cachedPackageName = null;
            } else if (packagesSupportingCustomTabs.size() == 1) {
                cachedPackageName = (String)packagesSupportingCustomTabs.get(0);
            } else if (!TextUtils.isEmpty(result) && !hasSpecializedHandlers(context, activityIntent) && packagesSupportingCustomTabs.contains(result)) {
                cachedPackageName = result;
            } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                cachedPackageName = "com.android.chrome";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                cachedPackageName = "com.chrome.beta";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                cachedPackageName = "com.chrome.dev";
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                cachedPackageName = "com.google.android.apps.chrome";
            }

            return cachedPackageName;
        }
    }

    private static boolean hasSpecializedHandlers(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flag 64 is PackageManager.GET_RESOLVED_FILTER, which fills info.filter; without it
            // every filter is null and the method returns false.
            List resolvedActivityList = pm.queryIntentActivities(intent, 64);
            if (resolvedActivityList != null && resolvedActivityList.size() != 0) {
                Iterator iterator = resolvedActivityList.iterator();

                ResolveInfo info;
                // Returns true at the first handler that has activityInfo and whose filter names
                // at least one data authority and one data path, that is, one that claims specific
                // URLs.
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    info = (ResolveInfo)iterator.next();
                } while(info.filter == null || info.filter.countDataAuthorities() == 0 || info.filter.countDataPaths() == 0 || info.activityInfo == null);

                return true;
            } else {
                return false;
            }
        } catch (RuntimeException e) {
            Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
            return false;
        }
    }
}
