/*
 * Robolectric tests that drive a combined sale and return bill across its screens. The party pick
 * opens SalesCombinedActivity, its add-items button starts the item list, and a chosen row starts
 * the entry screen. Each started Intent is read from the activity's shadow and opened by hand,
 * because Robolectric records started activities instead of launching them. Results are checked in
 * the local database tables and, for the sync step, in the uploads kept by a BackOfficeServer.
 * setUp sets the device data and feature flags before each test, and tearDown settles the device
 * before stopping the server.
 */
package com.velletec.pos.sale;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.AddSalesCombinedItemActivity;
import com.velletec.pos.sale.activity.AddSalesCombinedItemListActivity;
import com.velletec.pos.sale.activity.SalesCombinedActivity;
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A sales bill with sales-return-replacement on (SRR): the party list opens the combined screen; its item picker takes sold and returned quantities. */
@RunWith(RobolectricTestRunner.class)
public class SalesCombinedTest {
    /**
     * A new server is started for each test, and its url is given to the device data so the sync
     * test can read back what was uploaded.
     */
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"CSL\":0}");
        // These flags apply to every test; a test that needs another flag, such as LBR, calls
        // features again before opening any screen.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"SRR\":1}");
    }

    @After
    public void tearDown() {
        // Settling comes first, so work left over from the test is handled while the server is
        // still up.
        DeviceState.settle();
        server.stop();
    }

    /**
     * Focuses the field and sets its text, then idles so that work queued by the field's listeners
     * has run before the next step reads the screen.
     */
    private static void type(EditText et, String text) {
        et.requestFocus();
        Screens.reach(et).setText(text);
        DeviceState.idle();
    }

    @Test
    public void soldAndReturnedQuantitiesOfOneItemGoIntoOneEntry() {
        ActivityController<SalesCombinedActivity> ctl = SalesScreens.open(SalesCombinedActivity.class,
                SalesScreens.pickParty("SALES", SalesData.PARTY_LOCAL_NAME));
        Screens.click(ctl.get(), R.id.activity_sales_combined_add_items);
        // The click only recorded this Intent, so it is opened explicitly on the next line.
        Intent pick = shadowOf(ctl.get()).getNextStartedActivity();
        ActivityController<AddSalesCombinedItemListActivity> pc = SalesScreens.open(AddSalesCombinedItemListActivity.class, pick);
        RecyclerView list = pc.get().findViewById(R.id.lvItems_salesCombineItemList);
        // The list needs a layout pass before it has child views; without one getChildCount is 0,
        // rice stays null and the click fails. Only rows that were laid out are searched.
        Screens.layout(list);
        View rice = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.tvDisplayName);
            if (n != null && n.getText().toString().equals("Rice 1kg")) rice = list.getChildAt(i);
        }
        Screens.click(rice);
        Intent entry = shadowOf(pc.get()).getNextStartedActivity();
        ActivityController<AddSalesCombinedItemActivity> ec = SalesScreens.open(AddSalesCombinedItemActivity.class, entry);
        // With the quantity field empty, save is refused with a toast, and the test goes on to
        // fill the fields.
        Screens.click(ec.get(), R.id.btnSave);
        assertEquals("Enter Qty Field", ShadowToast.getTextOfLatestToast());
        type(ec.get().findViewById(R.id.etQty), "4");
        type(ec.get().findViewById(R.id.etRTQty), "1");
        Screens.click(ec.get(), R.id.btnSave);
        DeviceState.idle();
        // Both quantities sit in the one cart row of the item, which is keyed by ItemId.
        assertEquals(4.0, SalesData.num("SELECT Qty FROM CombinedItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.RICE)), 0.001);
        assertEquals(1.0, SalesData.num("SELECT RTQty FROM CombinedItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.RICE)), 0.001);
        // The picker screens are torn down and the combined screen is paused and resumed, as it
        // would be on coming back from the picker, before it is saved.
        ec.pause().stop().destroy();
        pc.pause().stop().destroy();
        ctl.pause().resume();
        DeviceState.idle();
        Screens.click(ctl.get(), R.id.activity_sales_combined_save);
        DeviceState.idle();
        // one entry linking a sale S/0027 (4 x 61.50 + 5% = 258.30, rounded to 258) and a return SR/0004 (64.58, rounded to 65)
        assertEquals("S/0027", SalesData.one("SELECT SVoucherNo FROM CombinedEntryMaster"));
        assertEquals("SR/0004", SalesData.one("SELECT RTVoucherNo FROM CombinedEntryMaster"));
        // 4 x 61.50 = 246.00, and 5% tax adds 12.30 to make 258.30, which the -0.30 Round Off
        // brings down to 258.
        assertEquals(258.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        assertEquals(65.0, SalesData.num("SELECT VoucherAmount FROM SalesReturnMaster"), 0.001);
        // the sale's tax and Round Off ledgers (within the state) and the party's bill, as SalesActivity writes them
        assertEquals(6.15, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='CGST'"), 0.001);
        assertEquals(-0.30, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        assertEquals(6.15, SalesData.num("SELECT Amount FROM SalesLedgerDetails2 WHERE Ledger='SGST@2.5'"), 0.001);
        // The return is 61.50 + 3.075 tax = 64.575, stored as 64.58, and +0.42 rounds it up to 65.
        assertEquals(0.42, SalesData.num("SELECT Amount FROM SalesReturnLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        // The party's bill carries the sale amount with a negative sign.
        assertEquals(-258.0, SalesData.num("SELECT BillBalance FROM BillWiseDetails WHERE RefInVoucher='SALES'"), 0.001);

        // Send all uploads the sale with its ledgers and marks it sent in the combined entry
        SynchronisationMenuActivity menu = Robolectric.buildActivity(SynchronisationMenuActivity.class).setup().get();
        RecyclerView pending = menu.findViewById(R.id.my_recycler_view2);
        Screens.layout(pending);
        // Position 0 is the first pending row, and clicking it starts the upload; the test idles
        // until the completion toast appears.
        Screens.click(pending.findViewHolderForAdapterPosition(0).itemView);
        DeviceState.idleUntil(() -> "Sync Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("[]", server.uploads("SalesMaster").get(0).get("ledgers"));
        // SStatus turns to "1" once the sale part of the combined entry is sent.
        assertEquals("1", SalesData.one("SELECT SStatus FROM CombinedEntryMaster"));
    }

    @Test
    public void theLastBillRateIsThePartysOwnWhenAnotherPartyBoughtTheItemLater() {
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"SRR\":1,\"LBR\":1}");
        String co = MRApplication.dbUtils.getCompanyId();
        // Bill 1 belongs to the party under test and bill 2 to another party; bill 2 has the
        // higher id, so it counts as the later one.
        MRApplication.db.execSQL("INSERT INTO SalesMaster(_id,CompanyId,PartyID) VALUES (1,?,?),(2,?,?)", new Object[]{co, SalesData.PARTY_LOCAL, co, SalesData.PARTY_OTHER});
        // MID ties each detail row to the SalesMaster _id, giving rates 58 and 60 for the same
        // item.
        MRApplication.db.execSQL("INSERT INTO SalesDetails(MID,CompanyId,ItemID,enteredRate,enteredDisc,Unit) VALUES (1,?,?,58,0,'Nos'),(2,?,?,60,0,'Nos')", new Object[]{co, SalesData.RICE, co, SalesData.RICE});
        ActivityController<SalesCombinedActivity> ctl = SalesScreens.open(SalesCombinedActivity.class,
                SalesScreens.pickParty("SALES", SalesData.PARTY_LOCAL_NAME));
        Screens.click(ctl.get(), R.id.activity_sales_combined_add_items);
        ActivityController<AddSalesCombinedItemListActivity> pc = SalesScreens.open(AddSalesCombinedItemListActivity.class, shadowOf(ctl.get()).getNextStartedActivity());
        Screens.click(VoucherDevice.row(pc.get().findViewById(R.id.lvItems_salesCombineItemList), "Rice 1kg"));
        ActivityController<AddSalesCombinedItemActivity> ec = SalesScreens.open(AddSalesCombinedItemActivity.class, shadowOf(pc.get()).getNextStartedActivity());
        type(ec.get().findViewById(R.id.etQty), "4");
        Screens.click(ec.get(), R.id.btnSave);
        DeviceState.idle();
        // the rate of this party's last bill (58), not of the later bill to Bharat Agencies (60)
        assertEquals(58.0, SalesData.num("SELECT IPLRate FROM CombinedItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.RICE)), 0.001);
    }

    @Test
    public void theChosenCategoryLimitsThePickersItems() {
        // With the category filter on, the picker offers a category chooser; only Rice is given
        // the Grains category.
        SalesData.setting("CategoryFilter", "Yes");
        ContentValues cat = new ContentValues();
        cat.put("Category", "Grains");
        MRApplication.db.update("ItemMaster", cat, "ID=?", new String[]{String.valueOf(SalesData.RICE)});
        ActivityController<SalesCombinedActivity> ctl = SalesScreens.open(SalesCombinedActivity.class,
                SalesScreens.pickParty("SALES", SalesData.PARTY_LOCAL_NAME));
        Screens.click(ctl.get(), R.id.activity_sales_combined_add_items);
        AddSalesCombinedItemListActivity pc = SalesScreens.open(AddSalesCombinedItemListActivity.class,
                shadowOf(ctl.get()).getNextStartedActivity()).get();
        Screens.click(pc, R.id.tvSelectedcat_salesCombineItemList);
        // Picks Grains from the GroupListingActivity list, and that choice is passed back to the
        // picker.
        Screens.choose(pc, com.velletec.pos.sale.activity.GroupListingActivity.class, R.id.listView, "Grains");
        DeviceState.idle();
        RecyclerView items = pc.findViewById(R.id.lvItems_salesCombineItemList);
        assertEquals("Cat : Grains", ((TextView) pc.findViewById(R.id.tvSelectedcat_salesCombineItemList)).getText().toString());
        // Exactly one item is left after filtering.
        assertEquals(1, items.getAdapter().getItemCount());
        assertNotNull(Screens.row(items, r -> Screens.shows(r, "Rice 1kg")));
    }

    /** Saves an entry selling 4 Rice 1kg with 1 in the given quantity field and the given amount received. */
    private static void saveRiceEntry(int field, String received) {
        ActivityController<SalesCombinedActivity> ctl = SalesScreens.open(SalesCombinedActivity.class,
                SalesScreens.pickParty("SALES", SalesData.PARTY_LOCAL_NAME));
        Screens.click(ctl.get(), R.id.activity_sales_combined_add_items);
        ActivityController<AddSalesCombinedItemListActivity> pc = SalesScreens.open(AddSalesCombinedItemListActivity.class,
                shadowOf(ctl.get()).getNextStartedActivity());
        Screens.click(VoucherDevice.row(pc.get().findViewById(R.id.lvItems_salesCombineItemList), "Rice 1kg"));
        ActivityController<AddSalesCombinedItemActivity> ec = SalesScreens.open(AddSalesCombinedItemActivity.class,
                shadowOf(pc.get()).getNextStartedActivity());
        type(ec.get().findViewById(R.id.etQty), "4");
        type(ec.get().findViewById(field), "1");
        Screens.click(ec.get(), R.id.btnSave);
        DeviceState.idle();
        ec.pause().stop().destroy();
        pc.pause().stop().destroy();
        ctl.pause().resume();
        DeviceState.idle();
        type(ctl.get().findViewById(R.id.activity_sales_combined_received), received);
        Screens.click(ctl.get(), R.id.activity_sales_combined_save);
        DeviceState.idle();
    }

    @Test
    public void replacementQuantityLeavesTheGodown() {
        // No amount is received here, so only the stock change is of interest.
        saveRiceEntry(R.id.etRPQty, "");
        // 200 in stock: 4 sold and 1 given as replacement leave the godown
        assertEquals(195.0, SalesData.num("SELECT CLQty FROM ItemMasterStock WHERE ItemID=?", String.valueOf(SalesData.RICE)), 0.001);
    }

    @Test
    public void theBalanceThroughTheReturnTakesInTheAmountReceived() {
        saveRiceEntry(R.id.etRTQty, "100");
        // the entry's printed balance is the party's through its last voucher, the return: -258 + 100 received + 65 returned
        int rtmid = (int) SalesData.num("SELECT RTMID FROM CombinedEntryMaster");
        // The balance is read through the return voucher, whose master id the combined entry
        // stores in RTMID.
        assertEquals(-93.0, MRApplication.dbUtils.getOutstandingThroughBill(SalesData.PARTY_LOCAL, "SALESRETURN", rtmid), 0.001);
    }
}
