/*
 * Checks the sale calculations on the design-2 counter. It covers how the bill total is rounded
 * for different round-off steps or none, how GST is split into CGST and SGST or charged as one
 * IGST depending on the party, and how a fixed-layout barcode yields item, quantity and price.
 * Each test writes settings through SalesData.setting before the counter opens. It then scans with
 * SalesPosDesign2Test.scan, usually saves, and reads ledger rows, totals or cart lines back from
 * the database.
 */
package com.velletec.pos.sale;

import com.velletec.pos.sale.activity.SalesDesign2Activity;
import com.velletec.pos.sale.fragment.CSDesign2Fragment;
import com.velletec.pos.sale.helper.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;

/** The rules the sales jobs rest on, on the cash counter (design 2): round-off steps and the structured barcode. */
@RunWith(RobolectricTestRunner.class)
public class SalesRulesTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"CSL\":1,\"CD2\":1}");
        Utils.setdefaultPrice("Retail");
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /** Scans 2 soap and 1 oil (280.69 before round-off) and saves the bill. */
    private void saveCounterBill() {
        ActivityController<SalesDesign2Activity> ctl = SalesScreens.open(SalesDesign2Activity.class, "LID", 0, "LNAME", "Cash");
        CSDesign2Fragment pos = (CSDesign2Fragment) ctl.get().getSupportFragmentManager().findFragmentById(R.id.fl_main);
        SalesPosDesign2Test.scan(pos, "SP01");
        // Two soap scans make one line of 2. The bill is 100 + 145.25 + tax 18 + 17.44 = 280.69
        // before any rounding.
        SalesPosDesign2Test.scan(pos, "SP01");
        SalesPosDesign2Test.scan(pos, "OL01");
        Screens.click(pos.getView(), R.id.salesEnt_btnSave);
        DeviceState.idle();
        assertEquals("Sales Saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * ifnull turns the NULL that SQLite's SUM gives over no rows into 0, so this reads 0 when no
     * Round Off row exists.
     */
    private static double roundOff() {
        return SalesData.num("SELECT ifnull(SUM(Amount),0) FROM SalesLedgerDetails WHERE Ledger='Round Off'");
    }

    @Test
    public void roundOffToHalfUnitsTakesTheNearerHalf() {
        SalesData.setting("RoundOffValue", "0.50");
        saveCounterBill();
        // With a 0.50 step, 280.69 lies between 280.50 and 281.00. It is 0.19 from the lower and
        // 0.31 from the upper, so the bill drops to 280.50 and Round Off is -0.19.
        assertEquals(-0.19, roundOff(), 0.001);
        assertEquals(280.5, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
    }

    @Test
    public void roundOffToQuarterUnitsGoesUpPastTheMiddle() {
        SalesData.setting("RoundOffValue", "0.25");
        saveCounterBill();
        // With a 0.25 step, the neighbours are 280.50 and 280.75. 280.69 is past the midpoint
        // 280.625, so it rises by 0.06 to 280.75.
        assertEquals(0.06, roundOff(), 0.001);
        assertEquals(280.75, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
    }

    @Test
    public void withoutRoundOffThePaiseStay() {
        SalesData.setting("RoundOff", "No");
        saveCounterBill();
        // With RoundOff set to No, no Round Off row is written at all, rather than a row of 0.
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM SalesLedgerDetails WHERE Ledger='Round Off'"));
        assertEquals(280.69, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
    }

    private static void scaleBarcodes() {
        // 2 | SP01 | 003 | 04500 : prefix 2, item code at 2-5, quantity at 6-8, price at 9-13 (implied 2 decimals)
        SalesData.setting("BarcodeSettings", "Yes");
        SalesData.setting("BarStartNo", "2");
        SalesData.setting("BarcodeLength", "13");
        SalesData.setting("ItemBarStart", "2");
        SalesData.setting("ItemBarEnd", "5");
        // hasQty and hasUnitPrice switch on the quantity and price fields. Each has start and end
        // positions, counted from 1 and inclusive, as the expected values below bear out.
        SalesData.setting("hasQty", "Yes");
        SalesData.setting("BarQtyStart", "6");
        SalesData.setting("BarQtyEnd", "8");
        SalesData.setting("hasUnitPrice", "Yes");
        SalesData.setting("UPriceStart", "9");
        SalesData.setting("UPriceEnd", "13");
    }

    /** One soap at 100.05 (18%) on the counter of the given party, saved; returns the tax ledgers' total. */
    private static double taxOnOneSoapAt100_05(int lid, String name) {
        scaleBarcodes();
        ActivityController<SalesDesign2Activity> ctl = SalesScreens.open(SalesDesign2Activity.class, "LID", lid, "LNAME", name);
        CSDesign2Fragment pos = (CSDesign2Fragment) ctl.get().getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // 2 | SP01 | 001 | 10005 gives quantity 1 and price 100.05.
        SalesPosDesign2Test.scan(pos, "2SP0100110005");
        Screens.click(pos.getView(), R.id.salesEnt_btnSave);
        DeviceState.idle();
        // Sums all three GST ledgers, so one figure serves both the CGST plus SGST case and the
        // single IGST case.
        return SalesData.num("SELECT SUM(Amount) FROM SalesLedgerDetails WHERE Ledger IN ('CGST','SGST','IGST')");
    }

    @Test
    public void intraStateHalvesAreRoundedApart() {
        // 100.05 x 9% = 9.0045 -> 9.00 twice
        assertEquals(18.00, taxOnOneSoapAt100_05(0, "Cash"), 0.001);
        // Each half is rounded on its own, so 9.00 + 9.00 = 18.00. That is 0.01 below the 18.01
        // the IGST test gets from the same amount.
        assertEquals(9.00, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='SGST'"), 0.001);
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM SalesLedgerDetails WHERE Ledger='IGST'"));
    }

    @Test
    public void interStateTaxIsOneIgstOnTheWholeAmount() {
        // 100.05 x 18% = 18.009 -> 18.01
        assertEquals(18.01, taxOnOneSoapAt100_05(SalesData.PARTY_OTHER, SalesData.PARTY_OTHER_NAME), 0.001);
        assertEquals(18.01, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='IGST'"), 0.001);
        assertEquals(0.0, SalesData.num("SELECT SUM(Amount) FROM SalesLedgerDetails WHERE Ledger IN ('CGST','SGST')"), 0.001);
    }

    @Test
    public void structuredBarcodeCarriesItemQuantityAndPrice() {
        scaleBarcodes();
        ActivityController<SalesDesign2Activity> ctl = SalesScreens.open(SalesDesign2Activity.class, "LID", 0, "LNAME", "Cash");
        CSDesign2Fragment pos = (CSDesign2Fragment) ctl.get().getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // 2 | SP01 | 003 | 04500 gives quantity 3 and 045.00, which is 45.00. The barcode price
        // becomes the line's rate: 3 x 45 = 135.00.
        SalesPosDesign2Test.scan(pos, "2SP0100304500");
        assertEquals(3.0, SalesData.num("SELECT Qty FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
        assertEquals(45.0, SalesData.num("SELECT Rate FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
        assertEquals(135.0, SalesData.num("SELECT TotalAMT FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
        // a code of another length is looked up whole, at the price-list rate
        SalesPosDesign2Test.scan(pos, "RC01");
        assertEquals(1.0, SalesData.num("SELECT Qty FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.RICE)), 0.001);
        assertEquals(61.5, SalesData.num("SELECT Rate FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.RICE)), 0.001);
        // an unknown code adds nothing
        SalesPosDesign2Test.scan(pos, "ZZ99");
        assertEquals("No Item Found", ShadowToast.getTextOfLatestToast());
        // Two lines remain, soap and rice. The unknown code left the cart as it was.
        assertEquals(2, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart"));
    }
}
