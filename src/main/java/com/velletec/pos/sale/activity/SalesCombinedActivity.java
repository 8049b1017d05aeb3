/*
 * Builds one combined sale/return/receipt entry for a party from the cart rows in
 * CombinedItemDetailsCart and saves it as up to three vouchers plus a linking row. queryCart
 * returns one wide row per cart line, and the list adapter, the totals and every save helper all
 * read that cursor by fixed column positions. onResume re-reads the cart and recomputes the
 * totals, and saveCombinedEntry reuses those totals as they stand. The save runs inside one SQLite
 * transaction in a fixed order: take back the previous stock (edit), write the voucher heads, then
 * the details and stock, then the ledgers, bill-wise rows and linking rows, and finally clear the
 * cart. The cart cursor's position is shared state: the helpers that build detail rows read
 * whatever row the cursor was last moved to.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.SalesCombinedItemListRecycleAdapter;
import com.velletec.pos.sale.datatypes.newmpos.SCombinedItemListDataHolder;
import com.velletec.pos.sale.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sales screen used when the company has SRR (sales with return and replacement) on: one
 * entry for a party holding the goods sold, the goods taken back (return, damage, replacement)
 * and the cash received. The lines live in CombinedItemDetailsCart, one row per party and item,
 * filled by AddSalesCombinedItemListActivity / AddSalesCombinedItemActivity. Saving writes a
 * SalesMaster voucher for the sold lines, a SalesReturnMaster voucher for the returned lines and
 * a ReceiptMaster voucher for the amount received, all with Status 0, with their tax and Round Off
 * ledger rows and the party's bill-wise rows as the sales and return screens write them, and one
 * CombinedEntryMaster row linking them (SMID, RTMID, RECMID) with a copy of the lines in CombinedEntryDetails. The
 * saved entry opens in TransactionsReportDetailsActivity, which prints it by its combined id and
 * uploads the vouchers (setting SStatus/RTStatus/RECStatus).
 * Extras: LID and LNAME (the party); for an edit, UPID is the CombinedEntryMaster _id (the cart
 * is rebuilt from its details and the same vouchers are rewritten).
 */
public class SalesCombinedActivity extends BaseActivity implements View.OnClickListener, SalesCombinedItemListRecycleAdapter.OnItemDetailsListner {

    /**
     * Party id. It starts from the LID extra and, when editing, is replaced by the party stored on
     * the entry's vouchers. It keys the cart rows, the PartyMaster lookup and every voucher head
     * written here.
     */
    private int LID = 0;
    private String LName = "";
    /**
     * CombinedEntryMaster _id. 0 means a new entry; saveCombinedEntry sets it to the inserted
     * row's id, and the details copy uses it as MID.
     */
    private int UPID = 0;
    /**
     * Ids of the sale, return and receipt vouchers. 0 means that voucher does not exist, and every
     * save step checks for 0 before writing details, ledgers or bill-wise rows for it.
     */
    private int SMID = 0, RTMID = 0, RECMID = 0;
    /**
     * Set only for an edit whose activity is being recreated. The cart then already holds the
     * user's unsaved changes and must not be overwritten from the saved details.
     */
    private boolean keepCart = false;
    /**
     * Party fields read from PartyMaster, each defaulting to an empty string. partyValues copies
     * them onto every voucher head.
     */
    private String priceList = "", LAddress = "", LAddress2 = "", LAddress3 = "", Mobile = "", Email = "", GSTIN = "", State = "", parent = "", PinCode = "", MailingName = "";
    /**
     * Number of money decimals. The default of 2 is replaced from dbUtils in onCreate and is used
     * for every rounding and for the "%.Nf" formats of the totals.
     */
    private int currencyNOD = 2;

    private RecyclerView lvItems;
    private SalesCombinedItemListRecycleAdapter adapter;
    /**
     * The current cart cursor. taxPercent, tax, countLines, salesDetails and returnDetails read
     * the row it is positioned on, so callers must move it first.
     */
    private Cursor cart;
    private TextView tvSalesTotal, tvReturnTotal, tvNetTotal;
    private EditText etReceived, etNarration;
    private View btnAddItems, btnSave;
    /**
     * Tax-inclusive totals and their Round Off, set by refreshCart. saveCombinedEntry writes these
     * exact values into the voucher amounts, bill-wise rows and advance, without recomputing them.
     */
    private double salesTotal = 0, returnTotal = 0, salesRoundOff = 0, returnRoundOff = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_combined);
        // The shared database and helper must be assigned before anything below queries the cart,
        // party or currency settings.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        currencyNOD = dbUtils.getCurrencyDecimals();

        LID = getIntent().getIntExtra("LID", 0);
        LName = getIntent().getStringExtra("LNAME");
        UPID = getIntent().getIntExtra("UPID", 0);

        lvItems = findViewById(R.id.activity_sales_combined_items);
        tvSalesTotal = findViewById(R.id.activity_sales_combined_sales_total);
        tvReturnTotal = findViewById(R.id.activity_sales_combined_return_total);
        tvNetTotal = findViewById(R.id.activity_sales_combined_net_total);
        etReceived = findViewById(R.id.activity_sales_combined_received);
        etNarration = findViewById(R.id.activity_sales_combined_narration);
        btnAddItems = findViewById(R.id.activity_sales_combined_add_items);
        btnSave = findViewById(R.id.activity_sales_combined_save);
        lvItems.setLayoutManager(new LinearLayoutManager(this));
        lvItems.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        btnAddItems.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // When editing, the entry is loaded first because it can replace LID and LName. A new
        // entry clears the party's cart only on a first create, so a recreated screen keeps the
        // lines already entered.
        if (UPID > 0) {
            // savedInstanceState is non-null only on a recreate, for example after rotation. In
            // that case loadCombinedEntry reads the voucher ids but leaves the cart as it is.
            keepCart = savedInstanceState != null;
            loadCombinedEntry();
        } else if (savedInstanceState == null) {
            // A new entry starts with an empty cart for the party.
            db.delete("CombinedItemDetailsCart", "PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        }
        // Runs after loadCombinedEntry so the party details match the LID stored on the edited
        // entry, not only the extra.
        getCustomerDetails();
        // LName may have been replaced by the party name saved on the edited vouchers.
        getSupportActionBar().setTitle(LName);
    }

    @Override
    protected void onResume() {
        // Because this runs on every resume, refreshCart also builds the first adapter and totals;
        // onCreate does not do that itself.
        super.onResume();
        // The item screens edit the cart; it is read again on every return.
        refreshCart();
    }

    @Override
    protected void onDestroy() {
        // Takes the cursor away from the adapter as the screen goes away, so the list no longer
        // reads the cart.
        super.onDestroy();
        if (adapter != null) {
            // Passing null leaves the adapter with no cursor.
            adapter.changeCursorOnly(null);
        }
    }

    /**
     * Editing: reads the linked voucher ids, the party, narration and received amount, and, unless
     * the screen is being recreated, puts the entry's lines back into the cart.
     */
    private void loadCombinedEntry() {
        // Reads the three linked ids and takes the party and narration from the sale, falling back
        // to the return when the entry has no sale. The LEFT JOINs keep the row even when a
        // voucher id is 0. The received amount is 0 when there is no receipt.
        Cursor c = db.rawQuery("SELECT cm.SMID,cm.RTMID,cm.RECMID,ifnull(sm.PartyID,srm.PartyID),ifnull(sm.Party,srm.Party),ifnull(sm.Narration,ifnull(srm.Narration,'')),ifnull(rm.VoucherAmount,0)" +
                " FROM CombinedEntryMaster cm LEFT JOIN SalesMaster sm ON sm._id=cm.SMID AND sm.CompanyId=cm.CompanyId" +
                " LEFT JOIN SalesReturnMaster srm ON srm._id=cm.RTMID AND srm.CompanyId=cm.CompanyId" +
                " LEFT JOIN ReceiptMaster rm ON rm._id=cm.RECMID AND rm.CompanyId=cm.CompanyId" +
                " WHERE cm._id=? AND cm.CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
        if (c.moveToFirst()) {
            SMID = c.getInt(0);
            RTMID = c.getInt(1);
            RECMID = c.getInt(2);
            LID = c.getInt(3);
            LName = c.getString(4);
            etNarration.setText(c.getString(5));
            // Only a positive receipt amount is shown. An entry without a receipt leaves the field
            // blank rather than showing 0.
            etReceived.setText(c.getDouble(6) > 0 ? String.valueOf(c.getDouble(6)) : "");
        }
        c.close();
        // The party's cart is emptied before the copy, so lines left from another unsaved session
        // are not mixed in with the entry's own lines.
        if (!keepCart) {
            db.delete("CombinedItemDetailsCart", "PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
            // Copies the saved lines back by the shared column list. MID and ItemCode are left out
            // because the cart has no such columns.
            db.execSQL("INSERT INTO CombinedItemDetailsCart (" + CART_COLUMNS + ") SELECT " + CART_COLUMNS +
                    " FROM CombinedEntryDetails WHERE MID=? AND CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
        }
    }

    /** The columns CombinedItemDetailsCart shares with CombinedEntryDetails (all but MID and ItemCode). */
    private static final String CART_COLUMNS = "CompanyId,PartyID,PriceList,ItemId,EQty,Qty,EFQty,FQty,Unit,ERate,Rate,DiscType,EDisc,Disc,DiscAmt," +
            "STotalAMT,HasReturn,ERTQty,RTQty,ERPQty,RPQty,EDQty,DQty,RUnit,RERate,RRate,RDiscType,REDisc,RDisc,RDiscAmt,RRTDisc," +
            "RRTDiscAmt,RDDisc,RDDiscAmt,RTDTotalAMT,RTTotalAMT,DTotalAMT,IPLRate,IPLUnit,ConvQty,FConvQty,RTConvQty,DConvQty,RPConvQty,RDConvQty," +
            "QtyString,FQtyString,RTQtyString,DQtyString,RPQtyString,RDQtyString,FUnit,RTUnit,DUnit,RPUnit,RDUnit," +
            "AConvQty,AFConvQty,ARTConvQty,ADConvQty,ARPConvQty,ARDConvQty,RateUnit,RTRateUnit,SBUnit,SFUnit,SRTUnit,SDUnit,SRPUnit,SRDUnit,TConvQty,TFConvQty";

    /**
     * Fills the party fields used on the voucher heads and the price list passed to the item
     * screens. If no PartyMaster row matches, the fields keep their previous values.
     */
    private void getCustomerDetails() {
        Cursor c = db.rawQuery("SELECT ifnull(PriceList,''),ifnull(Address,''),ifnull(Address2,''),ifnull(Address3,''),ifnull(Mob,''),ifnull(Email,'')," +
                "ifnull(GSTIN,''),ifnull(State,''),ifnull(parent,''),ifnull(PINCode,''),ifnull(MailingName,'') FROM PartyMaster WHERE CompanyID=? AND ID=?",
                new String[]{dbUtils.getCompanyId(), String.valueOf(LID)});
        if (c.moveToFirst()) {
            priceList = c.getString(0);
            LAddress = c.getString(1);
            LAddress2 = c.getString(2);
            LAddress3 = c.getString(3);
            Mobile = c.getString(4);
            Email = c.getString(5);
            GSTIN = c.getString(6);
            State = c.getString(7);
            parent = c.getString(8);
            PinCode = c.getString(9);
            MailingName = c.getString(10);
        }
        c.close();
    }

    /**
     * The party's cart lines in the column order SalesCombinedItemListRecycleAdapter reads (0-95),
     * followed by 96 IPLRate and 97 Excise for saving.
     */
    private Cursor queryCart() {
        // The INNER JOIN leaves out cart rows whose item is no longer in ItemMaster. Stock comes
        // from the current godown, matched case-insensitively, and is 0 when there is no stock
        // row. Conversion quantities fall back to the plain quantities, and units fall back to the
        // item's unit, so older cart rows still give usable values.
        return db.rawQuery("SELECT im.ID as _id,im.ID as ItemID,im.ItemName,im.Unit,ifnull(im.HSN,''),im.IGST,im.SGST,im.CGST,im.CESS,im.KFC," +
                "ifnull(ic.EQty,0),ifnull(ic.ERate,0),ifnull(ic.Unit,im.Unit),ifnull(ic.Rate,0),ifnull(ic.Qty,0),ifnull(ism.CLQty,0)," +
                "ifnull(ic.EDisc,0),ifnull(ic.DiscType,''),ifnull(ic.Disc,0),ifnull(ic.STotalAMT,0),ifnull(ic.EFQty,0),ifnull(ic.FQty,0),ifnull(ic.DiscAmt,0)," +
                "ifnull(ic.ERTQty,0),ifnull(ic.RTQty,0),ifnull(ic.ERPQty,0),ifnull(ic.RPQty,0),ifnull(ic.EDQty,0),ifnull(ic.DQty,0)," +
                "ifnull(ic.RUnit,''),ifnull(ic.RERate,0),ifnull(ic.RRate,0),ifnull(ic.RDiscType,''),ifnull(ic.REDisc,0),ifnull(ic.RDisc,0),ifnull(ic.RDiscAmt,0)," +
                "ifnull(ic.RRTDisc,0),ifnull(ic.RRTDiscAmt,0),ifnull(ic.RDDisc,0),ifnull(ic.RDDiscAmt,0),ifnull(ic.RTDTotalAMT,0),ifnull(ic.RTTotalAMT,0),ifnull(ic.DTotalAMT,0)," +
                "im.SalesRate,im.UnitType,im.FirstUnit,im.SecondUnit,im.Conversion,im.Denom,ifnull(im.MUNOD,3),ifnull(im.ALTUNOD,3)," +
                "ifnull(ic.IPLUnit,im.Unit),ifnull(ic.ConvQty,ifnull(ic.Qty,0)),ifnull(ic.FConvQty,ifnull(ic.FQty,0)),ifnull(ic.RTConvQty,ifnull(ic.RTQty,0))," +
                "ifnull(ic.DConvQty,ifnull(ic.DQty,0)),ifnull(ic.RPConvQty,0),ifnull(ic.RDConvQty,ifnull(ic.RPQty,0))," +
                "ifnull(ic.QtyString,''),ifnull(ic.FQtyString,''),ifnull(ic.RTQtyString,''),ifnull(ic.DQtyString,''),ifnull(ic.RPQtyString,''),ifnull(ic.RDQtyString,'')," +
                "ifnull(ic.FUnit,im.Unit),ifnull(ic.RTUnit,im.Unit),ifnull(ic.DUnit,im.Unit),ifnull(ic.RPUnit,im.Unit),ifnull(ic.RDUnit,im.Unit)," +
                "ifnull(im.SRUnit,im.Unit),ifnull(im.MRUnit,im.Unit)," +
                "ifnull(ic.AConvQty,0),ifnull(ic.AFConvQty,0),ifnull(ic.ARTConvQty,0),ifnull(ic.ADConvQty,0),ifnull(ic.ARPConvQty,0),ifnull(ic.ARDConvQty,0)," +
                "ifnull(ic.RateUnit,ifnull(ic.IPLUnit,im.Unit)),ifnull(ic.RTRateUnit,ifnull(ic.IPLUnit,im.Unit)),ifnull(ism.ACLQty,0)," +
                "ifnull(ic.SBUnit,im.Unit),ifnull(ic.SFUnit,im.Unit),ifnull(ic.SRTUnit,im.Unit),ifnull(ic.SDUnit,im.Unit),ifnull(ic.SRPUnit,im.Unit),ifnull(ic.SRDUnit,im.Unit)," +
                "ifnull(im.TUnit,''),ifnull(im.TUNOD,0),ifnull(im.TURelatedto,im.Unit),ifnull(im.TConversion,0),ifnull(im.TDenom,1),ifnull(ic.TConvQty,0),ifnull(ic.TFConvQty,0)," +
                "ifnull(im.ItemCode,''),ifnull(im.Aleas,''),ifnull(im.LocalName,''),ifnull(ic.IPLRate,0),ifnull(im.Excise,0)" +
                " FROM CombinedItemDetailsCart ic INNER JOIN ItemMaster im ON im.ID=ic.ItemId AND im.CompanyId=ic.CompanyId" +
                " LEFT JOIN ItemMasterStock ism ON im.ID=ism.ItemID AND im.CompanyId=ism.CompanyId AND ism.godown=? COLLATE NOCASE" +
                " WHERE ic.PartyID=? AND ic.CompanyId=? ORDER BY im.ItemName",
                new String[]{dbUtils.getGodown(), String.valueOf(LID), dbUtils.getCompanyId()});
    }

    /**
     * Re-runs the cart query, hands the new cursor to the adapter, then recomputes the sale and
     * return totals and their Round Off, and shows them. The adapter and its listener are created
     * only once.
     */
    private void refreshCart() {
        cart = queryCart();
        if (adapter == null) {
            adapter = new SalesCombinedItemListRecycleAdapter(this, cart, "SALES");
            adapter.setOnItemDetailsListner(this);
            lvItems.setAdapter(adapter);
        } else {
            adapter.changeCursor(cart);
        }
        // Sales and returns are the tax-inclusive line totals: taxable value plus IGST, CESS and
        // KFC. The net is what the party owes for this entry.
        salesTotal = 0;
        returnTotal = 0;
        // Each line is rounded before it is added, so the total is a sum of rounded line amounts,
        // not one rounded sum.
        for (int i = 0; i < cart.getCount(); i++) {
            cart.moveToPosition(i);
            // Works from STotalAMT, the taxable value. For example, a taxable 100.00 with IGST 18,
            // CESS 0 and KFC 1 gives 100 × 119 / 100 = 119.00.
            salesTotal += dbUtils.roundValue(cart.getDouble(19) * (100 + taxPercent()) / 100, currencyNOD);
            // The return side uses RTDTotalAMT (column 40), the same column returnDetails saves as
            // the return line's total.
            returnTotal += dbUtils.roundValue(cart.getDouble(40) * (100 + taxPercent()) / 100, currencyNOD);
        }
        // Each total takes its Round Off as on the sales and return screens.
        salesRoundOff = dbUtils.isRoundOff() ? SalesActivity.roundOff(salesTotal, dbUtils.getRoundOffValue(), currencyNOD) : 0;
        returnRoundOff = dbUtils.isRoundOff() ? SalesActivity.roundOff(returnTotal, dbUtils.getRoundOffValue(), currencyNOD) : 0;
        // Rounded again so that adding the Round Off cannot leave binary fraction noise behind.
        salesTotal = dbUtils.roundValue(salesTotal + salesRoundOff, currencyNOD);
        returnTotal = dbUtils.roundValue(returnTotal + returnRoundOff, currencyNOD);
        tvSalesTotal.setText(String.format("%." + currencyNOD + "f", salesTotal));
        tvReturnTotal.setText(String.format("%." + currencyNOD + "f", returnTotal));
        // The net can be negative when returns exceed sales. The receipt's advance is measured
        // against this same difference.
        tvNetTotal.setText(String.format("%." + currencyNOD + "f", salesTotal - returnTotal));
    }

    /** IGST + CESS + KFC of the cart row the cursor is on. */
    private double taxPercent() {
        // Columns 5, 8 and 9 of queryCart hold IGST, CESS and KFC. SGST and CGST are not added,
        // because IGST already holds the full rate.
        return cart.getDouble(5) + cart.getDouble(8) + cart.getDouble(9);
    }

    @Override
    public void onClick(View v) {
        // The item list screen edits the same party cart. onResume reloads it when that screen
        // returns.
        if (v == btnAddItems) {
            Intent intent = new Intent(this, AddSalesCombinedItemListActivity.class);
            intent.putExtra("LID", LID);
            intent.putExtra("LNAME", LName);
            intent.putExtra("SMODE", "No");
            intent.putExtra("PRICELIST", priceList);
            intent.putExtra("VCHTYPE", "SALES");
            // The item screens are told whether a sale voucher already exists and given its id.
            intent.putExtra("ISUPDATE", SMID > 0);
            intent.putExtra("MASTERID", SMID);
            startActivity(intent);
        } else if (v == btnSave) {
            // The button is disabled straight away so a second tap cannot start another save. It
            // is enabled again only when the cart is empty.
            btnSave.setEnabled(false);
            if (cart == null || cart.getCount() == 0) {
                Utils.showToast("Please add items", Toast.LENGTH_LONG);
                btnSave.setEnabled(true);
                return;
            }
            // On success saveCombinedEntry finishes this activity, so the button stays disabled.
            saveCombinedEntry();
        }
    }

    @Override
    public void onItemClick(SCombinedItemListDataHolder dh) {
        Intent intent = new Intent(this, AddSalesCombinedItemActivity.class);
        intent.putExtra("LID", LID);
        // The GST settings come from the party's state and GSTIN, so the item screen can apply the
        // right tax split.
        intent.putExtra("INTRASTATE", dbUtils.isPartyStateValid(LID, LName, "No"));
        intent.putExtra("REGULARSTATUS", dbUtils.hasPartyGstin(LID, LName));
        intent.putExtra("TAXTTYPE", Utils.gettaxType().trim());
        intent.putExtra("PRICELIST", priceList);
        intent.putExtra("VCHTYPE", "SALES");
        // The tapped line's data holder is passed on, so the item screen opens with its current
        // values.
        intent.putExtra("DATA", dh);
        startActivity(intent);
    }

    @Override
    public void onRemoved(SCombinedItemListDataHolder dh) {
        // Removes every cart row of that item for this party, then reloads so the list and totals
        // match.
        db.delete("CombinedItemDetailsCart", "PartyID=? AND ItemId=? AND CompanyId=?", new String[]{String.valueOf(LID), String.valueOf(dh.ItemId), dbUtils.getCompanyId()});
        refreshCart();
    }

    /**
     * Writes the three vouchers and the combined entry in one transaction; see the class comment.
     */
    private void saveCombinedEntry() {
        // One timestamp is shared by every head, receipt, bill-wise and combined row written in
        // this save.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        String received = etReceived.getText().toString().trim();
        // An empty field or a lone "." counts as nothing received.
        double receivedAmt = received.isEmpty() || received.equals(".") ? 0 : Double.parseDouble(received);
        String narration = etNarration.getText().toString().trim();

        // A line counts as a sale when its quantity plus free quantity (columns 14 and 21) is
        // positive. It counts as a return when its returned, replaced or damaged quantity (columns
        // 24, 26, 28) is positive. One line can be both.
        boolean hasSale = false, hasReturn = false;
        for (int i = 0; i < cart.getCount(); i++) {
            cart.moveToPosition(i);
            hasSale |= cart.getDouble(14) + cart.getDouble(21) > 0;
            hasReturn |= cart.getDouble(24) + cart.getDouble(26) + cart.getDouble(28) > 0;
        }

        // Everything up to setTransactionSuccessful is one transaction. An exception ends it
        // without marking success, so none of the writes are kept.
        db.beginTransaction();
        try {
            if (UPID > 0) {
                // The previous lines are still in CombinedEntryDetails at this point. They are
                // deleted and copied again only further down, so the old stock must be taken back
                // before that happens.
                reverseStock();
            }
            // The sale is saved first: the return head stores SalesId, the receipt stores salesId
            // and EntryVchMId, and the receipt's bill-wise row takes the sale's number, all from
            // SMID.
            SMID = saveMaster("SalesMaster", "SALES", SMID, hasSale, salesTotal, narration, timeStamp);
            RTMID = saveMaster("SalesReturnMaster", "SALESRETURN", RTMID, hasReturn, returnTotal, narration, timeStamp);
            // Saved after both heads, because the receipt reads SMID and the totals that make up
            // its advance.
            RECMID = saveReceipt(receivedAmt, timeStamp);
            // The detail rows are always rewritten in full, because the cart is the only source of
            // the lines.
            if (SMID > 0) {
                db.delete("SalesDetails", "MID=? AND CompanyId=?", new String[]{String.valueOf(SMID), dbUtils.getCompanyId()});
            }
            if (RTMID > 0) {
                db.delete("SalesReturnDetails", "MID=? AND CompanyId=?", new String[]{String.valueOf(RTMID), dbUtils.getCompanyId()});
            }
            // Each line adds a sale detail, a return detail or both, and books its stock, using
            // conversion quantities and the item's decimal places (columns 49 and 50).
            for (int i = 0; i < cart.getCount(); i++) {
                cart.moveToPosition(i);
                if (SMID > 0 && cart.getDouble(14) + cart.getDouble(21) > 0) {
                    db.insert("SalesDetails", null, salesDetails());
                }
                if (RTMID > 0 && cart.getDouble(24) + cart.getDouble(26) + cart.getDouble(28) > 0) {
                    db.insert("SalesReturnDetails", null, returnDetails());
                }
                // Sold, free and replacement quantities leave the godown; returned ones come back;
                // damaged ones are only counted.
                moveStock(cart.getInt(1), cart.getDouble(52) + cart.getDouble(53), cart.getDouble(54), cart.getDouble(55), cart.getDouble(57),
                        cart.getDouble(71) + cart.getDouble(72), cart.getDouble(73), cart.getDouble(74), cart.getDouble(76), cart.getInt(49), cart.getInt(50));
            }
            // Ledger rows are built from the SalesDetails rows just inserted, so they must come
            // after the detail loop.
            if (SMID > 0) {
                saveLedgers("SalesMaster", SMID, salesRoundOff);
                // A sale is stored negative in the bill-wise rows, so it lowers the party's FIN.
                // Returns and receipts are stored positive.
                saveBillWise("SALES", "SalesMaster", SMID, -salesTotal, dbUtils.isNewSaleInReference());
            }
            if (RECMID > 0) {
                // The receipt gets a bill reference only when references are on for new sales and
                // there is a sale total to set it against.
                saveBillWise("RECEIPT", "ReceiptMaster", RECMID, receivedAmt, dbUtils.isNewSaleInReference() && salesTotal > 0);
            }
            if (RTMID > 0) {
                saveLedgers("SalesReturnMaster", RTMID, returnRoundOff);
                saveBillWise("SALESRETURN", "SalesReturnMaster", RTMID, returnTotal, dbUtils.isReferenceInCNote());
            }
            // Links the sale to its receipt and copies the receipt's voucher number onto the sale
            // head.
            if (SMID > 0 && RECMID > 0) {
                db.execSQL("UPDATE SalesMaster SET RecId=?,ReceiptNo=(SELECT VoucherNo FROM ReceiptMaster WHERE _id=?) WHERE _id=?",
                        new Object[]{RECMID, RECMID, SMID});
            }

            // The link row holds each voucher's id, VchId and number. A missing voucher (id 0)
            // gets VchId 0 and an empty number from the lookups.
            ContentValues cm = new ContentValues();
            cm.put("CompanyId", dbUtils.getCompanyId());
            cm.put("UserId", dbUtils.getAppUser());
            cm.put("SMID", SMID);
            cm.put("SVchId", vchIdOf("SalesMaster", SMID));
            cm.put("SVoucherNo", voucherNoOf("SalesMaster", SMID));
            // Upload status flags start at 0 every time the entry is saved, including after an
            // edit.
            cm.put("SStatus", 0);
            cm.put("RTMID", RTMID);
            cm.put("RTVchId", vchIdOf("SalesReturnMaster", RTMID));
            cm.put("RTVoucherNo", voucherNoOf("SalesReturnMaster", RTMID));
            cm.put("RTStatus", 0);
            cm.put("RECMID", RECMID);
            cm.put("RECVchId", vchIdOf("ReceiptMaster", RECMID));
            cm.put("RECVoucherNo", voucherNoOf("ReceiptMaster", RECMID));
            cm.put("RECStatus", 0);
            cm.put("FinId", dbUtils.getFinId());
            cm.put("UpdatedTime", timeStamp);
            // An edit rewrites the existing link row and drops its old detail copy. A new entry
            // also gets its creation times, and its new _id becomes UPID for the copy below.
            if (UPID > 0) {
                db.update("CombinedEntryMaster", cm, "_id=?", new String[]{String.valueOf(UPID)});
                db.delete("CombinedEntryDetails", "MID=? AND CompanyId=?", new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
            } else {
                cm.put("CreatedTime", timeStamp);
                cm.put("TimeStampValue", timeStamp);
                UPID = (int) db.insert("CombinedEntryMaster", null, cm);
            }
            // The replaceAll puts "ic." in front of each column name, turning
            // "CompanyId,PartyID,…" into "ic.CompanyId,ic.PartyID,…". The LEFT JOIN adds the
            // item's code, or an empty string when the item is gone.
            db.execSQL("INSERT INTO CombinedEntryDetails (MID,ItemCode," + CART_COLUMNS + ") SELECT ?,ifnull(im.ItemCode,'')," + CART_COLUMNS.replaceAll("(^|,)", "$1ic.") +
                    " FROM CombinedItemDetailsCart ic LEFT JOIN ItemMaster im ON im.ID=ic.ItemId AND im.CompanyId=ic.CompanyId WHERE ic.PartyID=? AND ic.CompanyId=?",
                    new Object[]{UPID, LID, dbUtils.getCompanyId()});
            // The cart is cleared only after the copy, inside the same transaction, so the lines
            // are never lost between the two steps.
            db.delete("CombinedItemDetailsCart", "PartyID=? AND CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Opens the sale when there is one, otherwise the return.
        Intent intent = new Intent(this, TransactionsReportDetailsActivity.class);
        intent.putExtra("REQUEST", SMID > 0 ? "SALES" : "SALESRETURN");
        intent.putExtra("ID", SMID > 0 ? SMID : RTMID);
        startActivity(intent);
        finish();
    }

    /**
     * Inserts (new) or rewrites (edit) a sales or sales return voucher head and returns its _id;
     * 0 when the entry has no lines of that kind. An edited entry keeps its voucher number; a
     * voucher that no longer has lines keeps its number with a zero amount.
     */
    private int saveMaster(String table, String vchType, int id, boolean hasLines, double amount, String narration, String timeStamp) {
        // With no lines and no existing voucher, nothing is written and 0 is returned. An existing
        // voucher is still rewritten with a zero amount.
        if (!hasLines && id == 0) {
            return 0;
        }
        ContentValues v = partyValues();
        v.put("VoucherAmount", hasLines ? amount : 0);
        v.put("Status", 0);
        v.put("PriceList", priceList);
        v.put("Narration", narration);
        // Counts only the lines of this voucher's kind. It moves the cart cursor, which is safe
        // because the detail loop positions it again.
        v.put("ItemCount", countLines(table.equals("SalesMaster")));
        v.put("UpdatedTime", timeStamp);
        v.put("VchType", vchType);
        if (table.equals("SalesMaster")) {
            v.put("SalesMode", "Credit");
            v.put("EnteredName", LName);
            v.put("RefStatus", "No");
        } else {
            v.put("ReturnMode", "Credit");
            // Ties the return to the sale's id; this is 0 when the entry has no sale.
            v.put("SalesId", SMID);
            v.put("ReplaceOnly", "No");
        }
        // An update leaves VoucherDate, the creation fields and the voucher number as they were.
        if (id > 0) {
            db.update(table, v, "_id=?", new String[]{String.valueOf(id)});
            return id;
        }
        v.put("VoucherDate", timeStamp);
        v.put("CreatedTime", timeStamp);
        v.put("TimeStampValue", timeStamp);
        v.put("CCStatus", 0);
        v.put("PrintCount", 0);
        v.put("UploadedServerID", 0);
        v.put("INDEIDetails", "No");
        if (table.equals("SalesMaster")) {
            v.put("RecId", 0);
            v.put("ReceiptNo", "");
        }
        // Only a new head uses up a number from the counter.
        putNextVoucherNumber(v, vchType);
        return (int) db.insert(table, null, v);
    }

    /**
     * The received amount as a cash receipt against the sale. An edit keeps the receipt's number;
     * a new receipt is only made for an amount above 0.
     */
    private int saveReceipt(double amount, String timeStamp) {
        // No receipt is created for 0. An existing one is kept and rewritten, even with a zero
        // amount.
        if (amount <= 0 && RECMID == 0) {
            return 0;
        }
        ContentValues v = partyValues();
        v.put("RMode", "Cash");
        v.put("VoucherAmount", amount);
        v.put("ReceivedAmt", amount);
        v.put("Status", 0);
        v.put("Narration", "");
        v.put("salesId", SMID);
        v.put("EntryVchMId", SMID);
        v.put("HasBillWise", "No");
        v.put("BillCount", 0);
        // Anything paid beyond the net amount of this entry is an advance.
        v.put("AdvanceAmt", Math.max(0, amount - (salesTotal - returnTotal)));
        v.put("Discount", 0);
        v.put("EDiscount", 0);
        v.put("HasCostCenter", "No");
        v.put("CostCenterMode", "SINGLE");
        v.put("CostCenter", "");
        v.put("UpdatedTime", timeStamp);
        // An update leaves the receipt's date and number untouched.
        if (RECMID > 0) {
            db.update("ReceiptMaster", v, "_id=?", new String[]{String.valueOf(RECMID)});
            return RECMID;
        }
        v.put("VoucherDate", timeStamp);
        v.put("CreatedTime", timeStamp);
        v.put("CCStatus", 0);
        v.put("PrintCount", 0);
        v.put("UploadedServerID", 0);
        putNextVoucherNumber(v, "RECEIPT");
        return (int) db.insert("ReceiptMaster", null, v);
    }

    /** Party, user, company, godown and trip columns the three voucher heads share. */
    private ContentValues partyValues() {
        // Built fresh for each head, so values added for one voucher type never carry over to
        // another.
        ContentValues v = new ContentValues();
        v.put("PartyID", LID);
        v.put("Party", LName);
        v.put("Address", LAddress);
        v.put("Address2", LAddress2);
        v.put("Address3", LAddress3);
        v.put("Mob", Mobile);
        v.put("Email", Email);
        v.put("GSTIN", GSTIN);
        v.put("State", State);
        v.put("partyParent", parent);
        v.put("PINCode", PinCode);
        v.put("MailingName", MailingName);
        v.put("UserID", dbUtils.getAppUser());
        v.put("CompanyId", dbUtils.getCompanyId());
        v.put("Godown", dbUtils.getGodown());
        v.put("TripId", dbUtils.getActiveTripId());
        v.put("VisitId", dbUtils.getVisitId());
        v.put("FinId", dbUtils.getFinId());
        return v;
    }

    /**
     * Takes the voucher type's current number (VoucherTypeMaster CNo, padded to Width, with
     * Prefix and Sufix) and moves the counter on.
     */
    private void putNextVoucherNumber(ContentValues v, String vchType) {
        // The counter row is keyed by company, godown (case-insensitive), voucher type and
        // financial year. The same keys are used to move it on.
        String[] args = {dbUtils.getCompanyId(), dbUtils.getGodown(), vchType, String.valueOf(dbUtils.getFinId())};
        // These defaults apply when no counter row exists, giving number 0001. The UPDATE below
        // then matches no row.
        int vchId = 1, width = 4;
        String prefix = "", suffix = "";
        Cursor c = db.rawQuery("SELECT ifnull(Prefix,''),ifnull(Sufix,''),CNo,Width FROM VoucherTypeMaster WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?", args);
        if (c.moveToFirst()) {
            prefix = c.getString(0);
            suffix = c.getString(1);
            vchId = c.getInt(2);
            width = c.getInt(3);
        }
        c.close();
        // CNo 7 with Width 4 formats as "0007". A width of 0 or less gives plain "7".
        String number = String.format(width > 0 ? "%0" + width + "d" : "%d", vchId);
        v.put("VchId", vchId);
        v.put("VoucherNo", prefix + number + suffix);
        v.put("Prefix", prefix);
        v.put("Suffix", suffix);
        v.put("VoucherNumber", number);
        if (vchType.equals("SALES")) {
            // Only sales heads also get InvNo, set to the counter value.
            v.put("InvNo", vchId);
        }
        // The counter is moved on inside the save transaction, so a failed save does not use up
        // the number.
        db.execSQL("UPDATE VoucherTypeMaster SET CNo=CNo+1 WHERE CompanyID=? AND Godown=? COLLATE NOCASE AND VoucherType=? AND FinId=?", args);
    }

    /**
     * Uses the same sale and return tests as saveCombinedEntry, so ItemCount matches the number of
     * detail rows written.
     */
    private int countLines(boolean sale) {
        int n = 0;
        for (int i = 0; i < cart.getCount(); i++) {
            cart.moveToPosition(i);
            if (sale ? cart.getDouble(14) + cart.getDouble(21) > 0 : cart.getDouble(24) + cart.getDouble(26) + cart.getDouble(28) > 0) {
                n++;
            }
        }
        return n;
    }

    private int vchIdOf(String table, int id) {
        // The table name is built from the constants passed in by this class. An id with no
        // matching row, such as 0, gives 0.
        Cursor c = db.rawQuery("SELECT VchId FROM " + table + " WHERE _id=?", new String[]{String.valueOf(id)});
        int vchId = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return vchId;
    }

    private String voucherNoOf(String table, int id) {
        // Returns an empty string when no row matches, which is how missing vouchers are stored on
        // the link row.
        Cursor c = db.rawQuery("SELECT VoucherNo FROM " + table + " WHERE _id=?", new String[]{String.valueOf(id)});
        String no = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return no;
    }

    /**
     * Rewrites a sale's or return's ledger rows as SalesActivity and SalesReturnActivity write
     * them, from its detail rows (master SalesMaster: SalesDetails, SalesLedgerDetails(2)): the
     * totals by ledger (SGST and CGST within the state, else IGST; VAT; CESS; Round Off) and, in
     * the "2" table, the tax by rate with CESS and Round Off.
     */
    private void saveLedgers(String master, int mid, double roundOff) {
        // For example, SalesMaster becomes SalesLedgerDetails plus SalesLedgerDetails2, and
        // SalesReturnMaster becomes SalesReturnLedgerDetails plus SalesReturnLedgerDetails2. Both
        // tables are emptied first, so saving again does not add duplicate rows.
        String ledgerTable = master.replace("Master", "LedgerDetails");
        db.delete(ledgerTable, "MID=?", new String[]{String.valueOf(mid)});
        db.delete(ledgerTable + "2", "MID=?", new String[]{String.valueOf(mid)});
        // r closes each round() call with a tiny added amount and the currency decimals. This
        // lifts values that are stored just under a half, such as 2.345, so they round up.
        String taxType = Utils.gettaxType().trim(), r = "+0.00000000000009," + currencyNOD + ")";
        // Within the state, GST splits into SGST and CGST; otherwise IGST is used.
        boolean intraState = dbUtils.isPartyStateValid(LID, LName, "No");
        Map<String, Double> ledger = new LinkedHashMap<>();
        double cess = 0;
        // Groups the voucher's lines with a positive total by rate. Each line's tax is rounded,
        // then the group's sum is rounded again. The result columns are the CGST, SGST and IGST
        // rates (0–2), their amounts (3–5) and the CESS amount (6).
        Cursor c = db.rawQuery("SELECT CGST,SGST,IGST,round(SUM(round(total*CGST/100" + r + ")" + r + ",round(SUM(round(total*SGST/100" + r + ")" + r +
                ",round(SUM(round(total*IGST/100" + r + ")" + r + ",SUM(round(total*CESS/100" + r + ") FROM " + master.replace("Master", "Details") +
                " WHERE MID=? AND CompanyId=? AND total>0 GROUP BY CGST,SGST,IGST", new String[]{String.valueOf(mid), dbUtils.getCompanyId()});
        while (c.moveToNext()) {
            // The LinkedHashMap keeps the ledgers in first-seen order and merge adds up amounts
            // across rate groups. The "2" table instead gets one row per rate, named like "CGST@"
            // followed by the formatted rate.
            if (taxType.equals("GST") && intraState) {
                ledger.merge("SGST", c.getDouble(4), Double::sum);
                ledger.merge("CGST", c.getDouble(3), Double::sum);
                putLedger(ledgerTable + "2", master, mid, "CGST@" + MRApplication.decimal.format(c.getDouble(0)), c.getDouble(3));
                putLedger(ledgerTable + "2", master, mid, "SGST@" + MRApplication.decimal.format(c.getDouble(1)), c.getDouble(4));
            } else if (!taxType.equals("NA")) {
                String tax = taxType.equals("GST") ? "IGST" : "VAT";
                ledger.merge(tax, c.getDouble(5), Double::sum);
                putLedger(ledgerTable + "2", master, mid, tax + "@" + MRApplication.decimal.format(c.getDouble(2)), c.getDouble(5));
            }
            cess += c.getDouble(6);
        }
        c.close();
        // CESS is summed over all rate groups but written only when the CESS feature is on. It is
        // written even when the sum is 0.
        if (Utils.getApplicationFeatures().CESS == 1) {
            ledger.put("CESS", cess);
            putLedger(ledgerTable + "2", master, mid, "CESS", cess);
        }
        // The Round Off row is written whenever rounding is on, even when the adjustment is 0.
        if (dbUtils.isRoundOff()) {
            ledger.put("Round Off", roundOff);
            putLedger(ledgerTable + "2", master, mid, "Round Off", roundOff);
        }
        // The totals table is filled last, after every rate group has been merged.
        for (Map.Entry<String, Double> e : ledger.entrySet()) {
            putLedger(ledgerTable, master, mid, e.getKey(), e.getValue());
        }
    }

    private void putLedger(String table, String master, int mid, String ledger, double amount) {
        ContentValues v = new ContentValues();
        v.put("MID", mid);
        v.put("CompanyId", dbUtils.getCompanyId());
        // VchId is looked up again for every row, so it always matches the head written earlier in
        // this save.
        v.put("VchId", vchIdOf(master, mid));
        v.put("Ledger", ledger);
        v.put("Amount", amount);
        db.insert(table, null, v);
    }

    /**
     * Rewrites a voucher's bill-wise rows for the party as the sales, return and receipt screens
     * write them: its BillWiseOutstanding row and, with references on, a BillWiseDetails row (the
     * sale's bill; the receipt goes against the sale's bill) that moves the party's
     * OutstandingMaster balance. An edit first takes the earlier rows and their balance back.
     */
    private void saveBillWise(String vchType, String table, int mid, double amount, boolean reference) {
        // The rows are keyed by voucher id, voucher type and company, so the sale, return and
        // receipt rows of one entry never overwrite each other.
        String[] key = {String.valueOf(mid), vchType, dbUtils.getCompanyId()};
        String outstandingId = String.valueOf(dbUtils.getOutstandingId(LID));
        // First removes the voucher's earlier bill balance from the party's FIN, then deletes the
        // old rows. When editing, the balance is not counted twice; for a new voucher the sum is 0
        // and nothing changes.
        db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN-(SELECT ifnull(SUM(BillBalance),0) FROM BillWiseDetails WHERE MID=? AND RefInVoucher=? AND CompanyId=?)" +
                "+0.00000000000009,?) WHERE ID=? AND CompanyId=?", new Object[]{key[0], key[1], key[2], currencyNOD, outstandingId, key[2]});
        db.delete("BillWiseDetails", "MID=? AND RefInVoucher=? AND CompanyId=?", key);
        db.delete("BillWiseOutstanding", "AppID=? AND VoucherType=? AND CompanyId=?", key);
        Cursor c = db.rawQuery("SELECT VchId,VoucherNo,VoucherDate FROM " + table + " WHERE _id=?", new String[]{String.valueOf(mid)});
        // The voucher head was written earlier in this transaction, so its row is expected here.
        c.moveToFirst();
        ContentValues v = new ContentValues();
        v.put("CompanyId", dbUtils.getCompanyId());
        v.put("PartyID", LID);
        v.put("Party", LName);
        v.put("VchDate", c.getString(2));
        v.put("VchID", c.getInt(0));
        v.put("vchNo", c.getString(1));
        v.put("VoucherType", vchType);
        v.put("AMOUNT", amount);
        v.put("AppID", mid);
        v.put("Status", 0);
        v.put("UserId", dbUtils.getAppUser());
        // The outstanding row is written even when the amount is 0.
        db.insert("BillWiseOutstanding", null, v);
        // A detail row, and a change to FIN, happen only when references are enabled and there is
        // an amount.
        if (reference && amount != 0) {
            v.clear();
            v.put("CompanyId", dbUtils.getCompanyId());
            v.put("MID", mid);
            v.put("PartyId", LID);
            v.put("BDate", c.getString(2));
            // A receipt is set against the sale's bill, so it is named with the sale's voucher
            // number. Sales and returns use their own number.
            v.put("BName", vchType.equals("RECEIPT") ? voucherNoOf("SalesMaster", SMID) : c.getString(1));
            v.put("BillBalance", amount);
            // A sale opens its own bill (RefIdIn 0 and BillAmt = amount). Returns and receipts
            // refer to their own voucher id and carry no bill amount.
            v.put("RefIdIn", vchType.equals("SALES") ? 0 : mid);
            v.put("RefInVoucher", vchType);
            v.put("Status", 0);
            v.put("VchDate", c.getString(2));
            v.put("ServerODID", 0);
            v.put("BillAmt", vchType.equals("SALES") ? amount : 0);
            db.insert("BillWiseDetails", null, v);
            // Adds the signed amount to FIN, rounded with the same tiny nudge. For example, a sale
            // of 119.00 lowers FIN by 119.00.
            db.execSQL("UPDATE OutstandingMaster SET FIN=ROUND(FIN+?+0.00000000000009,?) WHERE ID=? AND CompanyId=?",
                    new Object[]{amount, currencyNOD, outstandingId, key[2]});
        }
        c.close();
    }

    /** Tax of a taxable value at one of the line's rates. */
    private double tax(double value, int rateColumn) {
        // A taxable 100.00 at a rate of 18 gives 18.00, rounded to the currency decimals.
        return dbUtils.roundValue(value * cart.getDouble(rateColumn) / 100, currencyNOD);
    }

    /** The sold part of the cart line the cursor is on. */
    private ContentValues salesDetails() {
        ContentValues d = new ContentValues();
        // Every tax amount on the sale line is computed from the taxable STotalAMT (column 19).
        double total = cart.getDouble(19);
        d.put("MID", SMID);
        d.put("VchId", vchIdOf("SalesMaster", SMID));
        d.put("ItemID", cart.getInt(1));
        d.put("ItemName", cart.getString(2));
        d.put("Qty", cart.getDouble(14));
        d.put("Unit", cart.getString(12));
        d.put("Rate", cart.getDouble(13));
        d.put("Vat", cart.getDouble(5));
        d.put("VatAmt", tax(total, 5));
        d.put("total", total);
        d.put("disc", cart.getDouble(18));
        d.put("discval", cart.getDouble(22));
        d.put("Ledger", "");
        d.put("CompanyId", dbUtils.getCompanyId());
        d.put("IGST", cart.getDouble(5));
        d.put("CGST", cart.getDouble(7));
        d.put("SGST", cart.getDouble(6));
        d.put("CESS", cart.getDouble(8));
        // An HSN containing "Not Found" is stored empty; otherwise it is trimmed.
        d.put("HSN", cart.getString(4).contains("Not Found") ? "" : cart.getString(4).trim());
        d.put("enteredRate", cart.getDouble(11));
        d.put("KFC", cart.getDouble(9));
        d.put("EnteredDisc", cart.getDouble(16));
        d.put("adddiscVal", 0);
        d.put("eneteredQty", cart.getDouble(10));
        d.put("enteredFQty", cart.getDouble(20));
        d.put("fQty", cart.getDouble(21));
        d.put("CESSAmt", tax(total, 8));
        d.put("DiscType", cart.getString(17));
        d.put("PriceList", priceList);
        d.put("RefServerMId", 0);
        // Columns 96 and 97 come after the 0–95 range the adapter reads. They exist only for this
        // save.
        d.put("IPLRate", cart.getDouble(96));
        d.put("IPLUnit", cart.getString(51));
        d.put("ConvQty", cart.getDouble(52));
        d.put("FConvQty", cart.getDouble(53));
        d.put("QtyString", cart.getString(58));
        d.put("FQtyString", cart.getString(59));
        d.put("FUnit", cart.getString(64));
        d.put("AConvQty", cart.getDouble(71));
        d.put("AFConvQty", cart.getDouble(72));
        d.put("RateUnit", cart.getString(77));
        d.put("LItemName", cart.getString(95));
        d.put("SBUnit", cart.getString(80));
        d.put("SFUnit", cart.getString(81));
        d.put("TConvQty", cart.getDouble(91));
        d.put("TFConvQty", cart.getDouble(92));
        d.put("Excise", cart.getDouble(97));
        d.put("ExciseAmt", tax(total, 97));
        d.put("ItemCode", cart.getString(93).trim());
        return d;
    }

    /** The returned, damaged and replaced part of the cart line the cursor is on. */
    private ContentValues returnDetails() {
        ContentValues d = new ContentValues();
        // Column 40 is the line's overall return total (RTDTotalAMT). Columns 41 and 42 split it
        // into the returned part (RTTotalAMT) and the damaged part (DTotalAMT), and each part gets
        // its own tax.
        double total = cart.getDouble(40), rtTotal = cart.getDouble(41), dTotal = cart.getDouble(42);
        d.put("MID", RTMID);
        d.put("VchId", vchIdOf("SalesReturnMaster", RTMID));
        d.put("ItemID", cart.getInt(1));
        d.put("ItemName", cart.getString(2));
        // Qty is the returned quantity. Replaced and damaged quantities go in the RP and D columns
        // below, with their entered values.
        d.put("Qty", cart.getDouble(24));
        d.put("Unit", cart.getString(29));
        d.put("Rate", cart.getDouble(31));
        d.put("Vat", cart.getDouble(5));
        d.put("VatAmt", tax(total, 5));
        d.put("total", total);
        d.put("disc", cart.getDouble(34));
        d.put("discval", cart.getDouble(35));
        d.put("Ledger", "");
        d.put("CompanyId", dbUtils.getCompanyId());
        d.put("IGST", cart.getDouble(5));
        d.put("CGST", cart.getDouble(7));
        d.put("SGST", cart.getDouble(6));
        d.put("CESS", cart.getDouble(8));
        d.put("HSN", cart.getString(4).contains("Not Found") ? "" : cart.getString(4).trim());
        d.put("enteredRate", cart.getDouble(30));
        d.put("KFC", cart.getDouble(9));
        d.put("EnteredDisc", cart.getDouble(33));
        d.put("eneteredQty", cart.getDouble(23));
        d.put("ERPQty", cart.getDouble(25));
        d.put("RPQty", cart.getDouble(26));
        d.put("EDQty", cart.getDouble(27));
        d.put("DQty", cart.getDouble(28));
        d.put("PriceList", priceList);
        d.put("RTVatAmt", tax(rtTotal, 5));
        d.put("RTDisc", cart.getDouble(36));
        d.put("RTDiscval", cart.getDouble(37));
        d.put("RTTotalAMT", rtTotal);
        d.put("DVatAmt", tax(dTotal, 5));
        d.put("DDisc", cart.getDouble(38));
        d.put("DDiscval", cart.getDouble(39));
        d.put("DTotalAMT", dTotal);
        d.put("CESSAmt", tax(total, 8));
        d.put("DiscType", cart.getString(32));
        d.put("IPLRate", cart.getDouble(96));
        d.put("IPLUnit", cart.getString(51));
        d.put("ConvQty", cart.getDouble(54));
        d.put("DConvQty", cart.getDouble(55));
        d.put("RPConvQty", cart.getDouble(56));
        d.put("RDConvQty", cart.getDouble(57));
        d.put("QtyString", cart.getString(60));
        d.put("DQtyString", cart.getString(61));
        d.put("RPQtyString", cart.getString(62));
        d.put("RDQtyString", cart.getString(63));
        d.put("RPUnit", cart.getString(67));
        d.put("DUnit", cart.getString(66));
        d.put("RDUnit", cart.getString(68));
        d.put("AConvQty", cart.getDouble(73));
        d.put("ADConvQty", cart.getDouble(74));
        d.put("ARPConvQty", cart.getDouble(75));
        d.put("ARDConvQty", cart.getDouble(76));
        d.put("RateUnit", cart.getString(78));
        d.put("LItemName", cart.getString(95));
        d.put("SRTUnit", cart.getString(82));
        d.put("SDUnit", cart.getString(83));
        d.put("SRPUnit", cart.getString(84));
        d.put("SRDUnit", cart.getString(85));
        d.put("Excise", cart.getDouble(97));
        d.put("RTExciseAmt", tax(rtTotal, 97));
        d.put("DExciseAmt", tax(dTotal, 97));
        // The combined return total gets its excise amount here, next to the separate returned and
        // damaged amounts.
        d.put("RTDExciseAmt", tax(total, 97));
        d.put("ItemCode", cart.getString(93).trim());
        return d;
    }

    /**
     * Books one line's quantities in the godown's ItemMasterStock row (base and alternate unit):
     * sold out (SQty), returned in (SRQty), damaged counted (DQty), replaced out (RPDQty).
     */
    private void moveStock(int itemId, double sold, double returned, double damaged, double replaced,
                           double aSold, double aReturned, double aDamaged, double aReplaced, int nod, int aNod) {
        // Each column is rounded to the item's decimals: MUNOD for the base unit, ALTUNOD for the
        // alternate unit. Closing stock is CLQty − sold + returned − replaced, so 10 − 3 + 1 − 2 =
        // 6. Damaged quantities are counted in DQty and do not change CLQty. An item with no stock
        // row in this godown is not updated.
        db.execSQL("UPDATE ItemMasterStock SET SQty=ROUND(ifnull(SQty,0)+?,?),SRQty=ROUND(ifnull(SRQty,0)+?,?),DQty=ROUND(ifnull(DQty,0)+?,?)," +
                        "RPDQty=ROUND(ifnull(RPDQty,0)+?,?),CLQty=ROUND(ifnull(CLQty,0)-?+?-?,?)," +
                        "ASQty=ROUND(ifnull(ASQty,0)+?,?),ASRQty=ROUND(ifnull(ASRQty,0)+?,?),ADQty=ROUND(ifnull(ADQty,0)+?,?)," +
                        "ARPDQty=ROUND(ifnull(ARPDQty,0)+?,?),ACLQty=ROUND(ifnull(ACLQty,0)-?+?-?,?)" +
                        " WHERE ItemID=? AND CompanyId=? AND godown=? COLLATE NOCASE",
                new Object[]{sold, nod, returned, nod, damaged, nod, replaced, nod, sold, returned, replaced, nod,
                        aSold, aNod, aReturned, aNod, aDamaged, aNod, aReplaced, aNod, aSold, aReturned, aReplaced, aNod,
                        itemId, dbUtils.getCompanyId(), dbUtils.getGodown()});
    }

    /** Before an edit is saved again, the stock booked by its previous lines is taken back. */
    private void reverseStock() {
        // Reads the lines as they were last saved, using the same quantity columns
        // saveCombinedEntry books: sold + free, returned, damaged, replaced, in base and alternate
        // units.
        Cursor c = db.rawQuery("SELECT cd.ItemId,ifnull(cd.ConvQty,0)+ifnull(cd.FConvQty,0),ifnull(cd.RTConvQty,0),ifnull(cd.DConvQty,0),ifnull(cd.RDConvQty,0)," +
                "ifnull(cd.AConvQty,0)+ifnull(cd.AFConvQty,0),ifnull(cd.ARTConvQty,0),ifnull(cd.ADConvQty,0),ifnull(cd.ARDConvQty,0),ifnull(im.MUNOD,3),ifnull(im.ALTUNOD,3)" +
                " FROM CombinedEntryDetails cd LEFT JOIN ItemMaster im ON im.ID=cd.ItemId AND im.CompanyId=cd.CompanyId WHERE cd.MID=? AND cd.CompanyId=?",
                new String[]{String.valueOf(UPID), dbUtils.getCompanyId()});
        while (c.moveToNext()) {
            // Passing the saved quantities negated makes moveStock undo them. The new cart lines
            // are then booked from scratch.
            moveStock(c.getInt(0), -c.getDouble(1), -c.getDouble(2), -c.getDouble(3), -c.getDouble(4),
                    -c.getDouble(5), -c.getDouble(6), -c.getDouble(7), -c.getDouble(8), c.getInt(9), c.getInt(10));
        }
        c.close();
    }
}
