package com.velletec.pos.sale;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.AddSalesItemListActivity;
import com.velletec.pos.sale.activity.SalesActivity;
import com.velletec.pos.sale.activity.TransactionsReportDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J9: a sales bill with several items, saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SalesBillTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"CSL\":0}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a quantity into the picker row of the item, as the user does (the row's field has focus). */
    static void enterQty(RecyclerView list, String itemName, String qty) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView name = row.findViewById(R.id.tvIName);
            if (name != null && name.getText().toString().equals(itemName)) {
                EditText et = row.findViewById(R.id.tvItemQty);
                et.requestFocus();
                et.setText(qty);
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + itemName);
    }

    /** Opens the sales screen for the party and fills the cart through the item picker. */
    static ActivityController<SalesActivity> billWithItems(int lid, String name, String... itemQty) {
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SalesActivity.class);
        start.putExtra("LID", lid);
        start.putExtra("LNAME", name);
        ActivityController<SalesActivity> ctl = Robolectric.buildActivity(SalesActivity.class, start).setup();
        SalesActivity sales = ctl.get();
        idle();

        sales.findViewById(R.id.btnAddItemList).performClick();
        Intent pick = shadowOf(sales).getNextStartedActivity();
        assertEquals(AddSalesItemListActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<AddSalesItemListActivity> pc = Robolectric.buildActivity(AddSalesItemListActivity.class, pick).setup();
        RecyclerView list = pc.get().findViewById(R.id.lvItems);
        for (int i = 0; i < itemQty.length; i += 2) enterQty(list, itemQty[i], itemQty[i + 1]);
        pc.pause().stop().destroy();
        ctl.pause().resume();
        idle();
        return ctl;
    }

    @Test
    public void cashBillTakesTheB2CSeriesAndACashReceipt() {
        ActivityController<SalesActivity> ctl = billWithItems(0, "Cash", "Bath Soap", "2", "Coconut Oil", "1");
        SalesActivity sales = ctl.get();
        ((android.widget.CheckBox) sales.findViewById(R.id.chConfirmed)).setChecked(true);
        sales.findViewById(R.id.btnSave).performClick();
        idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceState.idleUntil(() -> "1".equals(SalesData.one("SELECT Status FROM SalesMaster")) && sales.isFinishing());

        // cash party 0, cash mode; voucher type stays B2B (SalesVchType off) so the SALES series numbers it
        assertEquals("Cash", SalesData.one("SELECT SalesMode FROM SalesMaster"));
        assertEquals("Cash", SalesData.one("SELECT RMode FROM SalesMaster"));
        assertEquals("0", SalesData.one("SELECT PartyID FROM SalesMaster"));
        assertEquals("S/0027", SalesData.one("SELECT VoucherNo FROM SalesMaster"));
        // 100 @18% + 145.25 @12%: CGST 9 + 8.72 (8.715 rounded up), same for SGST; 280.69 rounds up to 281
        assertEquals(17.72, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='CGST'"), 0.001);
        assertEquals(0.31, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        assertEquals(281.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        assertEquals("Cash", server.received("Android_MPOS_SalesMasterNew18").get(0).get("SalesMode"));
        assertEquals(2, com.google.gson.JsonParser.parseString(server.received("Android_MPOS_SalesMasterNew18").get(0).get("details")).getAsJsonArray().size());
    }

    @Test
    public void creditBillWithThreeItemsIsSavedNumberedAndUploaded() {
        Intent start = SalesScreens.pickParty("SALES", SalesData.PARTY_LOCAL_NAME);
        ActivityController<SalesActivity> ctl = Robolectric.buildActivity(SalesActivity.class, start).setup();
        SalesActivity sales = ctl.get();
        idle();

        sales.findViewById(R.id.btnAddItemList).performClick();
        Intent pick = shadowOf(sales).getNextStartedActivity();
        assertEquals(AddSalesItemListActivity.class.getName(), pick.getComponent().getClassName());

        ActivityController<AddSalesItemListActivity> pc = Robolectric.buildActivity(AddSalesItemListActivity.class, pick).setup();
        RecyclerView list = pc.get().findViewById(R.id.lvItems);
        enterQty(list, "Bath Soap", "3");
        enterQty(list, "Rice 1kg", "10");
        enterQty(list, "Coconut Oil", "2");
        assertEquals(3, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart WHERE PartyID=?", String.valueOf(SalesData.PARTY_LOCAL)));
        pc.pause().stop().destroy();

        ctl.pause().resume();
        idle();
        sales.findViewById(R.id.btnSave).performClick();
        assertEquals("Confirm Sales Before Save", ShadowToast.getTextOfLatestToast());

        ((android.widget.CheckBox) sales.findViewById(R.id.chConfirmed)).setChecked(true);
        sales.findViewById(R.id.btnSave).performClick();
        idle();
        android.app.AlertDialog upload = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(upload);
        upload.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceState.idleUntil(() -> "1".equals(SalesData.one("SELECT Status FROM SalesMaster")) && sales.isFinishing());

        // number from the SALES series (party with GSTIN: B2B), counter moved on
        assertEquals("S/0027", SalesData.one("SELECT VoucherNo FROM SalesMaster"));
        assertEquals("B2B", SalesData.one("SELECT VchType FROM SalesMaster"));
        assertEquals("28", SalesData.one("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='SALES'"));
        // rows: 3 x 50 @18%, 10 x 61.5 @5%, 2 x 145.25 @12%; intra-state CGST and SGST halves rounded apart
        assertEquals(3, SalesData.count("SELECT COUNT(*) FROM SalesDetails WHERE MID=1"));
        assertEquals(27.0, SalesData.num("SELECT VatAmt FROM SalesDetails WHERE ItemID=?", String.valueOf(SalesData.SOAP)), 0.001);
        assertEquals(30.76, SalesData.num("SELECT VatAmt FROM SalesDetails WHERE ItemID=?", String.valueOf(SalesData.RICE)), 0.001);
        assertEquals(34.86, SalesData.num("SELECT VatAmt FROM SalesDetails WHERE ItemID=?", String.valueOf(SalesData.OIL)), 0.001);
        assertEquals(46.31, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='CGST'"), 0.001);
        assertEquals(46.31, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='SGST'"), 0.001);
        // 1055.50 + 92.62 = 1148.12, rounded to the nearest 1.00
        assertEquals(-0.12, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        assertEquals(1148.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        // the voucher view opens on the new bill; the cart is emptied; the stand-in holds the upload and its number came back
        Intent view = shadowOf(sales).getNextStartedActivity();
        assertEquals(TransactionsReportDetailsActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("SALES", view.getStringExtra("REQUEST"));
        assertEquals(1, view.getIntExtra("ID", 0));
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart"));
        List<Map<String, String>> sent = server.received("Android_MPOS_SalesMasterNew18");
        assertEquals(1, sent.size());
        assertEquals("S/0027", sent.get(0).get("VoucherNo"));
        assertEquals("1148", sent.get(0).get("VoucherAmount"));
        assertEquals(server.uploads("SalesMaster").get(0).get("ServerID"), SalesData.one("SELECT UploadedServerID FROM SalesMaster"));
    }

    static void dump(String table) {
        try (android.database.Cursor c = MRApplication.db.rawQuery("SELECT * FROM " + table, null)) {
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder(table + ": ");
                for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
                System.out.println(b);
            }
        }
    }
}
