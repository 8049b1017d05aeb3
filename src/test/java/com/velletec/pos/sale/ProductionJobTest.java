/*
 * Drives the production screens end to end against a BackOfficeServer that each test starts. setUp
 * logs the device in to that server, turns SyncAlert on, reloads settings and inserts a gift-pack
 * item whose BOM has two components. Each test resets the production screen, which starts
 * UpdateProductionActivity for a result. The test fills in item, BOM and quantity there and hands
 * the result back by hand with receiveResult. It then confirms and saves, answers the upload
 * prompt and checks the upload, the database and the report screen. tearDown settles pending work
 * before stopping the server.
 */
package com.velletec.pos.sale;

import android.content.ContentValues;

import com.velletec.pos.sale.activity.ProductionActivity;
import com.velletec.pos.sale.activity.ProductionNewActivity;
import com.velletec.pos.sale.activity.ProductionTransactionsReportDetailsActivity;
import com.velletec.pos.sale.activity.UpdateProductionActivity;
import com.velletec.pos.sale.activity.production.AddProductionAdditionalCostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backoffice.BackOfficeServer;

import static com.velletec.pos.sale.Screens.next;
import static com.velletec.pos.sale.Screens.start;
import static com.velletec.pos.sale.Screens.resume;
import static com.velletec.pos.sale.VoucherDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Production of an item from its bill of materials. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {DeviceAbsSpinner.class, DeviceAbsSpinner.OnSpinner.class})
public class ProductionJobTest {
    // A fresh server is used for each test; the tests read back what it received with
    // uploads(table).
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        VoucherDevice.loggedIn(server);
        // loadSettings must follow the UPDATE so the settings the app reads pick up the changed
        // row.
        MRApplication.db.execSQL("UPDATE CommonSettings SET SyncAlert='Yes'");
        MRApplication.dbUtils.loadSettings();
        giftPack();
    }

    @After
    public void tearDown() {
        // Background work is settled first, so it does not run against a server that has already
        // stopped.
        DeviceState.settle();
        server.stop();
    }

    /** A gift pack made of 2 tea powders and a soap, as the item download brings it with its BOM. */
    static void giftPack() {
        ContentValues item = new ContentValues();
        item.put("ID", 5);
        item.put("ItemName", "Tea Gift Pack");
        item.put("Unit", "Nos");
        item.put("CompanyId", 1);
        // hasBOM "Yes" marks the item as one that has a bill of materials for the production
        // screen.
        item.put("hasBOM", "Yes");
        item.put("UnitType", "Simple");
        item.put("FirstUnit", "Nos");
        item.put("SecondUnit", "");
        item.put("Conversion", 0);
        item.put("Denom", 1);
        item.put("MUNOD", 0);
        item.put("ALTUNOD", 0);
        item.put("UpdateStatus", 0);
        MRApplication.db.insert("ItemMaster", null, item);
        // Each row is component name, quantity per pack and rate. With BOMQty 1, one pack costs 2
        // × 120 + 1 × 40 = 280.
        Object[][] bom = {{"Tea Powder 250g", 2, 120}, {"Bath Soap 100g", 1, 40}};
        for (Object[] b : bom) {
            ContentValues v = new ContentValues();
            v.put("ServerID", 1);
            // BOMItemID 5 ties these rows to the item with ID 5 inserted above.
            v.put("BOMItemID", 5);
            v.put("BOMUnit", "Nos");
            // "Gift Pack" is the BOM name the tests pick after the item.
            v.put("BOM", "Gift Pack");
            v.put("BOMQty", 1);
            v.put("ItemName", (String) b[0]);
            v.put("ItemUnit", "Nos");
            v.put("Qty", (Integer) b[1]);
            v.put("Rate", (Integer) b[2]);
            v.put("ItemType", "Component");
            v.put("CompanyId", 1);
            v.put("Godown", "Main Location");
            MRApplication.db.insert("ItemBOMDetails", null, v);
        }
    }

    @Test
    public void j26ProductionConsumesTheBomSavesUploadsAndShows() {
        ProductionNewActivity production = StockVoucherJobsTest.fromMenu("Production", ProductionNewActivity.class);
        Screens.click(production, R.id.textview_adhoc_production_save);
        // Saving before the confirm checkbox is ticked is refused with this toast.
        assertEquals("Please  confirm entry before save", ShadowToast.getTextOfLatestToast());

        Screens.click(production, R.id.btnReset);
        // The for-result start is taken here, and the same start is then drained from the plain
        // started list. This way the later peekNextStartedActivity sees only screens started after
        // the save.
        android.content.Intent asked = shadowOf(production).getNextStartedActivityForResult().intent;
        shadowOf(production).getNextStartedActivity();
        UpdateProductionActivity what = start(UpdateProductionActivity.class, asked);
        Screens.click(what, R.id.ETPRODUCTMODALITEMNAME);
        pick(what, "Tea Gift Pack");
        Screens.click(what, R.id.ETPRODUCTMODABOMNAME);
        pick(what, "Gift Pack");
        type(what.getWindow().getDecorView(), R.id.ETPRODUCTMODAQTY, "10");
        Screens.click(what, R.id.BTNPRODUCTMODASAVE);
        // UpdateProductionActivity was started apart from the production screen, so its result is
        // delivered by hand.
        shadowOf(production).receiveResult(asked, shadowOf(what).getResultCode(), shadowOf(what).getResultIntent());
        DeviceState.idle();
        // Two cart rows are expected, one for each BOM component.
        assertEquals(2, count("SELECT COUNT(*) FROM ProductionBOMCart"));

        MoneyVoucherJobsTest.expenseLedgers();
        Screens.click(production, R.id.btnAddProductionCost);
        AddProductionAdditionalCostActivity costs = next(production, AddProductionAdditionalCostActivity.class);
        // 10 packs × 280 = 2800, and 5% of that is the 140.00 total checked next.
        type(row(costs.findViewById(R.id.add_production_additional_cost_list), "Fuel Expenses"), R.id.etPercentage, "5");
        assertEquals("140.00", ((android.widget.TextView) costs.findViewById(R.id.add_production_additional_cost_total)).getText().toString());
        Screens.click(costs, R.id.add_production_additional_cost_done);
        // Returning from the cost screen needs an explicit resume so the production screen is
        // active again.
        resume(production);

        Screens.click(production, R.id.checkbox_production_confirm);
        Screens.click(production, R.id.textview_adhoc_production_save);
        MoneyVoucherJobsTest.uploadYes("Do you want to Upload Production?");
        // The save uploads and then starts the report screen, so the test polls until that start
        // shows up.
        DeviceState.idleUntil(() -> shadowOf(production).peekNextStartedActivity() != null);
        ProductionTransactionsReportDetailsActivity shown = next(production, ProductionTransactionsReportDetailsActivity.class);

        Map<String, String> sent = server.uploads("ProductionMaster").get(0);
        // The row contents are passed as the assert message, so a failure shows what was sent.
        assertTrue(sent.get("details"), sent.get("details").contains("Tea Powder 250g") && sent.get("details").contains("Bath Soap 100g"));
        assertTrue(sent.get("addCostdetails"), sent.get("addCostdetails").contains("Fuel Expenses"));
        assertEquals(1, count("SELECT Status FROM ProductionMaster"));
        // 20 is 10 packs × 2 of the two-per-pack component, taken from 60 in stock at Main
        // Location.
        assertEquals(60 - 20, count("SELECT CLQty FROM ItemMasterStock WHERE ItemID=3 AND Godown='Main Location'"));
        String screen = screen(shown);
        assertTrue(screen, screen.contains("Tea Gift Pack") && screen.contains("Tea Powder 250g"));
    }

    @Test
    public void j26AnotherItemNeedsItsOwnBom() {
        ContentValues other = new ContentValues();
        other.put("ID", 6);
        other.put("ItemName", "Soap Combo Pack");
        other.put("Unit", "Nos");
        other.put("CompanyId", 1);
        other.put("hasBOM", "Yes");
        // This item gets no ItemBOMDetails rows, so it has no BOM of its own.
        other.put("UpdateStatus", 0);
        MRApplication.db.insert("ItemMaster", null, other);
        ProductionNewActivity production = StockVoucherJobsTest.fromMenu("Production", ProductionNewActivity.class);

        Screens.click(production, R.id.btnReset);
        android.content.Intent asked = shadowOf(production).getNextStartedActivityForResult().intent;
        shadowOf(production).getNextStartedActivity();
        UpdateProductionActivity what = start(UpdateProductionActivity.class, asked);
        Screens.click(what, R.id.ETPRODUCTMODALITEMNAME);
        pick(what, "Tea Gift Pack");
        Screens.click(what, R.id.ETPRODUCTMODABOMNAME);
        pick(what, "Gift Pack");
        // The item is switched after the first item's BOM was chosen; the save must not accept
        // that BOM for the new item.
        Screens.click(what, R.id.ETPRODUCTMODALITEMNAME);
        pick(what, "Soap Combo Pack");
        type(what.getWindow().getDecorView(), R.id.ETPRODUCTMODAQTY, "10");
        Screens.click(what, R.id.BTNPRODUCTMODASAVE);
        assertEquals("Select BOM of selected item", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the screen open instead of finishing it with a result.
        assertFalse(what.isFinishing());
    }

    @Test
    public void j26TheOneScreenProductionUploadCarriesItsCostRows() {
        // This screen is started directly with its own intent rather than from the menu. Its
        // reset, confirm and save buttons use other ids.
        ProductionActivity production = start(ProductionActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), ProductionActivity.class));
        Screens.click(production, R.id.btn_reset);
        android.content.Intent asked = shadowOf(production).getNextStartedActivityForResult().intent;
        shadowOf(production).getNextStartedActivity();
        UpdateProductionActivity what = start(UpdateProductionActivity.class, asked);
        Screens.click(what, R.id.ETPRODUCTMODALITEMNAME);
        pick(what, "Tea Gift Pack");
        Screens.click(what, R.id.ETPRODUCTMODABOMNAME);
        pick(what, "Gift Pack");
        type(what.getWindow().getDecorView(), R.id.ETPRODUCTMODAQTY, "10");
        Screens.click(what, R.id.BTNPRODUCTMODASAVE);
        shadowOf(production).receiveResult(asked, shadowOf(what).getResultCode(), shadowOf(what).getResultIntent());
        DeviceState.idle();

        Screens.click(production, R.id.ch_confirm);
        Screens.click(production, R.id.btn_save);
        MoneyVoucherJobsTest.uploadYes("Do you want to Upload Production?");
        DeviceState.idleUntil(() -> shadowOf(production).peekNextStartedActivity() != null);

        // this screen adds no cost rows, so the list goes with its row of zeros
        Map<String, String> sent = server.uploads("ProductionMaster").get(0);
        // String.valueOf turns a missing key into "null", so the assert fails with the whole
        // upload as its message instead of throwing.
        assertTrue(sent.toString(), String.valueOf(sent.get("addCostdetails")).contains("\"AddCost\":\"0\""));
        assertEquals(1, count("SELECT Status FROM ProductionMaster"));
    }
}
