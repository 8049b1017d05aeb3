/*
 * Exercises the sales-order screens under Robolectric, with its own BackOfficeServer and SalesData
 * masters for each test. It covers numbering and taxing an order, shipping to a consignee address,
 * and ordering for a party held in NewPartyMaster. It also covers a live stock check that refuses
 * an order, the stock warning in dialog item entry, the category filter and updating a saved order
 * in place. Where one activity starts another for a result, the test opens the child from the
 * captured intent and hands the result back with receiveResult, pausing and restarting the parent
 * around it. Results are read from the order tables, the voucher series and the requests the
 * server recorded.
 */
package com.velletec.pos.sale;

import com.velletec.pos.sale.activity.AddSalesDialogEntryItemListActivity;
import com.velletec.pos.sale.activity.AddSalesItemListActivity;
import com.velletec.pos.sale.activity.SalesOrderActivity;
import com.velletec.pos.sale.activity.SalesOrderUpdateActivity;
import com.velletec.pos.sale.activity.UpdateItemDialogEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A sales order with several items, saved and uploaded; the order updated. */
@RunWith(RobolectricTestRunner.class)
public class SalesOrderTest {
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
    public void orderForAnotherStateIsNumberedTaxedAsIgstAndUploaded() {
        ActivityController<SalesOrderActivity> ctl = SalesScreens.open(SalesOrderActivity.class,
                SalesScreens.pickParty("ORDER", SalesData.PARTY_OTHER_NAME));
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, "Bath Soap", "4", "Rice 1kg", "6");
        Screens.click(ctl.get(), R.id.btnSave);
        // A Save before confirming only raises this toast, and nothing is written yet.
        assertEquals("Confirm Order Before Save", ShadowToast.getTextOfLatestToast());
        SalesScreens.confirmSaveUpload(ctl.get(), true);
        // Status "1" marks the order as uploaded, so the asserts below wait for the upload to
        // finish.
        DeviceState.idleUntil(() -> "1".equals(SalesData.one("SELECT Status FROM SalesOrderMaster")));

        assertEquals("SO/0009", SalesData.one("SELECT VoucherNo FROM SalesOrderMaster"));
        // The ORDER series started at CNo 9, so this order takes SO/0009 and the series moves on
        // to 10.
        assertEquals("10", SalesData.one("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='ORDER'"));
        assertEquals(2, SalesData.count("SELECT COUNT(*) FROM SalesOrderDetails WHERE MID=1"));
        // party in Tamil Nadu: one IGST ledger, 4 x 50 @18% = 36 and 6 x 61.5 @5% = 18.45
        assertEquals(54.45, SalesData.num("SELECT Amount FROM SalesOrderLedgerDetails WHERE Ledger='IGST'"), 0.001);
        // An inter-state party gets no CGST or SGST rows at all, not rows with zero amounts.
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM SalesOrderLedgerDetails WHERE Ledger IN ('CGST','SGST')"));
        // 569 + 54.45 = 623.45, rounded down
        assertEquals(-0.45, SalesData.num("SELECT Amount FROM SalesOrderLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        assertEquals(623.0, SalesData.num("SELECT VoucherAmount FROM SalesOrderMaster"), 0.001);
        // The server records the order under the request name Android_MPOS_OrderMaster15, carrying
        // the local voucher number.
        assertEquals("SO/0009", server.received("Android_MPOS_OrderMaster15").get(0).get("VoucherNo"));
        assertEquals(server.uploads("SalesOrderMaster").get(0).get("ServerID"), SalesData.one("SELECT UploadedServerID FROM SalesOrderMaster"));
    }

    @Test
    public void orderShippedToAConsigneeCarriesTheAddress() {
        // The feature flags are replaced for this test only, adding CA to the ones device() set.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"CA\":1}");
        android.content.ContentValues c = new android.content.ContentValues();
        // A consignee address for the local party, keyed by its party id in LID. The selection
        // list further down is expected to show exactly this row.
        c.put("ServerId", 77);
        c.put("CompanyId", 1);
        c.put("LID", SalesData.PARTY_LOCAL);
        c.put("ConsigneeName", "Anand Stores Godown");
        c.put("Address1", "Port Road");
        c.put("Address2", "Kochi");
        c.put("Address3", "");
        c.put("City", "Kochi");
        c.put("Country", "India");
        c.put("State", "Kerala");
        c.put("PinCode", "682003");
        c.put("Email", "");
        c.put("ContactNo", "9800000077");
        c.put("GSTIN", "");
        MRApplication.db.insert("LedgerConsigneeAddress", null, c);

        // The party is passed straight in as LID and LNAME extras rather than through the party
        // picker.
        ActivityController<SalesOrderActivity> ctl = SalesScreens.open(SalesOrderActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, "Rice 1kg", "6");
        Screens.click(ctl.get(), R.id.btnChangeAddress);
        // The address screen is started for a result. Its intent is kept so the result can be
        // delivered back to the order later, and the order is paused and stopped as if the user
        // had left it.
        org.robolectric.shadows.ShadowActivity.IntentForResult addr = org.robolectric.Shadows.shadowOf(ctl.get()).getNextStartedActivityForResult();
        ctl.pause().stop();
        ActivityController<com.velletec.pos.sale.activity.ConsigneeAddressActivity> ac = SalesScreens.open(com.velletec.pos.sale.activity.ConsigneeAddressActivity.class, addr.intent);
        Screens.click(ac.get(), R.id.btnSave);
        // Saving with no consignee chosen is refused with this toast.
        assertEquals("Enter Consignee Name", ShadowToast.getTextOfLatestToast());
        Screens.click(ac.get(), R.id.btnAddConsignee);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(ac.get()).getNextStartedActivityForResult();
        ActivityController<com.velletec.pos.sale.activity.selections.SelectConsigneeDetailsActivity> sc =
                SalesScreens.open(com.velletec.pos.sale.activity.selections.SelectConsigneeDetailsActivity.class, pick.intent);
        android.widget.ListView lv = sc.get().findViewById(R.id.listview);
        // Only the one address seeded above exists for the party, so the list has a single row.
        assertEquals(1, Screens.rows(lv));
        Screens.clickRow(lv, "Port Road");
        // Robolectric does not deliver the picker's result on its own, so the test passes it to
        // the address screen through the intent captured at btnAddConsignee.
        org.robolectric.Shadows.shadowOf(ac.get()).receiveResult(pick.intent, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(sc.get()).getResultIntent());
        DeviceState.idle();
        // The chosen address fills the form, so its Address1, Port Road, shows in edtAddress.
        assertEquals("Port Road", ((android.widget.EditText) ac.get().findViewById(R.id.edtAddress)).getText().toString());
        Screens.click(ac.get(), R.id.btnSave);
        // The address screen's result goes back to the order through the intent captured at
        // btnChangeAddress, and the order then restarts and resumes as it would on return.
        org.robolectric.Shadows.shadowOf(ctl.get()).receiveResult(addr.intent, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(ac.get()).getResultIntent());
        ctl.restart().resume();
        DeviceState.idle();

        SalesScreens.confirmSaveUpload(ctl.get(), true);
        DeviceState.idleUntil(() -> "1".equals(SalesData.one("SELECT Status FROM SalesOrderMaster")));
        // The saved order is flagged as having consignee details and keeps the chosen address as a
        // detail row for master 1. The same address is sent to the server as a JSON array under
        // consigneedetails.
        assertEquals("Yes", SalesData.one("SELECT HasConsigneeDetails FROM SalesOrderMaster"));
        assertEquals("Anand Stores Godown", SalesData.one("SELECT ConsigneeName FROM SalesOrderConsigneeAddressDetails WHERE MID=1"));
        assertEquals("682003", SalesData.one("SELECT PinCode FROM SalesOrderConsigneeAddressDetails WHERE MID=1"));
        String sent = server.received("Android_MPOS_OrderMaster15").get(0).get("consigneedetails");
        assertEquals("Port Road", com.google.gson.JsonParser.parseString(sent).getAsJsonArray().get(0).getAsJsonObject().get("Address1").getAsString());
    }

    @Test
    public void orderForANewPartyIsSavedWithItsAddress() {
        // A party that is not in PartyMaster. The order is opened with LID 0 and this party's
        // name, and the test expects Address2 and Mob to be copied from this row into
        // SalesOrderMaster.
        android.content.ContentValues p = new android.content.ContentValues();
        p.put("CustID", 0);
        p.put("Party", "Joseph Traders");
        p.put("Address", "Beach Road");
        p.put("Address2", "Alappuzha");
        p.put("Mob", "9800000099");
        p.put("CompanyId", 1);
        p.put("State", "Kerala");
        p.put("StateCode", "32");
        p.put("parent", "Sundry Debtors");
        MRApplication.db.insert("NewPartyMaster", null, p);

        ActivityController<SalesOrderActivity> ctl = SalesScreens.open(SalesOrderActivity.class,
                "LID", 0, "LNAME", "Joseph Traders");
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, "Bath Soap", "4");
        // Saved without upload, so only local rows are checked; the number still comes from the
        // ORDER series at CNo 9.
        SalesScreens.confirmSaveUpload(ctl.get(), false);

        assertEquals("SO/0009", SalesData.one("SELECT VoucherNo FROM SalesOrderMaster"));
        assertEquals("Alappuzha", SalesData.one("SELECT Address2 FROM SalesOrderMaster"));
        assertEquals("9800000099", SalesData.one("SELECT Mob FROM SalesOrderMaster"));
    }

    @Test
    public void liveOrderRefusedForStockGivesItsNumberBackOnce() {
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"SOL\":1}");
        // The server reports a ClosingStock of 2 for soap while the order asks for 4, and the test
        // name treats this shortfall as the reason the live check refuses the order.
        server.table("ItemMaster").add(new java.util.HashMap<>(java.util.Map.of("ID", String.valueOf(SalesData.SOAP), "CompanyId", "1",
                "ClosingStock", "2", "UpdatedTime", "2000-01-01 00:00:00")));
        MRApplication.dbUtils.setImSyncTime("2026-01-01 00:00:00");

        ActivityController<SalesOrderActivity> ctl = SalesScreens.open(SalesOrderActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, "Bath Soap", "4");
        Screens.click(ctl.get(), R.id.chConfirmed);
        Screens.click(ctl.get(), R.id.btnSave);
        // Waits for one live stock response to be stored and for Save to be enabled again, which
        // is when the refusal has been handled.
        DeviceState.idleUntil(() -> SalesData.count("SELECT COUNT(*) FROM LiveItemStockMasterResponse") == 1
                && ctl.get().findViewById(R.id.btnSave).isEnabled());

        // the refused order is gone and the series is back where it was
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM SalesOrderMaster"));
        // CNo is back at 9, not 8, so the number the refused order took is given back a single
        // time.
        assertEquals("9", SalesData.one("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='ORDER'"));
    }

    @Test
    public void orderLineAboveStockStaysOutWhenTheUserSaysNo() {
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"SOL\":1}");
        DeviceState.rights("{\"CSL\":0,\"LSH\":1}");
        SalesData.setting("DialogItemEntry", "Yes");
        ActivityController<SalesOrderActivity> ctl = SalesScreens.open(SalesOrderActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        Screens.click(ctl.get(), R.id.btnAddItemList);
        // Screens.next takes the picker that btnAddItemList started, and idle lets its item list
        // load before a row is clicked.
        AddSalesDialogEntryItemListActivity picker = Screens.next(ctl.get(), AddSalesDialogEntryItemListActivity.class);
        DeviceState.idle();
        Screens.click(Screens.row(picker.findViewById(R.id.lvItems), r -> Screens.shows(r, "Bath Soap")));
        UpdateItemDialogEntryActivity entry = Screens.next(picker, UpdateItemDialogEntryActivity.class);

        // 150 soaps with 100 in stock; the warning shown while typing is set aside, then Save warns again
        android.widget.EditText qty = entry.findViewById(R.id.etitemdetailsqty);
        // Focusing the field and typing 150 brings up the warning while typing. Cancelling it
        // leaves 150 in the field, so OK checks the quantity again.
        qty.requestFocus();
        Screens.reach(qty).setText("150");
        DeviceState.idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Screens.click(entry, R.id.btndlg_itemdetails_ok);
        android.app.AlertDialog warning = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        // Answering No to the second warning must keep the line out of the cart and leave the
        // entry screen open.
        Screens.click(warning.getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        DeviceState.idle();

        assertFalse(entry.isFinishing());
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart WHERE ItemID=?", String.valueOf(SalesData.SOAP)));
    }

    @Test
    public void dialogEntryPickerListsTheCategoryWithAnApostrophe() {
        SalesData.setting("DialogItemEntry", "Yes");
        SalesData.setting("CategoryFilter", "Yes");
        android.content.ContentValues cat = new android.content.ContentValues();
        // The category value contains an apostrophe, and only soap is given it.
        cat.put("Category", "Men's Care");
        MRApplication.db.update("ItemMaster", cat, "ID=?", new String[]{String.valueOf(SalesData.SOAP)});
        ActivityController<SalesOrderActivity> ctl = SalesScreens.open(SalesOrderActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        Screens.click(ctl.get(), R.id.btnAddItemList);
        AddSalesDialogEntryItemListActivity picker = Screens.next(ctl.get(), AddSalesDialogEntryItemListActivity.class);
        Screens.click(picker, R.id.tvSelecedCategory);
        // The category is picked in GroupListingActivity by matching its text.
        Screens.choose(picker, com.velletec.pos.sale.activity.GroupListingActivity.class, R.id.listView, "Men's Care");
        DeviceState.idle();
        androidx.recyclerview.widget.RecyclerView items = picker.findViewById(R.id.lvItems);
        // Exactly one item is listed, soap, the only item in that category.
        assertEquals(1, items.getAdapter().getItemCount());
        assertNotNull(Screens.row(items, r -> Screens.shows(r, "Bath Soap")));
    }

    @Test
    public void savedOrderIsUpdatedInPlaceUnderItsNumber() {
        ActivityController<SalesOrderActivity> ctl = SalesScreens.open(SalesOrderActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, "Bath Soap", "4", "Rice 1kg", "6");
        // Saved without upload, so Status stays "0" and the order can still be updated.
        SalesScreens.confirmSaveUpload(ctl.get(), false);
        assertEquals("0", SalesData.one("SELECT Status FROM SalesOrderMaster"));

        ActivityController<SalesOrderUpdateActivity> up = SalesScreens.open(SalesOrderUpdateActivity.class, "ID", 1);
        // Setting rice to 0 drops its line and 3 oil adds a new one. The change is confirmed and
        // then saved through btnReceipts on the update screen.
        SalesScreens.pickItems(up, AddSalesItemListActivity.class, "Rice 1kg", "0", "Coconut Oil", "3");
        Screens.click(up.get(), R.id.chConfirmed);
        Screens.click(up.get(), R.id.btnReceipts);
        DeviceState.idle();
        assertEquals("Sales Order Updated Successfully", ShadowToast.getTextOfLatestToast());

        // same voucher and number, the series is not advanced again
        assertEquals(1, SalesData.count("SELECT COUNT(*) FROM SalesOrderMaster"));
        assertEquals("SO/0009", SalesData.one("SELECT VoucherNo FROM SalesOrderMaster"));
        assertEquals("10", SalesData.one("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='ORDER'"));
        // rice dropped (quantity 0), oil added: 4 x 50 @18% and 3 x 145.25 @12% (26.145 -> 26.15 per half)
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM SalesOrderDetails WHERE ItemID=?", String.valueOf(SalesData.RICE)));
        assertEquals(435.75, SalesData.num("SELECT total FROM SalesOrderDetails WHERE ItemID=?", String.valueOf(SalesData.OIL)), 0.001);
        // CGST adds soap's 18.00 and oil's 26.15 to give 44.15. The taxable 200 + 435.75 = 635.75,
        // plus 88.30 tax, gives 724.05, which the -0.05 round-off brings to 724.
        assertEquals(44.15, SalesData.num("SELECT Amount FROM SalesOrderLedgerDetails WHERE Ledger='CGST'"), 0.001);
        assertEquals(-0.05, SalesData.num("SELECT Amount FROM SalesOrderLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        assertEquals(724.0, SalesData.num("SELECT VoucherAmount FROM SalesOrderMaster"), 0.001);
        // A single Round Off row shows the ledger rows were replaced on update rather than added
        // to.
        assertEquals(1, SalesData.count("SELECT COUNT(*) FROM SalesOrderLedgerDetails WHERE Ledger='Round Off'"));
    }

    @Test
    public void consigneeAddressOpenedWithoutARecordClears() {
        ActivityController<com.velletec.pos.sale.activity.ConsigneeAddressActivity> ac =
                SalesScreens.open(com.velletec.pos.sale.activity.ConsigneeAddressActivity.class, "LID", SalesData.PARTY_LOCAL);
        // No consignee address is stored for the party here. Clear must still return RESULT_OK
        // with a consignee whose name is an empty string, not null.
        Screens.click(ac.get(), R.id.btnClear);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(ac.get()).getResultCode());
        assertEquals("", ((com.velletec.pos.sale.datatypes.LedgerConsigneeAddressData)
                shadowOf(ac.get()).getResultIntent().getSerializableExtra("DATA_CONSIGNEE")).ConsigneeName);
    }
}
