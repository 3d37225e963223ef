/*
 * Ranks version strings for sorting. compare splits both strings at the dots and walks only the
 * positions they share, and the first part that differs decides the result.
 */
package com.obroro.update.api.comparator;

import java.util.Comparator;

/**
 * Orders dotted version numbers ("1.2.3.1", "15.0.16.23", "4") number by number, so "1.10" sorts
 * above "1.9"; a part that is not a number is compared as text. Of two versions equal up to the
 * shorter one, the shorter sorts first.
 */
public class ModuleSortByVersionComparator implements Comparator<String> {

    @Override
    public int compare(String versionA, String versionB) {
        String[] partsA = versionA.split("\\.");
        String[] partsB = versionB.split("\\.");
        for (int i = 0; i < Math.min(partsA.length, partsB.length); i++) {
            // Both parts must be all digits to be compared as longs, so "10" beats "9". "10a"
            // against "9" falls back to text order, where '1' < '9' puts "10a" first. A run of
            // digits too long for a long makes parseLong throw NumberFormatException.
            int result = partsA[i].matches("\\d+") && partsB[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(partsA[i]), Long.parseLong(partsB[i]))
                    : partsA[i].compareTo(partsB[i]);
            if (result != 0)
                return result;
        }
        return Integer.compare(partsA.length, partsB.length);
    }
}
