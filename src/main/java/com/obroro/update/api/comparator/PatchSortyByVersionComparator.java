/*
 * Orders JPatch records by the first run of digits in their package name, so a caller's list sorts
 * numerically rather than alphabetically.
 */
package com.obroro.update.api.comparator;

import com.obroro.update.api.entity.JPatch;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatchSortyByVersionComparator {

    public static class WithPatch implements Comparator<JPatch> {

        @Override
        public int compare(JPatch patchA, JPatch patchB) {
            // Names without any digits keep 0, so they sort before every numbered patch.
            Integer versionModuleA = 0;
            Integer versionModuleB = 0;
            // find() takes only the first digit run, so "flux-patch-12-3" yields 12 and later
            // numbers never break ties.
            Pattern p = Pattern.compile("\\d+"); // the pattern to search for
            Matcher m = p.matcher(patchA.getPackageName());
            if (m.find())
                versionModuleA = Integer.parseInt(m.group());

            m = p.matcher(patchB.getPackageName());
            if (m.find())
                versionModuleB = Integer.parseInt(m.group());

            // Integer.compare avoids the overflow a subtraction could hit, and for 2 versus 12 it
            // returns negative so 2 sorts first.
            return Integer.compare(versionModuleA, versionModuleB);
        }
    }
}
