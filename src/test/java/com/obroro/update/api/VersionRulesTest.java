/*
 * Plain unit tests with no Spring context. They check the comparator on sample versions, and the
 * version that JCrawlerService, built directly with new, takes from RPM file names.
 */
package com.obroro.update.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.update.api.comparator.ModuleSortByVersionComparator;
import com.obroro.update.api.service.JCrawlerService;

import org.junit.jupiter.api.Test;

class VersionRulesTest {

    @Test
    void versionsAreComparedNumberByNumber() {
        ModuleSortByVersionComparator comparator = new ModuleSortByVersionComparator();
        assertTrue(comparator.compare("1.10.0.1", "1.9.0.1") > 0);
        assertTrue(comparator.compare("1.2", "1.2.0.1") < 0);
        // The parts are compared as numbers, 4 < 12. Compared as text, "4" would sort after "12".
        assertTrue(comparator.compare("4", "12") < 0);
        assertEquals(0, comparator.compare("15.0.16.23", "15.0.16.23"));
    }

    @Test
    void versionIsTakenFromTheRpmFileName() {
        JCrawlerService crawlerService = new JCrawlerService();
        assertEquals("12", crawlerService.extractModuleVersion("flux-patch-12-1.0-1.noarch.rpm"));
        assertEquals("1.10.0.1", crawlerService.extractModuleVersion("flux-cdr-1.10.0-1.noarch.rpm"));
    }
}
