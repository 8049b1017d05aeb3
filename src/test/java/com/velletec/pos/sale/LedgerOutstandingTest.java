package com.velletec.pos.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velletec.pos.sale.activity.HomeActivity;
import com.velletec.pos.sale.activity.LedgerOutstandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

/** J38: a party's bill-wise outstanding, filtered by overdue days and shared as PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfDocument.class})
public class LedgerOutstandingTest {

    static void bill(int party, String name, int daysAgo, double balance) {
        ContentValues b = new ContentValues();
        b.put("CompanyId", 1);
        b.put("PartyId", party);
        b.put("BDate", DeviceState.dateFromToday(-daysAgo));
        b.put("VchDate", DeviceState.dateFromToday(-daysAgo));
        b.put("BName", name);
        b.put("BillBalance", balance);
        b.put("BillAmt", -balance);
        b.put("RefInVoucher", "TALLY");
        b.put("Status", 1);
        ReportData.full("BillWiseDetails", b);
    }

    /** Opens the filter's popup menu and clicks the entry with this title. */
    static void filter(LedgerOutstandingActivity screen, String title) {
        Screens.click(screen, R.id.btnFilter);
        ShadowLooper.idleMainLooper();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView());
        items.measure(0, 0);
        items.layout(0, 0, 600, 1200);
        Screens.clickRow(items, title);
        ShadowLooper.idleMainLooper();
        assertEquals(title, ((TextView) screen.findViewById(R.id.btnFilter)).getText().toString());
    }

    static ListView find(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void billsOfAPartyByOverdueDaysAndAsPdf() throws Exception {
        SharePdfTest.shareStorage();
        ReportData.device("http://127.0.0.1:9/app");
        MRApplication.db.execSQL("UPDATE PartyMaster SET CrPeriod=?, OutStand=? WHERE ID=?", new Object[]{"7 days", -2600.0, 11});
        ContentValues om = new ContentValues();
        om.put("ID", 1);
        om.put("MasterID", 1);
        om.put("PartyID", 11);
        om.put("Party", "Anand Stores");
        om.put("FIN", -2000.0);
        om.put("CompanyId", 1);
        ReportData.full("OutstandingMaster", om);
        bill(11, "S/0009", 45, -1200);   // 38 days overdue
        bill(11, "S/0015", 12, -800);    // 5 days overdue
        bill(11, "S/0018", 3, -600);     // within the credit period
        bill(11, "S/0005", 60, 0);       // settled: not listed
        bill(12, "S/0016", 20, -999);    // another party

        LedgerOutstandingActivity screen = Robolectric.buildActivity(LedgerOutstandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LedgerOutstandingActivity.class).putExtra("LID", 11)).setup().get();
        assertEquals("Anand Stores", ((TextView) screen.findViewById(R.id.tvLedgerName)).getText().toString());
        assertEquals("Dr 2000.00", ((TextView) screen.findViewById(R.id.tvLedgerTallyOutstanding)).getText().toString());
        assertEquals("Dr 2600.00", ((TextView) screen.findViewById(R.id.tvLedgerOutstanding)).getText().toString());
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(3, Screens.reach(list).getAdapter().getCount());

        filter(screen, ">30 Days");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screens.hasRow(list, "S/0009"));
        filter(screen, "7 Days");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screens.hasRow(list, "S/0015"));

        // the PDF lists every open bill whatever the filter
        Screens.click(screen, R.id.btnShare);
        String pdf = ReportPdf.text(SharePdfTest.shared(screen, "share-outstanding.pdf")).replaceAll("\\s+", " ");
        for (String s : new String[]{"Anand Stores", "S/0009", "S/0015", "S/0018", "1200.00", "800.00", "600.00"}) {
            assertTrue("outstanding PDF lacks " + s + ": " + pdf, pdf.contains(s));
        }
        assertTrue(pdf, !pdf.contains("S/0005") && !pdf.contains("S/0016"));
    }

    @Test
    public void theMasterSyncBringsThePartysOutstandingFromTheServer() {
        BackOfficeServer server = BackOfficeServer.start(0);
        try {
            TestData.session(server);
            Robolectric.buildActivity(HomeActivity.class).setup();
            Screens.click(MasterSyncTest.syncPrompt().getButton(DialogInterface.BUTTON_POSITIVE));
            DeviceState.idleUntil(() -> "Sync Completed".equals(ShadowToast.getTextOfLatestToast()));

            LedgerOutstandingActivity screen = Robolectric.buildActivity(LedgerOutstandingActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LedgerOutstandingActivity.class).putExtra("LID", 2)).setup().get();
            assertEquals("Anand Stores", ((TextView) screen.findViewById(R.id.tvLedgerName)).getText().toString());
            assertEquals("Dr 1500.00", ((TextView) screen.findViewById(R.id.tvLedgerTallyOutstanding)).getText().toString());
            ListView list = screen.findViewById(R.id.listView);
            assertEquals(2, Screens.rows(list));
            assertTrue(Screens.hasRow(list, "S/0003") && Screens.hasRow(list, "S/0007"));
        } finally {
            server.stop();
        }
    }
}
