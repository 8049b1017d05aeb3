/*
 * Drives a sales bill through its screens under Robolectric. Each test opens SalesActivity for a
 * party, fills the cart through one of the item pickers or a scan, then saves. It then checks the
 * rows written to SalesMaster, its detail, ledger, payment and receipt tables, and what the
 * back-office server received. Child screens are not launched by the framework: a test takes the
 * intent the screen started, builds that activity from it, and hands the child's result intent
 * back with receiveResult, pausing and stopping the caller before and restarting and resuming it
 * after. Every test gets its own BackOfficeServer in setUp, with the device pointed at its url.
 * Features, settings and rights are switched per test through DeviceState and SalesData before the
 * first screen opens.
 */
package com.velletec.pos.sale;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.activity.AddSalesItemListActivity;
import com.velletec.pos.sale.activity.SalesActivity;
import com.velletec.pos.sale.activity.TransactionsReportDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sales bill with several items, saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SalesBillTest {
    /**
     * One per test: created in setUp and stopped in tearDown, and the uploading tests read back
     * from it the calls it received and the uploads it recorded.
     */
    private BackOfficeServer server;

    @Before
    public void setUp() {
        server = BackOfficeServer.start(0);
        // Points the device data at this test's server with the rights JSON {"CSL":0}; the counter
        // tests later replace that JSON through DeviceState.rights before opening any screen.
        SalesData.device(server.url(), "{\"CSL\":0}");
    }

    @After
    public void tearDown() {
        // Called while the server is still running; the server is stopped only after settle
        // returns.
        DeviceState.settle();
        server.stop();
    }

    /** Opens the sales screen for the party and fills the cart through the item picker. */
    static ActivityController<SalesActivity> billWithItems(int lid, String name, String... itemQty) {
        // itemQty alternates item name and quantity, so "Bath Soap", "2", "Coconut Oil", "1" puts
        // two lines in the party's cart; the cash-bill tests pass party 0 with the name Cash.
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", lid, "LNAME", name);
        SalesScreens.pickItems(ctl, AddSalesItemListActivity.class, itemQty);
        return ctl;
    }

    @Test
    public void cashBillWithAScannedItemIsSavedAndUploaded() {
        com.velletec.pos.sale.helper.Utils.setdefaultPrice("Retail"); // the counter's price list (Settings)
        ActivityController<SalesActivity> ctl = billWithItems(0, "Cash", "Bath Soap", "2", "Coconut Oil", "1");
        SalesActivity sales = ctl.get();
        // the rice is scanned with the camera scanner (zxing-android-embedded); a cancelled scan adds nothing
        scanWithCamera(ctl, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        scanWithCamera(ctl, "RC01");
        // Three cart lines for party 0: the two picked items and the one added by the second scan.
        assertEquals(3, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart WHERE PartyID=0"));
        Screens.click(sales, R.id.chConfirmed);
        Screens.click(sales, R.id.btnSave);
        DeviceState.idle();
        // The positive button of the dialog raised by the save uploads the bill; the tests that
        // press the negative button save without uploading and keep Status at 0.
        Screens.click(((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        // Idles until the upload has set Status to 1 and the sales screen is finishing, so every
        // read below sees the finished save.
        DeviceState.idleUntil(() -> "1".equals(SalesData.one("SELECT Status FROM SalesMaster")) && sales.isFinishing());

        // cash party 0, cash mode; voucher type stays B2B (SalesVchType off) so the SALES series numbers it
        assertEquals("Cash", SalesData.one("SELECT SalesMode FROM SalesMaster"));
        assertEquals("Cash", SalesData.one("SELECT RMode FROM SalesMaster"));
        assertEquals("0", SalesData.one("SELECT PartyID FROM SalesMaster"));
        // As in the other tests of this class, the first bill saved takes S/0027 from the SALES
        // series.
        assertEquals("S/0027", SalesData.one("SELECT VoucherNo FROM SalesMaster"));
        // 100 @18% + 145.25 @12% + 61.5 @5%: CGST 9 + 8.72 + 1.54 (8.715 and 1.5375 rounded up), same for SGST;
        // 306.75 + 38.52 = 345.27 rounds down to 345
        assertEquals(19.26, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='CGST'"), 0.001);
        // Round Off is the rounded voucher amount less the unrounded total, 345 − 345.27 = −0.27,
        // so it is negative when the total rounds down.
        assertEquals(-0.27, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        assertEquals(345.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        // Uploads are read back by the server method's name; the details field is a JSON array
        // with one entry per cart line, here 3.
        assertEquals("Cash", server.received("Android_MPOS_SalesMasterNew18").get(0).get("SalesMode"));
        assertEquals(3, com.google.gson.JsonParser.parseString(server.received("Android_MPOS_SalesMasterNew18").get(0).get("details")).getAsJsonArray().size());
    }

    @Test
    public void cashBillPaidByUpiShowsTheCompanyQrAndRecordsTheMode() {
        ActivityController<SalesActivity> ctl = billWithItems(0, "Cash", "Rice 1kg", "4", "Coconut Oil", "1");
        SalesActivity sales = ctl.get();
        // Without the POSCollection setting the collection switch starts
        // SalesPaymentModeSelectionActivity for a result; the next test turns the setting on and
        // gets the split-payment screen instead.
        Screens.click(sales, R.id.swColectionMode);
        org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(sales).getNextStartedActivityForResult();
        assertEquals(com.velletec.pos.sale.activity.SalesPaymentModeSelectionActivity.class.getName(), pay.intent.getComponent().getClassName());
        // The sales screen is paused and stopped before the payment screen is set up, and
        // restarted and resumed after its result is handed back, the order a real switch between
        // the two activities goes through.
        ctl.pause().stop();
        ActivityController<com.velletec.pos.sale.activity.SalesPaymentModeSelectionActivity> pc =
                Robolectric.buildActivity(com.velletec.pos.sale.activity.SalesPaymentModeSelectionActivity.class, pay.intent).setup();
        // the company's UPI QR for the bill is on screen
        android.widget.ImageView qr = pc.get().findViewById(R.id.iv_qr_code);
        // The QR must be set as a BitmapDrawable holding a bitmap; any other drawable type fails
        // the cast.
        assertNotNull(((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap());
        // card/account mode without a bank is refused
        Screens.click(pc.get(), R.id.sw_mode);
        Screens.type(pc.get(), R.id.et_bank_name, "");
        Screens.click(pc.get(), R.id.btn_success);
        assertEquals("Please Enter Bank Name", ShadowToast.getTextOfLatestToast());
        Screens.click(pc.get(), R.id.sw_mode);
        Screens.click(pc.get(), R.id.btn_success);
        // The payment screen's result intent goes to the sales screen against the request intent
        // it was started with, as onActivityResult would receive it.
        shadowOf(sales).receiveResult(pay.intent, android.app.Activity.RESULT_OK, shadowOf(pc.get()).getResultIntent());
        ctl.restart().resume();
        DeviceState.idle();
        assertEquals("Payment mode select success", ShadowToast.getTextOfLatestToast());

        Screens.click(sales, R.id.chConfirmed);
        Screens.click(sales, R.id.btnSave);
        DeviceState.idle();
        // The negative button saves without uploading, which is why Status reads 0 below.
        Screens.click(((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        DeviceState.idle();
        assertEquals("UPI", SalesData.one("SELECT RMode FROM SalesMaster"));
        assertEquals("Cash", SalesData.one("SELECT SalesMode FROM SalesMaster"));
        // 246 @5% (6.15 per half) + 145.25 @12% (8.72 per half): 391.25 + 29.74 = 420.99 -> 421
        assertEquals(421.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        assertEquals("0", SalesData.one("SELECT Status FROM SalesMaster"));
    }

    @Test
    public void cashBillSplitOverCashCardAndUpiOnThePosCollectionScreen() {
        // With POSCollection on, the same switch opens the split-payment screen and passes the
        // bill total as VCHAMT: 246 + 5% and 145.25 + 12% come to 421.
        SalesData.setting("POSCollection", "Yes");
        ActivityController<SalesActivity> ctl = billWithItems(0, "Cash", "Rice 1kg", "4", "Coconut Oil", "1");
        SalesActivity sales = ctl.get();
        Screens.click(sales, R.id.swColectionMode);
        org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(sales).getNextStartedActivityForResult();
        assertEquals(com.velletec.pos.sale.activity.SalesPOSCollectionActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(421.0, pay.intent.getDoubleExtra("VCHAMT", 0), 0.001);
        ctl.pause().stop();
        ActivityController<com.velletec.pos.sale.activity.SalesPOSCollectionActivity> pc =
                Robolectric.buildActivity(com.velletec.pos.sale.activity.SalesPOSCollectionActivity.class, pay.intent).setup();
        com.velletec.pos.sale.activity.SalesPOSCollectionActivity p = pc.get();
        Screens.click(p, R.id.btnCardPay);
        EditText card = p.findViewById(R.id.etCardAmount);
        // The amount field is focused before its text is set, as a user tapping into it would
        // leave it.
        card.requestFocus();
        Screens.reach(card).setText("200");
        // Card payment needs a bank: submitting with an empty bank name is refused, and the bank
        // typed next is stored on the card row of SalesPaymentModeDetails.
        Screens.type(p, R.id.etBankName, "");
        Screens.click(p, R.id.btnSubmitPay);
        assertEquals("Select Bank in Card Payment", ShadowToast.getTextOfLatestToast());
        Screens.type(p, R.id.etBankName, "State Bank");
        Screens.click(p, R.id.btnUPIPay);
        EditText upi = p.findViewById(R.id.etUPIAmount);
        upi.requestFocus();
        Screens.reach(upi).setText("100");
        DeviceState.idle();
        Screens.click(p, R.id.btnSubmitPay);
        // the cash share is what is left of 421.00
        assertEquals(121.0, shadowOf(p).getResultIntent().getDoubleExtra("CashAmount", 0), 0.001);
        shadowOf(sales).receiveResult(pay.intent, android.app.Activity.RESULT_OK, shadowOf(p).getResultIntent());
        ctl.restart().resume();
        DeviceState.idle();
        Screens.click(sales, R.id.chConfirmed);
        Screens.click(sales, R.id.btnSave);
        DeviceState.idle();
        Screens.click(((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        DeviceState.idle();
        // A split bill records RMode POS on SalesMaster and one SalesPaymentModeDetails row per
        // mode, and 121 + 200 + 100 add up to the 421 voucher amount.
        assertEquals("POS", SalesData.one("SELECT RMode FROM SalesMaster"));
        assertEquals(421.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        assertEquals(121.0, SalesData.num("SELECT Amount FROM SalesPaymentModeDetails WHERE PaymentMode='Cash'"), 0.001);
        assertEquals(200.0, SalesData.num("SELECT Amount FROM SalesPaymentModeDetails WHERE PaymentMode='Card'"), 0.001);
        assertEquals("State Bank", SalesData.one("SELECT BankName FROM SalesPaymentModeDetails WHERE PaymentMode='Card'"));
        assertEquals(100.0, SalesData.num("SELECT Amount FROM SalesPaymentModeDetails WHERE PaymentMode='UPI'"), 0.001);
    }

    @Test
    public void xQuantityLineIsCheckedAgainstTheStockLeftOfItsOwnItem() {
        // With XQtyEntry on, the add button opens the x-quantity picker, and each item tapped
        // there opens its own entry screen.
        SalesData.setting("XQtyEntry", "Yes");
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        Screens.click(ctl.get(), R.id.btnAddItemList);
        com.velletec.pos.sale.activity.AddSalesXFieldDialogEntryItemListActivity picker =
                Screens.next(ctl.get(), com.velletec.pos.sale.activity.AddSalesXFieldDialogEntryItemListActivity.class);
        // 150 of the 200 rice, then 60 of the 100 soaps: the rice line takes nothing from the soap stock
        for (String[] line : new String[][]{{"Rice 1kg", "150"}, {"Bath Soap", "60"}}) {
            // Each round idles first, as the picker has just come back from the previous item's
            // entry screen.
            DeviceState.idle();
            Screens.click(Screens.row(picker.findViewById(R.id.rvItems), r -> Screens.shows(r, line[0])));
            com.velletec.pos.sale.activity.UpdateItemXFieldDialogEntryActivity entry =
                    Screens.next(picker, com.velletec.pos.sale.activity.UpdateItemXFieldDialogEntryActivity.class);
            EditText qty = entry.findViewById(R.id.etQty);
            qty.requestFocus();
            Screens.reach(qty).setText(line[1]);
            DeviceState.idle();
            Screens.click(entry, R.id.btnSave);
            // An accepted save finishes the entry screen, so isFinishing is the check that each
            // quantity was taken; the item name labels a failure.
            assertTrue(line[0], entry.isFinishing());
        }
        // The soap line's ConvQty is its own 60, unaffected by the 150 rice entered before it.
        assertEquals(60.0, SalesData.num("SELECT ConvQty FROM ExtraQtyFieldsCart WHERE ItemID=?", String.valueOf(SalesData.SOAP)), 0.001);
    }

    @Test
    public void xQuantityPickerFindsOnlyNamesThatStartWithTheText() {
        SalesData.setting("XQtyEntry", "Yes");
        // The search-field filter setting gives the picker its filter spinner, whose entry at
        // index 1 is Start With.
        com.velletec.pos.sale.helper.Utils.setisSearchFieldFilter("Yes");
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        Screens.click(ctl.get(), R.id.btnAddItemList);
        com.velletec.pos.sale.activity.AddSalesXFieldDialogEntryItemListActivity picker =
                Screens.next(ctl.get(), com.velletec.pos.sale.activity.AddSalesXFieldDialogEntryItemListActivity.class);
        android.widget.Spinner filter = Screens.reach(picker.findViewById(R.id.spinnerFilter));
        assertEquals("Start With", filter.getAdapter().getItem(1));
        filter.setSelection(1);
        Screens.type(picker, R.id.etSearch, "c");
        DeviceState.idle();
        // Coconut Oil starts with c; Rice 1kg only holds one
        RecyclerView items = picker.findViewById(R.id.rvItems);
        // With Start With chosen, c matches only names that begin with c, so exactly one row
        // remains.
        assertEquals(1, items.getAdapter().getItemCount());
        assertNotNull(Screens.row(items, r -> Screens.shows(r, "Coconut Oil")));
    }

    @Test
    public void cashCounterPickerShowsTheCartBelowTheItems() {
        // CSL rights 1, in place of the 0 set in setUp, are in force before the sales screen
        // opens.
        DeviceState.rights("{\"CSL\":1}");
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", 0, "LNAME", "Cash");
        Screens.click(ctl.get(), R.id.btnAddItemList);
        ActivityController<AddSalesItemListActivity> pc = Robolectric.buildActivity(AddSalesItemListActivity.class, shadowOf(ctl.get()).getNextStartedActivity()).setup();
        // Entering 2 for the soap adds its line to the cart that the fragment under the items
        // lists.
        SalesScreens.enterQty(pc.get().findViewById(R.id.lvItems), "Bath Soap", "2");
        // the counter user's cart lines (CSLItemListFragment) show under the item list
        RecyclerView cart = pc.get().findViewById(R.id.fragmentContainer).findViewById(R.id.listView);
        assertNotNull(Screens.row(cart, r -> Screens.shows(r, "Bath Soap")));
    }

    @Test
    public void cashCounterGroupWisePickersShowTheCartBelowTheItems() {
        DeviceState.rights("{\"CSL\":1}");
        // Each call places a feature member after groupwise and names that picker's all-items
        // switch, item list, cart container and done button by their own view ids.
        counterPicker("\"AUT\":1", com.velletec.pos.sale.activity.AddSalesGroupWiseDialogEntryItemListNewActivity.class, R.id.fabMain_sw_groupItem, R.id.rv_items_details, R.id.ll_cart_items, R.id.fabMain);
        counterPicker("\"MPLG\":1", com.velletec.pos.sale.activity.AddSalesGroupWiseXFieldDialogEntryItemListNewActivity.class, R.id.swGroupItem, R.id.lvItems, R.id.flRecentCustomerOrderList, R.id.btnGotoEntry);
    }

    @Test
    public void counterPickerFiltersByCategoriesWithAnApostrophe() {
        // Several categories can be ticked at once, and the soap's category holds an apostrophe,
        // so the filter has to carry Men's Care through as text for the soap to be listed.
        SalesData.setting("CategoryFilter", "Yes");
        SalesData.setting("MultipleCategoryFilter", "Yes");
        android.content.ContentValues cat = new android.content.ContentValues();
        cat.put("Category", "Men's Care");
        MRApplication.db.update("ItemMaster", cat, "ID=?", new String[]{String.valueOf(SalesData.SOAP)});
        cat.put("Category", "Grains");
        MRApplication.db.update("ItemMaster", cat, "ID=?", new String[]{String.valueOf(SalesData.RICE)});
        DeviceState.rights("{\"CSL\":1}");
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"groupwise\":1,\"AUT\":1}");
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", 0, "LNAME", "Cash");
        Screens.click(ctl.get(), R.id.btnAddItemList);
        com.velletec.pos.sale.activity.AddSalesGroupWiseDialogEntryItemListNewActivity pc = SalesScreens.open(
                com.velletec.pos.sale.activity.AddSalesGroupWiseDialogEntryItemListNewActivity.class, shadowOf(ctl.get()).getNextStartedActivity()).get();
        // The all-items switch is clicked only when off, since the picker keeps the mode last
        // chosen and a click while on would turn it off.
        if (!((android.widget.CompoundButton) pc.findViewById(R.id.fabMain_sw_groupItem)).isChecked()) Screens.click(pc, R.id.fabMain_sw_groupItem);
        Screens.click(pc, R.id.tv_fabricModel);
        // The category link starts GroupListingActivity for a result; after Filter its result
        // intent goes back to the picker under the same request.
        org.robolectric.shadows.ShadowActivity.IntentForResult cats = shadowOf(pc).getNextStartedActivityForResult();
        com.velletec.pos.sale.activity.GroupListingActivity gl = SalesScreens.open(com.velletec.pos.sale.activity.GroupListingActivity.class, cats.intent).get();
        android.widget.ListView names = Screens.reach((android.widget.ListView) gl.findViewById(R.id.listView));
        for (int i = 0; i < names.getChildCount(); i++) Screens.click(names.getChildAt(i), R.id.tv_item_text_name); // ticks both
        Screens.click(gl, R.id.btnFilter);
        shadowOf(pc).receiveResult(cats.intent, android.app.Activity.RESULT_OK, shadowOf(gl).getResultIntent());
        RecyclerView items = pc.findViewById(R.id.rv_items_details);
        assertNotNull(Screens.row(items, r -> Screens.shows(r, "Bath Soap")));
        assertNotNull(Screens.row(items, r -> Screens.shows(r, "Rice 1kg")));
        // Exactly two rows: the soap under Men's Care and the rice under Grains.
        assertEquals(2, items.getAdapter().getItemCount());
    }

    @Test
    public void picturePickersListTheItemsOfSeveralTickedCategories() {
        SalesData.setting("CategoryFilter", "Yes");
        SalesData.setting("MultipleCategoryFilter", "Yes");
        android.content.ContentValues cat = new android.content.ContentValues();
        cat.put("Category", "Soaps");
        MRApplication.db.update("ItemMaster", cat, "ID=?", new String[]{String.valueOf(SalesData.SOAP)});
        cat.put("Category", "Grains");
        MRApplication.db.update("ItemMaster", cat, "ID=?", new String[]{String.valueOf(SalesData.RICE)});
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the picture lists load through Picasso
        // The empty feature string and the AUT one make the bill open the two different picture
        // pickers, each read through its own list id.
        categoriesPicked("", com.velletec.pos.sale.activity.AddSalesItemWithImageListActivity.class, R.id.lvItem);
        categoriesPicked(",\"AUT\":1", com.velletec.pos.sale.activity.AddSalesDialogEntryItemWithImageListActivity.class, R.id.lvItems);
    }

    /** Opens the picture picker the bill starts, ticks every category offered and checks the items of both are listed. */
    private static <P extends android.app.Activity> void categoriesPicked(String feature, Class<P> picker, int list) {
        // feature is spliced in just before the closing brace, so it is empty or starts with a
        // comma: ",\"AUT\":1" gives {...,"itemImage":1,"AUT":1}.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"itemImage\":1" + feature + "}");
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", 0, "LNAME", "Cash");
        Screens.click(ctl.get(), R.id.btnAddItemList);
        // The picker is built from the intent the bill's add button started, so that intent has to
        // target the class passed in.
        P pc = SalesScreens.open(picker, shadowOf(ctl.get()).getNextStartedActivity()).get();
        Screens.click(pc, R.id.tvSelecedCategory);
        org.robolectric.shadows.ShadowActivity.IntentForResult cats = shadowOf(pc).getNextStartedActivityForResult();
        com.velletec.pos.sale.activity.GroupListingActivity gl = SalesScreens.open(com.velletec.pos.sale.activity.GroupListingActivity.class, cats.intent).get();
        android.widget.ListView names = Screens.reach((android.widget.ListView) gl.findViewById(R.id.listView));
        for (int i = 0; i < names.getChildCount(); i++) Screens.click(names.getChildAt(i), R.id.tv_item_text_name); // ticks both
        Screens.click(gl, R.id.btnFilter);
        // The listing's result reaches the picker under its original request, and idling lets the
        // filtered list refill before it is read.
        shadowOf(pc).receiveResult(cats.intent, android.app.Activity.RESULT_OK, shadowOf(gl).getResultIntent());
        DeviceState.idle();
        RecyclerView items = pc.findViewById(list);
        assertNotNull(Screens.row(items, r -> Screens.shows(r, "Bath Soap")));
        assertNotNull(Screens.row(items, r -> Screens.shows(r, "Rice 1kg")));
        // Two rows: both ticked categories are listed, with one item each.
        assertEquals(2, items.getAdapter().getItemCount());
    }

    /** With the feature on, the group-wise picker the bill opens lists all items, the counter cart under them, and Done. */
    private static <P extends android.app.Activity> void counterPicker(String feature, Class<P> picker, int allItems, int items, int cart, int done) {
        // Unlike categoriesPicked, feature follows "groupwise":1 and the comma already written, so
        // it carries no leading comma: "\"AUT\":1" gives {...,"groupwise":1,"AUT":1}.
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"groupwise\":1," + feature + "}");
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", 0, "LNAME", "Cash");
        Screens.click(ctl.get(), R.id.btnAddItemList);
        P pc = SalesScreens.open(picker, shadowOf(ctl.get()).getNextStartedActivity()).get();
        if (!((android.widget.CompoundButton) pc.findViewById(allItems)).isChecked()) Screens.click(pc, allItems); // the mode last chosen stays
        assertNotNull(Screens.row(pc.findViewById(items), r -> Screens.shows(r, "Bath Soap")));
        // pc.findViewById(cart) has to find the container, or the chained lookup throws; the
        // cart's listView is then reached inside it.
        Screens.reach(pc.findViewById(cart).findViewById(R.id.listView));
        Screens.click(pc, done);
        // Pressing the done button finishes the picker.
        assertTrue(pc.isFinishing());
    }

    @Test
    public void groupWisePickerOffersTheChosenGroupsItems() {
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"groupwise\":1}");
        // A second group, Cleaning, is added and the soap's Parent moved into it, so that group
        // holds the soap alone.
        SalesData.group(2, "Cleaning");
        android.content.ContentValues move = new android.content.ContentValues();
        move.put("Parent", "Cleaning");
        MRApplication.db.update("ItemMaster", move, "ID=?", new String[]{String.valueOf(SalesData.SOAP)});

        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        Screens.click(ctl.get(), R.id.btnAddItemList);
        Intent pick = shadowOf(ctl.get()).getNextStartedActivity();
        ActivityController<com.velletec.pos.sale.activity.AddSalesGroupWiseItemListNewActivity> pc =
                SalesScreens.open(com.velletec.pos.sale.activity.AddSalesGroupWiseItemListNewActivity.class, pick);
        Screens.click(pc.get(), R.id.tvSelecGrpName);
        org.robolectric.shadows.ShadowActivity.IntentForResult groups = shadowOf(pc.get()).getNextStartedActivityForResult();
        // The group link asks GroupListingActivity for the item groups through FILTER
        // ITEMGROUPLIST, and two groups are listed, the new one among them.
        assertEquals("ITEMGROUPLIST", groups.intent.getStringExtra("FILTER"));
        ActivityController<com.velletec.pos.sale.activity.GroupListingActivity> gc =
                SalesScreens.open(com.velletec.pos.sale.activity.GroupListingActivity.class, groups.intent);
        android.widget.ListView gl = gc.get().findViewById(R.id.listView);
        assertEquals(2, Screens.rows(gl));
        Screens.clickRow(gl, "Cleaning");
        shadowOf(pc.get()).receiveResult(groups.intent, android.app.Activity.RESULT_OK, shadowOf(gc.get()).getResultIntent());
        DeviceState.idle();
        // The label shows "Group : " before the name; the prefix is stripped before comparing.
        assertEquals("Cleaning", ((android.widget.TextView) pc.get().findViewById(R.id.tvSelecGrpName)).getText().toString().replace("Group : ", "").trim());
        RecyclerView items = pc.get().findViewById(R.id.listView);
        DeviceState.idle();
        assertEquals(1, items.getAdapter().getItemCount());
        SalesScreens.enterQty(items, "Bath Soap", "5");
        // 5 × 50 = 250: the soap's TotalAMT in the cart is quantity times rate, with the 18% tax
        // not added.
        assertEquals(250.0, SalesData.num("SELECT TotalAMT FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
    }

    @Test
    public void groupWisePictureListKeepsOnlyRecentItemsAfterAQuantity() {
        // A saved bill of 2 soaps for the party gives the recent-items list its single entry.
        ActivityController<SalesActivity> first = billWithItems(SalesData.PARTY_LOCAL, SalesData.PARTY_LOCAL_NAME, "Bath Soap", "2");
        SalesScreens.confirmSaveUpload(first.get(), false);
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"groupwise\":1,\"itemImage\":1}");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the picture list loads through Picasso
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        Screens.click(ctl.get(), R.id.btnAddItemList);
        com.velletec.pos.sale.activity.AddSalesGroupWiseItemWithImageListActivity pc = SalesScreens.open(
                com.velletec.pos.sale.activity.AddSalesGroupWiseItemWithImageListActivity.class, shadowOf(ctl.get()).getNextStartedActivity()).get();
        if (!((android.widget.CompoundButton) pc.findViewById(R.id.swGroupItem)).isChecked()) Screens.click(pc, R.id.swGroupItem);
        // Recent items narrows the group-wise picture list to the items on the party's last bill.
        Screens.click(pc, R.id.swRecentItems);
        DeviceState.idle();
        RecyclerView items = pc.findViewById(R.id.lvItems);
        assertEquals(1, items.getAdapter().getItemCount()); // only the soap of the party's last bill
        EditText qty = Screens.reach((EditText) Screens.row(items, r -> Screens.shows(r, "Bath Soap")).findViewById(R.id.etQty));
        qty.requestFocus();
        qty.setText("3");
        DeviceState.idle();
        // Typing a quantity leaves the list narrowed to the one recent row rather than refilling
        // it with every item.
        assertEquals(1, items.getAdapter().getItemCount());
    }

    @Test
    public void pickerShowsThePartysLastRateAfterAnotherPartyBoughtTheItem() {
        // Two saved bills: 2 soaps for the local party, then 1 for the other party.
        ActivityController<SalesActivity> first = billWithItems(SalesData.PARTY_LOCAL, SalesData.PARTY_LOCAL_NAME, "Bath Soap", "2");
        SalesScreens.confirmSaveUpload(first.get(), false);
        ActivityController<SalesActivity> other = billWithItems(SalesData.PARTY_OTHER, SalesData.PARTY_OTHER_NAME, "Bath Soap", "1");
        SalesScreens.confirmSaveUpload(other.get(), false);
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"LBR\":1}"); // rates from the party's last bill

        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        Screens.click(ctl.get(), R.id.btnAddItemList);
        ActivityController<AddSalesItemListActivity> pc = SalesScreens.open(AddSalesItemListActivity.class, shadowOf(ctl.get()).getNextStartedActivity());
        View soap = Screens.row(pc.get().findViewById(R.id.lvItems), r -> Screens.shows(r, "Bath Soap"));
        // 50.00 on this party's bill, with 18% GST
        assertEquals("59.00", ((android.widget.TextView) soap.findViewById(R.id.tvRate)).getText().toString());
    }

    @Test
    public void pickerListsTheCategoryWithAnApostrophe() {
        SalesData.setting("CategoryFilter", "Yes");
        android.content.ContentValues cat = new android.content.ContentValues();
        // The category filter has to pass the apostrophe in Men's Care through intact for the soap
        // to be found.
        cat.put("Category", "Men's Care");
        MRApplication.db.update("ItemMaster", cat, "ID=?", new String[]{String.valueOf(SalesData.SOAP)});
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        Screens.click(ctl.get(), R.id.btnAddItemList);
        AddSalesItemListActivity pc = SalesScreens.open(AddSalesItemListActivity.class, shadowOf(ctl.get()).getNextStartedActivity()).get();
        Screens.click(pc, R.id.tvSelecedCategory);
        // Screens.choose completes the category listing opened by the click by picking its Men's
        // Care row.
        Screens.choose(pc, com.velletec.pos.sale.activity.GroupListingActivity.class, R.id.listView, "Men's Care");
        DeviceState.idle();
        RecyclerView items = pc.findViewById(R.id.lvItems);
        // One row: the soap is the only item in Men's Care.
        assertEquals(1, items.getAdapter().getItemCount());
        assertNotNull(Screens.row(items, r -> Screens.shows(r, "Bath Soap")));
    }

    @Test
    public void clearingAnItemKeepsTheSamePartysCartOfAnotherCompany() {
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        Screens.click(ctl.get(), R.id.btnAddItemList);
        ActivityController<AddSalesItemListActivity> pc = SalesScreens.open(AddSalesItemListActivity.class, shadowOf(ctl.get()).getNextStartedActivity());
        RecyclerView list = pc.get().findViewById(R.id.lvItems);
        // The soap entered through the picker goes in under company 1, the line the clear later
        // removes.
        SalesScreens.enterQty(list, "Bath Soap", "2");
        // the party's open cart line for the soap under company 2
        android.content.ContentValues cart = new android.content.ContentValues();
        cart.put("CompanyId", 2);
        cart.put("PartyID", SalesData.PARTY_LOCAL);
        cart.put("ItemId", SalesData.SOAP);
        cart.put("EQty", 3.0);
        // A second open cart line for the same party and the same soap, but under company 2.
        MRApplication.db.insert("ItemDetailsCart", null, cart);
        DeviceState.idle();
        Screens.click(Screens.row(list, r -> Screens.shows(r, "Bath Soap")), R.id.clear);
        // Clear removes the company 1 line only, and the company 2 line remains.
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart WHERE CompanyId=1"));
        assertEquals(1, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart WHERE CompanyId=2"));
    }

    @Test
    public void theNextBillShowsTheLastBillOfTheParty() {
        ActivityController<SalesActivity> first = billWithItems(SalesData.PARTY_LOCAL, SalesData.PARTY_LOCAL_NAME, "Rice 1kg", "4", "Coconut Oil", "1");
        SalesScreens.confirmSaveUpload(first.get(), false);
        // Empties the queue of started intents left by the first bill's save, so the next
        // getNextStartedActivity read returns the intent the menu click starts.
        while (shadowOf(first.get()).getNextStartedActivity() != null) { }

        ActivityController<SalesActivity> next = SalesScreens.open(SalesActivity.class, "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        // The item-details menu action starts LastBillDetailsActivity for the party.
        shadowOf(next.get()).clickMenuItem(R.id.action_item_details);
        Intent last = shadowOf(next.get()).getNextStartedActivity();
        ActivityController<com.velletec.pos.sale.activity.LastBillDetailsActivity> lc =
                SalesScreens.open(com.velletec.pos.sale.activity.LastBillDetailsActivity.class, last);
        android.widget.TextView no = lc.get().findViewById(R.id.tvLastBillName);
        // The last bill shown is the one just saved, S/0027, listed with its two lines.
        assertEquals("S/0027", no.getText().toString());
        RecyclerView items = lc.get().findViewById(R.id.lvItems);
        assertEquals(2, items.getAdapter().getItemCount());
    }

    @Test
    public void searchingTheLastBillAddsOnlyTheTickedItem() {
        ActivityController<SalesActivity> first = billWithItems(SalesData.PARTY_LOCAL, SalesData.PARTY_LOCAL_NAME, "Rice 1kg", "4", "Coconut Oil", "1");
        SalesScreens.confirmSaveUpload(first.get(), false);
        while (shadowOf(first.get()).getNextStartedActivity() != null) { }

        ActivityController<SalesActivity> next = SalesScreens.open(SalesActivity.class, "LID", SalesData.PARTY_LOCAL, "LNAME", SalesData.PARTY_LOCAL_NAME);
        shadowOf(next.get()).clickMenuItem(R.id.action_item_details);
        ActivityController<com.velletec.pos.sale.activity.LastBillDetailsActivity> lc =
                SalesScreens.open(com.velletec.pos.sale.activity.LastBillDetailsActivity.class, shadowOf(next.get()).getNextStartedActivity());
        RecyclerView items = lc.get().findViewById(R.id.lvItems);
        // the rice is ticked, then the list is narrowed to it: the oil's row view now shows the rice
        Screens.tick(items, "Rice 1kg", R.id.checkbox);
        Screens.type(lc.get(), R.id.prdsearch, "Rice");
        DeviceState.idle();
        assertEquals(1, items.getAdapter().getItemCount());
        // group_concat joins the party's cart item ids with commas; reading just the rice id shows
        // one line was added and it is the rice, while an oil line as well would read as two ids.
        assertEquals(String.valueOf(SalesData.RICE), SalesData.one("SELECT group_concat(ItemID) FROM ItemDetailsCart WHERE PartyID=?", String.valueOf(SalesData.PARTY_LOCAL)));
    }

    @Test
    public void thePriceListDiscountShownOnThePictureListIsBilled() {
        DeviceState.features("{\"trip\":0,\"VISIT\":0,\"gstTax\":1,\"UAE\":0,\"AR\":1,\"itemImage\":1}");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // the picture list loads through Picasso
        com.velletec.pos.sale.helper.Utils.setdefaultPrice("Retail");
        // Gives a discount of 10 to every ItemPrice row of the soap.
        MRApplication.db.execSQL("UPDATE ItemPrice SET Discount=10 WHERE ItemID=?", new Object[]{SalesData.SOAP});
        ActivityController<SalesActivity> ctl = SalesScreens.open(SalesActivity.class, "LID", 0, "LNAME", "Cash");
        Screens.click(ctl.get(), R.id.btnAddItemList);
        ActivityController<com.velletec.pos.sale.activity.AddSalesItemWithImageListActivity> pc =
                SalesScreens.open(com.velletec.pos.sale.activity.AddSalesItemWithImageListActivity.class, shadowOf(ctl.get()).getNextStartedActivity());
        RecyclerView list = pc.get().findViewById(R.id.lvItem);
        View row = Screens.row(list, r -> Screens.shows(r, "Bath Soap"));
        EditText qty = Screens.reach((EditText) row.findViewById(R.id.etQty));
        qty.requestFocus();
        qty.setText("2");
        DeviceState.idle();
        // the row shows the price list's 10 % discount, and the cart line carries it: 2 x 50 - 10 %
        assertEquals("10", ((EditText) row.findViewById(R.id.etDisc)).getText().toString());
        assertEquals(90.0, SalesData.num("SELECT TotalAMT FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
    }

    @Test
    public void creditBillWithAUpiReceiptMakesTheReceiptVoucher() {
        ActivityController<SalesActivity> ctl = billWithItems(SalesData.PARTY_LOCAL, SalesData.PARTY_LOCAL_NAME, "Rice 1kg", "4", "Coconut Oil", "1");
        SalesActivity sales = ctl.get();
        // Clicking the receipt-amount field starts ReceiptDialogActivity for a result.
        Screens.click(sales, R.id.etRecAmt);
        org.robolectric.shadows.ShadowActivity.IntentForResult rec = shadowOf(sales).getNextStartedActivityForResult();
        assertEquals(com.velletec.pos.sale.activity.ReceiptDialogActivity.class.getName(), rec.intent.getComponent().getClassName());
        ctl.pause().stop();
        ActivityController<com.velletec.pos.sale.activity.ReceiptDialogActivity> rc =
                Robolectric.buildActivity(com.velletec.pos.sale.activity.ReceiptDialogActivity.class, rec.intent).setup();
        Screens.click(rc.get(), R.id.rb_UPI);
        android.widget.EditText amount = rc.get().findViewById(R.id.et_amount);
        // 2000 exceeds the 421 bill and is refused; 300 is then accepted and, with UPI chosen,
        // opens UpiQrActivity.
        Screens.reach(amount).setText("2000");
        Screens.click(rc.get(), R.id.btn_submit);
        assertEquals("Receipt Amount Should be less than Sales Amount", ShadowToast.getTextOfLatestToast());
        Screens.reach(amount).setText("300");
        Screens.click(rc.get(), R.id.btn_submit);
        org.robolectric.shadows.ShadowActivity.IntentForResult upi = shadowOf(rc.get()).getNextStartedActivityForResult();
        assertEquals(com.velletec.pos.sale.activity.UpiQrActivity.class.getName(), upi.intent.getComponent().getClassName());
        ActivityController<com.velletec.pos.sale.activity.UpiQrActivity> uc =
                Robolectric.buildActivity(com.velletec.pos.sale.activity.UpiQrActivity.class, upi.intent).setup();
        android.widget.ImageView qr = uc.get().findViewById(R.id.ivQRCode);
        assertNotNull(((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap());
        Screens.click(uc.get(), R.id.btnSuccess);
        // Results travel back one screen at a time: the UPI screen's to the receipt dialog, then
        // the dialog's to the sales screen.
        shadowOf(rc.get()).receiveResult(upi.intent, android.app.Activity.RESULT_OK, shadowOf(uc.get()).getResultIntent());
        DeviceState.idle();
        assertEquals("Payment success through upi", ShadowToast.getTextOfLatestToast());
        shadowOf(sales).receiveResult(rec.intent, android.app.Activity.RESULT_OK, shadowOf(rc.get()).getResultIntent());
        ctl.restart().resume();
        DeviceState.idle();
        // After the receipt comes back, the field shows its 300 with two decimals.
        assertEquals("300.00", ((android.widget.EditText) sales.findViewById(R.id.etRecAmt)).getText().toString());

        Screens.click(sales, R.id.chConfirmed);
        Screens.click(sales, R.id.btnSave);
        DeviceState.idle();
        // The negative button saves the bill and its receipt without uploading.
        Screens.click(((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        DeviceState.idle();
        // the bill (421.00) and its UPI receipt R/0003 (300.00), numbered from the RECEIPT series
        assertEquals(421.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        // The receipt takes R/0003 from the RECEIPT series, stored on both the bill and the
        // receipt, and salesId 1 ties it to the first bill saved.
        assertEquals("R/0003", SalesData.one("SELECT ReceiptNo FROM SalesMaster"));
        assertEquals("R/0003", SalesData.one("SELECT VoucherNo FROM ReceiptMaster"));
        assertEquals("UPI", SalesData.one("SELECT RMode FROM ReceiptMaster"));
        assertEquals(300.0, SalesData.num("SELECT VoucherAmount FROM ReceiptMaster"), 0.001);
        assertEquals("1", SalesData.one("SELECT salesId FROM ReceiptMaster"));
        // the party owes 421 - 300
        assertEquals(-121.0, SalesData.num("SELECT SUM(AMOUNT) FROM BillWiseOutstanding WHERE PartyID=?", String.valueOf(SalesData.PARTY_LOCAL)), 0.001);
    }

    @Test
    public void receiptStartedWithoutAReceiptIsSubmittedAsANewCashReceipt() {
        // The dialog is started directly with a voucher id, a receipt number and the sales amount,
        // with no receipt passed in.
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.velletec.pos.sale.activity.ReceiptDialogActivity.class)
                .putExtra("VCHID", 3).putExtra("VoucherNo", "R/0003").putExtra("salesAMT", 421.0);
        ActivityController<com.velletec.pos.sale.activity.ReceiptDialogActivity> rc = SalesScreens.open(com.velletec.pos.sale.activity.ReceiptDialogActivity.class, start);
        Screens.type(rc.get(), R.id.et_amount, "300");
        // No mode button is clicked, so the submitted receipt comes back as Cash with the typed
        // 300 and the R/0003 given at start.
        Screens.click(rc.get(), R.id.btn_submit);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(rc.get()).getResultCode());
        com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails receipt = (com.velletec.pos.sale.datatypes.newmpos.ReceiptDetails)
                shadowOf(rc.get()).getResultIntent().getSerializableExtra("ReceiptDATA");
        assertEquals("Cash", receipt.receieptMode);
        assertEquals(300.0, receipt.amount, 0.001);
        assertEquals("R/0003", receipt.voucherNo);
    }

    @Test
    public void creditBillWithThreeItemsIsSavedNumberedAndUploaded() {
        Intent start = SalesScreens.pickParty("SALES", SalesData.PARTY_LOCAL_NAME);
        // The start intent comes from SalesScreens.pickParty for a SALES bill of the local party.
        ActivityController<SalesActivity> ctl = Robolectric.buildActivity(SalesActivity.class, start).setup();
        SalesActivity sales = ctl.get();
        DeviceState.idle();

        Screens.click(sales, R.id.btnAddItemList);
        Intent pick = shadowOf(sales).getNextStartedActivity();
        assertEquals(AddSalesItemListActivity.class.getName(), pick.getComponent().getClassName());

        ActivityController<AddSalesItemListActivity> pc = Robolectric.buildActivity(AddSalesItemListActivity.class, pick).setup();
        RecyclerView list = pc.get().findViewById(R.id.lvItems);
        SalesScreens.enterQty(list, "Bath Soap", "2");
        SalesScreens.enterQty(list, "Rice 1kg", "10");
        SalesScreens.enterQty(list, "Coconut Oil", "2");
        assertEquals(3, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart WHERE PartyID=?", String.valueOf(SalesData.PARTY_LOCAL)));
        // The picker is destroyed and the sales screen paused and resumed, so the bill lists the
        // three cart lines when it comes back.
        pc.pause().stop().destroy();

        ctl.pause().resume();
        DeviceState.idle();

        // the soap line is opened from the bill and its quantity changed on the item entry screen
        RecyclerView lines = sales.findViewById(R.id.lvItems);
        // Lays the list out so its rows exist as children; the soap's row is found by its title
        // text.
        Screens.layout(lines);
        View soapLine = null;
        for (int i = 0; i < lines.getChildCount(); i++) {
            android.widget.TextView n = lines.getChildAt(i).findViewById(R.id.sales_summ_added_item_title);
            if (n != null && n.getText().toString().equals("Bath Soap")) soapLine = lines.getChildAt(i);
        }
        assertNotNull(soapLine);
        Screens.click(soapLine);
        Intent entry = shadowOf(sales).getNextStartedActivity();
        // Clicking a bill line starts UpdateItemEntryActivity for that line.
        assertEquals(com.velletec.pos.sale.activity.UpdateItemEntryActivity.class.getName(), entry.getComponent().getClassName());
        ActivityController<com.velletec.pos.sale.activity.UpdateItemEntryActivity> ec =
                Robolectric.buildActivity(com.velletec.pos.sale.activity.UpdateItemEntryActivity.class, entry).setup();
        EditText qty = ec.get().findViewById(R.id.etQty);
        qty.requestFocus();
        Screens.reach(qty).setText("3");
        Screens.click(ec.get(), R.id.btnSave);
        DeviceState.idle();
        assertEquals(true, ec.get().isFinishing());
        assertEquals(3.0, SalesData.num("SELECT Qty FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
        // 3 × 50 = 150: the new quantity is written back to the cart line's Qty and TotalAMT.
        assertEquals(150.0, SalesData.num("SELECT TotalAMT FROM ItemDetailsCart WHERE ItemId=?", String.valueOf(SalesData.SOAP)), 0.001);
        ctl.pause().resume();
        DeviceState.idle();
        Screens.click(sales, R.id.btnSave);
        // Saving before the Confirmed box is ticked is refused with a toast and writes nothing.
        assertEquals("Confirm Sales Before Save", ShadowToast.getTextOfLatestToast());

        Screens.click(sales, R.id.chConfirmed);
        Screens.click(sales, R.id.btnSave);
        DeviceState.idle();
        android.app.AlertDialog upload = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(upload);
        // The positive button uploads; idling then waits for Status 1 and the sales screen
        // finishing.
        Screens.click(upload.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        DeviceState.idleUntil(() -> "1".equals(SalesData.one("SELECT Status FROM SalesMaster")) && sales.isFinishing());

        // number from the SALES series (party with GSTIN: B2B), counter moved on
        assertEquals("S/0027", SalesData.one("SELECT VoucherNo FROM SalesMaster"));
        assertEquals("B2B", SalesData.one("SELECT VchType FROM SalesMaster"));
        // The SALES counter reads 28 once S/0027 has been taken.
        assertEquals("28", SalesData.one("SELECT CNo FROM VoucherTypeMaster WHERE VoucherType='SALES'"));
        // rows: 3 x 50 @18%, 10 x 61.5 @5%, 2 x 145.25 @12%; intra-state CGST and SGST halves rounded apart
        assertEquals(3, SalesData.count("SELECT COUNT(*) FROM SalesDetails WHERE MID=1"));
        // 150 at 18% gives 27.00; 615 at 5% is 15.375 per half, rounded up to 15.38, so 30.76;
        // 290.50 at 12% is 17.43 per half, 34.86. CGST adds the halves: 13.50 + 15.38 + 17.43 =
        // 46.31.
        assertEquals(27.0, SalesData.num("SELECT VatAmt FROM SalesDetails WHERE ItemID=?", String.valueOf(SalesData.SOAP)), 0.001);
        assertEquals(30.76, SalesData.num("SELECT VatAmt FROM SalesDetails WHERE ItemID=?", String.valueOf(SalesData.RICE)), 0.001);
        assertEquals(34.86, SalesData.num("SELECT VatAmt FROM SalesDetails WHERE ItemID=?", String.valueOf(SalesData.OIL)), 0.001);
        assertEquals(46.31, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='CGST'"), 0.001);
        assertEquals(46.31, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='SGST'"), 0.001);
        // 1055.50 + 92.62 = 1148.12, rounded to the nearest 1.00
        assertEquals(-0.12, SalesData.num("SELECT Amount FROM SalesLedgerDetails WHERE Ledger='Round Off'"), 0.001);
        assertEquals(1148.0, SalesData.num("SELECT VoucherAmount FROM SalesMaster"), 0.001);
        // the voucher view opens on the new bill; the cart is emptied; the stand-in holds the upload and its number came back
        Intent view = shadowOf(sales).getNextStartedActivity();
        assertEquals(TransactionsReportDetailsActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("SALES", view.getStringExtra("REQUEST"));
        // The voucher view is started for the new bill with REQUEST SALES and ID 1.
        assertEquals(1, view.getIntExtra("ID", 0));
        assertEquals(0, SalesData.count("SELECT COUNT(*) FROM ItemDetailsCart"));
        List<Map<String, String>> sent = server.received("Android_MPOS_SalesMasterNew18");
        assertEquals(1, sent.size());
        assertEquals("S/0027", sent.get(0).get("VoucherNo"));
        // One upload call carrying the voucher number and the whole amount 1148; the ServerID the
        // server gave the upload is stored back on SalesMaster as UploadedServerID.
        assertEquals("1148", sent.get(0).get("VoucherAmount"));
        assertEquals(server.uploads("SalesMaster").get(0).get("ServerID"), SalesData.one("SELECT UploadedServerID FROM SalesMaster"));
    }

    /** Taps the scan button, checks the capture screen it opens, and returns the scanner's result (null = cancelled). */
    static void scanWithCamera(ActivityController<SalesActivity> ctl, String code) {
        SalesActivity sales = ctl.get();
        Screens.click(sales, R.id.btnScanItem);
        // The sales screen is paused and stopped while the capture screen is in front, then
        // restarted, resumed and idled after the result, so the caller reads the cart once the
        // result is handled.
        ctl.pause().stop();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(sales).getNextStartedActivityForResult();
        // The scan button has to start AnyOrientationCaptureActivity for a result.
        assertEquals(com.velletec.pos.sale.activity.AnyOrientationCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Intent result = new Intent();
        // A code goes back as the zxing RESULT extra with format CODE_128 and RESULT_OK; null
        // sends an empty intent with RESULT_CANCELED, which the screen answers with the Cancelled
        // toast.
        if (code != null) {
            result.putExtra(com.google.zxing.client.android.Intents.Scan.RESULT, code);
            result.putExtra(com.google.zxing.client.android.Intents.Scan.RESULT_FORMAT, "CODE_128");
        }
        shadowOf(sales).receiveResult(scan.intent, code != null ? android.app.Activity.RESULT_OK : android.app.Activity.RESULT_CANCELED, result);
        ctl.restart().resume();
        DeviceState.idle();
    }

    /**
     * Prints each row of the table to standard output as the table name and column=value pairs;
     * the table name goes into the SQL as given.
     */
    static void dump(String table) {
        try (android.database.Cursor c = MRApplication.db.rawQuery("SELECT * FROM " + table, null)) {
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder(table + ": ");
                for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
                System.out.println(b);
            }
        }
    }
}
