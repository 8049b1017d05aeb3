/*
 * Drives a saved sale through the update screen under Robolectric and checks what lands in the
 * database. Each test first makes a sale on the sales screen and saves it without uploading, then
 * reopens it by its ID on the update screen. The tests change its items, its voucher date or
 * nothing, and confirm the update. A back-office server is started before every test and stopped
 * after it. The shared database and toast history carry each sale from the first screen to the
 * second.
 */
package com.velletec.pos.sale;


import com.velletec.pos.sale.activity.AddSalesItemListActivity;
import com.velletec.pos.sale.activity.SalesActivity;
import com.velletec.pos.sale.activity.SalesUpdateActivity;
import com.velletec.pos.sale.activity.selections.SchemeSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.DialogFragment;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;

/** A saved (not yet uploaded) sale is edited on the update screen. */
@RunWith(RobolectricTestRunner.class)
public class SalesUpdateTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        // A fresh back-office server per test; its URL is handed to the device data along with the
        // user's rights string.
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"CSL\":0}");
    }

    @After
    public void tearDown() {
        // Device work is settled while the server is still running, and only then is the server
        // stopped.
        DeviceState.settle();
        server.stop();
    }

    @Test
    public void savedSaleIsRewrittenUnderItsNumber() {
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, "Bath Soap", "3", "Rice 1kg", "10");
        SalesScreens.confirmSaveUpload(ctl.get(), false);
        // Status 0 is how the sale row reads after a save with upload turned off.
        assertEquals("0", SalesData.one("SELECT Status FROM SalesMaster"));

        // ID 1 is the row the first save just wrote, because this test saves only one sale.
        ActivityController<SalesUpdateActivity> up = SalesScreens.open(SalesUpdateActivity.class, "ID", 1);
        SalesScreens.pickItems(up, R.id.button_add_item, AddSalesItemListActivity.class, "Bath Soap", "5", "Coconut Oil", "2");
        Screens.click(up.get(), R.id.button7);
        DeviceState.idle();
        // The first tap on the update button is refused until the confirm box is ticked, so the
        // update is retried after ticking it.
        assertEquals("Confirm Sales Before Save", ShadowToast.getTextOfLatestToast());
        Screens.click(up.get(), R.id.chConfirmed);
        Screens.click(up.get(), R.id.button7);
        DeviceState.idle();
        assertEquals("Sales Updated", ShadowToast.getTextOfLatestToast());

        // Still one master row: the update rewrote the saved sale instead of adding a second one.
        assertEquals(1, SalesData.count("SELECT COUNT(*) FROM SalesMaster"));
        assertEquals("S/0027", SalesData.one("SELECT VoucherNo FROM SalesMaster"));
        // The counter reads 28, one past the voucher's 27, so the update kept the old number
        // instead of taking a new one.
        assertEquals("28", SalesData.one("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='SALES'"));
        // soap 3 -> 5, rice kept, oil added: 250 + 615 + 290.5, CGST 22.5 + 15.38 + 17.43
        assertEquals(3, SalesData.count("SELECT COUNT(*) FROM SalesDetails WHERE MID=1"));
        // Soap's quantity was replaced with 5 rather than added to the earlier 3.
        assertEquals(5.0, SalesData.num("SELECT Qty FROM SalesDetails WHERE ItemID=?", String.valueOf(SalesData.SOAP)), 0.001);
        // CGST is 22.5 + 15.38 + 17.43 = 55.31 across the soap, rice and oil lines.
        assertEquals(55.31, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE MID=1 AND Ledger='CGST'"), 0.001);
        // The ledger lines before rounding come to 1266.12, so a round-off of -0.12 brings the
        // voucher to the whole 1266.0 checked next.
        assertEquals(-0.12, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE MID=1 AND Ledger='Round Off'"), 0.001);
        assertEquals(1266.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
    }

    @Test
    public void aVoucherDatePickedOnTheUpdateScreenIsSaved() {
        // Both the company setting and the user's CVD right are turned on, so the date field
        // accepts a long press.
        SalesData.setting("ChangeVchDate", "Yes");
        DeviceState.rights("{\"CSL\":0,\"CVD\":1}");
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, "Bath Soap", "3");
        SalesScreens.confirmSaveUpload(ctl.get(), false);

        ActivityController<SalesUpdateActivity> up = SalesScreens.open(SalesUpdateActivity.class, "ID", 1);
        up.get().findViewById(R.id.tvDate).performLongClick();
        DeviceState.idle();
        // The date dialog is found by the tag the screen shows it under; the fragment itself is
        // the date-set listener.
        DialogFragment picker = (DialogFragment) up.get().getSupportFragmentManager().findFragmentByTag("Voucher Date");
        ((android.app.DatePickerDialog.OnDateSetListener) picker).onDateSet((android.widget.DatePicker) null, 2026, 10, 2);
        // Dismissed by hand because the listener call does not close the dialog.
        picker.dismiss();
        Screens.click(up.get(), R.id.chConfirmed);
        Screens.click(up.get(), R.id.button7);
        DeviceState.idle();
        assertEquals("Sales Updated", ShadowToast.getTextOfLatestToast());
        // The chosen day is stored with a midnight time part.
        assertEquals("2026-11-02 00:00:00", SalesData.one("SELECT VoucherDate FROM SalesMaster"));
    }

    @Test
    public void resavingASaleWithASchemeFreeItemLeavesTheStock() {
        // buy 3 soaps, get 1 rice free
        SalesData.setting("FreeItemScheme", "Yes");
        // Gives soap a scheme: buying 3 Nos of soap gives 1 Nos of rice free.
        android.content.ContentValues scheme = new android.content.ContentValues();
        scheme.put("SchemeApplicable", "Yes");
        scheme.put("ItemDiscount", SalesData.RICE);
        scheme.put("ItemDiscQty", 1);
        scheme.put("ItemDiscUnit", "Nos");
        scheme.put("SchemeQty", 3);
        scheme.put("SchemeUnit", "Nos");
        MRApplication.db.update("ItemMaster", scheme, "ID=?", new String[]{String.valueOf(SalesData.SOAP)});
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, "Bath Soap", "3");
        // The offer button asks for the scheme screen, which is then built from the intent the
        // sales screen started.
        Screens.click(ctl.get(), R.id.btnSchemeOffer);
        ActivityController<SchemeSelectionActivity> offers = SalesScreens.open(SchemeSelectionActivity.class,
                org.robolectric.Shadows.shadowOf(ctl.get()).getNextStartedActivity());
        androidx.recyclerview.widget.RecyclerView list = offers.get().findViewById(R.id.listview);
        // Laid out at full height so the list's rows exist before the first one is ticked.
        Screens.layout(list);
        Screens.click(list.getChildAt(0).findViewById(R.id.cbSelect));
        // Closing the offer screen and pausing and resuming the sales screen copies a user coming
        // back from the offers.
        offers.pause().stop().destroy();
        ctl.pause().resume();
        DeviceState.idle();
        SalesScreens.confirmSaveUpload(ctl.get(), false);
        // Rice has dropped by the single free piece after the first save.
        assertEquals(199.0, SalesData.num("SELECT CLQty FROM ItemMasterStock WHERE ItemID=?", String.valueOf(SalesData.RICE)), 0.001);

        // The sale is reopened and resaved with no changes.
        ActivityController<SalesUpdateActivity> up = SalesScreens.open(SalesUpdateActivity.class, "ID", 1);
        Screens.click(up.get(), R.id.chConfirmed);
        Screens.click(up.get(), R.id.button7);
        DeviceState.idle();
        assertEquals("Sales Updated", ShadowToast.getTextOfLatestToast());
        // Soap stays at 97 and rice at 199, the same as after the first save, so resaving neither
        // drops nor doubles the free item's stock deduction.
        assertEquals(97.0, SalesData.num("SELECT CLQty FROM ItemMasterStock WHERE ItemID=?", String.valueOf(SalesData.SOAP)), 0.001);
        assertEquals(199.0, SalesData.num("SELECT CLQty FROM ItemMasterStock WHERE ItemID=?", String.valueOf(SalesData.RICE)), 0.001);
    }
}
