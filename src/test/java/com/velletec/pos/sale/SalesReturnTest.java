/*
 * Exercises the sales return screens end to end. First a credit sale is saved for a party. A
 * return is then built for the same party through the item picker and its per-item entry screen,
 * set against the sale's bill, saved, and uploaded to the BackOfficeServer started in setUp.
 * laidOut and returnQty drive the RecyclerView picker, and SalesScreens opens screens, picks the
 * party and answers the save prompt. Results are read from the database through SalesData and, for
 * the upload, from what the server recorded. Other tests edit a saved return that went to the
 * party's outstanding, and filter the picker by a category name holding an apostrophe.
 */
package com.velletec.pos.sale;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.AddSalesItemListActivity;
import com.velletec.pos.sale.activity.AddSalesReturnItemActivity;
import com.velletec.pos.sale.activity.AddSalesReturnItemListActivity;
import com.velletec.pos.sale.activity.SalesActivity;
import com.velletec.pos.sale.activity.SalesReturnActivity;
import com.velletec.pos.sale.activity.selections.SalesReturnBillWiseSelectActivity;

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
import static org.robolectric.Shadows.shadowOf;

/** A sales return against the party's credit bill, adjusted bill-wise, saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SalesReturnTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"CSL\":0}");
        SalesData.setting("RTQty", "Yes"); // the return-quantity field of the return item entry (Settings)
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Idles first and then lays the list out, because a RecyclerView creates its child rows only
     * during layout. getChildCount and getChildAt afterwards see only the rows that layout
     * produced.
     */
    static RecyclerView laidOut(RecyclerView list) {
        DeviceState.idle();
        Screens.layout(list);
        return list;
    }

    /** In the return picker: tap the item's row, type the return quantity on the entry screen, save it. */
    static void returnQty(ActivityController<AddSalesReturnItemListActivity> pc, String itemName, String qty) {
        RecyclerView list = laidOut(pc.get().findViewById(R.id.lvItems));
        // Only laid-out children are searched. An item whose row was not laid out is not found,
        // and the loop ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tvDisplayName);
            if (name != null && name.getText().toString().equals(itemName)) {
                Screens.click(row);
                Intent entry = shadowOf(pc.get()).getNextStartedActivity();
                assertEquals(AddSalesReturnItemActivity.class.getName(), entry.getComponent().getClassName());
                ActivityController<AddSalesReturnItemActivity> ec = Robolectric.buildActivity(AddSalesReturnItemActivity.class, entry).setup();
                // Saving before any quantity is typed must be refused with this toast, so every
                // call also checks the entry screen's empty-quantity case.
                Screens.click(ec.get(), R.id.btnSave);
                assertEquals("Enter Qty Field", ShadowToast.getTextOfLatestToast());
                EditText et = ec.get().findViewById(R.id.etSRQty);
                // Focus goes to the field before the text is set, as a user tapping it would.
                et.requestFocus();
                Screens.reach(et).setText(qty);
                Screens.click(ec.get(), R.id.btnSave);
                // The entry screen is torn down first, then the picker is paused and resumed, as
                // when the user comes back to it, before the next item is picked or the picker is
                // closed.
                ec.pause().stop().destroy();
                pc.pause().resume();
                return;
            }
        }
        throw new AssertionError("no row for " + itemName);
    }

    @Test
    public void returnIsAdjustedAgainstTheCreditBillAndUploaded() {
        // the party's credit bill S/0027 (1148.00), saved on this device
        ActivityController<SalesActivity> sale = SalesScreens.open(SalesActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        // pickItems takes item name and quantity in pairs: 3 soap, 10 rice and 2 oil make up the
        // bill.
        SalesScreens.pickItems(sale, AddSalesItemListActivity.class, "Bath Soap", "3", "Rice 1kg", "10", "Coconut Oil", "2");
        SalesScreens.confirmSaveUpload(sale.get(), false);
        // The sale's bill balance is stored as a negative figure. The return later moves it toward
        // zero: -1148 + 281 = -867.
        assertEquals(-1148.0, SalesData.num("SELECT BillBalance FROM BillWiseDetails WHERE BName='S/0027'"), 0.001);
        shadowOf(sale.get()).getNextStartedActivity(); // the voucher view the sale screen hands over to

        // pickParty returns the intent the party list started. A single Intent argument selects
        // the Intent overload of open, which checks the target class before building.
        ActivityController<SalesReturnActivity> ctl = SalesScreens.open(SalesReturnActivity.class,
                SalesScreens.pickParty("SALESRETURN", SalesData.PARTY_LOCAL_NAME));
        Screens.click(ctl.get(), R.id.btnAddItemList);
        Intent pick = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(AddSalesReturnItemListActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<AddSalesReturnItemListActivity> pc = Robolectric.buildActivity(AddSalesReturnItemListActivity.class, pick).setup();
        returnQty(pc, "Bath Soap", "2");
        returnQty(pc, "Coconut Oil", "1");
        // The picker is destroyed and the return screen paused and resumed, as the user returning
        // from the picker would. The two saved lines sit in SRItemDetailsCart under the party's
        // id.
        pc.pause().stop().destroy();
        ctl.pause().resume();
        DeviceState.idle();
        assertEquals(2, SalesData.count("SELECT COUNT(*) FROM SRItemDetailsCart WHERE PartyID=?", String.valueOf(SalesData.PARTY_LOCAL)));

        // Turning on the sales reference switch opens the bill-wise picker. The assertions below
        // show only the party's bill S/0027 in it.
        Screens.click(ctl.get(), R.id.swSalesReference);
        Intent bills = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(SalesReturnBillWiseSelectActivity.class.getName(), bills.getComponent().getClassName());
        ActivityController<SalesReturnBillWiseSelectActivity> bc = Robolectric.buildActivity(SalesReturnBillWiseSelectActivity.class, bills).setup();
        RecyclerView billList = laidOut(bc.get().findViewById(R.id.recyclerView));
        assertEquals(1, billList.getChildCount());
        assertEquals("S/0027", ((TextView) billList.getChildAt(0).findViewById(R.id.tv_tag_1)).getText().toString());
        // Ticking the bill's checkbox is all the selection takes. No amount is typed, and the
        // ReceiptBillCart row gets the return's full total.
        Screens.click(billList.getChildAt(0).findViewById(R.id.cb_select));
        DeviceState.idle();
        // the whole return (281.00) goes against the bill
        assertEquals(281.0, SalesData.num("SELECT CollectionAmt FROM ReceiptBillCart WHERE BName='S/0027'"), 0.001);
        bc.pause().stop().destroy();
        ctl.pause().resume();
        DeviceState.idle();

        // true answers the prompt with upload, unlike the first sale, which declined it.
        SalesScreens.confirmSaveUpload(ctl.get(), true);
        // Waits through DeviceState.idleUntil for the master's Status to read 1. The later checks
        // on the request the server received and on the returned ServerID come only after that.
        DeviceState.idleUntil(() -> "1".equals(SalesData.one("SELECT Status FROM SalesReturnMaster")));

        assertEquals("SR/0004", SalesData.one("SELECT VoucherNo FROM SalesReturnMaster"));
        // CNo reads 5 once SR/0004 has been used, one past the number just given.
        assertEquals("5", SalesData.one("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='SALESRETURN'"));
        // 2 x 50 @18% and 1 x 145.25 @12%: CGST 9 + 8.72; 245.25 + 35.44 = 280.69 -> 281
        assertEquals(2, SalesData.count("SELECT COUNT(*) FROM SalesReturnDetails WHERE MID=1"));
        assertEquals(17.72, SalesData.num("SELECT Amount FROM SalesReturnLedgerDetails WHERE Ledger='CGST'"), 0.001);
        // Round Off 0.31 = 281 - 280.69, the amount needed to reach the whole unit.
        assertEquals(0.31, SalesData.num("SELECT Amount FROM SalesReturnLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        assertEquals(281.0, SalesData.num("SELECT VoucherAmount FROM SalesReturnMaster"), 0.001);
        // bill-wise: one bill adjusted by 281.00, the bill's balance falls to 867.00
        assertEquals("Yes", SalesData.one("SELECT HasBillWise FROM SalesReturnMaster"));
        assertEquals(281.0, SalesData.num("SELECT Amount FROM SalesReturnBillDetails WHERE BillName='S/0027'"), 0.001);
        // SUM adds every BillWiseDetails row under the bill name, so any row the return writes for
        // S/0027 counts. The net -1148 + 281 = -867 is the bill's remaining balance.
        assertEquals(-867.0, SalesData.num("SELECT SUM(BillBalance) FROM BillWiseDetails WHERE BName='S/0027'"), 0.001);
        // uploaded with its bill details; the server's number came back
        java.util.Map<String, String> sent = server.received("Android_MPOS_SalesReturnMasterNew7").get(0);
        assertEquals("SR/0004", sent.get("VoucherNo"));
        assertEquals("S/0027", com.google.gson.JsonParser.parseString(sent.get("billdetails")).getAsJsonArray().get(0).getAsJsonObject().get("BillName").getAsString());
        // The ServerID the server recorded for the first SalesReturnMaster upload must equal the
        // UploadedServerID stored locally.
        assertEquals(server.uploads("SalesReturnMaster").get(0).get("ServerID"), SalesData.one("SELECT UploadedServerID FROM SalesReturnMaster"));
    }

    @Test
    public void editingAReturnWithAnAdvanceKeepsItsNumberAndTheOutstanding() {
        SalesData.setting("SalesVchType", "Yes"); // the B2B/B2C voucher-type choice is shown
        // The party's OutstandingMaster row starts with FIN 0, so after the save FIN equals the
        // return's total: 2 x 50 = 100 plus 18% tax = 118.
        android.content.ContentValues om = new android.content.ContentValues();
        om.put("ID", 1);
        om.put("PartyID", SalesData.PARTY_LOCAL);
        om.put("Party", SalesData.PARTY_LOCAL_NAME);
        om.put("FIN", 0);
        om.put("CompanyId", 1);
        MRApplication.db.insert("OutstandingMaster", null, om);
        // a credit return of 2 soaps (118.00) set against no bill: all of it is an advance
        ActivityController<SalesReturnActivity> ctl = SalesScreens.open(SalesReturnActivity.class,
                SalesScreens.pickParty("SALESRETURN", SalesData.PARTY_LOCAL_NAME));
        Screens.click(ctl.get(), R.id.btnAddItemList);
        ActivityController<AddSalesReturnItemListActivity> pc = SalesScreens.open(AddSalesReturnItemListActivity.class, shadowOf(ctl.get()).getNextStartedActivity());
        returnQty(pc, "Bath Soap", "2");
        pc.pause().stop().destroy();
        ctl.pause().resume();
        DeviceState.idle();
        SalesScreens.confirmSaveUpload(ctl.get(), false);
        assertEquals(118.0, SalesData.num("SELECT FIN FROM OutstandingMaster"), 0.001);

        // opened again and saved unchanged
        ActivityController<SalesReturnActivity> edit = SalesScreens.open(SalesReturnActivity.class, "UPDATESTATUS", 1, "UPID", 1);
        SalesScreens.confirmSaveUpload(edit.get(), false);
        // Saving the edit must not count the return twice: the voucher keeps SR/0004, and FIN and
        // the SALESRETURN balance stay at 118 rather than 236.
        assertEquals("SR/0004", SalesData.one("SELECT VoucherNo FROM SalesReturnMaster"));
        assertEquals(118.0, SalesData.num("SELECT FIN FROM OutstandingMaster"), 0.001);
        assertEquals(118.0, SalesData.num("SELECT SUM(BillBalance) FROM BillWiseDetails WHERE RefInVoucher='SALESRETURN'"), 0.001);
    }

    @Test
    public void returnPickerFiltersByACategoryWithAnApostrophe() {
        SalesData.setting("CategoryFilter", "Yes");
        android.content.ContentValues cat = new android.content.ContentValues();
        // The new category name contains a single quote, the character SQL uses to close a string
        // literal. Only the soap is given this category.
        cat.put("Category", "Men's Care");
        MRApplication.db.update("ItemMaster", cat, "ID=?", new String[]{String.valueOf(SalesData.SOAP)});

        ActivityController<SalesReturnActivity> ctl = SalesScreens.open(SalesReturnActivity.class,
                SalesScreens.pickParty("SALESRETURN", SalesData.PARTY_LOCAL_NAME));
        Screens.click(ctl.get(), R.id.btnAddItemList);
        ActivityController<AddSalesReturnItemListActivity> pc = SalesScreens.open(AddSalesReturnItemListActivity.class, shadowOf(ctl.get()).getNextStartedActivity());
        // Tapping the category label starts the group list for a result. That intent builds
        // GroupListingActivity, and the chosen row's result is fed back to the picker.
        Screens.click(pc.get(), R.id.tvSelecedCategory);
        org.robolectric.shadows.ShadowActivity.IntentForResult cats = shadowOf(pc.get()).getNextStartedActivityForResult();
        ActivityController<com.velletec.pos.sale.activity.GroupListingActivity> gc =
                SalesScreens.open(com.velletec.pos.sale.activity.GroupListingActivity.class, cats.intent);
        Screens.clickRow((android.widget.ListView) gc.get().findViewById(R.id.listView), "Men's Care");
        shadowOf(pc.get()).receiveResult(cats.intent, android.app.Activity.RESULT_OK, shadowOf(gc.get()).getResultIntent());
        RecyclerView list = laidOut(pc.get().findViewById(R.id.lvItems));
        // The adapter's item count, not the laid-out children, shows the filtered list holds just
        // the soap. The label shows the chosen name with its apostrophe intact.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cat : Men's Care", ((TextView) pc.get().findViewById(R.id.tvSelecedCategory)).getText().toString());
    }
}
