/*
 * Robolectric tests of downloading master data (parties, ledgers, items, stock, prices and other
 * lists) into the local database. A download starts either from the confirm prompt that
 * HomeActivity shows or from a row of the RecyclerView in SynchronisationMenuActivity. Each ends
 * with a toast that the tests wait for before counting rows with LoginTest.count and reading the
 * requests the server recorded. The last test sets the sync-time settings and the stored last-sync
 * time to see when HomeActivity asks again.
 */
package com.velletec.pos.sale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.HomeActivity;
import com.velletec.pos.sale.activity.SynchronisationMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

import static com.velletec.pos.sale.LoginTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Master download, from the "sync master?" prompt of the home screen and from the sync menu. */
@RunWith(RobolectricTestRunner.class)
public class MasterSyncTest {
    private BackOfficeServer server;

    @Before
    public void loggedInDevice() {
        server = BackOfficeServer.start(0);
        // TestData.session puts the device into a logged-in session against this server.
        TestData.session(server);
    }

    @After
    public void stopServer() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Null unless the latest dialog is still showing and asks exactly the sync question, so a
     * dismissed or unrelated dialog counts as no prompt.
     */
    static AlertDialog syncPrompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && "Do you want to sync master ?".equals(shadowOf(dialog).getMessage().toString()) ? dialog : null;
    }

    @Test
    public void homeWithoutMastersAsksAndDownloadsThem() {
        // The fresh session holds no masters, so the home screen asks during setup.
        Robolectric.buildActivity(HomeActivity.class).setup();
        AlertDialog prompt = syncPrompt();
        assertTrue(prompt != null);
        Screens.click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // The download runs in the background, and the "Sync Completed" toast marks the point at
        // which the tables can be counted.
        DeviceState.idleUntil(() -> "Sync Completed".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(3, count("SELECT * FROM PartyMaster WHERE CompanyId=1"));
        assertEquals(2, count("SELECT * FROM LedgerGroup"));
        assertEquals(1, count("SELECT * FROM BankLedger"));
        assertEquals(4, count("SELECT * FROM ItemMaster"));
        assertEquals(3, count("SELECT * FROM StockGroupMaster"));
        // Only stock rows of the Main Location godown with a positive closing quantity are
        // counted.
        assertEquals(4, count("SELECT * FROM ItemMasterStock WHERE Godown='Main Location' AND CLQty>0"));
        assertEquals(8, count("SELECT * FROM ItemPrice"));
        assertEquals(2, count("SELECT * FROM PriceList"));
        assertEquals(9, count("SELECT * FROM CurrencyDenominationMaster"));
        assertEquals(2, count("SELECT * FROM ExpenseCategoryMaster"));
        assertTrue(MRApplication.dbUtils.hasMasterData());
        // The item masters request carries the session's company 1.
        assertEquals("1", server.received("Android_MPOS_GetOtherMastersForItem").get(0).get("companyId"));
    }

    @Test
    public void syncMenuDownloadsPricesOnly() {
        SynchronisationMenuActivity menu = Robolectric.buildActivity(SynchronisationMenuActivity.class).setup().get();
        RecyclerView masters = menu.findViewById(R.id.my_recycler_view);
        masters.measure(0, 0);
        // A RecyclerView makes no row views until it is measured and laid out, and
        // findViewHolderForAdapterPosition needs those views.
        masters.layout(0, 0, 480, 1600);
        // rows: parties and ledgers, items, item prices, other masters
        Screens.click(masters.findViewHolderForAdapterPosition(2).itemView);
        DeviceState.idleUntil(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(8, count("SELECT * FROM ItemPrice"));
        assertEquals(2, count("SELECT * FROM PriceList"));
        // No item rows shows that the price download touched only the price tables.
        assertEquals(0, count("SELECT * FROM ItemMaster"));
        assertEquals(1, server.received("Android_MPOS_GetItemPriceMasterNew").size());
    }

    @Test
    public void laterLedgerSyncUpdatesPartiesByIdWithoutDuplicates() {
        SynchronisationMenuActivity menu = Robolectric.buildActivity(SynchronisationMenuActivity.class).setup().get();
        RecyclerView masters = menu.findViewById(R.id.my_recycler_view);
        masters.measure(0, 0);
        masters.layout(0, 0, 480, 1600);
        Screens.click(masters.findViewHolderForAdapterPosition(0).itemView);
        DeviceState.idleUntil(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, count("SELECT * FROM PartyMaster"));

        // The server's second party, ID 2 by the assertion below, is renamed before the second
        // download.
        server.table("PartyMaster").get(1).put("Party", "Anand Super Stores");
        // Clears the first completion toast so the next wait needs a new one.
        ShadowToast.reset();
        Screens.click(masters.findViewHolderForAdapterPosition(0).itemView);
        DeviceState.idleUntil(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        // Still 3 rows: the renamed party replaced its row by ID rather than adding one.
        assertEquals(3, count("SELECT * FROM PartyMaster"));
        assertEquals(1, count("SELECT * FROM PartyMaster WHERE ID=2 AND Party='Anand Super Stores'"));
        String first = server.received("Android_MPOS_GetOtherMastersForLedger").get(0).get("lastSyncTime");
        String second = server.received("Android_MPOS_GetOtherMastersForLedger").get(1).get("lastSyncTime");
        // Each ledger request sends the stored last-sync time, and the later value in the second
        // request shows the first download moved it forward.
        assertTrue(second.compareTo(first) > 0);
    }

    @Test
    public void withSyncTimeControlTheDailyPromptFollowsTheLastSync() {
        // Copying the server's parties gives the device masters, so any prompt now comes from the
        // sync-time rule and not from missing data.
        DeviceState.copy(server, "PartyMaster");
        MRApplication.db.execSQL("UPDATE CommonSettings SET SyncTimeControl='Yes', SyncTime='09:30'");
        // Reloading the settings makes the direct SQL edit take effect in the app.
        MRApplication.dbUtils.loadSettings();
        // masters but never synced here: the prompt comes
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(syncPrompt() != null);
        Screens.click(syncPrompt().getButton(DialogInterface.BUTTON_NEGATIVE));

        // synced today at the sync time: no prompt
        MRApplication.dbUtils.saveMasterSyncTime();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(syncPrompt() == null);

        // the last sync was the day before: the prompt comes again
        MRApplication.dbUtils.saveAppSetting("Master_Sync_1_Main Location", DeviceState.dateFromToday(-1) + " 09:30");
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(syncPrompt() != null);
    }
}
