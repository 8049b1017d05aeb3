package com.velletec.pos.sale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.AddSTItemListActivity;
import com.velletec.pos.sale.activity.OtherEntryActivity;
import com.velletec.pos.sale.activity.StockTransferActivity;
import com.velletec.pos.sale.activity.StockTransferDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static com.velletec.pos.sale.VoucherDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21-J25: stock transfer/unload/damage, stock request, stock receive, physical stock, GRN/GRV. */
@RunWith(RobolectricTestRunner.class)
public class StockVoucherJobsTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        VoucherDevice.loggedIn(server);
        MRApplication.db.execSQL("UPDATE CommonSettings SET SyncAlert='Yes'");
        MRApplication.dbUtils.loadSettings();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** OtherEntryActivity's menu cell with this title opens its screen. */
    static <T extends android.app.Activity> T fromMenu(String title, Class<T> screen) {
        OtherEntryActivity menu = Robolectric.buildActivity(OtherEntryActivity.class).setup().get();
        RecyclerView rv = menu.findViewById(R.id.rvMenu);
        row(rv, title).performClick();
        return next(menu, screen);
    }

    static void uploadYes() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Upload Entry?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the upload the screen started, then opens the screen it goes to. */
    static <T extends android.app.Activity> T nextAfterUpload(android.app.Activity from, Class<T> screen) {
        DeviceState.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, screen);
    }

    @Test
    public void j21StockTransferSavesUploadsAndShows() {
        StockTransferActivity st = fromMenu("Stock transfer", StockTransferActivity.class);
        st.findViewById(R.id.btnsave).performClick();
        assertEquals("Please Select Godown", ShadowToast.getTextOfLatestToast());

        st.findViewById(R.id.btnGodown).performClick();
        pick(st, "Van 1");
        st.findViewById(R.id.btnAddItemList).performClick();
        AddSTItemListActivity items = next(st, AddSTItemListActivity.class);
        RecyclerView list = items.findViewById(R.id.lvItems);
        type(row(list, "Basmati Rice"), R.id.soItemListQty, "5");
        type(row(list, "Sunflower Oil"), R.id.soItemListQty, "3");
        type(row(list, "Tea Powder"), R.id.soItemListQty, "500");
        assertEquals("Insufficient Stock", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("SELECT COUNT(*) FROM STItemDetailsCart"));
        items.finish();
        resume(st);

        st.findViewById(R.id.btnsave).performClick();
        uploadYes();
        StockTransferDetailsActivity shown = nextAfterUpload(st, StockTransferDetailsActivity.class);

        List<Map<String, String>> sent = server.uploads("StockTransferMaster");
        assertEquals(1, sent.size());
        assertEquals("Van 1", sent.get(0).get("ToGodown"));
        assertTrue(sent.get(0).get("details").contains("Basmati Rice 5kg"));
        assertTrue(sent.get(0).get("details").contains("Sunflower Oil 1L"));
        assertEquals(1, count("SELECT Status FROM StockTransferMaster"));
        assertEquals(95, count("SELECT CLQty FROM ItemMasterStock WHERE ItemID=1"));
        String screen = screen(shown);
        assertTrue(screen, screen.contains("Basmati Rice 5kg") && screen.contains("Sunflower Oil 1L"));
    }
}
