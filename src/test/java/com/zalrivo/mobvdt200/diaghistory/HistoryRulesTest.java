/*
 * Checks the DTC comparators, the date and split helpers, and how stored history records become
 * month nodes. It runs under Robolectric. DtcSorter's inner comparators sort a shared list in
 * place, and each sort starts from the order the previous one left. The tree test first boots the
 * application and a new process through AppScreens. Then it inserts records through the record
 * helper, which stores the id returned by the DAO on each record. Finally it asks buildHistoryTree
 * for two diagnose types.
 */
package com.zalrivo.mobvdt200.diaghistory;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.mobvdt200.AppScreens;
import com.zalrivo.mobvdt200.bean.DtcInfo;
import com.zalrivo.mobvdt200.bean.HistoryTreeNode;
import com.zalrivo.mobvdt200.bean.VehicleHistoryRecord;
import com.zalrivo.mobvdt200.database.VehicleHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the history jobs rest on: the DTC order, the date strings, the month tree. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

    @Test
    public void dtcsSortByTheChosenFieldAndAnUnknownFieldKeepsTheOrder() {
        DtcInfo engine = new DtcInfo("P0300", "Misfire", "Engine", "Current", "1");
        DtcInfo abs = new DtcInfo("C0035", "Wheel speed", "ABS", "History", "1");
        DtcInfo body = new DtcInfo(" B1000 ", "Airbag", "Body", "Current", "1");
        DtcSorter sorter = new DtcSorter();

        List<DtcInfo> list = new ArrayList<>(Arrays.asList(engine, abs, body));
        // By system name the order is alphabetical: ABS, then Body, then Engine.
        Collections.sort(list, sorter.new DtcComparator("sys"));
        assertEquals(Arrays.asList(abs, body, engine), list);
        // codes compare trimmed
        Collections.sort(list, sorter.new DtcComparator("code"));
        // By code, the B code comes before the C code and the C code before the P code.
        assertEquals(Arrays.asList(body, abs, engine), list);
        // By status, both "Current" entries come before "History". Collections.sort is stable, so
        // body stays ahead of engine as the previous sort left them.
        Collections.sort(list, sorter.new DtcComparator("status"));
        assertEquals(Arrays.asList(body, engine, abs), list);
        // "date" is not matched by any comparison shown. The expected order equals the previous
        // one, so the list is left as the code sort left it.
        Collections.sort(list, sorter.new DtcComparator("date"));
        assertEquals(Arrays.asList(body, engine, abs), list);
    }

    @Test
    public void dateStrings() {
        TimeZone zone = TimeZone.getDefault();
        // The helpers format in the default time zone, so it is pinned to UTC for the expected
        // strings. The finally block restores it, so later tests see the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long ts = 1425211505000L; // 2015-03-01 12:05:05 UTC
            assertEquals("2015-03-01 12:05:05", DateStringUtils.formatTimestamp(ts));
            // A zero timestamp gives a single space, not the epoch's date.
            assertEquals(" ", DateStringUtils.formatTimestamp(0));
            // With a non-zero timestamp the string argument may be null, and the month comes back
            // zero-padded.
            assertArrayEquals(new String[]{"2015", "03"}, DateStringUtils.yearMonthParts(ts, null));
            // With a zero timestamp the parts are taken from the string, split at the dot, so the
            // month keeps its unpadded form.
            assertArrayEquals(new String[]{"2015", "3"}, DateStringUtils.yearMonthParts(0, "2015.3"));
            // A string without a dot gives two nulls rather than an exception.
            assertArrayEquals(new String[]{null, null}, DateStringUtils.yearMonthParts(0, "2015"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // the separator is a regular expression; trailing empty fields go
        assertArrayEquals(new String[]{"P0300", "", "P0101"}, DateStringUtils.splitString("P0300;;P0101;;", ";"));
        assertArrayEquals(new String[]{"a", "b"}, DateStringUtils.splitString("a|b", "\\|"));
        // A null input gives null, not an empty array.
        assertNull(DateStringUtils.splitString(null, ";"));
    }

    @Test
    public void theTreeGroupsTheCurrentLanguagesRecordsOfOneTypeByMonthNewestFirst() throws Exception {
        // Both calls run before any DAO access in this test.
        AppScreens.bootApplication();
        AppScreens.newProcess();
        String lang = LanguageManager.getCurrentLanguage();
        VehicleHistoryRecord march1 = record("Golf", 2015, 3, 1, lang, 0);
        VehicleHistoryRecord march20 = record("Polo", 2015, 3, 20, lang, 0);
        VehicleHistoryRecord december = record("Civic", 2014, 12, 5, lang, 0);
        VehicleHistoryRecord october = record("Focus", 2015, 10, 2, lang, 0);
        // This record's language is not the current one, so no month node may contain it.
        record("Corsa", 2015, 3, 2, "xx", 0);
        // Diagnose type 4 is kept apart: the query for type 0 must not return it.
        VehicleHistoryRecord service = record("Clio", 2015, 3, 3, lang, 4);

        // The expected tree has three months, newest first across the year change: October, then
        // March, then December. Within March, the 20th comes before the 1st. The March count is 2
        // because the other-language record and the type-4 record are left out.
        List<HistoryTreeNode> tree = VehicleHistoryDao.getInstance().buildHistoryTree("id", "sn", 0);
        assertEquals(3, tree.size());
        assertEquals("2015.10", tree.get(0).getDate());
        assertEquals("2015.3", tree.get(1).getDate());
        assertEquals("2014.12", tree.get(2).getDate());
        assertEquals(2, tree.get(1).getCount());
        assertEquals(Arrays.asList(march20, march1), tree.get(1).getHistoryInfos());
        assertEquals(Arrays.asList(october), tree.get(0).getHistoryInfos());
        assertEquals(Arrays.asList(december), tree.get(2).getHistoryInfos());

        // The same "id" and "sn" arguments with type 4 give one month that holds only the service
        // record.
        List<HistoryTreeNode> services = VehicleHistoryDao.getInstance().buildHistoryTree("id", "sn", 4);
        assertEquals(1, services.size());
        assertEquals(Arrays.asList(service), services.get(0).getHistoryInfos());
    }

    /**
     * Calendar months are zero-based, hence month - 1. The record gets both the full timestamp
     * (10:00 local time) and separate year and month fields. The record's id is the DAO's return
     * from insert.
     */
    private static VehicleHistoryRecord record(String title, int year, int month, int day, String language, int diagType) {
        Calendar time = Calendar.getInstance();
        time.set(year, month - 1, day, 10, 0, 0);
        VehicleHistoryRecord record = new VehicleHistoryRecord();
        record.setTitle(title);
        record.setDateTime(time.getTimeInMillis());
        record.setYearDate(year);
        record.setMonth(month);
        record.setLanguage(language);
        record.setDiagType(diagType);
        record.setId(VehicleHistoryDao.getInstance().insert(record));
        return record;
    }
}
