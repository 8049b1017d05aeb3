/*
 * Opens TransactionsReportDetailsActivity for vouchers written straight into the device database,
 * and checks what its e-invoice, update and resync buttons send and show. setUp starts the
 * back-office server and points the device at it; tearDown settles work and stops it. open builds
 * the screen from a request type and row id, online makes a connected Wi-Fi network active, and
 * irn reads the stored IRN back. One test answers the e-invoice call from its own small HTTP
 * server, first with an error and then without an IRN.
 */
package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.activity.TransactionsReportDetailsActivity;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

/** A saved bill is viewed, uploaded for its e-invoice, and shows the IRN the server gave. */
@RunWith(RobolectricTestRunner.class)
public class VoucherViewTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        ReportData.device(server.url());
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Makes a connected Wi-Fi network the active one on the shadowed ConnectivityManager, after an
     * earlier DeviceState.offline in the same test.
     */
    static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void savedBillIsViewedUploadedAndGetsItsEInvoice() {
        DeviceState.rights("{\"UP\":1}");
        // Bath Soap 4 x 50 at 18% and Rice 10 x 61.5 at 5% give 200 + 36 + 615 + 30.75 = 881.75,
        // the total the screen shows.
        long id = ReportData.sale("S/0027", "2026-12-10", 11, "Anand Stores", 0,
                new Object[]{101, "Bath Soap", "3401", 4, 50.0, 18.0},
                new Object[]{102, "Rice 1kg", "1006", 10, 61.5, 5.0});
        TransactionsReportDetailsActivity screen = open("SALES", id);
        assertEquals("# : S/0027", ((TextView) screen.findViewById(R.id.tvVchNo)).getText().toString());
        assertEquals("Party: Anand Stores", ((TextView) screen.findViewById(R.id.txtParty)).getText().toString());
        assertEquals("881.75", ((TextView) screen.findViewById(R.id.tvTotAmt)).getText().toString());
        // A bill that was never uploaded offers no resync; the button shows only after the upload
        // below.
        assertEquals(View.GONE, screen.findViewById(R.id.btnResync).getVisibility());
        Screens.reach(screen.findViewById(R.id.btnUpdate));
        View eInvoice = screen.findViewById(R.id.btnEInvoice);
        assertEquals(View.VISIBLE, eInvoice.getVisibility());

        // no network: the request is refused before anything is sent
        DeviceState.offline();
        Screens.click(eInvoice);
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        // Android_MPOS_SalesMasterNew18 carries the bill upload, and nothing was sent while
        // offline.
        assertTrue(server.received("Android_MPOS_SalesMasterNew18").isEmpty());

        // online: not uploaded yet, so the bill is uploaded first and the e-invoice follows
        online();
        Screens.click(eInvoice);
        // The wait covers both the e-invoice request and a stored IRN, which irn reports only once
        // the bill's Status is 1.
        DeviceState.idleUntil(() -> !server.received("EInvoice").isEmpty() && irn(id).length() > 0);
        List<Map<String, String>> up = server.uploads("SalesMaster");
        assertEquals(1, up.size());
        assertEquals("S/0027", up.get(0).get("VoucherNo"));
        assertTrue(up.get(0).get("details"), up.get(0).get("details").contains("Bath Soap") && up.get(0).get("details").contains("Rice 1kg"));
        // The e-invoice request names the bill by the ServerID that its upload carried.
        assertEquals(up.get(0).get("ServerID"), server.received("EInvoice").get(0).get("SERVERID"));
        assertEquals("Sales", server.received("EInvoice").get(0).get("VCHTYPE"));
        // The stored IRN is the one in the server's own SalesMaster row.
        assertEquals(server.table("SalesMaster").get(0).get("INDEIIRNNumber"), irn(id));
        assertEquals(View.VISIBLE, eInvoice.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnResync).getVisibility());
        // an uploaded bill is no longer offered for update (editing it would upload it again)
        assertFalse(screen.findViewById(R.id.btnUpdate).isShown());

        // resync sends the uploaded bill again
        Screens.click(screen, R.id.btnResync);
        // Waiting for either result toast lets a failed upload show up in the assertion below
        // rather than as a timeout.
        DeviceState.idleUntil(() -> List.of("Upload Failed", "Upload Sales Successfully").contains(ShadowToast.getTextOfLatestToast()));
        assertEquals("Upload Sales Successfully", ShadowToast.getTextOfLatestToast());
        // Two bill uploads in all: the one before the e-invoice, then the resync.
        assertEquals(2, server.received("Android_MPOS_SalesMasterNew18").size());
        assertEquals("S/0027", server.received("Android_MPOS_SalesMasterNew18").get(1).get("VoucherNo"));
    }

    @Test
    public void anUploadedDeliveryNoteIsSentAgainOnResync() {
        ContentValues m = new ContentValues();
        m.put("VoucherNo", "DN/0004");
        m.put("VoucherDate", "2026-12-10 10:30:00");
        m.put("PartyID", 11);
        m.put("Party", "Anand Stores");
        m.put("VoucherAmount", 200.0);
        // Status 1 marks the delivery note as already uploaded, so the screen offers resync for
        // it.
        m.put("Status", 1);
        m.put("UserID", 7);
        m.put("CompanyId", 1);
        m.put("Godown", ReportData.GODOWN);
        long id = ReportData.full("DeliveryNoteMaster", m);
        TransactionsReportDetailsActivity screen = open("DELIVERYNOTE", id);
        online();
        Screens.click(screen, R.id.btnResync);
        DeviceState.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Upload"));
        assertEquals("Upload Delivery Note Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("DN/0004", server.uploads("DeliveryNoteMaster").get(0).get("VoucherNo"));
    }

    /** An e-invoice request answered with an error status, or with success but no IRN row, closes its dialog and says so. */
    @Test
    public void anEInvoiceReplyWithoutAnIrnClosesItsDialog() throws Exception {
        long id = ReportData.sale("S/0028", "2026-12-10", 11, "Anand Stores", 1, new Object[]{101, "Bath Soap", "3401", 4, 50.0, 18.0});
        // The bill is given a server id, as an uploaded bill has, for the e-invoice request to
        // send.
        MRApplication.db.execSQL("UPDATE SalesMaster SET UploadedServerID=1001 WHERE _id=?", new Object[]{id});
        // the e-invoice service answers 503 while it is down, then success without the IRN row
        int[] calls = {0};
        com.sun.net.httpserver.HttpServer einvoice = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        einvoice.createContext("/", ex -> {
            byte[] body = "{\"Status\":1,\"Message\":\"Success\",\"DATA\":[[]]}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.sendResponseHeaders(calls[0]++ == 0 ? 503 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        einvoice.start();
        try {
            // CustomerUrl sends the e-invoice call to this local server on its chosen port instead
            // of the back office.
            MRApplication.dbUtils.saveAppSetting("CustomerUrl", "http://127.0.0.1:" + einvoice.getAddress().getPort());
            TransactionsReportDetailsActivity screen = open("SALES", id);
            // The 503 shows its status text and the empty-data success shows "Success"; after
            // each, the progress dialog must be closed.
            for (String shown : List.of("Service Unavailable", "Success")) {
                Screens.click(screen, R.id.btnEInvoice);
                DeviceState.idleUntil(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
            // Neither reply stored an IRN, so irn returns empty.
            assertEquals("", irn(id));
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            einvoice.stop(0);
        }
    }

    static TransactionsReportDetailsActivity open(String request, long id) {
        // The row id goes in as an int extra named ID, with isEstimate false.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TransactionsReportDetailsActivity.class)
                .putExtra("REQUEST", request).putExtra("ID", (int) id).putExtra("isEstimate", false);
        return Robolectric.buildActivity(TransactionsReportDetailsActivity.class, i).setup().get();
    }

    /**
     * Returns the IRN only when the bill's Status is 1, and empty otherwise; ifnull turns a
     * missing IRN into empty. moveToFirst's result is not checked, so the row must exist.
     */
    static String irn(long id) {
        try (Cursor c = MRApplication.db.rawQuery("SELECT ifnull(INDEIIRNNumber,''), Status FROM SalesMaster WHERE _id=?", new String[]{String.valueOf(id)})) {
            c.moveToFirst();
            return c.getInt(1) == 1 ? c.getString(0) : "";
        }
    }
}
