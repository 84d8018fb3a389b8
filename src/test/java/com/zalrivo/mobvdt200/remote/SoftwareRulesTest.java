/*
 * Checks pure rules of the vehicle software data. It covers the licence check over every soft code
 * of the catalogue file, read relative to the working directory. It covers purchase state and
 * MinSaleUnitManager's filter, and validity against the manager's current date, which the first
 * test sets on the singleton by reflection. It also covers URL splitting in SoftInfoEntity,
 * ZipExtractor stopping at an entry that would land outside its target, and VersionUtil's
 * comparison. Only that singleton's date is shared state; the other tests build their inputs
 * fresh.
 */
package com.zalrivo.mobvdt200.remote;

import com.zalrivo.common.util.VersionUtil;
import com.zalrivo.mobvdt200.bean.MinSaleUnitEntity;
import com.zalrivo.mobvdt200.bean.SoftInfoEntity;
import com.zalrivo.mobvdt200.bean.SoftwareListItemBean;
import com.zalrivo.mobvdt200.diagstate.MinSaleUnitManager;
import com.zalrivo.mobvdt200.remote.unzip.ZipExtractor;
import com.zalrivo.mobvdt200.utils.AppConfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the vehicle software jobs rest on: licence and purchase state, package URLs, unzip, versions. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareRulesTest {

    /**
     * EOBD and BMW are used only as opaque soft codes. EOBD is never given purchase dates, while
     * BMW is used both unbought and bought.
     */
    private static final String EOBD = "and201711100711000028b41118";
    private static final String BMW = "and202001150930000031c20001";

    @Test
    public void noCatalogueUnitIsLicensedAndAPurchaseLastsUntilItsValidDate() throws Exception {
        // the licence check keeps the first commit's placeholders: no soft code of the catalogue passes it
        JsonObject catalogue = new JsonParser().parse(new String(Files.readAllBytes(
                new File("stubs/server/data/catalogue.json").toPath()), "UTF-8")).getAsJsonObject();
        // Every soft code of every unit in the catalogue must fail the licence check.
        for (JsonElement unit : catalogue.getAsJsonArray("minSaleUnit")) {
            for (JsonElement soft : unit.getAsJsonObject().getAsJsonArray("soft")) {
                assertFalse(AppConfig.isValidLicense(soft.getAsJsonObject().get("code").getAsString()));
            }
        }

        // Empty pay and valid dates mean not purchased.
        MinSaleUnitEntity priceless = unit(EOBD, "", "");
        MinSaleUnitEntity forSale = unit(BMW, "", "");
        MinSaleUnitEntity bought = unit(BMW, "2024-01-10", "2025-01-10");
        // An empty pay date and the literal text "null" both count as not purchased.
        assertFalse(forSale.isPurChased() || unit(BMW, "null", "").isPurChased());
        assertTrue(bought.isPurChased());
        // unbound: only licensed units are shown; bound before the first sync: also units with a licence date
        List<MinSaleUnitEntity> all = Arrays.asList(priceless, forSale, bought);
        // With false, the filter returns null rather than an empty list, since no unit passes the
        // licence check.
        assertNull(MinSaleUnitManager.filterValid(all, false));
        // With true, only the unit with dates is kept; both dateless units are dropped.
        assertEquals(Arrays.asList(bought), MinSaleUnitManager.filterValid(all, true));

        // the server's date (cmd 2504 curDate) against the unit's valid date
        Field curDate = MinSaleUnitManager.class.getDeclaredField("currentKey");
        curDate.setAccessible(true);
        // A current date equal to the valid date still counts as valid.
        curDate.set(MinSaleUnitManager.getInstance(), "2025-01-10");
        assertFalse(new SoftwareListItemBean(bought).isInValid());
        // One day later the unit is invalid, so the valid date is the last valid day.
        curDate.set(MinSaleUnitManager.getInstance(), "2025-01-11");
        assertTrue(new SoftwareListItemBean(bought).isInValid());
    }

    @Test
    public void packageUrlsAreSplitAndEachKeptOnce() {
        SoftInfoEntity soft = new SoftInfoEntity();
        // '|', ';' and ',' all separate URLs, and b.zip appears twice.
        soft.setSoftAddr("http://h/a.zip|http://h/b.zip;http://h/b.zip,http://h/c.zip");
        // c.zip is in both fields.
        soft.setLanguageAddr("http://h/c.zip,http://h/en.zip");
        // First-seen order is kept, software URLs come before language URLs, and each URL appears
        // once.
        assertEquals(Arrays.asList("http://h/a.zip", "http://h/b.zip", "http://h/c.zip", "http://h/en.zip"),
                soft.getNoRepeatUrlList());
    }

    @Test
    public void aZipEntryOutsideTheTargetFolderIsRefused() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("DiagApScan/ok.txt"));
            out.write('1');
            // The leading "../" would place this entry in the parent of the target folder.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write('2');
        }
        File target = new File(dir, "data");
        try {
            // The target path is passed with a trailing separator. The extraction must throw
            // rather than return.
            new ZipExtractor("MSU-X", zip.getPath(), target.getPath() + "/", null).extract();
            fail("extracted an entry outside " + target);
        } catch (IOException e) {
            // The message names the refused entry as it appears in the archive.
            assertEquals("Zip entry outside of target directory: ../escaped.txt", e.getMessage());
        }
        // The entry before the refused one is already written. Extraction stops at the bad entry
        // without removing earlier ones.
        assertTrue(new File(target, "DiagApScan/ok.txt").isFile());
        // Nothing was written next to the target folder.
        assertFalse(new File(dir, "escaped.txt").exists());
    }

    @Test
    public void versionsCompareByNumberIgnoringTheLeadingV() {
        // Parts compare as numbers, so 10 beats 9, although "1.10" sorts before "1.9" as text.
        assertTrue(VersionUtil.compareVersion("V1.10", "1.9") > 0);
        // Leading zeros do not matter: 01 against 02 compares 1 with 2.
        assertTrue(VersionUtil.compareVersion("1.01", "1.02") < 0);
        // A missing part counts as zero: 1.00 and 1.0.0 are equal.
        assertEquals(0, VersionUtil.compareVersion("V1.00", "1.0.0"));
        // An empty version is below any real one.
        assertTrue(VersionUtil.compareVersion("", "V0.01") < 0);
    }

    /**
     * Builds a unit with only the soft code and the two dates set; everything else is left at its
     * defaults.
     */
    private static MinSaleUnitEntity unit(String softCode, String payDate, String validDate) {
        MinSaleUnitEntity unit = new MinSaleUnitEntity();
        unit.setSoftCode(softCode);
        unit.setPayDate(payDate);
        unit.setValidDate(validDate);
        return unit;
    }
}
