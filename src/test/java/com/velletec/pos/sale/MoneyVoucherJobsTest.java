/*
 * Robolectric tests of money vouchers: receipts against open bills, payments, petty expenses and
 * the daily cash collection. Each test starts from VoucherDevice.loggedIn with SyncAlert on, so
 * saving a voucher asks whether to upload it. A yes sends the voucher to the BackOfficeServer,
 * whose recorded uploads the tests read, and the app then shows a details screen. Screens are
 * reached as the menus reach them: the party list with a FROM extra, or the home menu through
 * StockVoucherJobsTest.fromMenu. Helpers here seed open bills and expense ledgers straight into
 * the database.
 */
package com.velletec.pos.sale;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.PaymentActivity;
import com.velletec.pos.sale.activity.PettyExpenseActivity;
import com.velletec.pos.sale.activity.PettyExpenseReportActivity;
import com.velletec.pos.sale.activity.PettyExpensesReportDetailsActivity;
import com.velletec.pos.sale.activity.ReceiptActivity;
import com.velletec.pos.sale.activity.TotalCashCollectionActivity;
import com.velletec.pos.sale.activity.SelectPartyActivity2;
import com.velletec.pos.sale.activity.TransactionReceiptPaymentReportDetailsActivity;
import com.velletec.pos.sale.activity.selections.ReceiptBillWiseSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backoffice.BackOfficeServer;

import static com.velletec.pos.sale.Screens.layout;
import static com.velletec.pos.sale.Screens.next;
import static com.velletec.pos.sale.Screens.start;
import static com.velletec.pos.sale.Screens.resume;
import static com.velletec.pos.sale.VoucherDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receipt, payment, petty expense, cash collection. */
@RunWith(RobolectricTestRunner.class)
public class MoneyVoucherJobsTest {
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        VoucherDevice.loggedIn(server);
        // SyncAlert='Yes' makes each save ask the upload question that uploadYes answers, and
        // loadSettings makes the edited setting take effect in the app.
        MRApplication.db.execSQL("UPDATE CommonSettings SET SyncAlert='Yes'");
        MRApplication.dbUtils.loadSettings();
    }

    @After
    public void tearDown() {
        DeviceState.settle();
        server.stop();
    }

    /** The party list the home menus open with FROM; picks the party and returns the entry screen. */
    static <T extends android.app.Activity> T forParty(String from, String party, Class<T> screen) {
        // FROM decides which entry screen the party list opens, RECEIPT or PAYMENT in these tests.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectPartyActivity2.class).putExtra("FROM", from);
        SelectPartyActivity2 parties = start(SelectPartyActivity2.class, i);
        Screens.click(row(parties.findViewById(R.id.listView), party));
        return next(parties, screen);
    }

    /** Two open bills of Anand Stores, as the outstanding download leaves them (debit balances are negative). */
    static void openBills() {
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"BWR\":1}");
        ContentValues om = new ContentValues();
        // One outstanding header with ID 1 for party 2; each detail row below points back to it
        // through LID 1.
        om.put("ID", 1);
        om.put("PartyID", 2);
        om.put("Party", "Anand Stores");
        om.put("CL", 1500);
        om.put("CompanyId", 1);
        MRApplication.db.insert("OutstandingMaster", null, om);
        // Each bill is name, pending balance and server id. The balances are negative for debits,
        // and -600 and -900 add up to the header's CL of 1500 in size.
        String[][] bills = {{"TB/101", "-600", "11"}, {"TB/102", "-900", "12"}};
        for (String[] b : bills) {
            ContentValues od = new ContentValues();
            od.put("LID", 1);
            od.put("BName", b[0]);
            od.put("Pen", b[1]);
            od.put("CompanyId", 1);
            MRApplication.db.insert("OutstandingDetails", null, od);
            ContentValues bw = new ContentValues();
            bw.put("CompanyId", 1);
            bw.put("PartyId", 2);
            bw.put("BDate", "2026-11-20");
            bw.put("BName", b[0]);
            bw.put("BillBalance", b[1]);
            // BillAmt holds the positive bill amount, so a balance of -600 gives 600.
            bw.put("BillAmt", -Double.parseDouble(b[1]));
            bw.put("RefInVoucher", "TALLY");
            bw.put("ServerODID", b[2]);
            bw.put("Status", 1);
            MRApplication.db.insert("BillWiseDetails", null, bw);
        }
    }

    /**
     * Fails unless the latest dialog asks exactly this question, then answers yes; the caller
     * still has to idle for the upload.
     */
    static void uploadYes(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        Screens.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void j16ReceiptAgainstTwoBillsSavesUploadsAndShows() {
        openBills();
        ReceiptActivity receipt = forParty("RECEIPT", "Anand Stores", ReceiptActivity.class);
        Screens.click(receipt, R.id.btn_Submit);
        // Submitting before any amount is typed is refused with a toast.
        assertEquals("Please Enter a valid Amount", ShadowToast.getTextOfLatestToast());

        Screens.type(receipt, R.id.Rentry_Amount, "1000");
        // With an amount typed, the add button opens the bill picker.
        Screens.click(receipt, R.id.btnAddItemList);
        ReceiptBillWiseSelectActivity bills = next(receipt, ReceiptBillWiseSelectActivity.class);
        RecyclerView list = bills.findViewById(R.id.recyclerView);
        Screens.click(row(list, "TB/101").findViewById(R.id.cb_check));
        Screens.click(row(list, "TB/102").findViewById(R.id.cb_check));
        // Finishing the picker and resuming the receipt stands for the return to the entry screen,
        // after which the two checked bills belong to the receipt.
        bills.finish();
        resume(receipt);

        Screens.click(receipt, R.id.btn_Submit);
        uploadYes("Do you want to Upload Receipt?");
        DeviceState.idleUntil(() -> shadowOf(receipt).peekNextStartedActivity() != null);
        TransactionReceiptPaymentReportDetailsActivity shown = next(receipt, TransactionReceiptPaymentReportDetailsActivity.class);

        // The first ReceiptMaster upload; its details field carries the bill lines, so both bill
        // names appear in it.
        Map<String, String> sent = server.uploads("ReceiptMaster").get(0);
        assertEquals("Anand Stores", sent.get("Party"));
        assertTrue(sent.get("details"), sent.get("details").contains("TB/101") && sent.get("details").contains("TB/102"));
        assertEquals(1, count("SELECT Status FROM ReceiptMaster"));
        assertEquals(2, count("SELECT COUNT(*) FROM ReceiptDetails"));
        String screen = screen(shown);
        assertTrue(screen, screen.contains("Anand Stores") && screen.contains("1000"));
    }

    /** A receipt from a party kept without a mailing name is saved. */
    @Test
    public void j16ReceiptFromAPartyWithoutMailingName() {
        // NULL is stored in the mailing name, the case under test.
        MRApplication.db.execSQL("UPDATE PartyMaster SET MailingName=NULL WHERE Party='Anand Stores'");
        ReceiptActivity receipt = forParty("RECEIPT", "Anand Stores", ReceiptActivity.class);
        Screens.type(receipt, R.id.Rentry_Amount, "500");
        Screens.click(receipt, R.id.btn_Submit);
        assertEquals(1, count("SELECT COUNT(*) FROM ReceiptMaster"));
    }

    /** The party list of a user kept to a ledger group whose name has an apostrophe. */
    @Test
    public void j16PartyListOfALedgerGroupWithAnApostrophe() {
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"LG\":1}");
        // The group name is bound as a parameter so that the apostrophe lands in the data. The
        // test then checks that the party list still shows and picks this party.
        MRApplication.db.execSQL("UPDATE PartyMaster SET parent=? WHERE Party='Anand Stores'", new Object[]{"Kerala's Dealers"});
        MRApplication.dbUtils.saveAppSetting("LedgerGroupName", "Kerala's Dealers");
        ReceiptActivity receipt = forParty("RECEIPT", "Anand Stores", ReceiptActivity.class);
        // LNAME on the receipt's intent carries the picked party name.
        assertEquals("Anand Stores", receipt.getIntent().getStringExtra("LNAME"));
    }

    @Test
    public void receiptForANewPartyWithAnApostropheShowsItsOutstanding() {
        // a credit bill of 250 to a party entered on this device (no ledger id yet)
        MRApplication.db.execSQL("INSERT INTO BillWiseOutstanding(CompanyId,PartyID,Party,VoucherType,AMOUNT,Status) VALUES(1,0,?,'SALES',-250,0)",
                new Object[]{"D'Souza Traders"});
        // LID 0 and LNAME open the receipt straight for that party, as the party list would.
        ReceiptActivity receipt = start(ReceiptActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReceiptActivity.class).putExtra("LID", 0).putExtra("LNAME", "D'Souza Traders"));
        String shown = ((android.widget.TextView) receipt.findViewById(R.id.Rentry_OutStanding)).getText().toString();
        // The outstanding is shown with two decimals, as 250.00.
        assertTrue(shown, shown.contains("250.00"));
    }

    @Test
    public void j16EditingAReceiptWithAnAdvanceKeepsTheOutstanding() {
        openBills();
        // as the outstanding download leaves them
        MRApplication.db.execSQL("UPDATE OutstandingMaster SET FIN=0");
        MRApplication.db.execSQL("UPDATE BillWiseDetails SET MID=0");
        DeviceState.rights("{\"UP\":1}");
        ReceiptActivity receipt = forParty("RECEIPT", "Anand Stores", ReceiptActivity.class);
        Screens.type(receipt, R.id.Rentry_Amount, "1000");
        Screens.click(receipt, R.id.btnAddItemList);
        ReceiptBillWiseSelectActivity bills = next(receipt, ReceiptBillWiseSelectActivity.class);
        Screens.click(row(bills.findViewById(R.id.recyclerView), "TB/101").findViewById(R.id.cb_check));
        bills.finish();
        resume(receipt);
        Screens.click(receipt, R.id.btn_Submit);
        // Declining the upload still saves the receipt and opens its details screen.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        DeviceState.idle();
        TransactionReceiptPaymentReportDetailsActivity shown = next(receipt, TransactionReceiptPaymentReportDetailsActivity.class);
        assertEquals(1000, count("SELECT FIN FROM OutstandingMaster"));

        // saved again unchanged: 600 to TB/101 and 400 on account, as before
        Screens.click(shown, R.id.btnUpdate);
        ReceiptActivity edit = next(shown, ReceiptActivity.class);
        Screens.click(edit, R.id.btn_Submit);
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        DeviceState.idle();
        assertEquals(1000, count("SELECT FIN FROM OutstandingMaster"));
    }

    @Test
    public void j17PaymentSavesUploadsAndShows() {
        // Narration is switched on because the test types a narration below.
        MRApplication.db.execSQL("UPDATE CommonSettings SET Narration='Yes'");
        MRApplication.dbUtils.loadSettings();
        PaymentActivity payment = forParty("PAYMENT", "Bharat Wholesale", PaymentActivity.class);
        Screens.type(payment, R.id.etAmount, "750");
        Screens.click(payment, R.id.rbCheque);
        Screens.click(payment, R.id.btnSubmit);
        // Cheque mode without cheque details is refused before anything is saved.
        assertEquals("Please Enter Cheque Details", ShadowToast.getTextOfLatestToast());

        Screens.click(payment, R.id.rbCash);
        Screens.type(payment, R.id.etNarration, "advance for December supply");
        Screens.click(payment, R.id.btnSubmit);
        // The save toast comes before the upload question.
        assertEquals("Payment Saved", ShadowToast.getTextOfLatestToast());
        uploadYes("Do you want to Upload Payment?");
        DeviceState.idleUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
        TransactionReceiptPaymentReportDetailsActivity shown = next(payment, TransactionReceiptPaymentReportDetailsActivity.class);

        Map<String, String> sent = server.uploads("PaymentMaster").get(0);
        assertEquals("Bharat Wholesale", sent.get("Party"));
        // Account is Cash because cash was the mode chosen last.
        assertEquals("Cash", sent.get("Account"));
        assertEquals(1, count("SELECT Status FROM PaymentMaster"));
        String screen = screen(shown);
        assertTrue(screen, screen.contains("Bharat Wholesale") && screen.contains("750"));
    }

    /** A payment to a party kept without a mailing name is saved. */
    @Test
    public void j17PaymentToAPartyWithoutMailingName() {
        MRApplication.db.execSQL("UPDATE PartyMaster SET MailingName=NULL WHERE Party='Bharat Wholesale'");
        PaymentActivity payment = forParty("PAYMENT", "Bharat Wholesale", PaymentActivity.class);
        Screens.type(payment, R.id.etAmount, "750");
        Screens.click(payment, R.id.btnSubmit);
        assertEquals("Payment Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT COUNT(*) FROM PaymentMaster"));
    }

    /** Expense ledgers as the ledger download brings them (PartyMaster rows marked IsExpense). */
    static void expenseLedgers() {
        // Ledgers 20 and 21, marked IsExpense, are the categories that the entry screen lets the
        // test pick.
        String[][] ledgers = {{"20", "Fuel Expenses"}, {"21", "Food Expenses"}};
        for (String[] l : ledgers) {
            ContentValues v = new ContentValues();
            v.put("ID", l[0]);
            v.put("Party", l[1]);
            v.put("MailingName", l[1]);
            v.put("CompanyId", 1);
            v.put("IsExpense", "Yes");
            v.put("parent", "Indirect Expenses");
            MRApplication.db.insert("PartyMaster", null, v);
        }
    }

    /**
     * Fuel quantity and meter reading are typed only for a fuel line, and null skips them; every
     * line must end with the "Expense Added" toast.
     */
    private static void expenseLine(PettyExpenseActivity entry, String ledger, String amount, String fuelQty, String meter) {
        Screens.click(entry, R.id.etCategory);
        pick(entry, ledger);
        Screens.type(entry, R.id.etAmount, amount);
        if (fuelQty != null) {
            Screens.type(entry, R.id.etFuelQty, fuelQty);
            Screens.type(entry, R.id.etMeterReading, meter);
        }
        Screens.click(entry, R.id.btnAdd);
        assertEquals("Expense Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j18PettyExpenseSavesUploadsAndShows() {
        expenseLedgers();
        PettyExpenseActivity entry = StockVoucherJobsTest.fromMenu("Expense entry", PettyExpenseActivity.class);
        Screens.type(entry, R.id.etAmount, "100");
        Screens.click(entry, R.id.btnAdd);
        // An amount without a category is refused.
        assertEquals("Select Expense Category", ShadowToast.getTextOfLatestToast());

        expenseLine(entry, "Fuel Expenses", "1200", "12", "45300");
        expenseLine(entry, "Food Expenses", "350", null, null);
        Screens.click(entry, R.id.btnSave);
        assertEquals("Expense Entry Saved", ShadowToast.getTextOfLatestToast());
        // The double space is matched exactly as the app words the question.
        uploadYes("Do  you want to Send Expense ?");
        // The entry screen finishes once the send attempt is over.
        DeviceState.idleUntil(entry::isFinishing);
        assertEquals("Send Expense Successfully", ShadowToast.getTextOfLatestToast());

        Map<String, String> sent = server.uploads("PettyExpenseMaster").get(0);
        assertTrue(sent.get("expenseDetails"), sent.get("expenseDetails").contains("Fuel Expenses") && sent.get("expenseDetails").contains("Food Expenses"));
        assertEquals(1, count("SELECT Status FROM PettyExpenseMaster"));
        // The two lines add up to 1200 + 350 = 1550.
        assertEquals(1550, count("SELECT ExpenseAmount FROM PettyExpenseMaster"));

        // The first expense is numbered PE/0001, and the next entry screen shows PE/0002 in its
        // title.
        assertEquals("PE/0001", sent.get("VoucherNo"));

        PettyExpenseActivity again = StockVoucherJobsTest.fromMenu("Expense entry", PettyExpenseActivity.class);
        assertEquals("# : PE/0002", again.getSupportActionBar().getTitle().toString());
        shadowOf(again).clickMenuItem(R.id.option_report);
        PettyExpenseReportActivity report = next(again, PettyExpenseReportActivity.class);
        android.widget.ListView list = report.findViewById(R.id.history_listing_ews_pos);
        // The list has to be laid out before its first child exists to be clicked.
        layout(list);
        list.performItemClick(Screens.reach(list.getChildAt(0)), 0, list.getItemIdAtPosition(0));
        PettyExpensesReportDetailsActivity shown = next(report, PettyExpensesReportDetailsActivity.class);
        String screen = screen(shown);
        assertTrue(screen, screen.contains("Fuel Expenses") && screen.contains("Food Expenses"));
        assertFalse("an uploaded expense offers no edit", shown.findViewById(R.id.actionUpdate).isShown());
    }

    @Test
    public void j18EveryPendingExpenseIsUploadedOnce() {
        expenseLedgers();
        PettyExpenseActivity first = StockVoucherJobsTest.fromMenu("Expense entry", PettyExpenseActivity.class);
        expenseLine(first, "Food Expenses", "350", null, null);
        Screens.click(first, R.id.btnSave);
        // Declining the upload leaves the first expense pending and opens a new entry screen.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        DeviceState.idle();
        PettyExpenseActivity second = next(first, PettyExpenseActivity.class);
        expenseLine(second, "Fuel Expenses", "1200", "12", "45300");
        Screens.click(second, R.id.btnSave);
        // A yes on the second expense sends every pending one, the declined first included, each
        // once: two uploads and none left at Status 0.
        uploadYes("Do  you want to Send Expense ?");
        DeviceState.idleUntil(second::isFinishing);

        assertEquals(2, server.uploads("PettyExpenseMaster").size());
        assertEquals(0, count("SELECT COUNT(*) FROM PettyExpenseMaster WHERE Status=0"));
    }

    @Test
    public void j18ExpenseUploadThatFailsEndsTheScreen() {
        expenseLedgers();
        PettyExpenseActivity entry = StockVoucherJobsTest.fromMenu("Expense entry", PettyExpenseActivity.class);
        expenseLine(entry, "Food Expenses", "350", null, null);
        Screens.click(entry, R.id.btnSave);
        // With the server stopped before the answer, the upload fails.
        server.stop();
        uploadYes("Do  you want to Send Expense ?");
        DeviceState.idleUntil(entry::isFinishing);

        assertEquals("Send Expense Failed", ShadowToast.getTextOfLatestToast());
        // The failed expense stays pending with Status 0.
        assertEquals(1, count("SELECT COUNT(*) FROM PettyExpenseMaster WHERE Status=0"));
    }

    @Test
    public void j20CashCollectionCountsDenominationsSavesAndUploads() {
        // today's cash so far: a cash receipt of 1000 and an expense of 150
        ContentValues r = new ContentValues();
        r.put("VoucherAmount", 1000);
        r.put("RMode", "Cash");
        r.put("CompanyId", 1);
        // CCStatus 0 marks entries that no cash collection has taken yet.
        r.put("CCStatus", 0);
        MRApplication.db.insert("ReceiptMaster", null, r);
        ContentValues e = new ContentValues();
        e.put("ExpenseAmount", 150);
        e.put("CompanyId", 1);
        e.put("CCStatus", 0);
        MRApplication.db.insert("PettyExpenseMaster", null, e);

        TotalCashCollectionActivity cash = StockVoucherJobsTest.fromMenu("Cash collection", TotalCashCollectionActivity.class);
        String before = screen(cash);
        // 1000 received less 150 spent gives 850 expected in cash.
        assertTrue(before, before.contains("1000") && before.contains("150") && before.contains("850"));
        Screens.click(cash, R.id.btnSave);
        // Saving is refused until the confirm box is ticked.
        assertEquals("Please Confirme entry", ShadowToast.getTextOfLatestToast());

        RecyclerView denominations = cash.findViewById(R.id.lstDenomList);
        // 500 × 1 + 200 × 1 + 50 × 3 = 850, the expected cash; the row labels are matched with
        // their trailing space.
        type(row(denominations, "₹ 500 "), R.id.etCurrencyCount, "1");
        type(row(denominations, "₹ 200 "), R.id.etCurrencyCount, "1");
        type(row(denominations, "₹ 50 "), R.id.etCurrencyCount, "3");
        Screens.click(cash, R.id.chConfirmed);
        Screens.click(cash, R.id.btnSave);
        uploadYes("Entry Saved,Do you want to Upload Cash Collection?");
        // The upload runs in the background, so the test waits until a CashCollectionMaster row
        // exists.
        DeviceState.idleUntil(() -> count("SELECT Status FROM CashCollectionMaster") == 1);

        Map<String, String> sent = server.uploads("CashCollectionMaster").get(0);
        assertEquals(850, Double.parseDouble(sent.get("TotalAmount")), 0.001);
        assertTrue(sent.get("denomDetails"), sent.get("denomDetails").contains("\"CurrencyCount\":\"3\""));
        assertEquals(3, count("SELECT COUNT(*) FROM CashCollectionDetails"));
        // Once the collection is saved, today's receipt and expense count as collected, so neither
        // is left at CCStatus 0.
        assertEquals(0, count("SELECT COUNT(*) FROM ReceiptMaster WHERE CCStatus=0"));
        assertEquals(0, count("SELECT COUNT(*) FROM PettyExpenseMaster WHERE CCStatus=0"));
        assertTrue(screen(cash), !screen(cash).contains("1000"));
    }

    @Test
    public void j20CashCollectionTakesACountTypedWithADecimalPoint() {
        TotalCashCollectionActivity cash = StockVoucherJobsTest.fromMenu("Cash collection", TotalCashCollectionActivity.class);
        // A count of 3.0 for the 50 note is taken as 3, giving 3 × 50 = 150.
        type(row(cash.findViewById(R.id.lstDenomList), "₹ 50 "), R.id.etCurrencyCount, "3.0");
        assertEquals(150, count("SELECT TotalAmount FROM CashCollectionDetailsCart"));
    }

    /** Resync sends an uploaded payment and receipt again, also once the user works in a godown whose name holds an apostrophe. */
    @Test
    public void anUploadedPaymentOrReceiptIsSentAgainOnResync() {
        PaymentActivity payment = forParty("PAYMENT", "Bharat Wholesale", PaymentActivity.class);
        Screens.type(payment, R.id.etAmount, "750");
        Screens.click(payment, R.id.btnSubmit);
        uploadYes("Do you want to Upload Payment?");
        DeviceState.idleUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
        ReceiptActivity receipt = forParty("RECEIPT", "Anand Stores", ReceiptActivity.class);
        Screens.type(receipt, R.id.Rentry_Amount, "500");
        Screens.click(receipt, R.id.btn_Submit);
        uploadYes("Do you want to Upload Receipt?");
        DeviceState.idleUntil(() -> shadowOf(receipt).peekNextStartedActivity() != null);

        // The godown is switched to a name with an apostrophe after both uploads, so both resyncs
        // run under it.
        MRApplication.dbUtils.saveAppSetting("Godown", "Kumar's Depot");
        // Resyncing an uploaded voucher makes a second upload of it.
        resync(next(payment, TransactionReceiptPaymentReportDetailsActivity.class), "Send Payment Successfully");
        assertEquals(2, server.uploads("PaymentMaster").size());
        resync(next(receipt, TransactionReceiptPaymentReportDetailsActivity.class), "Send Receipt Successfully");
        assertEquals(2, server.uploads("ReceiptMaster").size());
    }

    private static void resync(TransactionReceiptPaymentReportDetailsActivity shown, String sent) {
        Screens.click(shown, R.id.btnResync);
        // Waiting for either the failure or the success toast means a failure also ends the wait,
        // and the assertion after it then requires success.
        DeviceState.idleUntil(() -> java.util.List.of("Upload Failed", sent).contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
    }
}
