/*
 * Checks the sync menu's send-all action for vouchers saved offline. Setup seeds four sales and
 * one receipt: sales 1 and 2 and receipt 1 are pending for user 2, sale 3 was already uploaded,
 * and sale 4 belongs to user 1. One test uploads and checks both the payload the server received
 * and the local status afterwards. The other test stops the server first and checks that
 * everything pending stays pending.
 */
package com.velletec.pos.sale;

import android.database.Cursor;


import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.velletec.pos.sale.activity.SynchronisationMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static com.velletec.pos.sale.LoginTest.count;
import static org.junit.Assert.assertEquals;

/** Upload all pending vouchers from the sync menu. */
@RunWith(RobolectricTestRunner.class)
public class UploadPendingTest {
    /**
     * Started on port 0 with the default data; it records uploads per table.
     */
    private BackOfficeServer server;

    @Before
    public void vouchersSavedOffline() {
        server = BackOfficeServer.start(0);
        TestData.session(server);
        // The arguments are id, voucher number, party id, party, status (0 is pending, 1 already
        // uploaded) and user.
        sale(1, "S-1", 2, "Anand Stores", 0, 2);
        sale(2, "S-2", 3, "Bharat Wholesale", 0, 2);
        sale(3, "S-0", 2, "Anand Stores", 1, 2);   // uploaded before
        sale(4, "S-9", 2, "Anand Stores", 0, 1);   // another user's
        MRApplication.db.execSQL("INSERT INTO ReceiptMaster(_id,VchId,VoucherNo,PartyID,Party,VoucherAmount,Status,UserId,CompanyId) VALUES(1,1,'R-1',2,'Anand Stores',150,0,2,1)");
    }

    /**
     * VchId equals _id, VoucherAmount is 100 + id (sale 2 gets 102) and GSTIN is "32AAB" + id.
     * Each sale gets the same two detail lines, rice then tea, for company 1.
     */
    private static void sale(int id, String no, int partyId, String party, int status, int user) {
        MRApplication.db.execSQL("INSERT INTO SalesMaster(_id,VchId,VoucherNo,PartyID,Party,VoucherAmount,Status,UserId,CompanyId,ItemCount,GSTIN,State) VALUES(?,?,?,?,?,?,?,?,1,2,?,'Kerala')",
                new Object[]{id, id, no, partyId, party, 100 + id, status, user, "32AAB" + id});
        MRApplication.db.execSQL("INSERT INTO SalesDetails(MID,VchId,ItemID,ItemName,Qty,Rate,CompanyId) VALUES(?,?,1,'Basmati Rice 5kg',2,450,1)", new Object[]{id, id});
        MRApplication.db.execSQL("INSERT INTO SalesDetails(MID,VchId,ItemID,ItemName,Qty,Rate,CompanyId) VALUES(?,?,3,'Tea Powder 250g',1,120,1)", new Object[]{id, id});
    }

    @After
    public void stopServer() {
        DeviceState.settle();
        server.stop();
    }

    @Test
    public void sendAllPendingFromSyncMenu() {
        MRApplication.db.execSQL("INSERT INTO StockTransferMaster(_id,VchId,VoucherNo,Godown,fromGodown,Status,UserId,CompanyId) VALUES(1,1,'T-1','Van 2','Main Location',0,2,1)");
        MRApplication.db.execSQL("INSERT INTO BillWiseOutstanding(CompanyId,PartyID,VoucherType,AMOUNT,AppID,Status,UserId) VALUES(1,2,'SALES',-101,1,0,2)");
        SynchronisationMenuActivity menu = Robolectric.buildActivity(SynchronisationMenuActivity.class).setup().get();
        // The predicate accepts any row, so this clicks the first row of the menu list, the
        // send-all action.
        Screens.click(Screens.row(menu.findViewById(R.id.my_recycler_view2), r -> true));
        DeviceState.idleUntil(() -> "Sync Completed".equals(ShadowToast.getTextOfLatestToast()));

        List<Map<String, String>> sales = server.uploads("SalesMaster");
        // Only sales 1 and 2 go up: sale 3 was already uploaded and sale 4 is user 1's. AndroidId
        // carries the local _id, and details carries the lines as a JSON array in insert order.
        assertEquals(2, sales.size());
        assertEquals("S-1", sales.get(0).get("VoucherNo"));
        assertEquals("1", sales.get(0).get("AndroidId"));
        // the keys of the sales and stock transfer screens' own uploads
        assertEquals("32AAB1", sales.get(0).get("PartyGSTIN"));
        assertEquals("Kerala", sales.get(0).get("PartyState"));
        assertEquals("Van 2", server.uploads("StockTransferMaster").get(0).get("ToGodown"));
        JsonArray lines = JsonParser.parseString(sales.get(1).get("details")).getAsJsonArray();
        assertEquals(2, lines.size());
        assertEquals("Tea Powder 250g", lines.get(1).getAsJsonObject().get("ItemName").getAsString());
        assertEquals(1, server.uploads("ReceiptMaster").size());

        assertEquals(0, count("SELECT * FROM SalesMaster WHERE Status=0 AND UserId=2"));
        assertEquals(0, count("SELECT * FROM BillWiseOutstanding WHERE Status=0"));
        // The ServerID the server returned for sale 2 must be stored locally in UploadedServerID.
        try (Cursor c = MRApplication.db.rawQuery("SELECT UploadedServerID FROM SalesMaster WHERE _id=2", null)) {
            c.moveToFirst();
            assertEquals(sales.get(1).get("ServerID"), c.getString(0));
        }
        // User 1's sale is left pending. The BillWiseOutstanding row checked above is no longer
        // marked pending either.
        assertEquals(1, count("SELECT * FROM SalesMaster WHERE Status=0 AND UserId=1"));
        assertEquals(0, count("SELECT * FROM ReceiptMaster WHERE Status=0"));
    }

    @Test
    public void refusedVoucherStaysPending() {
        // With the server stopped, every upload fails. The three unsent transactions are sales 1
        // and 2 and receipt 1, all of which must stay at Status 0.
        server.stop();
        SynchronisationMenuActivity menu = Robolectric.buildActivity(SynchronisationMenuActivity.class).setup().get();
        Screens.click(Screens.row(menu.findViewById(R.id.my_recycler_view2), r -> true));
        DeviceState.idleUntil(() -> "3 Transaction(s) not sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, count("SELECT * FROM SalesMaster WHERE Status=0 AND UserId=2"));
        assertEquals(1, count("SELECT * FROM ReceiptMaster WHERE Status=0"));
    }
}
