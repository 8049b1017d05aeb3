/*
 * Checks under Robolectric that unsent SMS rows in SMSRegisterMaster (PStatus 0) are posted to a
 * local back-office server and marked once the app's SENDSMS broadcast fires. setUp starts the
 * server, logs the device in against it and points the SmsApiUrl setting at it. The test inserts
 * rows through sms(), broadcasts through askToSend() and polls pending() until one row is left. It
 * then reads what the server received.
 */
package com.velletec.pos.sale;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SMS left unsent are sent when the network comes back (or the app asks for it). */
@RunWith(RobolectricTestRunner.class)
public class PendingSmsTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        DeviceState.loggedIn(server.url(), 30, "0");
        routeSmsTo(server);
    }

    /** The app's SMS host setting points at the stand-in. */
    static void routeSmsTo(BackOfficeServer server) {
        MRApplication.dbUtils.saveAppSetting("SmsApiUrl", server.url());
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Inserts one SMSRegisterMaster row with fixed customer and ledger fields and returns the row
     * id from SQLiteDatabase.insert, which is -1 on failure. VchNo comes from the amount, so 450
     * gives "S-450" and 99 gives "S-99".
     */
    static long sms(int company, String type, String number, double amount, int status) {
        ContentValues v = new ContentValues();
        v.put("CustomerID", 501);
        v.put("UserId", 7);
        v.put("UserName", "test");
        v.put("TYPE", type);
        v.put("VchNo", "S-" + (int) amount);
        v.put("Amount", amount);
        v.put("DATE", "2026-12-17");
        v.put("Outstanding", 0);
        v.put("LID", 3);
        v.put("LName", "Anand Stores");
        v.put("Narration", "");
        v.put("CompanyId", company);
        v.put("CompanyName", "Test Traders");
        v.put("PStatus", status);
        v.put("TransactionMode", "Cash");
        v.put("ToNumber", number);
        return MRApplication.db.insert("SMSRegisterMaster", null, v);
    }

    static int pending() {
        // Counts rows still at PStatus 0. The try-with-resources block closes the cursor even when
        // getCount throws.
        try (Cursor c = MRApplication.db.rawQuery("SELECT 1 FROM SMSRegisterMaster WHERE PStatus=0", null)) {
            return c.getCount();
        }
    }

    static void askToSend() {
        // The action is the package name plus ".SENDSMS", which is the in-app request to send, as
        // opposed to the network coming back.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".SENDSMS"));
    }

    @Test
    public void pendingSmsOfTheCompanyAreSentAndMarked() {
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"SSMS\":1}");
        sms(1, "SALES", "9800000021", 450, 0);
        sms(1, "RECEIPT", "9800000022", 1200, 0);
        sms(2, "SALES", "9800000023", 99, 0);
        askToSend();
        // Three rows start at PStatus 0 and two are expected to be sent, so the wait ends when
        // exactly one is left.
        DeviceState.idleUntil(() -> pending() == 1);

        List<Map<String, String>> sent = server.received("SMS");
        // Only the two company 1 rows reach the server, in the order they were inserted.
        assertEquals(2, sent.size());
        assertEquals("9800000021", sent.get(0).get("ToNumber"));
        assertEquals("SALES", sent.get(0).get("Type"));
        // The server's Party field carries the row's LName.
        assertEquals("Anand Stores", sent.get(1).get("Party"));
        assertEquals("RECEIPT", sent.get(1).get("Type"));
        assertTrue(sent.get(1).containsKey("AndroidId"));
        // The one row still unsent must be the company 2 row.
        try (Cursor c = MRApplication.db.rawQuery("SELECT CompanyId FROM SMSRegisterMaster WHERE PStatus=0", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
    }
}
