/*
 * Checks that opening SalesOrderActivity with SOL in the features string asks the server only for
 * items changed since the stored item sync time. The changed items are added or updated by ID, the
 * sync time moves to the newest change, and stock rows are stored for them. In setup the device
 * holds three items, with an older name for item 3, and the server's four items get update times
 * on either side of the stored sync time.
 */
package com.velletec.pos.sale;

import android.content.Intent;
import android.database.Cursor;

import com.velletec.pos.sale.activity.SalesOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static com.velletec.pos.sale.LoginTest.count;
import static org.junit.Assert.assertEquals;

/**
 * The item-master delta. With live ordering on (SOL), the order screen asks for the items
 * changed since the last item sync and upserts them by ID.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDeltaTest {
    private BackOfficeServer server;

    @Before
    public void loggedInDeviceWithItems() {
        server = BackOfficeServer.start(0);
        TestData.session(server);
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"SOL\":1}");
        DeviceState.copy(server, "PartyMaster");
        // the device has items 1-3 as of November; on the server item 3 was renamed and item 4 added since
        List<Map<String, String>> items = server.table("ItemMaster");
        for (int i = 0; i < 3; i++) {
            // A copy, so that editing the local row leaves the server's row untouched.
            Map<String, String> local = new LinkedHashMap<>(items.get(i));
            local.put("UpdatedTime", "2026-11-01 09:00:00");
            // The device keeps an older name for item 3, so the test can see the update replace
            // it.
            if (i == 2) local.put("ItemName", "Tea Powder 200g");
            TestData.insert("ItemMaster", local);
        }
        // Items 1 and 2 are older than the sync time set below, and items 3 and 4 are newer, so
        // only 3 and 4 count as changed.
        items.get(0).put("UpdatedTime", "2026-11-01 09:00:00");
        items.get(1).put("UpdatedTime", "2026-11-01 09:00:00");
        items.get(2).put("UpdatedTime", "2026-12-05 10:00:00");
        items.get(3).put("UpdatedTime", "2026-12-05 11:00:00");
        // The sync time lies between the two groups of update times.
        MRApplication.dbUtils.setImSyncTime("2026-11-20 00:00:00");
    }

    @After
    public void stopServer() {
        DeviceState.settle();
        server.stop();
    }

    @Test
    public void orderScreenFetchesOnlyChangedItems() {
        Intent intent = new Intent().putExtra("LID", 2).putExtra("LNAME", "Anand Stores");
        Robolectric.buildActivity(SalesOrderActivity.class, intent).setup();
        // Waits for item 4 to appear, which is the delta's insert.
        DeviceState.idleUntil(() -> count("SELECT * FROM ItemMaster WHERE ID=4") == 1);

        // The request carries the stored sync time as it was.
        assertEquals("2026-11-20 00:00:00", server.received("Android_MPOS_GetItemMaster12a").get(0).get("lastSyncTime"));
        // Three local rows plus item 4; item 3 is updated in place, not added a second time.
        assertEquals(4, count("SELECT * FROM ItemMaster"));
        try (Cursor c = MRApplication.db.rawQuery("SELECT ItemName FROM ItemMaster WHERE ID=3", null)) {
            c.moveToFirst();
            assertEquals("Tea Powder 250g", c.getString(0));
        }
        // The stored sync time becomes the latest UpdatedTime among the changed items, which is
        // item 4's.
        DeviceState.idleUntil(() -> "2026-12-05 11:00:00".equals(MRApplication.dbUtils.getImSyncTime()));
        // closing stock of the two changed items, for this godown
        assertEquals(2, count("SELECT * FROM ItemMasterStock WHERE Godown='Main Location'"));
    }
}
