/*
 * Takes an order on the device through to a sale. The order is saved and uploaded, then the sale
 * screen opens the pending-order list, which is expected to fill OrderToSalesPendingMaster from
 * the back office. The ticked order's lines then reach the sale cart, tied to the order's server
 * id. The sale is saved and uploaded, and the test checks the reference rows, the taxes, the
 * sorderdetails sent and that the server marks the order converted. A second test opens the
 * pending report for an order placed straight on the server.
 */
package com.velletec.pos.sale;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.velletec.pos.sale.activity.AddSalesItemListActivity;
import com.velletec.pos.sale.activity.SalesActivity;
import com.velletec.pos.sale.activity.SalesOrderActivity;
import com.velletec.pos.sale.activity.ordertosales.OrderPendingListActivity;
import com.velletec.pos.sale.activity.ordertosales.OrderPendingListReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An uploaded order, pending at the back office, is pulled into a sale. */
@RunWith(RobolectricTestRunner.class)
public class SalesOrderToSalesTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        SalesData.device(server.url(), "{\"CSL\":0}");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"O2S\":1}");
        SalesData.setting("MobileOrderToSale", "Yes"); // orders taken on the device are offered for sale (Settings)
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    @Test
    public void pendingOrderIsPulledIntoTheSaleAndReferencedInTheUpload() {
        ActivityController<SalesOrderActivity> order = SalesScreens.open(SalesOrderActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        SalesScreens.pickItems(order, AddSalesItemListActivity.class, "Bath Soap", "4", "Rice 1kg", "6");
        // The order is uploaded so it gets a server id, which the pending list and the sale lines
        // are later matched on.
        SalesScreens.confirmSaveUpload(order.get(), true);
        DeviceState.idleUntil(() -> "1".equals(SalesData.one("SELECT Status FROM SalesOrderMaster")));
        String orderServerId = SalesData.one("SELECT UploadedServerID FROM SalesOrderMaster");
        // Drains the intents the order screen started, so the next read of started intents returns
        // the one that btnSOtoS starts.
        while (shadowOf(order.get()).getNextStartedActivity() != null) { }

        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class,
                "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        Screens.click(ctl.get(), R.id.btnSOtoS);
        Intent pending = shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
        assertEquals(OrderPendingListActivity.class.getName(), pending.getComponent().getClassName());
        // The sale is paused and stopped while the pending list runs, and restarted only after the
        // list's result has been delivered by hand.
        ctl.pause().stop();
        ActivityController<OrderPendingListActivity> pc = Robolectric.buildActivity(OrderPendingListActivity.class, pending).setup();
        // Waits until the one pending order is stored locally and shown in the list; the server
        // should have received one GetOrderVoucher3 request by then.
        DeviceState.idleUntil(() -> SalesData.count("SELECT COUNT(*) FROM OrderToSalesPendingMaster") == 1
                && ((ListView) pc.get().findViewById(R.id.list_view)).getCount() == 1);
        assertEquals(1, server.received("Android_MPOS_GetOrderVoucher3").size());
        ListView list = pc.get().findViewById(R.id.list_view);
        // The list is laid out first so getChildAt(0) returns a row view whose checkbox can be
        // clicked.
        Screens.layout(list);
        Screens.click(list.getChildAt(0).findViewById(R.id._cbselect));
        DeviceState.idle();
        // Ticking the order marks its server id as Active='Yes' in the order cart.
        assertEquals(orderServerId, SalesData.one("SELECT ServerID FROM SalesSOrderDetailsCart WHERE Active='Yes'"));
        pc.get().getOnBackPressedDispatcher().onBackPressed();
        // The list's result reaches the sale through the intent captured from btnSOtoS, since
        // Robolectric does not deliver it on its own.
        shadowOf(ctl.get()).receiveResult(pending, Activity.RESULT_OK, shadowOf(pc.get()).getResultIntent());
        ctl.restart().resume();
        DeviceState.idle();
        // the order's lines are in the cart, tied to the order's server id
        assertEquals(2, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart WHERE ServerMId=?", orderServerId));

        SalesScreens.confirmSaveUpload(ctl.get(), true);
        DeviceState.idleUntil(() -> "1".equals(SalesData.one("SELECT Status FROM SalesMaster")));

        // RefStatus Yes marks the sale as made from an order. The sale series started at CNo 27,
        // so the sale takes S/0027.
        assertEquals("Yes", SalesData.one("SELECT RefStatus FROM SalesMaster"));
        assertEquals("S/0027", SalesData.one("SELECT VoucherNo FROM SalesMaster"));
        assertEquals(2, SalesData.count("SELECT COUNT(*) FROM SalesDetails WHERE RefServerMId=?", orderServerId));
        // 4 x 50 @18% and 6 x 61.5 @5% (9.225 -> 9.23 per half): 569 + 54.46 = 623.46
        assertEquals(27.23, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='CGST'"), 0.001);
        assertEquals(-0.46, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        assertEquals(623.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        // The referenced order keeps its device number, SO/0009, in the sale's order-reference
        // rows.
        assertEquals("SO/0009", SalesData.one("SELECT VchNumber FROM SalesSOrderDetails WHERE ServerID=?", orderServerId));
        String sent = server.received("Android_MPOS_SalesMasterNew18").get(0).get("sorderdetails");
        assertEquals(orderServerId, com.google.gson.JsonParser.parseString(sent).getAsJsonArray().get(0).getAsJsonObject().get("ServerID").getAsString());
        // converted at the back office: the next pull no longer offers it
        assertEquals("Yes", server.table("OrderToSalesPendingMaster").get(0).get("SOtoSStatus"));
    }

    @Test
    public void thePendingReportListsTheServersOrdersOnOpening() {
        // A pending order placed straight on the server, approved and not yet converted; no order
        // is taken on the device in this test.
        server.table("OrderToSalesPendingMaster").add(new HashMap<>(Map.of("ServerID", "900", "CompanyId", "1",
                "PartyID", String.valueOf(SalesData.PARTY_LOCAL), "Party", SalesData.PARTY_LOCAL_NAME, "VchNo", "SO/0042",
                "VchDate", "2026-12-01", "VchAmount", "500", "SOtoSApproval", "Yes", "SOtoSStatus", "No", "UpdatedTime", "2026-12-01 10:00:00")));
        OrderPendingListReportActivity report = Robolectric.buildActivity(OrderPendingListReportActivity.class).setup().get();
        ListView list = report.findViewById(R.id.activity_order_pending_list_report_list);
        // The report fills its list after it opens, so the test waits for the single row before
        // checking it.
        DeviceState.idleUntil(() -> list.getCount() == 1);
        assertTrue(Screens.hasRow(list, "SO/0042"));
    }
}
