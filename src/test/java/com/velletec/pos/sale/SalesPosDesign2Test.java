/*
 * Drives the design-2 cash counter fragment with typed item codes and button taps, then checks the
 * outcome directly in the database tables through SalesData. The fragment is hosted either in
 * SalesDesign2Activity or in the HomeActivity container. JUnit runs setUp before each test: it
 * starts a BackOfficeServer, passes the server's url to SalesData.device, and sets the Retail
 * price list, all before any screen opens. tearDown calls DeviceState.settle before stopping the
 * server. SalesRulesTest reuses the scan helper, while these tests cover holding a bill, recalling
 * a hold from the home screen, saving, and backing out of the screen that follows a save.
 */
package com.velletec.pos.sale;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velletec.pos.sale.activity.SalesDesign2Activity;
import com.velletec.pos.sale.fragment.CSDesign2Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;

/** Cash POS (design 2): items scanned by code, the bill held, recalled and saved. */
@RunWith(RobolectricTestRunner.class)
public class SalesPosDesign2Test {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"CSL\":1,\"CD2\":1}");
        com.velletec.pos.sale.helper.Utils.setdefaultPrice("Retail"); // the counter's price list (Settings)
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Types the code into the barcode field and fires IME_ACTION_DONE on it, the action a
     * keyboard's done key sends. DeviceState.idle() runs before returning, so callers read the
     * cart only after the counter has handled the code. It is package-private static so other
     * tests can scan on their own counter.
     */
    static void scan(CSDesign2Fragment pos, String code) {
        EditText et = pos.getView().findViewById(R.id.pos_etBarcode);
        Screens.reach(et).setText(code);
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        DeviceState.idle();
    }

    @Test
    public void scannedBillIsHeldAndTheCounterCleared() {
        // The extras pass party id 0 and name Cash. The counter fragment is found in R.id.fl_main
        // of the activity.
        ActivityController<SalesDesign2Activity> ctl = SalesScreens.open(SalesDesign2Activity.class, "LID", 0, "LNAME", "Cash");
        CSDesign2Fragment pos = (CSDesign2Fragment) ctl.get().getSupportFragmentManager().findFragmentById(R.id.fl_main);
        scan(pos, "");
        // An empty code raises only this toast. The expected text ends in a space, and
        // assertEquals compares it exactly.
        assertEquals("Enter Item Code ", ShadowToast.getTextOfLatestToast());
        scan(pos, "SP01");
        scan(pos, "SP01");
        scan(pos, "OL01");
        // a repeated scan adds to the line already in the cart
        assertEquals(2.0, SalesData.num("SELECT Qty FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
        // A single scan leaves quantity 1, so this line total is the one oil at 145.25. The soap
        // line's 100 is its two scans at 50 each.
        assertEquals(145.25, SalesData.num("SELECT TotalAMT FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.OIL)), 0.001);
        // The hold takes the whole cart. The toast, the HOLD/1 master and the empty cart are all
        // read after idle.
        Screens.click(pos.getView(), R.id.pos_btnHold);
        DeviceState.idle();
        assertEquals("Hold last bill Successfully", ShadowToast.getTextOfLatestToast());
        // held: 100 + 145.25 + GST 18 + 17.44 = 280.69 -> 281, numbered HOLD/1; the counter is empty again
        assertEquals("HOLD/1", SalesData.one("SELECT VoucherNo FROM SalesHoldMaster"));
        assertEquals(281.0, SalesData.num("SELECT VoucherAmount FROM SalesHoldMaster"), 0.001);
        // MID=1 ties both detail rows to the first hold master: the soap line, scanned twice, is
        // still one row, plus the oil line.
        assertEquals(2, SalesData.count("SELECT COUNT(*) FROM SalesHoldDetails WHERE MID=1"));
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart"));
    }

    @Test
    public void billWithItemWiseAdditionalDiscountIsHeld() {
        // Both settings are written before the screen opens. The test checks only that a hold
        // still succeeds and writes one detail row per item.
        SalesData.setting("AdditionalDisc", "Yes");
        SalesData.setting("AddDiscItemWise", "Yes");
        ActivityController<SalesDesign2Activity> ctl = SalesScreens.open(SalesDesign2Activity.class, "LID", 0, "LNAME", "Cash");
        CSDesign2Fragment pos = (CSDesign2Fragment) ctl.get().getSupportFragmentManager().findFragmentById(R.id.fl_main);
        scan(pos, "SP01");
        scan(pos, "OL01");
        Screens.click(pos.getView(), R.id.pos_btnHold);
        DeviceState.idle();
        assertEquals("Hold last bill Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, SalesData.count("SELECT COUNT(*) FROM SalesHoldDetails"));
    }

    @Test
    public void backingOutOfThePrintStatusScreenKeepsTheCounter() {
        MRApplication.dbUtils.saveAppSetting("IsPrinter", "No");
        MRApplication.dbUtils.saveAppSetting("DeviceServerId", "23"); // Rugtek RP82: its print status screen follows a save
        ActivityController<SalesDesign2Activity> ctl = SalesScreens.open(SalesDesign2Activity.class, "LID", 0, "LNAME", "Cash");
        CSDesign2Fragment pos = (CSDesign2Fragment) ctl.get().getSupportFragmentManager().findFragmentById(R.id.fl_main);
        scan(pos, "SP01");
        Screens.click(pos.getView(), R.id.salesEnt_btnSave);
        DeviceState.idle();
        // The save starts the next screen with startActivityForResult, and its intent is read from
        // the shadow so the test can hand a result back for it.
        android.content.Intent print = org.robolectric.Shadows.shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
        assertEquals(com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity.class.getName(), print.getComponent().getClassName());
        // the user presses back on the print status screen, which sets no result
        org.robolectric.Shadows.shadowOf(ctl.get()).receiveResult(print, android.app.Activity.RESULT_CANCELED, null);
        DeviceState.idle();
        // Even with RESULT_CANCELED and a null data intent, the sale stays stored as S/0027 and
        // the cart is cleared, so leaving that screen does not undo the save.
        assertEquals("S/0027", SalesData.one("SELECT VoucherNo FROM SalesMaster"));
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart"));
    }

    @Test
    public void homeCounterHoldsRecallsAndSavesABill() {
        ActivityController<com.velletec.pos.sale.activity.HomeActivity> home = SalesScreens.open(com.velletec.pos.sale.activity.HomeActivity.class);
        DeviceState.idle();
        // executePendingTransactions commits the fragment transactions queued while the home
        // screen started, so the container already holds the counter when findFragmentById runs.
        home.get().getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.Fragment f = home.get().getSupportFragmentManager().findFragmentById(R.id.container);
        CSDesign2Fragment pos = (CSDesign2Fragment) f;
        scan(pos, "SP01");
        scan(pos, "OL01");
        Screens.click(pos.getView(), R.id.pos_btnHold);
        DeviceState.idle();
        home.get().getSupportFragmentManager().executePendingTransactions();
        // The fragment is looked up again after the hold and again after the recall, so each step
        // uses whatever fragment the container holds at that moment rather than the first
        // reference.
        pos = (CSDesign2Fragment) home.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // A long click on the hold button, unlike the plain click used to hold, starts the hold
        // list for a result with FILTER set to HOLDLIST.
        Screens.reach(pos.getView().findViewById(R.id.pos_btnHold)).performLongClick();
        android.content.Intent list = org.robolectric.Shadows.shadowOf(home.get()).getNextStartedActivityForResult().intent;
        assertEquals("HOLDLIST", list.getStringExtra("FILTER"));
        ActivityController<com.velletec.pos.sale.activity.selections.SelectFieldsActivity> sc =
                org.robolectric.Robolectric.buildActivity(com.velletec.pos.sale.activity.selections.SelectFieldsActivity.class, list).setup();
        DeviceState.idle();
        android.widget.ListView lv = sc.get().findViewById(R.id.listView);
        // Exactly one hold exists: the HOLD/1 made above.
        assertEquals(1, Screens.rows(lv));
        Screens.clickRow(lv, "HOLD/1");
        // Feeds the list's result intent back to the home activity with RESULT_OK, as returning
        // from the list would.
        org.robolectric.Shadows.shadowOf(home.get()).receiveResult(list, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(sc.get()).getResultIntent());
        DeviceState.idle();
        home.get().getSupportFragmentManager().executePendingTransactions();
        DeviceState.idle();
        pos = (CSDesign2Fragment) home.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // the recalled bill is back in the counter's cart
        assertEquals(2, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart WHERE PartyID=0"));
        Screens.click(pos.getView(), R.id.salesEnt_btnSave);
        DeviceState.idle();
        assertEquals("Sales Saved", ShadowToast.getTextOfLatestToast());
        // saved as a POS cash sale, numbered from the SALES series; the hold is gone
        assertEquals("S/0027", SalesData.one("SELECT VoucherNo FROM SalesMaster"));
        assertEquals("POS", SalesData.one("SELECT RMode FROM SalesMaster"));
        // CNo reads 28 once S/0027 has been used, one past the number just given.
        assertEquals("28", SalesData.one("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='SALES'"));
        // 50 @18% + 145.25 @12%: CGST 4.5 + 8.72; 195.25 + 26.44 = 221.69 -> 222
        assertEquals(13.22, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='CGST'"), 0.001);
        // Round Off is 222 - 221.69 = 0.31, the amount added to reach the whole unit.
        assertEquals(0.31, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        assertEquals(222.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        // Saving the recalled bill removes its hold master and its details, so both tables end
        // empty.
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM SalesHoldMaster"));
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM SalesHoldDetails"));
    }
}
