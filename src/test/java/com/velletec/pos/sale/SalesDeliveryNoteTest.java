/*
 * Drives the delivery-note screen under Robolectric, with its own BackOfficeServer and SalesData
 * masters for each test. Each test opens DeliverNoteActivity for the local party, adds lines
 * through the item picker or the barcode field, and saves. It then checks the rows in
 * DeliveryNoteMaster, its details and ledger, or the item cart, and, where the note is uploaded,
 * the requests the server recorded. One test saves offline and sends the note later from the
 * synchronisation menu.
 */
package com.velletec.pos.sale;

import android.view.KeyEvent;
import android.widget.EditText;

import com.velletec.pos.sale.activity.AddSalesItemListActivity;
import com.velletec.pos.sale.activity.DeliverNoteActivity;
import com.velletec.pos.sale.activity.SynchronisationMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;

/** A delivery note with several items, saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SalesDeliveryNoteTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"CSL\":0}");
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    @Test
    public void deliveryNoteIsNumberedTotalledAndUploaded() {
        ActivityController<DeliverNoteActivity> ctl = SalesScreens.open(DeliverNoteActivity.class,
                SalesScreens.pickParty("DELIVERYNOTE", SalesData.PARTY_LOCAL_NAME));
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, "Rice 1kg", "20", "Coconut Oil", "1");
        Screens.click(ctl.get(), R.id.btnSave);
        // The first Save, before the note is confirmed, only shows this toast; the note is written
        // by the confirm-and-save step that follows.
        assertEquals("Confirm Delivery Notes Before Save", ShadowToast.getTextOfLatestToast());
        SalesScreens.confirmSaveUpload(ctl.get(), R.id.chConfirm, R.id.btnSave, true);
        // Status becomes "1" once the upload has gone through, so the asserts below wait for the
        // upload and not just the local save.
        DeviceState.idleUntil(() -> "1".equals(SalesData.one("SELECT Status FROM DeliveryNoteMaster")));

        // The series CNo was 2, so the note takes DN/0002 and the series moves on to 3.
        assertEquals("DN/0002", SalesData.one("SELECT VoucherNo FROM DeliveryNoteMaster"));
        assertEquals("3", SalesData.one("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='DELIVERYNOTE'"));
        assertEquals(2, SalesData.count("SELECT COUNT(*) FROM DeliveryNoteDetails WHERE MID=1"));
        // 20 x 61.5 @5% (30.75 per half) and 1 x 145.25 @12% (8.715 -> 8.72 per half)
        assertEquals(17.44, SalesData.num("SELECT VatAmt FROM DeliveryNoteDetails WHERE ItemID=?", String.valueOf(SalesData.OIL)), 0.001);
        // SGST adds up the halves, 30.75 + 8.72 = 39.47. The oil line's VatAmt holds both halves,
        // 2 x 8.72 = 17.44, rather than 17.43 taken on the whole 12%.
        assertEquals(39.47, SalesData.num("SELECT Amount FROM DeliveryNoteLedger WHERE Ledger='SGST'"), 0.001);
        // 1375.25 + 78.94 = 1454.19
        assertEquals(-0.19, SalesData.num("SELECT Amount FROM DeliveryNoteLedger WHERE Ledger='Round Off'"), 0.001);
        // Subtracting the 0.19 round-off from 1454.19 leaves the stored voucher amount of 1454.
        assertEquals(1454.0, SalesData.num("SELECT VoucherAmount FROM DeliveryNoteMaster"), 0.001);
        assertEquals("DN/0002", server.received("Android_MPOS_DeliveryNoteMaster2").get(0).get("VoucherNo"));
        // The server id the back office returned for the master is stored locally as
        // UploadedServerID, which ties the local note to its server copy.
        assertEquals(server.uploads("DeliveryNoteMaster").get(0).get("ServerID"), SalesData.one("SELECT UploadedServerID FROM DeliveryNoteMaster"));
    }

    /** A note saved without upload is sent later by Send all, also once the user works in a godown whose name holds an apostrophe. */
    @Test
    public void aNoteSavedOfflineIsSentLaterFromAGodownWithAnApostrophe() {
        ActivityController<DeliverNoteActivity> ctl = SalesScreens.open(DeliverNoteActivity.class,
                SalesScreens.pickParty("DELIVERYNOTE", SalesData.PARTY_LOCAL_NAME));
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, "Rice 1kg", "2");
        // false saves the note without uploading, so it stays unsent until the synchronisation
        // menu sends it.
        SalesScreens.confirmSaveUpload(ctl.get(), R.id.chConfirm, R.id.btnSave, false);
        // The app's godown is changed only after the note is saved, so the later upload has to
        // keep the godown the note was saved under.
        MRApplication.dbUtils.saveAppSetting("Godown", "Kumar's Depot");
        SynchronisationMenuActivity menu = Robolectric.buildActivity(SynchronisationMenuActivity.class).setup().get();
        // The row predicate accepts any row, so the first row of the second list in the
        // synchronisation menu is clicked.
        Screens.click(Screens.row(menu.findViewById(R.id.my_recycler_view2), r -> true));
        DeviceState.idleUntil(() -> "Sync Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", SalesData.one("SELECT Status FROM DeliveryNoteMaster"));
        assertEquals(SalesData.GODOWN, server.uploads("DeliveryNoteMaster").get(0).get("Godown"));
    }

    @Test
    public void continuousScanOfABarcodeWithoutQuantityAddsOneUnit() {
        // 2 | SP01 | 04500 : prefix 2, item code at 2-5, price at 6-10 (implied 2 decimals), no quantity
        DeviceState.rights("{\"CSL\":1}");
        // Scanning rights and the barcode layout are set before the screen opens, since the screen
        // is opened only after them.
        SalesData.setting("BarcodeSettings", "Yes");
        SalesData.setting("BarStartNo", "2");
        SalesData.setting("BarcodeLength", "10");
        SalesData.setting("ItemBarStart", "2");
        SalesData.setting("ItemBarEnd", "5");
        SalesData.setting("hasQty", "No");
        SalesData.setting("hasUnitPrice", "Yes");
        SalesData.setting("UPriceStart", "6");
        SalesData.setting("UPriceEnd", "10");
        // soap kept to three decimals: only a quantity read from the barcode is scaled by them
        MRApplication.db.execSQL("UPDATE ItemMaster SET MUNOD=3 WHERE ID=?", new Object[]{SalesData.SOAP});
        ActivityController<DeliverNoteActivity> ctl = SalesScreens.open(DeliverNoteActivity.class,
                SalesScreens.pickParty("DELIVERYNOTE", SalesData.PARTY_LOCAL_NAME));
        EditText code = ctl.get().findViewById(R.id.etBarcode);
        Screens.reach(code).setText("2SP0104500");
        // Enter on the barcode field submits the code, and idle lets the lookup finish before the
        // cart is read.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        DeviceState.idle();
        // With hasQty No the line gets quantity 1, and TotalAMT is 1 x 45.00 taken from the
        // barcode price, not the master rate of 50.
        assertEquals(1.0, SalesData.num("SELECT EQty FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
        assertEquals(45.0, SalesData.num("SELECT TotalAMT FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
    }
}
