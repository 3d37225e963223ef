/*
 * Splits package listing lines into space-separated fields and turns version strings into
 * dot-separated form.
 */
package com.obroro.update.api.util;

import com.obroro.update.api.enums.EPackage;

public class JPackageUtil{

    public static String[] normalizePackageInfo(String packageInfo) {
        return packageInfo.trim().replaceAll(" +", " ").split(" ");
    }

    public static String normalizeVersion(String packageName, String version) {
        if(packageName.startsWith(EPackage.FLUX_PATCH.getShortPackageName())) {
            // For example, a name whose third dash-separated field is "12.4" gives "12".
            return packageName.split("-")[2].split("\\.")[0];
        }

        return version.replace("-", ".");
    }
}
