/*
 * Drives the stock voucher screens through their menu entries against a local BackOfficeServer,
 * checking the local tables, stock quantities and what reached the server. setUp gives each test a
 * fresh server and a logged-in device. The helpers chain screens as a user would: fromMenu opens a
 * screen from OtherEntryActivity and lines go in through the item list or the quantity dialog. The
 * item list is then finished and the entry resumed, and the save either uploads (uploadYes,
 * nextAfterUpload) or stays local. The print tests build PrintDocumentActivity directly and drive
 * the PrintDocumentAdapter it hands to the print manager.
 */
package com.velletec.pos.sale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.AddSTItemListActivity;
import com.velletec.pos.sale.activity.AddGRNGRVItemListActivity;
import com.velletec.pos.sale.activity.GoodsReceiveActivity;
import com.velletec.pos.sale.activity.OtherEntryActivity;
import com.velletec.pos.sale.activity.SelectPartyActivity2;
import com.velletec.pos.sale.activity.UpdateGRNGRVItemDialogEntryActivity;
import com.velletec.pos.sale.activity.PhysicalStockActivity;
import com.velletec.pos.sale.activity.StockDamageTransferActivity;
import com.velletec.pos.sale.activity.StockReceiveActivity;
import com.velletec.pos.sale.activity.StockReceiveDetailsActivity;
import com.velletec.pos.sale.activity.StockRequestActivity;
import com.velletec.pos.sale.activity.StockUnloadActivity;
import com.velletec.pos.sale.activity.StockTransferActivity;
import com.velletec.pos.sale.activity.StockTransferDetailsActivity;
import com.velletec.pos.sale.activity.UpdateSTItemDialogEntryActivity;
import com.velletec.pos.sale.printers.regularprinter.PrintDocumentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static com.velletec.pos.sale.Screens.layout;
import static com.velletec.pos.sale.Screens.next;
import static com.velletec.pos.sale.Screens.resume;
import static com.velletec.pos.sale.VoucherDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock transfer/unload/damage, stock request, stock receive, physical stock, GRN/GRV. */
@RunWith(RobolectricTestRunner.class)
public class StockVoucherJobsTest {
    /**
     * Created for each test in setUp and stopped in tearDown; its uploads and received lists show
     * what each screen sent.
     */
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        VoucherDevice.loggedIn(server);
        // Each UPDATE of CommonSettings in this class is followed by loadSettings before a screen
        // is built, so the screens see the new value.
        MRApplication.db.execSQL("UPDATE CommonSettings SET SyncAlert='Yes'");
        MRApplication.dbUtils.loadSettings();
    }

    @After
    public void tearDown() {
        // Lets pending device work finish before the server it talks to is stopped.
        DeviceState.settle();
        server.stop();
    }

    /** OtherEntryActivity's menu cell with this title opens its screen. */
    static <T extends android.app.Activity> T fromMenu(String title, Class<T> screen) {
        // A fresh menu is built on each call, so one test can open several screens in turn.
        OtherEntryActivity menu = Robolectric.buildActivity(OtherEntryActivity.class).setup().get();
        RecyclerView rv = menu.findViewById(R.id.rvMenu);
        Screens.click(row(rv, title));
        return next(menu, screen);
    }

    static void uploadYes() {
        // Takes the most recent alert, so it has to follow the save click directly. The message
        // check makes sure the Yes goes to the upload question and not to some other prompt.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Upload Entry?", shadowOf(d).getMessage().toString());
        Screens.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Waits for the upload the screen started, then opens the screen it goes to. */
    static <T extends android.app.Activity> T nextAfterUpload(android.app.Activity from, Class<T> screen) {
        // The details screen is only started once the upload has finished, so the test idles until
        // an activity is queued.
        DeviceState.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, screen);
    }

    @Test
    public void j21StockTransferSavesUploadsAndShows() {
        StockTransferActivity st = fromMenu("Stock transfer", StockTransferActivity.class);
        Screens.click(st, R.id.btnsave);
        // Saving before a godown is chosen is refused with a toast.
        assertEquals("Please Select Godown", ShadowToast.getTextOfLatestToast());

        Screens.click(st, R.id.btnGodown);
        pick(st, "Van 1");
        Screens.click(st, R.id.btnAddItemList);
        AddSTItemListActivity items = next(st, AddSTItemListActivity.class);
        RecyclerView list = items.findViewById(R.id.lvItems);
        type(row(list, "Basmati Rice"), R.id.soItemListQty, "5");
        type(row(list, "Sunflower Oil"), R.id.soItemListQty, "3");
        // 500 exceeds the stock, so that line is refused with Insufficient Stock and the cart
        // holds only the rice and oil lines.
        type(row(list, "Tea Powder"), R.id.soItemListQty, "500");
        assertEquals("Insufficient Stock", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("SELECT COUNT(*) FROM STItemDetailsCart"));
        // Finishing the item list and resuming the entry screen return to it the way going back
        // would.
        items.finish();
        resume(st);

        Screens.click(st, R.id.btnsave);
        uploadYes();
        StockTransferDetailsActivity shown = nextAfterUpload(st, StockTransferDetailsActivity.class);

        // There is one upload, to Van 1, with both lines in its details. The local master then has
        // Status 1, and item 1 stands at 95 after the 5 rice left.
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

    /** One stock entry from the menu: godown, two items from the item list, save, upload; returns the details screen. */
    private StockTransferDetailsActivity stockEntry(String menu, Class<? extends android.app.Activity> screen, int saveId,
                                                    String godown, String uploadMessage) {
        // godown is null for physical stock, which picks no godown here.
        android.app.Activity entry = fromMenu(menu, screen);
        if (godown != null) {
            Screens.click(entry, R.id.btnGodown);
            pick(entry, godown);
        }
        Screens.click(entry, R.id.btnAddItemList);
        AddSTItemListActivity items = next(entry, AddSTItemListActivity.class);
        RecyclerView list = items.findViewById(R.id.lvItems);
        type(row(list, "Tea Powder"), R.id.soItemListQty, "4");
        type(row(list, "Bath Soap"), R.id.soItemListQty, "12");
        items.finish();
        resume(entry);
        Screens.click(entry, saveId);
        // The message differs by screen (Upload Request for a stock request), so it is passed in.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(uploadMessage, shadowOf(d).getMessage().toString());
        Screens.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        StockTransferDetailsActivity shown = nextAfterUpload(entry, StockTransferDetailsActivity.class);
        String screenText = screen(shown);
        assertTrue(screenText, screenText.contains("Tea Powder 250g") && screenText.contains("Bath Soap 100g"));
        return shown;
    }

    @Test
    public void j21UnloadAndDamageTransferTakeStockOutAndUpload() {
        // The unload and the damage transfer each take 4 Tea Powder (item 3) out of its 60,
        // leaving 52. Both uploads are recorded in order with their TransferType, and no master is
        // left at Status 0.
        stockEntry("Stock unload", StockUnloadActivity.class, R.id.btnSave, "Van 1", "Do you want to Upload Entry?");
        stockEntry("Stock damage transfer", StockDamageTransferActivity.class, R.id.btnsave, "Van 1", "Do you want to Upload Entry?");
        List<Map<String, String>> sent = server.uploads("StockTransferMaster");
        assertEquals("UNLOAD", sent.get(0).get("TransferType"));
        assertEquals("DAMAGETRANSFER", sent.get(1).get("TransferType"));
        assertEquals(0, count("SELECT COUNT(*) FROM StockTransferMaster WHERE Status=0"));
        assertEquals(60 - 4 - 4, count("SELECT CLQty FROM ItemMasterStock WHERE ItemID=3"));
    }

    /** Saves one item of the entry screen without uploading, then opens the saved voucher again through the details screen's Edit. */
    private static <T extends android.app.Activity> T savedAndEdited(String menu, Class<T> screen, int saveId, String table) {
        T entry = fromMenu(menu, screen);
        Screens.click(entry, R.id.btnAddItemList);
        AddSTItemListActivity items = next(entry, AddSTItemListActivity.class);
        type(row(items.findViewById(R.id.lvItems), "Tea Powder"), R.id.soItemListQty, "4");
        items.finish();
        resume(entry);
        Screens.click(entry, saveId);
        // The negative button saves without uploading, so the voucher stays local. idle lets the
        // save finish before the details screen is taken.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        DeviceState.idle();
        StockTransferDetailsActivity shown = next(entry, StockTransferDetailsActivity.class);
        // the voucher was entered on an earlier day
        MRApplication.db.execSQL("UPDATE " + table + " SET VoucherDate='2026-12-01 09:30:00', CreatedTime='2026-12-01 09:30:00'");
        // On this details screen the buttonDelete view opens the same entry screen again with the
        // saved voucher loaded.
        Screens.click(shown, R.id.buttonDelete);
        T edit = next(shown, screen);
        Screens.click(edit, saveId);
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        DeviceState.idle();
        return edit;
    }

    @Test
    public void j21AnEditedDamageTransferKeepsItsNumberAndDate() {
        // The edited voucher keeps ST/0000 and its earlier date. Item 3 stands at 56 (60 - 4), so
        // the second save did not take the 4 out again.
        savedAndEdited("Stock damage transfer", StockDamageTransferActivity.class, R.id.btnsave, "StockTransferMaster");
        assertEquals("ST/0000", SalesData.one("SELECT Prefix||VoucherNumber FROM StockTransferMaster"));
        assertEquals("2026-12-01 09:30:00", SalesData.one("SELECT VoucherDate FROM StockTransferMaster"));
        assertEquals(60 - 4, count("SELECT CLQty FROM ItemMasterStock WHERE ItemID=3"));
    }

    @Test
    public void j22AnEditedStockRequestKeepsItsNumberAndDates() {
        // Same flow for a stock request: the number, the voucher date and the creation time all
        // survive the edit.
        savedAndEdited("Stock request", StockRequestActivity.class, R.id.btnSave, "StockRequestMaster");
        assertEquals("SQ/0000", SalesData.one("SELECT Prefix||VoucherNumber FROM StockRequestMaster"));
        assertEquals("2026-12-01 09:30:00", SalesData.one("SELECT VoucherDate FROM StockRequestMaster"));
        assertEquals("2026-12-01 09:30:00", SalesData.one("SELECT CreatedTime FROM StockRequestMaster"));
    }

    @Test
    public void j21TheQuantityDialogsDefaultOfOneIsTheLinesQuantity() {
        // With stock transfer and AUT switched on and AUTInTransfer set, the quantity cell opens
        // UpdateSTItemDialogEntryActivity instead of taking typed input.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"stockTransfer\":1,\"AUT\":1}");
        MRApplication.db.execSQL("UPDATE CommonSettings SET AUTInTransfer='Yes'");
        MRApplication.dbUtils.loadSettings();
        StockTransferActivity st = fromMenu("Stock transfer", StockTransferActivity.class);
        Screens.click(st, R.id.btnAddItemList);
        AddSTItemListActivity items = next(st, AddSTItemListActivity.class);
        Screens.click(row(items.findViewById(R.id.lvItems), "Tea Powder"), R.id.soItemListQty);
        UpdateSTItemDialogEntryActivity qty = next(items, UpdateSTItemDialogEntryActivity.class);
        // Saving without typing keeps the dialog's default of 1 as the cart quantity.
        Screens.click(qty, R.id.btnSave);
        assertEquals(1, count("SELECT Qty FROM STItemDetailsCart WHERE ItemID=3"));
    }

    @Test
    public void j22StockRequestSavesUploadsAndShows() {
        stockEntry("Stock request", StockRequestActivity.class, R.id.btnSave, "Van 1", "Do you want to Upload Request?");
        Map<String, String> sent = server.uploads("StockRequestMaster").get(0);
        assertEquals("Van 1", sent.get("ToGodown"));
        assertTrue(sent.get("details").contains("Bath Soap 100g"));
        // A stock request moves no stock: item 3 is still 60, while the master is uploaded with
        // Status 1 and two detail lines.
        assertEquals(1, count("SELECT Status FROM StockRequestMaster"));
        assertEquals(2, count("SELECT COUNT(*) FROM StockRequestDetails"));
        assertEquals(60, count("SELECT CLQty FROM ItemMasterStock WHERE ItemID=3"));
    }

    @Test
    public void j24PhysicalStockSavesUploadsAndShows() {
        // null skips the godown choice; physical stock has its own save button id and upload
        // message.
        stockEntry("Physical stock", PhysicalStockActivity.class, R.id.btnEntrySave, null, "Do you want to Upload Physical Stock Entry?");
        Map<String, String> sent = server.uploads("PhysicalStockMaster").get(0);
        assertTrue(sent.get("details").contains("Tea Powder 250g"));
        assertEquals(1, count("SELECT Status FROM PhysicalStockMaster"));
        assertEquals(2, count("SELECT COUNT(*) FROM PhysicalStockDetails"));
    }

    @Test
    public void j23StockReceiveTakesInATransferSentHere() throws Exception {
        // another device of the company sends two items from Van 1 to this godown
        com.velletec.pos.sale.networknew.APIRequest sent = new com.velletec.pos.sale.networknew.APIRequest("");
        // The request mirrors a stock transfer uploaded by another device from Van 1 to Main
        // Location with two lines. Posting it to the server leaves it pending for this device's
        // stock receive list.
        sent.put("type", "Android_MPOS_StockTransferMasterNew");
        sent.put("companyId", "1");
        sent.put("AndroidId", "41");
        sent.put("VchId", "9");
        sent.put("VoucherNo", "VAN/0009");
        sent.put("VoucherDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        sent.put("ItemCount", "2");
        sent.put("ToGodown", "Main Location");
        sent.put("fromGodown", "Van 1");
        sent.put("details", "[{\"ItemID\":\"1\",\"ItemName\":\"Basmati Rice 5kg\",\"Qty\":\"6\",\"Unit\":\"Nos\"},"
                + "{\"ItemID\":\"4\",\"ItemName\":\"Bath Soap 100g\",\"Qty\":\"20\",\"Unit\":\"Nos\"}]");
        assertTrue(MRApplication.api.apiCommonRequest(server.url(), sent).execute().body().d.isSuccess());

        StockReceiveActivity receive = fromMenu("Stock receive", StockReceiveActivity.class);
        android.widget.ListView list = receive.findViewById(R.id.listView);
        // The ListView has no child views until it is laid out, so layout comes before the texts
        // check and getChildAt(0).
        layout(list);
        assertTrue(texts(list), texts(list).contains("VAN/0009"));
        // Passes the first row's view, position and id, as a tap on that row would.
        list.performItemClick(Screens.reach(list.getChildAt(0)), 0, list.getItemIdAtPosition(0));
        StockReceiveDetailsActivity details = next(receive, StockReceiveDetailsActivity.class);
        String shown = screen(details);
        assertTrue(shown, shown.contains("Basmati Rice 5kg") && shown.contains("Bath Soap 100g"));

        // Saving sends a StockInRequest and the screen finishes once that is done. Idling until
        // isFinishing waits for it before the toast and tables are checked.
        Screens.click(details, R.id.btnSave);
        DeviceState.idleUntil(details::isFinishing);
        assertEquals("Stock Transfer Received Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("Android_MPOS_StockInRequest").size());
        assertEquals(1, count("SELECT Status FROM StockTransferReceiveMaster"));
        assertEquals(1, count("SELECT COUNT(*) FROM StockTransferInMaster"));
        assertEquals(2, count("SELECT COUNT(*) FROM StockTransferInDetails"));
        // The SUM runs over every godown row of item 1, so the 6 rice received lift its total to
        // 106.
        assertEquals(106, count("SELECT SUM(CLQty) FROM ItemMasterStock WHERE ItemID=1"));
    }

    /** An item from the GRN item list through its quantity dialog. */
    private static void grnItem(AddGRNGRVItemListActivity items, String item, String qty) {
        // Clicking the row opens the quantity dialog, and btn_save stores the typed quantity. A
        // dialog that finishes shows the value was accepted.
        Screens.click(row(items.findViewById(R.id.lvItems), item));
        UpdateGRNGRVItemDialogEntryActivity dialog = next(items, UpdateGRNGRVItemDialogEntryActivity.class);
        type(dialog.getWindow().getDecorView(), R.id.et_addText, qty);
        Screens.click(dialog, R.id.btn_save);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void j25GoodsReceiptKeepsTheDefaultQuantityOfOne() {
        // AUTInTransfer is set, unlike in the next test, where an immediate save of the dialog is
        // refused.
        MRApplication.db.execSQL("UPDATE CommonSettings SET AUTInTransfer='Yes'");
        MRApplication.dbUtils.loadSettings();
        SelectPartyActivity2 parties = fromMenu("Grn grv", SelectPartyActivity2.class);
        Screens.click(row(parties.findViewById(R.id.listView), "Bharat Wholesale"));
        GoodsReceiveActivity grn = next(parties, GoodsReceiveActivity.class);
        Screens.click(grn, R.id.btnAddItemList);
        AddGRNGRVItemListActivity items = next(grn, AddGRNGRVItemListActivity.class);

        // saved as it opens, with the quantity 1 it sets itself
        Screens.click(row(items.findViewById(R.id.lvItems), "Basmati Rice"));
        UpdateGRNGRVItemDialogEntryActivity dialog = next(items, UpdateGRNGRVItemDialogEntryActivity.class);
        Screens.click(dialog, R.id.btn_save);
        assertTrue(dialog.isFinishing());
        assertEquals(1, count("SELECT Qty FROM GoodsReceiveNoteDetailsCart WHERE ItemID=1"));
    }

    @Test
    public void j25GoodsReceiptSavesUploadsAndShows() {
        SelectPartyActivity2 parties = fromMenu("Grn grv", SelectPartyActivity2.class);
        Screens.click(row(parties.findViewById(R.id.listView), "Bharat Wholesale"));
        GoodsReceiveActivity grn = next(parties, GoodsReceiveActivity.class);
        Screens.click(grn, R.id.btnAddItemList);
        AddGRNGRVItemListActivity items = next(grn, AddGRNGRVItemListActivity.class);

        Screens.click(row(items.findViewById(R.id.lvItems), "Basmati Rice"));
        UpdateGRNGRVItemDialogEntryActivity empty = next(items, UpdateGRNGRVItemDialogEntryActivity.class);
        // Without AUTInTransfer, an immediate save is refused with Enter Quantity. The dialog is
        // cancelled, and the same item is then added properly through grnItem.
        Screens.click(empty, R.id.btn_save);
        assertEquals("Enter Quantity", ShadowToast.getTextOfLatestToast());
        Screens.click(empty, R.id.btn_cancel);

        grnItem(items, "Basmati Rice", "10");
        grnItem(items, "Tea Powder", "5");
        items.finish();
        resume(grn);
        Screens.click(grn, R.id.btnSave);
        uploadYes();
        StockTransferDetailsActivity shown = nextAfterUpload(grn, StockTransferDetailsActivity.class);

        // The upload carries both items, and the local master and its two detail lines are stored
        // with Status 1.
        Map<String, String> sent = server.uploads("GoodsReceiveNoteMaster").get(0);
        assertTrue(sent.get("details").contains("Basmati Rice 5kg") && sent.get("details").contains("Tea Powder 250g"));
        assertEquals(1, count("SELECT Status FROM GoodsReceiveNoteMaster"));
        assertEquals(2, count("SELECT COUNT(*) FROM GoodsReceiveNoteDetails"));
        String screen = screen(shown);
        assertTrue(screen, screen.contains("Bharat Wholesale") && screen.contains("Tea Powder 250g"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {ShadowPdfDocument.class, ShadowPrintManager.class})
    public void j21PrintingOnlyPageTwoOfASixtyLineTransferPrintsItsLastEightLines() throws Exception {
        PrintData.row("StockTransferMaster", "_id", 1, "VoucherNo", "ST/0060", "VoucherDate", "2026-12-17 08:00:00",
                "fromGodown", "Main Location", "Godown", "Van 1", "TransferType", "Transfer", "CompanyId", 1);
        for (int i = 1; i <= 60; i++) {
            PrintData.row("StockTransferDetails", "MID", 1, "ItemID", 3, "ItemName", String.format("Line %02d", i), "Qty", 1, "EQty", 1, "Unit", "Nos");
        }
        // Clears adapters captured by earlier print jobs, so index 0 is the one this activity
        // hands over.
        ShadowPrintManager.reset();
        Robolectric.buildActivity(PrintDocumentActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                .putExtra("TYPE", "STOCKTRANSFER").putExtra("ID", 1).putExtra("FROM", "REPORT")).setup();
        PrintDocumentAdapter adapter = ShadowPrintManager.adapters.get(0);
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PrintDocumentAdapter.LayoutResultCallback laidOut = new PrintDocumentAdapter.LayoutResultCallback() {
        };
        // Lays out at A4, 300 dpi, with no margins before onWrite; the empty callbacks ignore the
        // results.
        adapter.onLayout(null, a4, new CancellationSignal(), laidOut, new Bundle());
        File pdf = ReportPdf.file("stock-transfer-page-2.pdf");
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        adapter.onWrite(new PageRange[]{new PageRange(1, 1)}, fd, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
        });
        String text = ReportPdf.text(pdf);
        assertTrue(text, text.contains("Line 53") && text.contains("Line 60"));
        assertFalse(text, text.contains("Line 52"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {ShadowPdfDocument.class, ShadowPrintManager.class})
    public void j30AStockReportOf103ItemsPrintsEveryItem() throws Exception {
        // ItemStockWithValue is switched off before the print activity is built and reads the
        // settings.
        MRApplication.db.execSQL("UPDATE CommonSettings SET ItemStockWithValue='No'");
        MRApplication.dbUtils.loadSettings();
        // Item IDs 501 to 603, each with 5 in Main Location. The FILTER extra below keeps the
        // report to these 103 items.
        for (int i = 1; i <= 103; i++) {
            PrintData.row("ItemMaster", "ID", 500 + i, "ItemName", String.format("Report Item %03d", i), "ItemCode", "RI" + i,
                    "Unit", "Nos", "CompanyId", 1, "UpdateStatus", 0, "MUNOD", 0);
            PrintData.row("ItemMasterStock", "ItemID", 500 + i, "ItemName", String.format("Report Item %03d", i), "CompanyId", 1,
                    "Godown", "Main Location", "OpeningQty", 5, "CLQty", 5);
        }
        ShadowPrintManager.reset();
        Robolectric.buildActivity(PrintDocumentActivity.class, new android.content.Intent(RuntimeEnvironment.getApplication(), PrintDocumentActivity.class)
                .putExtra("TYPE", "STOCKITEM").putExtra("ID", 0).putExtra("FROM", "REPORT").putExtra("ISGODOWN", true)
                .putExtra("FILTER", "Report Item")).setup();
        File pdf = ReportPdf.file("stock-report-103.pdf");
        ReportPdf.print(ShadowPrintManager.adapters.get(0), PrintAttributes.MediaSize.ISO_A4, pdf);
        String text = ReportPdf.text(pdf);
        assertTrue(text, text.contains("Report Item 001") && text.contains("Report Item 103"));
    }

    @Test
    public void uploadedStockVouchersAreSentAgainOnResync() {
        // Each row gives the REQUEST extra, the master table and the success toast for one voucher
        // type.
        String[][] vouchers = {{"STOCKREQUEST", "StockRequestMaster", "Upload Stock Request Successfully"},
                {"PHYSICALSTOCK", "PhysicalStockMaster", "Upload Physical Stock Successfully"},
                {"GRN/GRV", "GoodsReceiveNoteMaster", "Upload GRN/GRV Successfully"},
                {"STOCKTRANSFER", "StockTransferMaster", "Upload Stock Transfer Successfully"}};
        for (String[] v : vouchers) {
            // Status 1 marks the voucher as already uploaded; Resync still has to send it.
            long id = PrintData.row(v[1], "VoucherNo", "V/0001", "VoucherDate", "2026-12-17 08:00:00", "Status", 1, "UserId", 7, "CompanyId", 1);
            StockTransferDetailsActivity shown = Robolectric.buildActivity(StockTransferDetailsActivity.class, new android.content.Intent(
                    RuntimeEnvironment.getApplication(), StockTransferDetailsActivity.class).putExtra("REQUEST", v[0]).putExtra("ID", (int) id)).setup().get();
            Screens.click(shown, R.id.buttonReSync);
            // Waits for either the failure toast or the success toast, so a failure ends the wait
            // and the next assertion reports it.
            DeviceState.idleUntil(() -> java.util.Arrays.asList("Upload Failed", v[2]).contains(ShadowToast.getTextOfLatestToast()));
            assertEquals(v[2], ShadowToast.getTextOfLatestToast());
            // The server must have received the voucher under its own master table.
            assertEquals("V/0001", server.uploads(v[1]).get(0).get("VoucherNo"));
        }
    }
}
