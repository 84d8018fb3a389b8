/*
 * Drives NativeCallAppReturnJSON the way the diagnosis engine does, with an interface id, a method
 * name and a JSON parameter string, and then reads the result back through the screen interfaces'
 * static getters. Those getters return state kept between calls, so each sequence sends Init
 * before AddRow, AddItem or SetValue and only then reads items by index. A void method reaches the
 * engine as null, and so does an unknown method, an unknown id or a failed parse. A query reaches
 * it as a typed JSON value. The last test checks CurrentData's unit switch and DiagUtils' number
 * formatting directly.
 */
package com.zalrivo.mobvdt200.jnilibs;

import com.zalrivo.customannotation.JniCallableDispatcher.JniCallableDispatcher;
import com.zalrivo.mobvdt200.diagnose.ui.acttest.ActTestJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.autoscan.ScanSelectJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.DataStreamJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.datastream.data.CurrentData;
import com.zalrivo.mobvdt200.diagnose.ui.ecuinfo.EcuInfoJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.freezeframe.FreezeFrameJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.input.InputJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.list.ListJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.menu.MenuJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.multiselect.MultiSelectJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.picture.PictureJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.powerbalance.PowerBalanceJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.timeprogress.TimeProgressJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.troublecode.TroubleCodeJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.web.WebJniInterface;
import com.zalrivo.mobvdt200.diagnose.ui.webex.WebExJniInterface;
import com.zalrivo.mobvdt200.diagnose.utils.DiagUtils;
import com.zalrivo.mobvdt200.diagnose.utils.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zalrivo.mobvdt200.jnilibs.VdtPublicJniInterface.NativeCallAppReturnJSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules the diagnosis screens rest on: how the engine's calls reach each screen's interface
 * (VdtPublicJniInterface, JniCallableDispatcher), what it gets back for unknown methods and bad
 * parameters, and how live data picks a unit and formats values.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallRulesTest {

    @Test
    public void eachInterfaceIdReachesItsScreenInterface() throws Exception {
        // Each pair is an interface id and the class whose static getTitle should show a title
        // sent to that id. Id 7 is left out because the trouble code screen is checked through its
        // rows below. Id 18 is checked in the next test as an id without an interface.
        Object[][] routes = {{1, MenuJniInterface.class}, {2, ActTestJniInterface.class}, {3, ListJniInterface.class},
                {4, EcuInfoJniInterface.class}, {5, DataStreamJniInterface.class}, {6, FreezeFrameJniInterface.class},
                {8, InputJniInterface.class}, {10, ScanSelectJniInterface.class}, {11, MultiSelectJniInterface.class},
                {14, PictureJniInterface.class}, {15, PowerBalanceJniInterface.class}, {16, TimeProgressJniInterface.class},
                {17, WebJniInterface.class}, {20, WebExJniInterface.class}};
        for (Object[] route : routes) {
            // The title carries the id, so a call routed to the wrong interface leaves a different
            // text. For example, id 5 must give "title of 5" from DataStreamJniInterface.
            String title = "title of " + route[0];
            // SetTitle returns no value, so the entry point answers the engine with null rather
            // than a typed JSON value.
            assertNull(NativeCallAppReturnJSON((Integer) route[0], "SetTitle", "{\"strTitle\":\"" + title + "\"}"));
            // getTitle is static, so it is invoked with a null target. A listed class without a
            // public getTitle makes getMethod throw, which fails the test.
            assertEquals(title, ((Class<?>) route[1]).getMethod("getTitle").invoke(null));
        }
        // Init with three column widths (20 + 55 + 25 = 100) comes before AddRow, so the trouble
        // code list holds only the row added next and the count below is exactly 1.
        NativeCallAppReturnJSON(7, "Init", "{\"pColWidth\":[20,55,25]}");
        NativeCallAppReturnJSON(7, "AddRow", "{\"nRow\":0,\"strText\":\"P0300\",\"strContent\":\"Misfire\",\"strStatus\":\"Current\",\"bTitle\":false}");
        assertEquals(1, TroubleCodeJniInterface.getItemCount());
        // The row's strText, not its strContent, becomes the item's name.
        assertEquals("P0300", TroubleCodeJniInterface.getItemInfo(0).getName());
    }

    /**
     * Calls MenuDispatcher directly with id 1 to see its raw answers, then sends the same calls
     * through NativeCallAppReturnJSON to see what the engine receives.
     */
    @Test
    public void unknownMethodsAndInterfacesReachTheEngineAsNull() {
        // names are matched exactly, per interface
        assertEquals(JniCallableDispatcher.METHOD_NO_FOUND, JniCallableDispatcher.MenuDispatcher.invoke(1, "settitle", "{}"));
        // AddRow is a method of other interfaces, such as trouble codes and ECU information, but
        // not of the menu, so lookup is per interface and not by name alone.
        assertEquals(JniCallableDispatcher.METHOD_NO_FOUND, JniCallableDispatcher.MenuDispatcher.invoke(1, "AddRow", "{}"));
        // A known void method answers the dispatcher with an empty string. The entry point turns
        // that into null.
        assertEquals("", JniCallableDispatcher.MenuDispatcher.invoke(1, "SetTitle", "{\"strTitle\":\"Menu\"}"));
        // The lower-case name is not found, so the title "Menu" set just above is kept, as the
        // next assertion shows.
        assertNull(NativeCallAppReturnJSON(1, "settitle", "{\"strTitle\":\"x\"}"));
        assertEquals("Menu", MenuJniInterface.getTitle());
        // ids without an interface (TPMS, DTC, entry), and ids or names out of range
        assertNull(NativeCallAppReturnJSON(18, "SetTitle", "{\"strTitle\":\"x\"}"));
        // Ids far above (1000) or below (0) the routed ones also answer null instead of throwing.
        assertNull(NativeCallAppReturnJSON(1000, "SetTitle", "{\"strTitle\":\"x\"}"));
        assertNull(NativeCallAppReturnJSON(0, "SetTitle", "{\"strTitle\":\"x\"}"));
        // An empty method name is treated like an unknown one.
        assertNull(NativeCallAppReturnJSON(1, "", "{}"));
        // a query answers its typed value: without a screen, items 0-8 count as visible
        assertEquals("{\"type\":\"Boolean\",\"data\":true}", NativeCallAppReturnJSON(5, "QueryItemVisible", "{\"nItem\":8}"));
        assertEquals("{\"type\":\"Boolean\",\"data\":false}", NativeCallAppReturnJSON(5, "QueryItemVisible", "{\"nItem\":9}"));
    }

    /**
     * Malformed JSON, a missing key, a wrongly typed value and an index of -1 must leave every
     * screen's data as it was. A rejected index must also not leave the shared lock held for the
     * next caller.
     */
    @Test
    public void badParametersChangeNothing() throws Exception {
        NativeCallAppReturnJSON(1, "Init", "{\"bShowIndex\":false,\"bIconMenu\":false}");
        // The name is trimmed: " Read codes " is stored as "Read codes".
        NativeCallAppReturnJSON(1, "AddItem", "{\"strItem\":\" Read codes \",\"strItemIcon\":\"\",\"strDescription\":\"\",\"bBeenSelected\":false}");
        assertEquals(1, MenuJniInterface.getItemCount());
        assertEquals("Read codes", MenuJniInterface.getItemInfo(0).getName());

        // Called directly, AddItem returns the error text instead of throwing. This JSON has only
        // strItem and lacks the icon, description and selection keys that the successful call
        // passes.
        String missingKey = MenuJniInterface.AddItem("{\"strItem\":\"Live data\"}");
        // The returned text is also the assertion message, so a failure shows what came back.
        assertTrue(missingKey, missingKey.startsWith("Exception - "));
        assertTrue(MenuJniInterface.AddItem("not json").startsWith("Exception - "));
        // A text value for bWait also makes Show answer with an exception text.
        assertTrue(MenuJniInterface.Show(0, "{\"bWait\":\"yes\",\"nFocusItem\":0}").startsWith("Exception - "));
        // Through the entry point, the same exception text reaches the engine only as null.
        assertNull(NativeCallAppReturnJSON(1, "AddItem", "{\"strItem\":\"Live data\"}"));
        // None of the failed AddItem calls added an item, so the count is still the one from the
        // valid call.
        assertEquals(1, MenuJniInterface.getItemCount());

        // a row, item or power below 0 is ignored as one past the end is, and leaves the screens'
        // lock free for the next call
        NativeCallAppReturnJSON(4, "Init", "{\"pColWidth\":[45,55],\"bEobd\":false}");
        NativeCallAppReturnJSON(4, "AddRow", "{\"nRow\":0,\"strText\":\"VIN\",\"bGroup\":false}");
        // Row -1 on the single row must be ignored. The assertion on the ECU value below shows the
        // cell stays empty.
        NativeCallAppReturnJSON(4, "ModifyRow", "{\"nRowIndex\":-1,\"nColIndex\":1,\"strText\":\"WVW\"}");
        NativeCallAppReturnJSON(6, "Init", "{\"pColWidth\":[45,35,20]}");
        NativeCallAppReturnJSON(6, "AddItem", "{\"strName\":\"Speed\",\"strEnValue\":\"0\",\"strMeValue\":\"0\",\"strUsValue\":\"0\","
                + "\"strEnUnit\":\"mph\",\"strMeUnit\":\"km/h\",\"strUsUnit\":\"mph\"}");
        // Item -1 must leave the freeze frame value at its initial "0".
        NativeCallAppReturnJSON(6, "SetValue", "{\"nItem\":-1,\"strEnValue\":\"9\",\"strMeValue\":\"9\",\"strUsValue\":\"9\"}");
        NativeCallAppReturnJSON(7, "Init", "{\"pColWidth\":[20,55,25]}");
        NativeCallAppReturnJSON(7, "AddRow", "{\"nRow\":0,\"strText\":\"P0300\",\"strContent\":\"Misfire\",\"strStatus\":\"Current\",\"bTitle\":false}");
        // Row -1 must leave the help flag off, as checked below. The freeze-frame flag is sent the
        // same way on the next line.
        NativeCallAppReturnJSON(7, "SetItemHelp", "{\"nRow\":-1,\"bHelp\":true}");
        NativeCallAppReturnJSON(7, "SetItemFreezeFrame", "{\"nRow\":-1,\"bFreezeFrame\":true}");
        NativeCallAppReturnJSON(15, "Init", "{\"pXPiex\":[\"Cyl 1\"],\"dMinY\":0,\"dMaxY\":100,\"dBalanceY\":50,\"dIntervalY\":10}");
        NativeCallAppReturnJSON(15, "AddPower", "{\"nMin\":0,\"nMax\":100,\"strName\":\"Cyl 1\",\"strUnit\":\"%\"}");
        // Power id -1 is not read back here. This call only has to return and leave the lock free
        // for the calls that follow.
        NativeCallAppReturnJSON(15, "SetPower", "{\"nID\":-1,\"nCurPower\":60,\"clrPower\":0}");
        NativeCallAppReturnJSON(5, "Init", "{\"bVM\":false}");
        NativeCallAppReturnJSON(5, "AddItem", "{\"strName\":\"Coolant\",\"strEnValue\":\"186.8\",\"strMeValue\":\"86\","
                + "\"strEnUnit\":\"°F\",\"strMeUnit\":\"°C\",\"strEnRef\":\"\",\"strMeRef\":\"\"}");
        // Item -1 must keep the live data value at the 186.8 given by AddItem.
        NativeCallAppReturnJSON(5, "SetValue", "{\"nItem\":-1,\"strEnValue\":\"188.6\",\"strMeValue\":\"87\",\"nUnitType\":0}");
        // Column 1 of row 0 was never set, so an ignored ModifyRow leaves it empty.
        assertEquals("", EcuInfoJniInterface.getItemInfo(0).getValue());
        assertEquals("0", FreezeFrameJniInterface.getItemInfo(0).getEnValue());
        assertFalse(TroubleCodeJniInterface.getItemInfo(0).isHelp());
        assertEquals("186.8", DataStreamJniInterface.getItemInfo(0).getEnValue());

        // the next session's engine thread
        Thread next = new Thread(() -> {
            NativeCallAppReturnJSON(4, "SetTitle", "{\"strTitle\":\"ECU information\"}");
            // This uses a valid index, so the value must change. That proves both the ECU
            // information and the live data calls got through after the ignored ones.
            NativeCallAppReturnJSON(5, "SetValue", "{\"nItem\":0,\"strEnValue\":\"188.6\",\"strMeValue\":\"87\",\"nUnitType\":0}");
        });
        // A daemon thread that is still blocked cannot keep the test JVM running after the
        // assertion fails.
        next.setDaemon(true);
        next.start();
        // Waits at most 10 s. If the thread is still alive after that, one of the ignored calls
        // above kept the lock.
        next.join(10000);
        assertFalse("the next call waits for a lock that is never released", next.isAlive());
        // Both calls took effect, not merely returned.
        assertEquals("ECU information", EcuInfoJniInterface.getTitle());
        assertEquals("188.6", DataStreamJniInterface.getItemInfo(0).getEnValue());
    }

    @Test
    public void liveDataValuesTakeTheChosenUnitAndTheirPrecision() {
        NativeCallAppReturnJSON(5, "Init", "{\"bVM\":false}");
        NativeCallAppReturnJSON(5, "AddItem", "{\"strName\":\"Coolant\",\"strEnValue\":\"186.8\",\"strMeValue\":\"86\","
                + "\"strEnUnit\":\"°F\",\"strMeUnit\":\"°C\",\"strEnRef\":\"\",\"strMeRef\":\"\"}");
        // The English value "188.65" has two decimals and the metric "87" has none, so the item's
        // precision is 2.
        NativeCallAppReturnJSON(5, "SetValue", "{\"nItem\":0,\"strEnValue\":\"188.65\",\"strMeValue\":\"87\",\"nUnitType\":0}");
        // the precision follows the more precise of the two values
        assertEquals(2, DataStreamJniInterface.getItemInfo(0).getPrecision());
        assertEquals("188.65", DataStreamJniInterface.getItemInfo(0).getEnValue());

        // The final argument 2 matches the precision read back above. The assertions below read
        // only the values and units given in the first arguments.
        CurrentData.ItemInfo item = new CurrentData.ItemInfo("Coolant", "188.65", "87", "", "", "", "", "°F", "°C", "",
                -40, -40, 0, 215, 215, 0, 10, true, false, 2);
        // English selects the first value ("188.65") and the "°F" unit.
        item.setDsItemInfoUnit(Unit.English);
        assertEquals("188.65", item.getValue());
        assertEquals("°F", item.getUnit());
        // Switching the same item to Metric changes both the value and the unit it returns.
        item.setDsItemInfoUnit(Unit.Metric);
        assertEquals("87", item.getValue());
        assertEquals("°C", item.getUnit());

        // values are rounded half up to the precision and lose trailing zeros
        assertEquals("188.7", DiagUtils.getDigitFormat(1, "188.65"));
        // 87.00 at two decimals keeps no trailing zeros, so "87" with no decimal point.
        assertEquals("87", DiagUtils.getDigitFormat(2, "87.00"));
        // -0.4 at zero decimals rounds to zero and is printed without a sign.
        assertEquals("0", DiagUtils.getDigitFormat(0, "-0.4"));
        // The precision counts every digit after the point, trailing zeros included: "1.500" gives
        // 3.
        assertEquals(3, DiagUtils.getDigitPrecision("1.500"));
        // A value without a decimal point has precision 0.
        assertEquals(0, DiagUtils.getDigitPrecision("812"));
    }
}
