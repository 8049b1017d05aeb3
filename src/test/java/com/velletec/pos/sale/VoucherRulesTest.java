/*
 * Exercises the voucher rules end to end. Screens are opened from the menu and filled through the
 * Screens and VoucherDevice helpers. Results are checked in the device database, in the requests
 * the back-office server received and in toasts. setUp starts a server on a free port and seeds a
 * logged-in device with its masters and opening stock; tearDown settles queued work, then stops
 * the server. Tests that upload first set SyncAlert to Yes and answer the upload prompt. With No,
 * a save sends nothing to the server.
 */
package com.velletec.pos.sale;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;


import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.velletec.pos.sale.activity.AddSTItemListActivity;
import com.velletec.pos.sale.activity.PettyExpenseActivity;
import com.velletec.pos.sale.activity.ReceiptActivity;
import com.velletec.pos.sale.activity.StockRequestActivity;
import com.velletec.pos.sale.activity.StockTransferActivity;
import com.velletec.pos.sale.activity.StockTransferDetailsActivity;
import com.velletec.pos.sale.activity.TotalCashCollectionActivity;
import com.velletec.pos.sale.activity.TransactionReceiptPaymentReportDetailsActivity;
import com.velletec.pos.sale.activity.UpiQrActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

import static com.velletec.pos.sale.Screens.next;
import static com.velletec.pos.sale.Screens.start;
import static com.velletec.pos.sale.Screens.resume;
import static com.velletec.pos.sale.VoucherDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the voucher jobs rest on: numbering, stock checks, UPI, offline and refused uploads, entry checks. */
@RunWith(RobolectricTestRunner.class)
public class VoucherRulesTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        VoucherDevice.loggedIn(server);
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /**
     * Writes the value to every CommonSettings row, then reloads settings so the screens see it,
     * as the other direct setting updates here also do.
     */
    private static void syncAlert(String yesNo) {
        MRApplication.db.execSQL("UPDATE CommonSettings SET SyncAlert=?", new Object[]{yesNo});
        MRApplication.dbUtils.loadSettings();
    }

    /** A stock transfer of the given quantity of tea to Van 1, saved; returns the entry screen. */
    private static StockTransferActivity transfer(String qty) {
        // Picks Van 1 as the destination godown and types the quantity into the Tea Powder row.
        // The item list is then finished and the entry screen resumed, as returning from the list
        // would, before Save is clicked.
        StockTransferActivity st = StockVoucherJobsTest.fromMenu("Stock transfer", StockTransferActivity.class);
        Screens.click(st, R.id.btnGodown);
        pick(st, "Van 1");
        Screens.click(st, R.id.btnAddItemList);
        AddSTItemListActivity items = next(st, AddSTItemListActivity.class);
        type(row(items.findViewById(R.id.lvItems), "Tea Powder"), R.id.soItemListQty, qty);
        items.finish();
        resume(st);
        Screens.click(st, R.id.btnsave);
        return st;
    }

    // ---- voucher numbers and stock

    @Test
    public void eachSavedVoucherTakesTheNextNumberOfItsTypeAndGodown() {
        syncAlert("No");
        StockTransferActivity first = transfer("2");
        // The first saved transfer of this type and godown shows ST/0000; the next one shows
        // ST/0001.
        assertEquals("# : ST/0000", ((android.widget.TextView) first.findViewById(R.id.tvVoucherNo)).getText().toString());
        next(first, StockTransferDetailsActivity.class);
        StockTransferActivity second = transfer("3");
        assertEquals("# : ST/0001", ((android.widget.TextView) second.findViewById(R.id.tvVoucherNo)).getText().toString());
        // After two saves the counter for the source godown Main Location is 2, while Van 1's
        // stays 0, so numbering follows the godown that the stock leaves.
        assertEquals(2, count("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='STOCKTRANSFER' AND Godown='Main Location'"));
        assertEquals(0, count("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='STOCKTRANSFER' AND Godown='Van 1'"));
        // Tea Powder, item 3, opens at 60; transferring 2 and then 3 leaves 60 - 5 = 55.
        assertEquals(60 - 5, count("SELECT CLQty FROM ItemMasterStock WHERE ItemID=3"));
    }

    @Test
    public void aBillToAPartyInTheCompanysStateSplitsGstIntoCgstAndSgst() {
        // Turns on the gstTax flag alongside trip and VISIT for this bill.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1}");
        syncAlert("Yes");
        org.robolectric.android.controller.ActivityController<com.velletec.pos.sale.activity.SalesActivity> bill =
                SalesBillTest.billWithItems(2, "Anand Stores", "Bath Soap 100g", "2");
        SalesScreens.confirmSaveUpload(bill.get(), false);
        // company and Anand Stores both in Kerala: 2 x 38 @18% = 13.68 as two halves of 6.84
        assertEquals(6.84, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='CGST'"), 0.001);
        assertEquals(6.84, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='SGST'"), 0.001);
        // An in-state party's bill has no IGST row at all.
        assertEquals(0, count("SELECT COUNT(*) FROM SalesLedgerDetails WHERE Ledger='IGST'"));
    }

    @Test
    public void transferAboveStockIsRefusedUnlessNegativeStockIsAllowed() {
        syncAlert("No");
        StockTransferActivity refused = StockVoucherJobsTest.fromMenu("Stock transfer", StockTransferActivity.class);
        Screens.click(refused, R.id.btnAddItemList);
        AddSTItemListActivity items = next(refused, AddSTItemListActivity.class);
        // 61 is one more than the 60 in stock, so the quantity is refused as it is typed and
        // nothing reaches the cart.
        type(row(items.findViewById(R.id.lvItems), "Tea Powder"), R.id.soItemListQty, "61");
        assertEquals("Insufficient Stock", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT COUNT(*) FROM STItemDetailsCart"));

        // With TransferNegSTK set to Yes, the same 61 saves and the closing stock becomes 60 - 61
        // = -1.
        MRApplication.db.execSQL("UPDATE CommonSettings SET TransferNegSTK='Yes'");
        MRApplication.dbUtils.loadSettings();
        next(transfer("61"), StockTransferDetailsActivity.class);
        assertEquals(-1, count("SELECT CLQty FROM ItemMasterStock WHERE ItemID=3"));
    }

    @Test
    public void anItemWithNoStockLeftIsNotOfferedForTransfer() {
        // Tea Powder is given no stock left: CLQty 0 and ACLQty -2.
        MRApplication.db.execSQL("UPDATE ItemMasterStock SET CLQty=0, ACLQty=-2 WHERE ItemID=3");
        StockTransferActivity st = StockVoucherJobsTest.fromMenu("Stock transfer", StockTransferActivity.class);
        Screens.click(st, R.id.btnAddItemList);
        androidx.recyclerview.widget.RecyclerView list = next(st, AddSTItemListActivity.class).findViewById(R.id.lvItems);
        // Finding Bath Soap shows that the list has loaded, so a missing Tea Powder does not just
        // mean an empty list.
        row(list, "Bath Soap");
        assertTrue(texts(list), !texts(list).contains("Tea Powder"));
    }

    @Test
    public void aStockRequestDoesNotLookAtStock() {
        syncAlert("No");
        StockRequestActivity request = StockVoucherJobsTest.fromMenu("Stock request", StockRequestActivity.class);
        Screens.click(request, R.id.btnAddItemList);
        AddSTItemListActivity items = next(request, AddSTItemListActivity.class);
        // 500 is far above the 60 in stock, yet the cart takes it without any stock check.
        type(row(items.findViewById(R.id.lvItems), "Tea Powder"), R.id.soItemListQty, "500");
        assertEquals(1, count("SELECT COUNT(*) FROM STItemDetailsCart WHERE Qty=500"));
    }

    // ---- uploads

    @Test
    public void anUnreachableServerLeavesTheVoucherPendingAndStillShowsIt() {
        syncAlert("Yes");
        // With the server stopped the upload fails. A new server is started at the end so that
        // tearDown has one to stop.
        server.stop();
        StockTransferActivity st = transfer("2");
        MoneyVoucherJobsTest.uploadYes("Do you want to Upload Entry?");
        // After the failed upload the screen still opens the details view, which is started
        // asynchronously.
        DeviceState.idleUntil(() -> shadowOf(st).peekNextStartedActivity() != null);
        next(st, StockTransferDetailsActivity.class);
        // Status 0 keeps the voucher pending; the payment test below sees Status turn 1 once an
        // upload goes through.
        assertEquals(0, count("SELECT Status FROM StockTransferMaster"));
        server = BackOfficeServer.start(0);
    }

    @Test
    public void aPendingPaymentIsEditedFromItsViewAndTheEditIsWhatUploads() {
        syncAlert("No");
        DeviceState.rights("{\"P\":1,\"UP\":1}");
        com.velletec.pos.sale.activity.PaymentActivity payment = MoneyVoucherJobsTest.forParty("PAYMENT", "Bharat Wholesale",
                com.velletec.pos.sale.activity.PaymentActivity.class);
        Screens.type(payment, R.id.etAmount, "750");
        Screens.click(payment, R.id.btnSubmit);
        TransactionReceiptPaymentReportDetailsActivity view = next(payment, TransactionReceiptPaymentReportDetailsActivity.class);
        // With SyncAlert No, saving the payment sends nothing to the server.
        assertTrue(server.received("Android_MPOS_PaymentMaster").isEmpty());

        // Narration is switched on after the first save, so the edit screen has a narration field
        // to type into.
        MRApplication.db.execSQL("UPDATE CommonSettings SET Narration='Yes'");
        MRApplication.dbUtils.loadSettings();
        Screens.click(view, R.id.btnUpdate);
        com.velletec.pos.sale.activity.PaymentUpdateActivity edit = next(view, com.velletec.pos.sale.activity.PaymentUpdateActivity.class);
        Screens.type(edit, R.id.etAmount, "900");
        Screens.type(edit, R.id.et_narration, "rent for March");
        Screens.click(edit, R.id.btn_submit);
        assertEquals("Payment Updated Successfully", ShadowToast.getTextOfLatestToast());
        // The outstanding now holds the edited 900, entered with a negative sign, in place of 750.
        assertEquals(-900, count("SELECT AMOUNT FROM BillWiseOutstanding WHERE VoucherType='PAYMENT'"));

        // a pending voucher's view offers no Resync: the user sends it from the sync menu's pending uploads
        resume(view);
        com.velletec.pos.sale.activity.SynchronisationMenuActivity sync = start(com.velletec.pos.sale.activity.SynchronisationMenuActivity.class,
                new android.content.Intent(view, com.velletec.pos.sale.activity.SynchronisationMenuActivity.class));
        // The pending-uploads list holds only this payment, so the first row is clicked.
        Screens.click(Screens.row(sync.findViewById(R.id.my_recycler_view2), r -> true));
        DeviceState.idleUntil(() -> count("SELECT Status FROM PaymentMaster") == 1);
        // The upload carries the edited amount and narration, not the first entry.
        assertEquals(900, Double.parseDouble(server.uploads("PaymentMaster").get(0).get("VoucherAmount")), 0.001);
        assertEquals("rent for March", server.uploads("PaymentMaster").get(0).get("Narration"));
    }

    // ---- receipt by UPI

    @Test
    public void upiReceiptShowsTheCompanysPaymentQrAndSavesOnlyAfterSuccess() throws Exception {
        syncAlert("Yes");
        // Turns UPI on for the company with a payee address, a payee name and a lower-case
        // currency, which the link then writes as INR.
        MRApplication.db.execSQL("UPDATE CompanyMaster SET isUPID=1, pa='demotraders@okbank', pn='Demo Traders', cu='inr'");
        ReceiptActivity receipt = MoneyVoucherJobsTest.forParty("RECEIPT", "Anand Stores", ReceiptActivity.class);
        Screens.type(receipt, R.id.Rentry_Amount, "450");
        Screens.click(receipt, R.id.rb_Upi);

        Screens.click(receipt, R.id.btn_Submit);
        // The receipt asks for a result; the QR screen is started by hand from that same intent.
        android.content.Intent asked = shadowOf(receipt).getNextStartedActivityForResult().intent;
        UpiQrActivity qr = start(UpiQrActivity.class, asked);
        // The QR image's pixels are decoded with ZXing to recover the payment link the code holds.
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The amount is written with two decimals, so 450 appears as 450.00.
        assertTrue(text, text.startsWith("upi://pay?pa=demotraders@okbank&pn=Demo Traders&") && text.contains("&am=450.00&cu=INR"));

        Screens.click(qr, R.id.btnFailure);
        // The QR screen's result is handed back to the receipt for the intent it asked with.
        shadowOf(receipt).receiveResult(asked, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        DeviceState.idle();
        assertEquals("Payment Failed through upi", ShadowToast.getTextOfLatestToast());
        // A failed UPI payment saves no receipt; only the later success saves one, in UPI mode for
        // 450.
        assertEquals(0, count("SELECT COUNT(*) FROM ReceiptMaster"));

        Screens.click(receipt, R.id.btn_Submit);
        asked = shadowOf(receipt).getNextStartedActivityForResult().intent;
        qr = start(UpiQrActivity.class, asked);
        Screens.click(qr, R.id.btnSuccess);
        shadowOf(receipt).receiveResult(asked, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        DeviceState.idle();
        assertEquals(1, count("SELECT COUNT(*) FROM ReceiptMaster WHERE RMode='UPI' AND VoucherAmount=450"));
    }

    // ---- entry checks

    @Test
    public void aFuelExpenseNeedsItsQuantityAndMeterReading() {
        MoneyVoucherJobsTest.expenseLedgers();
        PettyExpenseActivity entry = StockVoucherJobsTest.fromMenu("Expense entry", PettyExpenseActivity.class);
        Screens.click(entry, R.id.etCategory);
        pick(entry, "Fuel Expenses");
        Screens.type(entry, R.id.etAmount, "900");
        Screens.click(entry, R.id.btnAdd);
        // Errors come one at a time: fuel quantity first, then meter reading once a quantity is
        // given.
        assertEquals("Enter Fuel Qty", ((EditText) entry.findViewById(R.id.etFuelQty)).getError().toString());
        Screens.type(entry, R.id.etFuelQty, "9");
        Screens.click(entry, R.id.btnAdd);
        assertEquals("Enter Meter Reading", ((EditText) entry.findViewById(R.id.etMeterReading)).getError().toString());
        // Neither refused add put a line in the cart, so Save then finds nothing to save.
        assertEquals(0, count("SELECT COUNT(*) FROM PettyExpenseDetailsCart"));
        Screens.click(entry, R.id.btnSave);
        assertEquals("Please Add Expense Entry", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConfirmedCashCollectionWithoutDenominationsSavesNothing() {
        TotalCashCollectionActivity cash = StockVoucherJobsTest.fromMenu("Cash collection", TotalCashCollectionActivity.class);
        Screens.click(cash, R.id.chConfirmed);
        Screens.click(cash, R.id.btnSave);
        assertEquals("No Entries Found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT COUNT(*) FROM CashCollectionMaster"));
        // The refused save also clears the confirmation tick again.
        assertTrue(!((CheckBox) cash.findViewById(R.id.chConfirmed)).isChecked());
    }
}
