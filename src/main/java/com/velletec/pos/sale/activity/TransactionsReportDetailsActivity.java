/*
 * Shows one stored voucher, chosen by the ID and REQUEST intent extras, and offers edit, print,
 * share-as-PDF, re-upload and e-invoice actions on it. The voucher can be a sale, sales return,
 * order, delivery note or purchase. onCreate reads settings, wires buttons and reads the extras.
 * onResume runs the loader for the REQUEST type, which fills the header views and then calls
 * setItemDetails and setLedgerDetails for the item list and ledger rows. The sales and
 * sales-return loaders also set CMBID, CMBStatus, uploadStatus, INDEIDetails, INDEIIRNNumber and
 * uploadedServerID, which onClick, printActivity and the upload and e-invoice paths read later, so
 * a loader must have run first. Uploads run on executorService and post their result back, where
 * the screen is reloaded and, for sales and returns, an e-invoice request may follow.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.TransactionReturnReportDetailsAdapter;
import com.velletec.pos.sale.adapters.newmpos.TransactionsReportDetailsAdapter;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;
import com.velletec.pos.sale.printers.bpos.PrinterBPOSBT80Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP20Activity;
import com.velletec.pos.sale.printers.epson.PrinterEpsonTMP80Activity;
import com.velletec.pos.sale.printers.gprinter.GprinterActivity;
import com.velletec.pos.sale.printers.iprintmarveldemo.BluetoothChat;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx2InchActivity;
import com.velletec.pos.sale.printers.ngxprinter.PrinterNgx3InchActivity;
import com.velletec.pos.sale.printers.regularprinter.PrintDocumentActivity;
import com.velletec.pos.sale.printers.rugtek.PrinterBP02Activity;
import com.velletec.pos.sale.printers.rugtek.PrinterRP82Activity;
import com.velletec.pos.sale.printers.sewoo.PrinterSewoo3InchActivity;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi;
import com.velletec.pos.sale.printers.sunmi.PrintSOSunmi80mm;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmi80Activity;
import com.velletec.pos.sale.printers.sunmiwithmac.PrintSOSunmiActivity;
import com.velletec.pos.sale.printers.thermalprinter.ThermalPrinterActivity;
import com.velletec.pos.sale.printers.tvs.PrinterTVS58Activity;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesFormat1PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesFormat3PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesFormat4PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesFormat5PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesFormat6PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesFormat7PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesOrderFormat1PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesOrderFormat3PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesOrderFormat4PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesOrderFormat5PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesOrderFormat6PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesOrderFormat7PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesReturnFormat1PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesReturnFormat3PDF;
import com.velletec.pos.sale.sharepdf.serverformat.CreateSalesReturnFormat4PDF;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own click and long-click listener, so onClick routes by view ID and onLongClick
 * has a single purpose. The fields set by the loaders are the state that the button handlers,
 * printActivity, the upload methods and sendEInvoiceRequest read afterwards. A handler that runs
 * before any loader has finished sees the field defaults, for example CMBID 0.
 */
public class TransactionsReportDetailsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Local _id of the voucher's master row, read from the ID extra with 0 as default. Every
     * report, PDF and upload query binds it either as _id or as MID in the detail tables, so it
     * must belong to the table that Request selects.
     */
    int ID;
    Calendar cal;
    private View btnUpdate, btnPrint, btnShare;
    /**
     * Per-user menu flags read in onCreate. HDSC hides the discount column, CD2 picks which update
     * screen opens for sales, and UP or ULT decide whether the edit view is shown.
     */
    private UserMenuSettings userMenuSettings;
    /**
     * Looked up only when the column is to be hidden, so each stays null when its condition is
     * false; nothing else in this class reads them.
     */
    private View tvDisc,tvTax;
    private TextView tvVchNo, tvVchDate, tvItems, tvRecAmt, tvTotAmt, tvlblQty1, tvlblQty2, tvParty, tvRecAmtLbl;
    /**
     * Header containers and the wrapper of the update button. The loaders toggle viewUpdate rather
     * than btnUpdate, so hiding the wrapper hides the edit action.
     */
    private View commonTitles, ReturnsTitles, viewUpdate;
    private ListView listView;
    /**
     * Created on the first non-empty item load and reused afterwards. Later loads hand it the new
     * cursor through changeCursor instead of building another adapter.
     */
    private TransactionsReportDetailsAdapter adapter = null;
    private TransactionReturnReportDetailsAdapter adapter0 = null;
    /**
     * Latest item and ledger cursors. Each loader call replaces them with new queries, and
     * onDestroy closes the last ones held.
     */
    private Cursor itemCursor, crLedger;
    private View btnResync;
    /**
     * State copied from the sales and sales-return loaders. CMBID is the linked
     * CombinedEntryMaster _id, which is 0 when there is none or when SRR is off. CMBStatus is the
     * sum of its three upload flags, uploadStatus is the master Status, and uploadedServerID is
     * the server ID stored after upload. Printing, editing and e-invoicing read these instead of
     * querying again.
     */
    int CMBID = 0, CMBStatus = 0, uploadStatus = 0, uploadedServerID = 0;
    /**
     * Voucher type. The default is replaced in onCreate by the REQUEST extra, and every switch in
     * this class branches on it: SALES, SALESRETURN, ORDER, DELIVERYNOTE or PURCHASE.
     */
    String Request = "SALES";
    private LinearLayout llTaxField;
    /**
     * Ledger name to amount for the voucher. Insertion order is kept, so ledger rows appear in
     * query order. A ledger name that repeats keeps its first position but takes its last amount.
     */
    private LinkedHashMap<String, Double> ledger = null;
    private ApplicationPermissions permissions;
    /**
     * Decimal places for money, replaced in onCreate from dbUtils. It is spliced both into
     * String.format patterns, where 2 gives "%.2f", and into the SQL round() calls of the item and
     * tax queries.
     */
    private int currencyNOD = 2;
    private LayoutInflater minFlater;
    private Switch swPrinter;
    /**
     * From the isEstimate extra. The print button passes it on, while a long click always prints
     * as an estimate.
     */
    private boolean isEstimate;
    /**
     * E-invoice flag and IRN of the loaded sale or return, trimmed on load. The defaults keep the
     * e-invoice checks false until a loader has run.
     */
    private String INDEIDetails = "No", INDEIIRNNumber = "";
    /**
     * Its click listener is attached only while the e-invoice flag is Yes and no IRN is stored,
     * and it is removed once one is, so a voucher that has an IRN cannot request again from this
     * screen.
     */
    private TextView btnEInvoice;

    /**
     * Reads settings, finds views, reads the extras and wires listeners. The report itself is
     * loaded in onResume, which runs after this, so CMBID and the upload fields are still at their
     * defaults here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionsreportdetailsactivity);
        // db and dbUtils are inherited fields taken from the application object. They must be set
        // before the settings and currency lookups that follow.
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        cal = Calendar.getInstance();
        permissions = Utils.getApplicationFeatures();
        userMenuSettings = Utils.getUserSettings();
        currencyNOD = dbUtils.getCurrencyDecimals();
        tvVchNo = (TextView) findViewById(R.id.tvVchNo);
        tvVchDate = (TextView) findViewById(R.id.tvVchDate);
        tvItems = (TextView) findViewById(R.id.tvItems);
        tvRecAmt = (TextView) findViewById(R.id.tvRecAmt);
        tvTotAmt = (TextView) findViewById(R.id.tvTotAmt);
        listView = (ListView) findViewById(R.id.listViewItems);
        btnUpdate = findViewById(R.id.btnUpdate);
        btnPrint = findViewById(R.id.btnPrint);
        btnShare = findViewById(R.id.btnShare);
        tvParty = (TextView) findViewById(R.id.txtParty);
        tvRecAmtLbl = (TextView) findViewById(R.id.lblReceivedAmt);
        ReturnsTitles = findViewById(R.id.ReturnsTitles);
        commonTitles = findViewById(R.id.commonTitles);
        llTaxField = (LinearLayout) findViewById(R.id.llTaxField);
        viewUpdate = findViewById(R.id.viewUpdate);
        btnResync = findViewById(R.id.btnResync);
        tvlblQty1 = findViewById(R.id.lblQty1);
        tvlblQty2 = findViewById(R.id.lblQty2);
        swPrinter = findViewById(R.id.swPrinter);
        btnEInvoice = findViewById(R.id.btnEInvoice);
        // With HDSC 1 the discount header is hidden; otherwise tvDisc is never assigned.
        if (userMenuSettings.HDSC == 1) {
            tvDisc = findViewById(R.id.tvDisc);
            tvDisc.setVisibility(View.GONE);
        }
        // An unregistered company shows no tax header.
        if(dbUtils.isUnregisteredCompany()) {
            tvTax = findViewById(R.id.tvTax);
            tvTax.setVisibility(View.GONE);
        }
        ledger = new LinkedHashMap<>();
        CMBID = 0;
        CMBStatus = 0;
        ID = getIntent().getIntExtra("ID", 0);
        // The REQUEST extra is required because it is read with no default. If it is missing,
        // Request becomes null and the equals call two lines below throws NullPointerException.
        Request = getIntent().getStringExtra("REQUEST");
        isEstimate = getIntent().getBooleanExtra("isEstimate", false);
        // The title is built from the type, so SALES gives "SALES REPORT".
        getSupportActionBar().setTitle(Request + " REPORT");
        // Sharing is offered only for the three types that have PDF builders in shareData;
        // delivery notes and purchases hide the button.
        if (Request.equals("SALES") || Request.equals("ORDER") || Request.equals("SALESRETURN")) {
            btnShare.setVisibility(View.VISIBLE);
        } else {
            btnShare.setVisibility(View.GONE);
        }
        if (Request.equals("SALES")) {
            // The printer switch appears only for sales, and only when switch printing is enabled
            // and a printer is enabled. Checking it sends printActivity into its second branch,
            // which can fall back to PrintDocumentActivity.
            if (dbUtils.isSwitchPrinter() && dbUtils.getPrinterEnabled().equals("Yes")) {
                swPrinter.setVisibility(View.VISIBLE);
            }
        }
        // For returns, the quantity headers name return and replace quantities, matching the
        // Qty+DQty and RPQty columns that setItemDetails selects for returns. Other types show A
        // and B quantities.
        if (Request.equals("SALESRETURN")) {
            tvlblQty1.setText("RT.Qty");
            tvlblQty2.setText("RP.Qty");
        } else {
            tvlblQty1.setText("A.Qty");
            tvlblQty2.setText("B.Qty");
        }
        // Listeners for the edit, print, share and resync buttons. btnEInvoice gets its listener
        // from the loaders instead, depending on whether an IRN exists.
        btnUpdate.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnResync.setOnClickListener(this);
        // The long click, which prints as an estimate, is registered only for a sale that is not
        // already an estimate, with EST permission on and the disabled-feature flag off.
        if(Request.equals("SALES") && permissions.EST==1  && !isEstimate &&!dbUtils.isDisabledFeature()){
            btnPrint.setOnLongClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the last item and ledger cursors. The null checks cover a screen that closes
        // before any load has assigned them.
        super.onDestroy();
        if (itemCursor != null) {
            itemCursor.close();
        }
        if (crLedger != null) {
            crLedger.close();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID. Update opens the matching entry screen, share builds and sends a
        // PDF, and print goes to printActivity. Resync re-uploads when online, and e-invoice
        // requests an IRN when online.
        switch (v.getId()) {
            case R.id.btnUpdate:
                Intent intent = null;
                // Chooses the edit screen by type. Every target receives UPDATESTATUS 1 and ID
                // after the switch; only UPID and the ledger extras differ by case.
                switch (Request) {
                    case "SALES":
                        // For sales with CD2 0, SRR decides the target. With SRR off,
                        // SalesUpdateActivity opens with the sale's own ID as UPID. With SRR on,
                        // SalesCombinedActivity opens with the combined entry ID CMBID that
                        // setSalesReport loaded. With CD2 not 0, SalesDesign2Activity opens with
                        // LID 0 and an empty LNAME.
                        if (userMenuSettings.CD2 == 0) {
                            if (permissions.SRR == 0) {
                                intent = new Intent(this, SalesUpdateActivity.class);
                                intent.putExtra("UPID", ID);
                            } else {
                                intent = new Intent(this, SalesCombinedActivity.class);
                                intent.putExtra("UPID", CMBID);
                            }
                        } else {
                            intent = new Intent(this, SalesDesign2Activity.class);
                            intent.putExtra("LID", 0);
                            intent.putExtra("LNAME", "");
                            intent.putExtra("UPID", ID);
                        }
                        break;
                    case "ORDER":
                        intent = new Intent(this, SalesOrderUpdateActivity.class);
                        intent.putExtra("UPID", ID);
                        break;
                    // Delivery notes pass no UPID; the target receives the voucher only through
                    // the common ID extra below.
                    case "DELIVERYNOTE":
                        intent = new Intent(this, DeliverNoteActivity.class);
                        intent.putExtra("LID", 0);
                        intent.putExtra("LNAME", "");
                        break;
                    case "SALESRETURN":
                        intent = new Intent(this, SalesReturnActivity.class);
                        intent.putExtra("UPID", ID);
                        break;
                    // PURCHASE and any other type return here, before intent would be used while
                    // it is still null.
                    default:
                        return;
                }
                // Every type that reaches this point gets UPDATESTATUS 1 and its own ID, even when
                // UPID carries CMBID.
                intent.putExtra("UPDATESTATUS", 1);
                intent.putExtra("ID", ID);
                startActivity(intent);
                break;
            case R.id.btnShare:
                shareData();
                break;
            case R.id.btnPrint:
                // A short click prints with the screen's own estimate flag.
                printActivity(isEstimate);
                break;
            case R.id.btnResync:
                // Resync starts only with a network connection; actionSelect then ignores
                // purchases.
                if(Utils.isNetworkAvailable()) {
                    actionSelect();
                }else{
                    Utils.showToast("No Network Connection",1);
                }
                break;
            case R.id.btnBack:
                finish();
                break;
            // The progress dialog shown here is hidden by whichever path sendEInvoiceRequest
            // takes: its callbacks, onSendTransactionPostExecute after an upload, or its default
            // branch.
            case R.id.btnEInvoice:
                if (Utils.isNetworkAvailable()) {
                    showProgressDialog("Requesting E-Invoice..");
                    sendEInvoiceRequest();
                } else {
                    Utils.showNoNetworkToast();
                }
                break;
        }
    }

    /**
     * Upload entry for the four types that have upload methods. Purchases and unknown types fall
     * through, and nothing happens.
     */
    private void actionSelect(){
        switch (Request) {
            case "SALES":
            case "SALESRETURN":
            case "ORDER":
            case "DELIVERYNOTE":
                sendTransaction();
                break;
        }
    }

    /**
     * Builds the cursors a sales PDF needs and passes them, with the file name, to the builder
     * chosen by the A4 format setting. The builders receive open cursors, and this method does not
     * close them. Any exception is caught and dropped, so a failed build leaves no file and
     * shareData then skips the share intent.
     */
    private void createsalesInvoiceemail(String filepath) {
        try {
            Cursor crCompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            // When godown address printing is on, each address and contact field prefers the
            // GodownMaster value and falls back to CompanyMaster through ifnull. For example, a
            // godown with NULL Address1 prints the company's Address1. The godown is matched by
            // name, ignoring case. When the setting is off, the plain company cursor is used.
            Cursor crGodown = dbUtils.isPrintGodownAddress() ? db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()}) : crCompany;
            // Header row of the sale. Party takes MailingName unless MailingName is the empty
            // string. The e-invoice columns default to 'No' or '', so the builders do not read
            // NULL from them.
            Cursor crDetails = db.rawQuery("Select VoucherNo,VoucherDate,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName,VchType,Narration,_id,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,ifnull(INDEIACKNumber,'') as INDEIACKNumber,ifnull(INDEIACKDate,'') as INDEIACKDate  from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // Line items joined to ItemMaster. Converted quantities fall back to Qty or fQty when
            // NULL, units fall back to the item's base Unit, and unit decimals default to 3.
            // IncTotalAmt adds VatAmt and CESSAmt to the line total.
            Cursor crDetails2 = db.rawQuery("Select ItemID,d.ItemName,d.HSN,Qty,fQty,d.Unit,Rate,d.Vat,d.IGST,d.CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total,MRP,ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,d.Unit) as RateUnit,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(im.ItemCode,'') as ItemCode,ifnull(XQty,0) as XQty,ifnull(XCount,0) as XCount,total+VatAmt+CESSAmt as IncTotalAmt from SalesDetails d LEFT JOIN ItemMaster im ON d.itemID=im.ID and d.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            // Tax summary over lines with IGST above 0, grouped by HSN and rate set. Each line's
            // tax is rounded to currencyNOD places after a tiny constant is added, and then
            // summed. For example, total 100, adddiscVal 10 and CGST 9 give 90*9/100 = 8.1, which
            // rounds to 8.10 for 2 decimals. Lines with IGST 0 do not appear.
            Cursor crGSTDetails = db.rawQuery("Select HSN,SUM(total-adddiscVal) tot,CGST,SGST,SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total-adddiscVal)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesDetails where MID=? and IGST>0 group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)});
            // Only ledgers with a non-zero amount reach the PDF; negative amounts are included.
            Cursor crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesLedgerDetails where MID=? AND (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            // The declaration text is delivered as a one-row, one-column cursor so the builders
            // read it like their other inputs.
            Cursor tandcDetails = db.rawQuery("Select 'We declare that this invoice shows the actual price of the goods described and that all particulars are true and correct.'", null);
            // Totals for the amount section: the plain sum of line totals, and the sum including
            // VAT, CESS and excise.
            Cursor crAmountDetails = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            // Consignee address rows, with GSTIN defaulted to ''. The sales and order builders
            // take this cursor; the return builders do not.
            Cursor cConsigneeAddresDetails = db.rawQuery("SELECT ConsigneeName,Address1,Address2,Address3,City,Country,State,PinCode,Email,ContactNo,IFNULL(GSTIN,'') as GSTIN FROM SalesConsigneeAddressDetails where MID=? ", new String[]{String.valueOf(ID)});
            Utils.getApplicationFeatures();
            // Settings 3 and 4 go to the Format3 and Format4 builders, and 7, 8 and 9 go to
            // Format5, Format6 and Format7. Every other value, including 0, goes to Format1.
            int pageNo = dbUtils.getA4Format();
            switch (pageNo) {
                case 3:
                    new CreateSalesFormat3PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
                case 4:
                    new CreateSalesFormat4PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
                case 7:
                    new CreateSalesFormat5PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
                case 8:
                    new CreateSalesFormat6PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
                case 9:
                    new CreateSalesFormat7PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
                default:
                    new CreateSalesFormat1PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Order version of the sales PDF path. It reads the same cursors from the SalesOrder tables,
     * with a header row that has no e-invoice or LPO columns, and uses the same format mapping to
     * the order builders.
     */
    private void createsalesOrderInvoiceemail(String filepath) {
        try {
            Cursor crCompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            Cursor crGodown = dbUtils.isPrintGodownAddress() ? db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()}) : crCompany;
            Cursor crDetails = db.rawQuery("Select VoucherNo,VoucherDate,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            Cursor crDetails2 = db.rawQuery("Select ItemID,d.ItemName,d.HSN,Qty,fQty,d.Unit,Rate,d.Vat,d.IGST,d.CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total,MRP,ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,d.Unit) as RateUnit,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(im.ItemCode,'') as ItemCode,ifnull(XQty,0) as XQty,ifnull(XCount,0) as XCount,total+VatAmt+CESSAmt as IncTotalAmt from SalesOrderDetails d LEFT JOIN ItemMaster im ON d.itemID=im.ID and d.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});
            Cursor crGSTDetails = db.rawQuery("Select HSN,SUM(total-adddiscVal) tot,CGST,SGST,SUM(round(((total-adddiscVal)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total-adddiscVal)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total-adddiscVal)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesOrderDetails where MID=? and IGST>0 group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)});
            Cursor crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesOrderLedgerDetails where MID=? AND (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            Cursor tandcDetails = db.rawQuery("Select 'We declare that this invoice shows the actual price of the goods described and that all particulars are true and correct.'", null);
            Cursor crAmountDetails = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+ExciseAmt) as IncTotal  from SalesOrderDetails where MID=?", new String[]{String.valueOf(ID)});
            Cursor cConsigneeAddresDetails = db.rawQuery("SELECT ConsigneeName,Address1,Address2,Address3,City,Country,State,PinCode,Email,ContactNo,IFNULL(GSTIN,'') as GSTIN FROM SalesOrderConsigneeAddressDetails where MID=? ", new String[]{String.valueOf(ID)});
            Utils.getApplicationFeatures();
            int pageNo = dbUtils.getA4Format();
            switch (pageNo) {
                case 3:
                    new CreateSalesOrderFormat3PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
                case 4:
                    new CreateSalesOrderFormat4PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
                case 7:
                    new CreateSalesOrderFormat5PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
                case 8:
                    new CreateSalesOrderFormat6PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
                case 9:
                    new CreateSalesOrderFormat7PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
                default:
                    new CreateSalesOrderFormat1PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, cConsigneeAddresDetails, filepath);
                    break;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Return version of the PDF path. Only formats 3 and 4 have their own builders, every other
     * value uses Format1, and no consignee cursor is built.
     */
    private void createsalesReturnInvoiceemail(String filepath) {
        try {
            Cursor crCompany = db.rawQuery("Select * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            Cursor crGodown = dbUtils.isPrintGodownAddress() ? db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,ifnull(gm.Address1,cm.Address1) as Address1,ifnull(gm.Address2,cm.Address2) as Address2,ifnull(gm.Address3,cm.Address3) as Address3,ifnull(gm.PinCode,cm.PinCode) as PinCode,ifnull(gm.Phone,cm.Phone) as Phone,ifnull(gm.mobile,cm.mobile) as mobile,ifnull(gm.Email,cm.Email) as Email,CompanyType,ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,Declaration,cm.CustomerId,CountryId,ifnull(gm.Country,cm.Country) as Country,StateId,ifnull(gm.State,cm.State) as State,isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,AccountNo,IFSCCode,CompanyName2,FinId,FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,logoUrl,SealUrl,ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo FROM GodownMaster as gm  LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId  WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()}) : crCompany;
            Cursor crDetails = db.rawQuery("Select VoucherNo,VoucherDate,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,ifnull(INDEIACKNumber,'') as INDEIACKNumber,ifnull(INDEIACKDate,'') as INDEIACKDate  from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
            // For return lines, the reported Qty is Qty plus DQty and FQty is RPQty. The PDF's
            // first quantity therefore covers both returned parts, and its second covers the
            // replaced quantity.
            Cursor crDetails2 = db.rawQuery("Select ItemID,d.ItemName,d.HSN,(Qty+DQty) Qty,RPQty FQty,d.Unit,Rate,d.Vat,d.IGST,d.CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total,MRP,ifnull(ConvQty,Qty) as ConvQty,ifnull(DConvQty,DQty) as DConvQty,ifnull(RPConvQty,0) as RPConvQty,ifnull(RDConvQty,RPQty) as RDConvQty,ifnull(AConvQty,0) as ConvQty,ifnull(ADConvQty,0) as ADConvQty,ifnull(ARPConvQty,0) as ARPConvQty,ifnull(ARDConvQty,0) as ARDConvQty,ifnull(RateUnit,d.Unit) as RateUnit,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(im.ItemCode,'') as ItemCode from SalesReturnDetails d LEFT JOIN ItemMaster im ON d.itemID=im.ID and d.companyId=im.companyId  where MID=?", new String[]{String.valueOf(ID)});
            // Unlike sales, the return tax summary has no IGST>0 filter and no adddiscVal
            // deduction. Every line is grouped, zero-rate ones included, on its full total.
            Cursor crGSTDetails = db.rawQuery("Select HSN,SUM(total) tot,CGST,SGST,SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot,SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot,SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST", new String[]{String.valueOf(ID)});
            Cursor crLedgerDetails = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from SalesReturnLedgerDetails where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});
            Cursor tandcDetails = db.rawQuery("Select 'We declare that this invoice shows the actual price of the goods described and that all particulars are true and correct.'", null);
            // The inclusive total adds RTDExciseAmt where sales add ExciseAmt.
            Cursor crAmountDetails = db.rawQuery("Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal  from SalesReturnDetails where MID=?", new String[]{String.valueOf(ID)});
            Utils.getApplicationFeatures();
            int pageNo = dbUtils.getA4Format();
            switch (pageNo) {
                case 3:
                    new CreateSalesReturnFormat3PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, filepath);
                    break;
                case 4:
                    new CreateSalesReturnFormat4PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, filepath);
                    break;
                default:
                    new CreateSalesReturnFormat1PDF(this, crGodown, crDetails, crDetails2, crLedgerDetails, tandcDetails, crGSTDetails, crAmountDetails, filepath);
                    break;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Reloads on every resume, so returning from an edit or printer screen shows current data and
     * refreshes CMBID and the upload fields. Unknown types load nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        switch (Request) {
            case "PURCHASE":
                setPurchaseReport();
                break;
            case "SALES":
                setSalesReport();
                break;
            case "SALESRETURN":
                setSalesReturnReport();
                break;
            case "ORDER":
                setSalesOrderReport();
                break;
            case "DELIVERYNOTE":
                setDeliveryNoteReport();
                break;
        }
    }

    /**
     * Purchase header. The query filters by _id only, not by company, and it sets none of the
     * shared upload fields, so those keep their earlier values.
     */
    private void setPurchaseReport() {
        tvRecAmtLbl.setText("Pay.AMT : ");
        Cursor crMaster = db.rawQuery("SELECT _id as ID,VoucherNo ,VoucherDate,PartyName,VoucherAMT,ItemCount,Status,PaymentAMT FROM PurchaseMaster WHERE _id=? ", new String[]{String.valueOf(ID)});
        // With no matching row, the views keep their previous text and no items or ledgers are
        // loaded.
        if (crMaster != null) {
            if (crMaster.getCount() > 0) {
                crMaster.moveToPosition(0);
                tvVchNo.setText("# : " + crMaster.getString(1));
                tvVchDate.setText(crMaster.getString(2));
                tvParty.setText("Party: " + crMaster.getString(3));
                // Money is shown with currencyNOD decimals; with 2, an amount of 1234.5 appears as
                // "1234.50".
                tvTotAmt.setText(String.format("%." + currencyNOD + "f", crMaster.getDouble(4)));
                tvRecAmt.setText(String.format("%." + currencyNOD + "f", crMaster.getDouble(7)));
                tvItems.setText("Items : " + crMaster.getInt(5));
                // Purchases load items and ledgers before the edit and resync checks.
                setItemDetails();
                setLedgerDetails();
                // This edit rule is shared by every loader. The voucher must still have Status 0,
                // and then either UP is 1, or ULT is 1 and dbUtils.isLastVoucherId(Request, ID)
                // returns true.
                if (crMaster.getInt(6) == 0) {
                    if (userMenuSettings.UP == 1) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else if (userMenuSettings.ULT == 1 && dbUtils.isLastVoucherId(Request, ID)) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else {
                        viewUpdate.setVisibility(View.GONE);
                    }
                } else {
                    viewUpdate.setVisibility(View.GONE);
                }
                // Status 0 hides resync, so it is offered only once the purchase is no longer at
                // Status 0.
                if (crMaster.getInt(6) == 0) {
                    btnResync.setVisibility(View.GONE);
                } else
                    btnResync.setVisibility(View.VISIBLE);
            }
            // Closed whether or not a row was found; the item and ledger cursors are held
            // separately.
            crMaster.close();
        }
    }

    /**
     * Delivery-note header. The received-amount label and value are blanked because the query
     * returns a constant 0 for that column.
     */
    private void setDeliveryNoteReport() {
        ReturnsTitles.setVisibility(View.GONE);
        tvRecAmtLbl.setText("");
        Cursor crMaster = db.rawQuery("SELECT sm._id as ID,VoucherNo ,VoucherDate,sm.Party,VoucherAmount,ItemCount,Status,0 as RecieveAMT FROM DeliveryNoteMaster sm WHERE sm._id=? AND sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
        if (crMaster != null) {
            if (crMaster.getCount() > 0) {
                crMaster.moveToPosition(0);
                tvVchNo.setText("# : " + crMaster.getString(1));
                tvVchDate.setText(crMaster.getString(2));
                tvParty.setText("Party: " + crMaster.getString(3));
                tvTotAmt.setText(String.format("%." + currencyNOD + "f", crMaster.getDouble(4)));
                tvRecAmt.setText("");
                tvItems.setText("Items :" + crMaster.getInt(5));
                if (crMaster.getInt(6) == 0) {
                    if (userMenuSettings.UP == 1) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else if (userMenuSettings.ULT == 1 && dbUtils.isLastVoucherId(Request, ID)) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else {
                        viewUpdate.setVisibility(View.GONE);
                    }
                } else {
                    viewUpdate.setVisibility(View.GONE);
                }
                // The delivery note shows resync once uploaded, or always when
                // dbUtils.isSyncSupported() is true.
                if (crMaster.getInt(6) == 1 || dbUtils.isSyncSupported()) {
                    btnResync.setVisibility(View.VISIBLE);
                } else
                    btnResync.setVisibility(View.GONE);
                setItemDetails();
                setLedgerDetails();
            }
            crMaster.close();
        }
    }

    /**
     * Sales header, with the query assembled from pieces. With SRR off, the combined ID and status
     * are constant 0 and no join is added. With SRR on, CombinedEntryMaster is left-joined on SMID
     * and its three upload flags are summed. For example, SStatus 1, RTStatus 0 and RECStatus 1
     * give CombineStatus 2, which locks editing below.
     */
    private void setSalesReport() {
        ReturnsTitles.setVisibility(View.GONE);
        String query = "SELECT sm._id as ID,sm.VoucherNo,sm.VoucherDate,sm.Party,sm.VoucherAmount,ItemCount,sm.Status,rm.VoucherAmount as RecieveAMT,", AliasID = "0", AliasStatus = "0", InnerJoin = " ";
        if (permissions.SRR == 1) {
            AliasID = "ifnull(cm._id,0)";
            AliasStatus = "(ifnull(cm.SStatus,0)+ifnull(cm.RTStatus,0)+ifnull(cm.RECStatus,0))";
            InnerJoin = "LEFT JOIN CombinedEntryMaster cm ON sm.CompanyId=cm.CompanyId and sm._id=cm.SMID ";
        }
        // ReceiptMaster is left-joined through RecId, so a sale with no receipt is still found.
        // The bound values are the voucher ID and the current company.
        Cursor crMaster = db.rawQuery(query + AliasID + " as CombineId," + AliasStatus + " as CombineStatus,ifnull(sm.INDEIDetails,'No') as INDEIDetails,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,ifnull(sm.UploadedServerID,0) as UploadedServerID FROM SalesMaster sm LEFT JOIN ReceiptMaster rm ON sm.CompanyId=rm.CompanyID and sm.RecId=rm._id  " + InnerJoin + "WHERE sm._id=? AND sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
        if (crMaster != null) {
            if (crMaster.getCount() > 0) {
                crMaster.moveToPosition(0);
                tvVchNo.setText("# : " + crMaster.getString(1));
                tvVchDate.setText(crMaster.getString(2));
                tvParty.setText("Party: " + crMaster.getString(3));
                tvTotAmt.setText(String.format("%." + currencyNOD + "f", crMaster.getDouble(4)));
                tvRecAmt.setText(String.format("%." + currencyNOD + "f", crMaster.getDouble(7)));
                // Columns are read by position: 6 Status, 7 received amount, 8 CombineId, 9
                // CombineStatus, 10 INDEIDetails, 11 INDEIIRNNumber and 12 UploadedServerID.
                // Adding a column before these in the query shifts every index.
                CMBID = crMaster.getInt(8);
                CMBStatus = crMaster.getInt(9);
                uploadStatus = crMaster.getInt(6);
                // The ifnull defaults in the query keep these strings from being null before trim.
                INDEIDetails = crMaster.getString(10).trim();
                INDEIIRNNumber = crMaster.getString(11).trim();
                uploadedServerID = crMaster.getInt(12);
                tvItems.setText("Items :" + crMaster.getInt(5));
                // A sale is editable only while it is not uploaded and no part of its combined
                // entry is uploaded. After that, only UP or ULT with isLastVoucherId can open
                // it.
                if (uploadStatus == 0 && CMBStatus == 0) {
                    if (userMenuSettings.UP == 1) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else if (userMenuSettings.ULT == 1 && dbUtils.isLastVoucherId(Request, ID)) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else {
                        viewUpdate.setVisibility(View.GONE);
                    }
                } else {
                    viewUpdate.setVisibility(View.GONE);
                }
                // Resync appears only after the sale was uploaded, when Status is no longer 0.
                if (uploadStatus == 0) {
                    btnResync.setVisibility(View.GONE);
                } else
                    btnResync.setVisibility(View.VISIBLE);
                // The e-invoice button has three states. It is hidden unless IEI is 1 and the flag
                // is Yes. With no IRN it shows the black icon and is clickable. With an IRN it
                // shows the green icon and has no listener.
                if (permissions.IEI == 1 && INDEIDetails.equals("Yes")) {
                    btnEInvoice.setVisibility(View.VISIBLE);
                    if (INDEIIRNNumber.trim().isEmpty()) {
                        btnEInvoice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cloud_shsre_128black, 0, 0, 0);
                        btnEInvoice.setOnClickListener(this);
                    } else {
                        btnEInvoice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cloud_shsre_128green, 0, 0, 0);
                        btnEInvoice.setOnClickListener(null);
                    }
                } else {
                    btnEInvoice.setVisibility(View.GONE);
                }
                // Items and ledgers load last, after the shared fields are set.
                setItemDetails();
                setLedgerDetails();
            }
            crMaster.close();
        }
    }

    /**
     * Order header. Compared with the other loaders, editing also needs SOL to be 0.
     */
    private void setSalesOrderReport() {
        ReturnsTitles.setVisibility(View.GONE);
        tvRecAmtLbl.setText("");
        Cursor crMaster = db.rawQuery("SELECT sm._id as ID,VoucherNo ,VoucherDate,sm.Party,VoucherAmount,ItemCount,Status,0 as RecieveAMT FROM SalesOrderMaster sm WHERE sm._id=? AND sm.CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
        if (crMaster != null) {
            if (crMaster.getCount() > 0) {
                crMaster.moveToPosition(0);
                tvVchNo.setText("# : " + crMaster.getString(1));
                tvVchDate.setText(crMaster.getString(2));
                tvParty.setText("Party: " + crMaster.getString(3));
                tvTotAmt.setText(String.format("%." + currencyNOD + "f", crMaster.getDouble(4)));
                tvRecAmt.setText("");
                tvItems.setText("Items :" + crMaster.getInt(5));
                // Column 6 is Status; with SOL 1, every order stays closed to editing from this
                // screen.
                if (crMaster.getInt(6) == 0 && permissions.SOL == 0) {
                    if (userMenuSettings.UP == 1) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else if (userMenuSettings.ULT == 1 && dbUtils.isLastVoucherId(Request, ID)) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else {
                        viewUpdate.setVisibility(View.GONE);
                    }
                } else {
                    viewUpdate.setVisibility(View.GONE);
                }
                if (crMaster.getInt(6) == 1 || dbUtils.isSyncSupported()) {
                    btnResync.setVisibility(View.VISIBLE);
                } else
                    btnResync.setVisibility(View.GONE);
                setItemDetails();
                setLedgerDetails();
            }
            crMaster.close();
        }
    }

    /**
     * Sales-return header. It shows the common titles, blanks the received label, and reads the
     * same shared fields as sales, joining CombinedEntryMaster on RTMID when SRR is on.
     */
    private void setSalesReturnReport() {
        commonTitles.setVisibility(View.VISIBLE);
        ReturnsTitles.setVisibility(View.GONE);
        tvRecAmtLbl.setText("");
        String AliasID = "0", AliasStatus = "0", InnerJoin = " ";
        if (permissions.SRR == 1) {
            AliasID = "ifnull(cm._id,0)";
            AliasStatus = "(ifnull(cm.SStatus,0)+ifnull(cm.RTStatus,0)+ifnull(cm.RECStatus,0))";
            InnerJoin = "LEFT JOIN CombinedEntryMaster cm ON sm.CompanyId=cm.CompanyId and sm._id=cm.RTMID ";
        }
        // The indexes here are one lower than in setSalesReport because there is no
        // received-amount column: 7 CombineId, 8 CombineStatus, 9 INDEIDetails, 10 INDEIIRNNumber
        // and 11 UploadedServerID.
        Cursor crMaster = db.rawQuery("SELECT sm._id as ID,sm.VoucherNo ,sm.VoucherDate,sm.Party,sm.VoucherAmount,sm.ItemCount,sm.Status," + AliasID + " as CombineId," + AliasStatus + " as CombineStatus,ifnull(sm.INDEIDetails,'No') as INDEIDetails,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,ifnull(sm.UploadedServerID,0) as UploadedServerID  FROM SalesReturnMaster sm " + InnerJoin + "WHERE sm._id=?  AND sm.CompanyID=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});
        if (crMaster != null) {
            if (crMaster.getCount() > 0) {
                crMaster.moveToPosition(0);
                tvVchNo.setText("# : " + crMaster.getString(1));
                tvVchDate.setText(crMaster.getString(2));
                tvParty.setText("Party: " + crMaster.getString(3));
                tvTotAmt.setText(String.format("%." + currencyNOD + "f", crMaster.getDouble(4)));
                tvItems.setText("Items :" + crMaster.getInt(5));
                CMBID = crMaster.getInt(7);
                CMBStatus = crMaster.getInt(8);
                uploadStatus = crMaster.getInt(6);
                INDEIDetails = crMaster.getString(9).trim();
                INDEIIRNNumber = crMaster.getString(10).trim();
                uploadedServerID = crMaster.getInt(11);
                // Unlike sales, items and ledgers load before the edit and upload views are set.
                setItemDetails();
                setLedgerDetails();
                // A return is editable only if it is not uploaded, no combined-entry flag is set,
                // and it belongs to no combined entry at all (CMBID 0).
                if (uploadStatus == 0 && CMBStatus == 0 && CMBID == 0) {
                    if (userMenuSettings.UP == 1) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else if (userMenuSettings.ULT == 1 && dbUtils.isLastVoucherId(Request, ID)) {
                        viewUpdate.setVisibility(View.VISIBLE);
                    } else {
                        viewUpdate.setVisibility(View.GONE);
                    }
                } else {
                    viewUpdate.setVisibility(View.GONE);
                }
                if (uploadStatus == 0) {
                    btnResync.setVisibility(View.GONE);
                } else
                    btnResync.setVisibility(View.VISIBLE);
                if (permissions.IEI == 1 && INDEIDetails.equals("Yes")) {
                    btnEInvoice.setVisibility(View.VISIBLE);
                    if (INDEIIRNNumber.trim().isEmpty()) {
                        btnEInvoice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cloud_shsre_128black, 0, 0, 0);
                        btnEInvoice.setOnClickListener(this);
                    } else {
                        btnEInvoice.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cloud_shsre_128green, 0, 0, 0);
                        btnEInvoice.setOnClickListener(null);
                    }
                } else {
                    btnEInvoice.setVisibility(View.GONE);
                }
            }
            crMaster.close();
        }
    }

    /**
     * Builds itemCursor for the voucher type and hands it to the list adapter. The sales, order,
     * return and delivery-note queries keep one column order. It runs from _id, ItemID, a blank,
     * name, quantity, unit, rate and total, through the converted quantities, unit decimals, rate
     * unit and X-field columns, and ends in xDetails and XFieldApplicable. Purchases use a shorter
     * list.
     */
    private void setItemDetails() {
        switch (Request) {
            case "PURCHASE":
                itemCursor = db.rawQuery("select _id,ItemID,'',ItemName,Qty,UnitPrefix,Rate,TotalAMT"
                        + ",0 as cnt,IGST as tax,disc as discPer "
                        + ",'[]' as xDetails,'No' as XFieldApplicable "
                        + " from PurchaseDetails a WHERE MID=? ", new String[]{String.valueOf(ID)});
                break;
            // Default sales columns: the stored Rate and total, an empty '[]' X-field array, no
            // extra join and no grouping.
            case "SALES":
                String ItemTotal = "total", Rate = "Rate",
                        totalAmt = "total", xfdDetails = ",'[]' as xDetails,'No' as XFieldApplicable ", xfdApplicable = " ", GroupBy = " ";

                // X-field single-entry view. Detail rows are grouped per item, and a subquery
                // supplies each item's rows as JSON. B2Rate is the item's average rate, the sum of
                // totals divided by the sum of ConvQty. For totals 50 and 70 over ConvQty 2 and 4,
                // it is 120/6 = 20.00 with 2 decimals.
                if (dbUtils.isXFieldInPrint() && dbUtils.isXfSingleEntryView()) {
                    String B2Rate = "round((SUM(total)/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
                    String xfdTotal;
                    // Inclusive-rate display shows the entered rate and grosses each total up by
                    // IGST, CESS and KFC. For total 100 with IGST 18, CESS 0 and KFC 1, the shown
                    // total is 100*119/100 = 119.00. The Total row's rate and amount use the
                    // grossed-up sums.
                    if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                        Rate = "enteredRate";
                        ItemTotal = "Round(total*(100+a.IGST+a.CESS+a.KFC)/100+0.00000000000009," + currencyNOD + ")";
                        xfdTotal = "Round(total*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + ")";
                        B2Rate = "round((SUM(Round(total*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
                        totalAmt = "SUM(Round(total*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))";
                    } else {
                        Rate = "Rate";
                        ItemTotal = "total";
                        xfdTotal = "total";
                        totalAmt = "SUM(total)";
                    }
                    // Grouping by MID, ItemID and company makes one list row per item.
                    // Non-aggregated columns then come from one of that item's detail rows.
                    GroupBy = "GROUP BY a.MID,a.ItemID,a.CompanyId";
                    xfdDetails = ",xfd.details as xDetails,ifnull(im.XFieldApplicable,'No') as XFieldApplicable ";
                    // Per item: a JSON array of its X-field rows followed by one total row
                    xfdApplicable = "LEFT JOIN (SELECT  CompanyId,MID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM ( SELECT CompanyId,MID,ItemID,group_Concat('{\"XField\":\"'||XField||'\",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||" + Rate + "||',\"TotalAmt\":'||" + xfdTotal + "||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":0'||',\"ERate\":'||enteredRate||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":0'||',\"EDisc\":'||EnteredDisc||'}') as  jsonObj FROM SalesDetails  WHERE MID=" + ID + " GROUP BY CompanyId,MID,ItemID UNION ALL SELECT CompanyId,MID,ItemID,group_Concat('{\"XField\":\"Total \",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||Rate||',\"TotalAmt\":'||total||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":1'||',\"ERate\":0'||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":0'||',\"EDisc\":0'||'}') as  jsonObj FROM ( SELECT  CompanyId,MID,ItemID,RateUnit,SUM(ConvQty) as ConvQty,SUM(AConvQty) as AConvQty," + B2Rate + " as Rate," + totalAmt + " as  total,SUM(XQty) as  XQty,SUM(XCount) as XCount FROM SalesDetails WHERE MID=" + ID + " GROUP BY  CompanyId,MID,ItemID ) GROUP BY CompanyId,MID,ItemID) GROUP BY CompanyId,MID,ItemID) xfd ON a.CompanyId=xfd.CompanyId and a.ItemId=xfd.ItemId and a.MID=xfd.MID ";
                } else {
                    // Without the single-entry view, each detail row stays a list row. Inclusive
                    // mode still grosses up the total, here using the tax rates from ItemMaster
                    // rather than from the detail row.
                    if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                        Rate = "enteredRate";
                        ItemTotal = "Round(total*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
                    }
                }
                // AQty adds the free and billed quantities, and the F and AF converted quantities
                // add their free parts in the same way. Item-master values default through ifnull
                // when the item is missing. MID is bound as a parameter here, while the X-field
                // subquery embeds ID in its text.
                itemCursor = db.rawQuery("select a.ItemID as _id,a.ItemID,'',a.ItemName,Qty,a.Unit," + Rate + "," + ItemTotal + ",0 as cnt,(fQty+Qty) as AQty,a.IGST as tax,disc as discPer,ifnull(im.UnitType,'Simple'),ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,'') as SecondUnit,ifnull(a.ConvQty,0) as ConvQty,(ifnull(a.FConvQty,0)+ifnull(a.ConvQty,0)) as FConvQty,ifnull(a.AConvQty,0) as AConvQty,(ifnull(a.AFConvQty,0)+ifnull(a.AConvQty,0)) as AFConvQty,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(a.RateUnit,a.Unit) as RateUnit,ifnull(XID,0) as XID,ifnull(XField,'') as XField,ifnull(XQty,0) as XQty,ifnull(XCount,0) as XCount" + xfdDetails + " FROM SalesDetails a " + xfdApplicable + "LEFT JOIN  ItemMaster im on a.itemID=im.ID and a.CompanyId=im.CompanyId WHERE a.MID=? " + GroupBy, new String[]{String.valueOf(ID)});
                break;
            case "SALESRETURN":
                // Returns never use the X-field view. In inclusive mode, rate and total switch as
                // they do for sales, using ItemMaster tax rates.
                String Rate0 = "ifnull(Rate,0)", TotalAmt = "ifnull(total,0)";
                if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                    Rate0 = "ifnull(enteredRate,0)";
                    TotalAmt = "Round(ifnull(total,0)*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
                }
                // The return query fills the shared column order. Qty is the replaced quantity
                // RPQty, AQty is Qty plus DQty, the converted slots hold the return conversions,
                // and the X-field columns are constants so the adapter gets the same shape.
                itemCursor = db.rawQuery("select a.ItemID as _id,ItemID,'',a.ItemName,RPQty as Qty,a.Unit," + Rate0 + "," + TotalAmt + ",0 as cnt,(Qty+DQty) as AQty,a.IGST as tax,disc as discPer,ifnull(im.UnitType,'Simple'),ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,'') as SecondUnit,ifnull(a.RDConvQty,0) as RDConvQty,(ifnull(a.ConvQty,0)+ifnull(a.DConvQty,0)) as ConvRT,ifnull(a.ARDConvQty,0) as ARDConvQty,(ifnull(a.AConvQty,0)+ifnull(a.ADConvQty,0)) as AConvRT,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(a.RateUnit,a.Unit) as RateUnit,0 as XID,'' as XField,0 as XQty,0 as XCount,'[]' as xDetails,'No' as XFieldApplicable  from SalesReturnDetails a LEFT JOIN  ItemMaster im on a.itemID=im.ID  WHERE a.MID=?", new String[]{String.valueOf(ID)});
                break;
            // Order lines follow the sales logic step for step, reading SalesOrderDetails in both
            // the main query and the X-field subquery.
            case "ORDER":
                String ItemTotal1 = "total", Rate1 = "Rate",
                        totalAmt1 = "total", xfdApplicable1 = " ", xfdDetails1 = ",'[]' as xDetails,'No' as XFieldApplicable ", GroupBy1 = " ";

                if (dbUtils.isXFieldInPrint() && dbUtils.isXfSingleEntryView()) {
                    String B2Rate = "round((SUM(total)/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
                    String xfdTotal1;
                    if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                        Rate1 = "enteredRate";
                        ItemTotal1 = "Round(total*(100+a.IGST+a.CESS+a.KFC)/100+0.00000000000009," + currencyNOD + ")";
                        xfdTotal1 = "Round(total*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + ")";
                        B2Rate = "round((SUM(Round(total*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))/SUM(ConvQty))+0.00000000000009," + currencyNOD + ")";
                        totalAmt1 = "SUM(Round(total*(100+IGST+CESS+KFC)/100+0.00000000000009," + currencyNOD + "))";
                    } else {
                        Rate1 = "Rate";
                        ItemTotal1 = "total";
                        xfdTotal1 = "total";
                        totalAmt1 = "SUM(total)";
                    }
                    GroupBy1 = "GROUP BY a.MID,a.ItemID,a.CompanyId";
                    xfdDetails1 = ",xfd.details as xDetails,ifnull(im.XFieldApplicable,'No') as XFieldApplicable ";
                    // Per item: a JSON array of its X-field rows followed by one total row
                    xfdApplicable1 = "LEFT JOIN (SELECT  CompanyId,MID,ItemID,'['||group_Concat(jsonObj)||']' as details FROM ( SELECT CompanyId,MID,ItemID,group_Concat('{\"XField\":\"'||XField||'\",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||" + Rate1 + "||',\"TotalAmt\":'||" + xfdTotal1 + "||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":0'||',\"ERate\":'||enteredRate||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":0'||',\"EDisc\":'||EnteredDisc||'}') as  jsonObj FROM SalesOrderDetails  WHERE MID=" + ID + " GROUP BY CompanyId,MID,ItemID UNION ALL SELECT CompanyId,MID,ItemID,group_Concat('{\"XField\":\"Total \",\"ConvQty\":'||ConvQty||',\"AConvQty\":'||AConvQty||',\"Rate\":'||Rate||',\"TotalAmt\":'||total||',\"XQty\":'||XQty||',\"XCount\":'||XCount||',\"TotalStatus\":1'||',\"ERate\":0'||',\"RateUnit\":\"'||RateUnit||'\",\"_id\":0'||',\"EDisc\":0'||'}') as  jsonObj FROM ( SELECT  CompanyId,MID,ItemID,RateUnit,SUM(ConvQty) as ConvQty,SUM(AConvQty) as AConvQty," + B2Rate + " as Rate," + totalAmt1 + " as  total,SUM(XQty) as  XQty,SUM(XCount) as XCount FROM SalesOrderDetails WHERE MID=" + ID + " GROUP BY  CompanyId,MID,ItemID ) GROUP BY CompanyId,MID,ItemID) GROUP BY CompanyId,MID,ItemID) xfd ON a.CompanyId=xfd.CompanyId and a.ItemId=xfd.ItemId and a.MID=xfd.MID ";
                } else {
                    if (dbUtils.isEListWithIncRate() && dbUtils.getInclusiveRate().equals("Yes")) {
                        Rate1 = "enteredRate";
                        ItemTotal1 = "Round(total*(100+im.IGST+im.CESS+im.KFC)/100+0.00000000000009," + currencyNOD + ")";
                    }
                }

                itemCursor = db.rawQuery("select a.ItemID as _id,a.ItemID,'',a.ItemName,Qty,a.Unit," + Rate1 + "," + ItemTotal1 + ",0 as cnt,(fQty+Qty) as AQty,a.IGST as tax,disc as discPer,ifnull(im.UnitType,'Simple'),ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,'') as SecondUnit,ifnull(a.ConvQty,0) as ConvQty,(ifnull(a.FConvQty,0)+ifnull(a.ConvQty,0)) as FConvQty,ifnull(a.AConvQty,0) as AConvQty,(ifnull(a.AFConvQty,0)+ifnull(a.AConvQty,0)) as AFConvQty,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(a.RateUnit,a.Unit) as RateUnit,ifnull(XID,0) as XID,ifnull(XField,'') as XField,ifnull(XQty,0) as XQty,ifnull(XCount,0) as XCount" + xfdDetails1 + " FROM SalesOrderDetails a " + xfdApplicable1 + "LEFT JOIN  ItemMaster im on a.itemID=im.ID and a.CompanyId=im.CompanyId WHERE a.MID=? " + GroupBy1, new String[]{String.valueOf(ID)});
                break;
            // Delivery notes have no inclusive-rate or X-field handling. They use the stored Rate
            // and total, with constant X-field defaults.
            case "DELIVERYNOTE":
                String ItemTotal3 = "total";
                itemCursor = db.rawQuery("select ItemID as _id,ItemID,'',a.ItemName,Qty,a.Unit,Rate," + ItemTotal3 + ",0 as cnt,(fQty+Qty) as AQty,a.IGST as tax,disc as discPer,ifnull(im.UnitType,'Simple'),ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,'') as SecondUnit,ifnull(a.ConvQty,0) as ConvQty,(ifnull(a.FConvQty,0)+ifnull(a.ConvQty,0)) as FConvQty,ifnull(a.AConvQty,0) as AConvQty,(ifnull(a.AFConvQty,0)+ifnull(a.AConvQty,0)) as AFConvQty,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(a.RateUnit,a.Unit) as RateUnit,ifnull(XID,0) as XID,ifnull(XField,'') as XField,ifnull(XQty,0) as XQty,ifnull(XCount,0) as XCount " + ",'[]' as xDetails,'No' as XFieldApplicable " + " FROM DeliveryNoteDetails a LEFT JOIN  ItemMaster im on a.itemID=im.ID WHERE a.MID=?", new String[]{String.valueOf(ID)});
                break;
        }
        // An empty result leaves the adapter's previous cursor in place. On a first load with no
        // rows, no adapter is set and the list stays empty. An unknown Request leaves itemCursor
        // as it was.
        if (itemCursor != null && itemCursor.getCount() > 0) {
            if (adapter == null) {
                adapter = new TransactionsReportDetailsAdapter(TransactionsReportDetailsActivity.this, itemCursor);
                listView.setAdapter(adapter);
            } else {
                // Later loads swap the new cursor into the existing adapter and refresh the list.
                adapter.changeCursor(itemCursor);
                adapter.notifyDataSetChanged();
                listView.invalidate();
            }
        }
    }

    /**
     * Reads the ledger name and amount for the voucher into the ledger map and redraws the ledger
     * rows. Purchases take Ledger and Amount from PurchaseDetails itself.
     */
    private void setLedgerDetails() {
        switch (Request) {
            case "SALES":
                crLedger = db.rawQuery("select Ledger,Amount  from SalesLedgerDetails a WHERE MID=? ", new String[]{String.valueOf(ID)});
                break;
            case "SALESRETURN":
                crLedger = db.rawQuery("select Ledger,Amount from SalesReturnLedgerDetails a WHERE MID=? ", new String[]{String.valueOf(ID)});
                break;
            case "PURCHASE":
                crLedger = db.rawQuery("select Ledger,Amount from PurchaseDetails a WHERE MID=? ", new String[]{String.valueOf(ID)});
                break;
            case "ORDER":
                crLedger = db.rawQuery("select Ledger,Amount from SalesOrderLedgerDetails a WHERE MID=? ", new String[]{String.valueOf(ID)});
                break;
            case "DELIVERYNOTE":
                crLedger = db.rawQuery("select Ledger,Amount from DeliveryNoteLedger a WHERE MID=? ", new String[]{String.valueOf(ID)});
                break;
        }
        // The map is cleared before refilling, so ledgers from an earlier load do not remain. If
        // two rows share a name, the later amount replaces the first: CGST 4.5 followed by CGST
        // 5.0 shows one CGST row of 5.00.
        if (crLedger != null) {
            ledger.clear();
            for (int i = 0; i < crLedger.getCount(); i++) {
                crLedger.moveToPosition(i);
                ledger.put(crLedger.getString(0), crLedger.getDouble(1));
            }
        }
        // Redrawn even when no query ran, in which case the previous map is shown again.
        updateLedgerView();
    }

    private void setStockReturnDetails() {
        itemCursor = db.rawQuery("select _id,ItemID,'',ItemName,RQty,RTQty,DQty,UnitPrefix,Rate,TotalAMT"
                + ",(select count(*) from SalesReturnDetails b  where a._id >= b._id) as cnt from SalesReturnDetails a WHERE SalesRID=? ", new String[]{String.valueOf(ID)});
        if (itemCursor != null && itemCursor.getCount() > 0) {
            if (adapter == null) {
                adapter0 = new TransactionReturnReportDetailsAdapter(TransactionsReportDetailsActivity.this, itemCursor);
                listView.setAdapter(adapter0);
            } else {
                adapter0.notifyDataSetChanged();
                listView.invalidate();
            }
        }
    }

    /**
     * Builds a PDF for a sale, return or order under a time-stamped name, then shares it if the
     * file exists. The builders get only the bare name, and this method looks for that name in the
     * Documents share folder, so both sides must agree on that folder.
     */
    private void shareData() {
        Calendar now = Calendar.getInstance();
        File file = null;
        // Other types keep this default name, for which no PDF is built, so the exists check below
        // fails and nothing is shared.
        String fileName = "MPOS2.O";
        String Email = "";
        switch (Request) {
            case "SALES":
                // The millisecond stamp keeps names apart across shares, as in Salesinvoice_
                // followed by the millis and .pdf.
                fileName = "Salesinvoice_" + now.getTimeInMillis() + ".pdf";
                createsalesInvoiceemail(fileName);
                // The recipient address comes from the voucher's master table and prefills the
                // email extra.
                Email = dbUtils.getEmailFromTable("SalesMaster", ID);
                break;
            case "SALESRETURN":
                fileName = "SRinvoice_" + now.getTimeInMillis() + ".pdf";
                createsalesReturnInvoiceemail(fileName);
                Email = dbUtils.getEmailFromTable("SalesReturnMaster", ID);
                break;
            case "ORDER":
                fileName = "Orderinvoice_" + now.getTimeInMillis() + ".pdf";
                createsalesOrderInvoiceemail(fileName);
                Email = dbUtils.getEmailFromTable("SalesOrderMaster", ID);
                break;
        }
        // The share folder is resolved by API level. Android 11 (R) and later use the public
        // Documents directory; earlier versions append Documents to the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        } else {
            file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        }
        // The folder is created if missing so the path exists, but a failed build still leaves no
        // file in it.
        if (!file.exists()) {
            file.mkdirs();
        }
        File dwldsPath = new File(file, fileName);
        // Sharing happens only if a builder wrote the file; a swallowed build error ends here
        // without a message.
        if (dwldsPath.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Email});
            intent.putExtra(Intent.EXTRA_SUBJECT, " Share Invoice");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", dwldsPath));
            startActivity(Intent.createChooser(intent, "Share Invoice"));
        }
    }

    /**
     * Rebuilds the ledger rows from the map in its iteration order, inflating one label-value row
     * per entry. For ledger {CGST: 9.0} and currencyNOD 2, the row reads CGST and 9.00. An empty
     * map leaves the container empty.
     */
    private void updateLedgerView(){
        llTaxField.removeAllViews();
        minFlater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        for (String labelName : ledger.keySet()) {
            view = minFlater.inflate(R.layout.amounttaxfield, null, false);
            TextView lblText = (TextView) view.findViewById(R.id.tvRAxLabel);
            TextView txtValue = (TextView) view.findViewById(R.id.tvRAxValue);
            lblText.setText(labelName);
            txtValue.setText(String.format("%." + currencyNOD + "f", ledger.get(labelName)));
            llTaxField.addView(view);
        }
    }

    /**
     * Prints as an estimate whatever the screen's flag says. Returning true consumes the event, so
     * no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        printActivity(true);
        return  true;
    }

    /**
     * Opens the printer screen for this voucher. The first branch runs when a printer is enabled
     * and the switch is off, mapping the device server ID to a printer activity. The second branch
     * runs otherwise: it knows a few IDs, plus a PrintDocumentActivity fallback when the switch is
     * checked. Every launch gets TYPE, ID, FROM=REPORT and ISESTIMATE.
     */
    private void printActivity(boolean IsEstimate){
        Intent printerIntent = null;
        if (dbUtils.getPrinterEnabled().equals("Yes") && !swPrinter.isChecked()) {
            // The device server ID string selects the printer activity, and several IDs share one
            // activity. An ID not listed leaves printerIntent null, which ends in the
            // not-configured toast.
            switch (dbUtils.getDeviceServerId()) {
                case  "1":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterEpsonTMP20Activity.class);
                    break;
                case "2":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterEpsonTMP80Activity.class);
                    break;
                case "3":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, BluetoothChat.class);
                    break;
                case "4":
                case "5":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrintSOSunmiActivity.class);
                    break;
                case "6":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrintSOSunmi.class);
                    break;
                case "7":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrintSOSunmi80mm.class);
                    break;
                case "8":
                case "9":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrintSOSunmiActivity.class);
                    break;
                case "10":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrintSOSunmi80Activity.class);
                    break;
                case "11":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterNgx2InchActivity.class);
                    break;
                case "12":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterNgx3InchActivity.class);
                    break;
                case "13":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterTVS58Activity.class);
                    break;
                case "14":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterTVS58Activity.class);
                    break;
                case "16":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterSewoo3InchActivity.class);
                    break;
                case "17":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterSewoo3InchActivity.class);
                    break;
                case "19":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, GprinterActivity.class);
                    break;
                case "20":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterBPOSBT80Activity.class);
                    break;
                case "22":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterBP02Activity.class);
                    break;
                case "25":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterRP82Activity.class);
                    break;
                case "27":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, ThermalPrinterActivity.class);
                    break;
            }
            if (printerIntent != null) {
                printerIntent.putExtra("TYPE", Request);
                // Sales with SRR on print the combined entry, so ID carries CMBID; when no
                // combined entry was loaded, CMBID is 0.
                if (Request.equals("SALES") && permissions.SRR == 1) {
                    printerIntent.putExtra("ID", CMBID);
                } else {
                    printerIntent.putExtra("ID", ID);
                }
                printerIntent.putExtra("FROM", "REPORT");
                printerIntent.putExtra("ISESTIMATE",IsEstimate);
                startActivity(printerIntent);
            } else {
                Utils.showToast("Printer Not Configured", 1);
            }
        } else {
            // Second branch: no printer is enabled, or the switch is checked. Only the listed IDs
            // map to an activity here.
            switch (dbUtils.getDeviceServerId()) {
                case "15":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrintSOSunmiActivity.class);
                    break;
                case "18":
                case  "26":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrintDocumentActivity.class);
                    break;
                case "23":
                    printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrinterRP82Activity.class);
                    break;
            }
            // A checked switch falls back to PrintDocumentActivity when the ID gave nothing. With
            // the switch off and no match, the not-added toast shows.
            if (printerIntent == null && swPrinter.isChecked()) {
                printerIntent = new Intent(TransactionsReportDetailsActivity.this, PrintDocumentActivity.class);
            }
            if (printerIntent != null) {
                printerIntent.putExtra("TYPE", Request);
                // Here only device ID 15 uses CMBID, for sales with SRR on; the others print by
                // the voucher's own ID.
                if (dbUtils.getDeviceServerId().equals("15") && Request.equals("SALES") && permissions.SRR == 1) {
                    printerIntent.putExtra("ID", CMBID);
                } else {
                    printerIntent.putExtra("ID", ID);
                }
                printerIntent.putExtra("FROM", "REPORT");
                printerIntent.putExtra("ISESTIMATE", IsEstimate);
                startActivity(printerIntent);
            } else {
                Toast.makeText(TransactionsReportDetailsActivity.this, "Printer not added", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs after an upload with its result. The report is reloaded first so that uploadStatus and
     * the e-invoice fields reflect the Status=1 write, and only then is the e-invoice condition
     * checked. For example, a sale with flag Yes and no IRN reloads with uploadStatus 1 and
     * triggers sendEInvoiceRequest. The dialog is hidden at the end for both outcomes.
     */
    private void onSendTransactionPostExecute(boolean success) {
        if (success) {
            String message;
            switch (Request) {
                case "SALES":
                    setSalesReport();
                    // sendEInvoiceRequest is called only when uploadStatus is now 1. It therefore
                    // enqueues the request instead of uploading again, which keeps the two methods
                    // from calling each other in a loop.
                    if (permissions.IEI == 1 && uploadStatus == 1 && INDEIDetails.equals("Yes") && INDEIIRNNumber.trim().isEmpty()) {
                        sendEInvoiceRequest();
                    }
                    message = "Upload Sales Successfully";
                    break;
                case "SALESRETURN":
                    setSalesReturnReport();
                    if (permissions.IEI == 1 && uploadStatus == 1 && INDEIDetails.equals("Yes") && INDEIIRNNumber.trim().isEmpty()) {
                        sendEInvoiceRequest();
                    }
                    message = "Upload Sales Return Successfully";
                    break;
                case "DELIVERYNOTE":
                    setDeliveryNoteReport();
                    message = "Upload Delivery Note Successfully";
                    break;
                case "ORDER":
                    setSalesOrderReport();
                    message = "Upload Orders Successfully";
                    break;
                default:
                    message = "Upload Successfully";
                    break;
            }
            Utils.showToast(message, Toast.LENGTH_LONG);
        } else {
            Utils.showToast("Upload Failed", Toast.LENGTH_LONG);
        }
        hideProgressDialog();
    }

    /**
     * Shows the progress dialog and runs the type's upload on executorService, because the upload
     * makes blocking network calls. The boolean result is posted through mainHandler to
     * onSendTransactionPostExecute, which updates the views and hides the dialog.
     */
    public void sendTransaction() {
        showProgressDialog("Uploading......");
        switch (Request) {
            case "SALES":
                executorService.submit(() -> {
                    final boolean success = doSendSales();
                    mainHandler.post(() -> onSendTransactionPostExecute(success));
                });
                break;
            case "SALESRETURN":
                executorService.submit(() -> {
                    final boolean success = doSendSalesReturn();
                    mainHandler.post(() -> onSendTransactionPostExecute(success));
                });
                break;
            case "ORDER":
                executorService.submit(() -> {
                    final boolean success = doSendOrders();
                    mainHandler.post(() -> onSendTransactionPostExecute(success));
                });
                break;
            case "DELIVERYNOTE":
                executorService.submit(() -> {
                    final boolean success = doSendDeliveryNote();
                    mainHandler.post(() -> onSendTransactionPostExecute(success));
                });
                break;
        }
    }

    /**
     * Uploads one sale and all its child tables as a single request, and marks it uploaded on
     * success. The master row is matched by company, current user and ID. Each child table is read
     * by MID into a list of column-to-string maps, and each list is sent as a JSON string. It
     * returns true only after the server reports success and the local status rows are updated.
     */
    private boolean doSendSales(){
        String Table="SalesLedgerDetails";
        // With taxSeprate 1, the ledgers come from SalesLedgerDetails2 instead.
        if(Utils.getApplicationFeatures().taxSeprate==1){
            Table="SalesLedgerDetails2";
        }
        try {
            // The placeholders are bound in text order, so the godown name comes first for
            // ifnull(Godown,?) and is followed by company, user and ID for the WHERE clause. There
            // is no Status filter, so resync sends an uploaded sale again.
            Cursor crMaster = MRApplication.db.rawQuery("SELECT _id as AndroidId,VchId,VoucherNo,SalesMode,VchType as VchType,VoucherDate,VoucherAmount,PartyID,Party,EnteredName as EnteredParty,Address,Address2,Address3,Mob,Email,GSTIN as PartyGSTIN,State as PartyState,partyParent as LEDGERPARENT,PriceList,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,ifnull(RMode,'') as RMode,ifnull(CardNo,'') as CardNo,ifnull(RefStatus,'No') as RefStatus,ifnull(RefServerId,0) as RefServerId,ifnull(RefAndroidId,0) as RefAndroidId,ifnull(RefVchNumber,'') as RefVchNumber,ifnull(CashTendered,0) as CashTendered,ifnull(BankName,'') as  BankName,ifnull(PayReference,'') as PayReference,ifnull(Godown,?) as Godown,ifnull(SAQREncryptedData,'') as SAQREncryptedData,ifnull(LPONO,'') as LPONO,ifnull(LPODATE,'') as LPODATE,ifnull(TimeStampValue,'') as TimeStampValue,ifnull(INDEIDetails,'') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIACKNumber,'') as INDEIACKNumber,ifnull(INDEIACKDate,'') as INDEIACKDate,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,ifnull(HasConsigneeDetails,'') as HasConsigneeDetails,ifnull(PINCode,'') as PINCode  FROM SalesMaster WHERE CompanyId=? and UserId=? and _id=? Order by _id", new String[]{String.valueOf(MRApplication.dbUtils.getGodown()), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(ID)});
            if (crMaster != null) {
                // Walks the matching master rows. The return inside ends the method on the first
                // success, and a row whose upload does not succeed moves on to the next.
                for (int x = 0; x < crMaster.getCount(); x++) {
                    crMaster.moveToPosition(x);
                    List<Map<String, String>> details0 = new ArrayList<>();
                    List<Map<String, String>> ledgers0 = new ArrayList<>();
                    List<Map<String, String>> sorderdetails0 = new ArrayList<>();
                    List<Map<String, String>> schemedetails0 = new ArrayList<>();
                    List<Map<String, String>> paymentdetails0 = new ArrayList<>();
                    List<Map<String, String>> consigneedetails0 = new ArrayList<>();
                    // Each request is a fresh APIRequest whose type field names the server
                    // procedure. The master's columns, under their query aliases, become its
                    // remaining top-level keys.
                    APIRequest apiRequest = new APIRequest("");
                    apiRequest.put("type", "Android_MPOS_SalesMasterNew18");
                    // The child cursors are keyed by the master's AndroidId column, and each is
                    // closed after its list is built.
                    Cursor cm2 = MRApplication.db.rawQuery("SELECT * FROM SalesDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    Cursor cm3 = MRApplication.db.rawQuery("SELECT * FROM "+Table+" WHERE MID=?", new String[]{crMaster.getString(0)});
                    // The current company ID is appended as a CompanyId column, so every
                    // sales-order link row carries it.
                    Cursor cm5 = MRApplication.db.rawQuery("SELECT *,"+dbUtils.getCompanyId()+" as CompanyId FROM SalesSOrderDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    Cursor cm8 = MRApplication.db.rawQuery("SELECT * FROM SalesSchemeDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    Cursor cm10 = MRApplication.db.rawQuery("SELECT * FROM SalesPaymentModeDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    Cursor cm14 = MRApplication.db.rawQuery("SELECT * FROM SalesConsigneeAddressDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    // customerId, companyId and userId come from the current settings, not from
                    // the stored row.
                    apiRequest.put("customerId", MRApplication.dbUtils.getCustomerId());
                    apiRequest.put("companyId", MRApplication.dbUtils.getCompanyId());
                    apiRequest.put("userId", MRApplication.dbUtils.getAppUser());
                    // VoucherAmount goes through the shared decimal formatter. Every other column
                    // is sent as text, with NULL turned into "".
                    for (String k : crMaster.getColumnNames())
                        switch (k) {
                            case "VoucherAmount":
                                apiRequest.put(k, MRApplication.decimal.format(crMaster.getDouble(crMaster.getColumnIndexOrThrow(k))));
                                break;
                            default:
                                apiRequest.put(k, crMaster.getString(crMaster.getColumnIndexOrThrow(k)) == null ? "" : crMaster.getString(crMaster.getColumnIndexOrThrow(k)));
                                break;
                        }
                    // Detail rows send the listed quantity and amount columns through the decimal
                    // formatter and all other columns as text, with NULL becoming "". A sale with
                    // no detail rows sends an empty array.
                    details0.clear();
                    if (cm2 != null && cm2.getCount() > 0) {
                        for (int i = 0; i < cm2.getCount(); i++) {
                            cm2.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm2.getColumnNames()) {
                                switch (k) {
                                    case "Qty":
                                    case "eneteredQty":
                                    case "enteredFQty":
                                    case "fQty":
                                    case "EnteredDisc":
                                    case "ConvQty":
                                    case "FConvQty":
                                    case "AConvQty":
                                    case "AFConvQty":
                                    case "SEQty":
                                    case "SQty":
                                    case "SConvQty":
                                    case "SAConvQty":
                                    case "XQty":
                                    case "XCount":
                                    case "TConvQty":
                                    case "TFConvQty":
                                    case "ExciseAmt":
                                    case "Rate":
                                    case "VatAmt":
                                    case "discval":
                                    case "enteredRate":
                                    case "CESSAmt":
                                    case "XBarPrice":
                                    case "total":
                                        map.put(k, MRApplication.decimal.format(cm2.getDouble(cm2.getColumnIndexOrThrow(k))));
                                        break;
                                    default:
                                        map.put(k, cm2.getString(cm2.getColumnIndexOrThrow(k)) == null ? "" : cm2.getString(cm2.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            details0.add(map);
                        }
                    }
                    if (cm2 != null) {
                        cm2.close();
                    }
                    // In ledger rows, NULL text becomes "0" rather than "". When there are no
                    // ledger rows, one zero row for this MID is sent, so the array is never empty.
                    ledgers0.clear();
                    if (cm3 != null && cm3.getCount() > 0) {
                        for (int i = 0; i < cm3.getCount(); i++) {
                            cm3.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm3.getColumnNames()) {
                                switch (k) {
                                    case "Rate":
                                    case "Amount":
                                        map.put(k, MRApplication.decimal.format(cm3.getDouble(cm3.getColumnIndexOrThrow(k))));
                                        break;
                                    default:
                                        map.put(k, cm3.getString(cm3.getColumnIndexOrThrow(k)) == null ? "0" : cm3.getString(cm3.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            ledgers0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("Ledger", "");
                        map.put("Rate", "0.0");
                        map.put("Amount", "0.0");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        ledgers0.add(map);
                    }
                    if (cm3 != null) {
                        cm3.close();
                    }
                    // Sales-order links, schemes, payments and consignees follow the same pattern.
                    // Rows are copied as text with NULL as "0", or a single placeholder row is
                    // sent when the table has none.
                    sorderdetails0.clear();
                    if (cm5 != null && cm5.getCount() > 0) {
                        for (int i = 0; i < cm5.getCount(); i++) {
                            cm5.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm5.getColumnNames()) {
                                switch (k) {
                                    case "SALESMODE":
                                    default:
                                        map.put(k, cm5.getString(cm5.getColumnIndexOrThrow(k)) == null ? "0" : cm5.getString(cm5.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            sorderdetails0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("ServerID", "0");
                        map.put("AndroidId", "0");
                        map.put("VchNumber", "");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        sorderdetails0.add(map);
                    }
                    if (cm5 != null) {
                        cm5.close();
                    }
                    schemedetails0.clear();
                    if (cm8 != null && cm8.getCount() > 0) {
                        for (int i = 0; i < cm8.getCount(); i++) {
                            cm8.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm8.getColumnNames()) {
                                switch (k) {
                                    case "SchemeFor":
                                    case "ItemId":
                                    case "DiscType":
                                    case "Qty":
                                    case "DiscAmt":
                                    case "EDisc":
                                    case "EQty":
                                    case "Unit":
                                    case "ConvQty":
                                    case "AConvQty":
                                    default:
                                        map.put(k, cm8.getString(cm8.getColumnIndexOrThrow(k)) == null ? "0" : cm8.getString(cm8.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            schemedetails0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        map.put("SchemeFor", "0");
                        map.put("ItemId", "0");
                        // The placeholder scheme row has type AMT, with every quantity and amount
                        // 0.
                        map.put("DiscType", "AMT");
                        map.put("EDisc", "0");
                        map.put("DiscAmt", "0");
                        map.put("EQty", "0");
                        map.put("Qty", "0");
                        map.put("Unit", "");
                        map.put("ConvQty", "0");
                        map.put("AConvQty", "0");
                        schemedetails0.add(map);
                    }

                    if (cm8 != null) {
                        cm8.close();
                    }
                    paymentdetails0.clear();
                    if (cm10 != null && cm10.getCount() > 0) {
                        for (int i = 0; i < cm10.getCount(); i++) {
                            cm10.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm10.getColumnNames()) {
                                switch (k) {
                                    default:
                                        map.put(k, cm10.getString(cm10.getColumnIndexOrThrow(k)) == null ? "0" : cm10.getString(cm10.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            paymentdetails0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        // The placeholder payment row has mode NA and amount 0.
                        map.put("PaymentMode", "NA");
                        map.put("Amount", "0");
                        map.put("BankName", "");
                        map.put("CardNo", "");
                        map.put("Reference", "");
                        paymentdetails0.add(map);
                    }

                    if (cm10 != null) {
                        cm10.close();
                    }
                    consigneedetails0.clear();
                    if (cm14 != null && cm14.getCount() > 0) {
                        for (int i = 0; i < cm14.getCount(); i++) {
                            cm14.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm14.getColumnNames()) {
                                switch (k) {
                                    default:
                                        map.put(k, cm14.getString(cm14.getColumnIndexOrThrow(k)) == null ? "0" : cm14.getString(cm14.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            consigneedetails0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        // The placeholder consignee is named NA, with empty address and contact
                        // fields.
                        map.put("ConsigneeName", "NA");
                        map.put("Address1", "");
                        map.put("Address2", "");
                        map.put("Address3", "");
                        map.put("City", "");
                        map.put("Country", "");
                        map.put("State", "");
                        map.put("PinCode", "");
                        map.put("Email", "");
                        map.put("ContactNo", "");
                        map.put("GSTIN", "");
                        consigneedetails0.add(map);
                    }

                    if (cm14 != null) {
                        cm14.close();
                    }
                    // Gson serializes each list into a JSON string stored as one field, so the
                    // payload carries its nested arrays as strings.
                    apiRequest.put("details", new Gson().toJson(details0));
                    apiRequest.put("ledgers", new Gson().toJson(ledgers0));
                    apiRequest.put("sorderdetails", new Gson().toJson(sorderdetails0));
                    apiRequest.put("schemedetails", new Gson().toJson(schemedetails0));
                    apiRequest.put("paymentdetails", new Gson().toJson(paymentdetails0));
                    apiRequest.put("consigneedetails", new Gson().toJson(consigneedetails0));
                    // A blocking call on the worker thread; an IOException is caught below, and
                    // the method returns false.
                    Response<APIResponse> Response = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), apiRequest).execute();
                    if (Response != null && Response.isSuccessful()) {
                        final APIResponse response = Response.body();
                        // On success, the row whose _id equals the returned ID gets Status 1 and
                        // the server's ID in UploadedServerID. Its outstanding rows,
                        // combined-entry sales flag and bill-wise rows are marked as well. These
                        // are the columns the loader reads as uploadStatus, CombineStatus and
                        // uploadedServerID.
                        if (response != null && response.d.isSuccess()) {
                            MRApplication.db.execSQL("UPDATE SalesMaster SET Status=1,UploadedServerID=" + response.d.ServerID + " WHERE _id=?", new String[]{String.valueOf(response.d.ID)});
                            MRApplication.db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?", new String[]{String.valueOf(response.d.ID), "SALES"});
                            MRApplication.db.execSQL("UPDATE CombinedEntryMaster SET SStatus=1 WHERE SMID=?", new String[]{String.valueOf(response.d.ID)});
                            MRApplication.db.execSQL("UPDATE BillWiseDetails SET Status=1 WHERE MID=? and RefInVoucher=?", new String[]{String.valueOf(response.d.ID), "SALES"});
                            return true;
                        }
                    }
                }
                crMaster.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // False means one of: no matching row (another company or user), an
        // HTTP error, a body reporting failure, or an IOException.
        return false;
    }

    /**
     * Return version of the upload: the master row plus details, ledgers and bill details. On
     * success it marks the return's rows and sets the combined entry's RTStatus.
     */
    private boolean doSendSalesReturn(){
        String Table="SalesReturnLedgerDetails";
        if(Utils.getApplicationFeatures().taxSeprate==1){
            Table="SalesReturnLedgerDetails2";
        }
        try {
            // Like sales, returns are read without a Status filter, so an uploaded return can be
            // sent again. The original sale's voucher number comes through a LEFT JOIN and is ''
            // when the return has no linked sale.
            Cursor crMaster = MRApplication.db.rawQuery("SELECT srm._id as AndroidId,srm.VchId,srm.VoucherNo,srm.VoucherDate,srm.VoucherAmount,srm.PartyID,srm.Party,srm.Address,srm.Address2,srm.Address3,srm.Mob,srm.Email,srm.GSTIN as PartyGSTIN,srm.State as PartyState,srm.partyParent as LEDGERPARENT,srm.PriceList,srm.Narration,srm.Status as OrderStatus,srm.Lattitude,srm.longitude,srm.accuracy,srm.Prefix,srm.Suffix,srm.VoucherNumber,srm.TripId,srm.VisitId,srm.ReturnMode,srm.SalesId as AndroidsalesId,ifnull(sm.VoucherNo,'') as SalesVchNo,ifnull(ReplaceNo,'') as ReplaceNo,ifnull(RPId,0) as RPId,ifnull(ReplaceOnly,'') as ReplaceOnly,ifnull(srm.Godown,?) as Godown,ifnull(HasBillWise,'No') as HasBillWise,ifnull(BillCount,0) as BillCount,ifnull(AdvanceAmt,0) as AdvanceAmt,ifnull(srm.TimeStampValue,'') as TimeStampValue,ifnull(srm.PINCode,'') as PINCode,ifnull(srm.INDEIDetails,'') as INDEIDetails,ifnull(srm.INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(srm.INDEIACKNumber,'') as INDEIACKNumber,ifnull(srm.INDEIACKDate,'') as INDEIACKDate,ifnull(srm.INDEIIRNNumber,'') as INDEIIRNNumber,ifnull(srm.EnteredCustomer,'') as EnteredCustomer,ifnull(srm.VchType,'B2B') as VchType FROM SalesReturnMaster srm LEFT JOIN SalesMaster sm on srm.salesId=sm._id and srm.companyId=sm.companyId WHERE  srm.CompanyId=? and srm.UserId=? and srm._id=? Order by srm._id", new String[]{String.valueOf(MRApplication.dbUtils.getGodown()), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(ID)});
            if (crMaster != null) {
                for (int x = 0; x < crMaster.getCount(); x++) {
                    crMaster.moveToPosition(x);
                    List<Map<String, String>> details0 = new ArrayList<>();
                    List<Map<String, String>> ledgers0 = new ArrayList<>();
                    // Bill details take the place of the sales-order, scheme, payment and
                    // consignee lists that sales send.
                    List<Map<String, String>> billdetails0 = new ArrayList<>();
                    APIRequest apiRequest = new APIRequest("");
                    apiRequest.put("type", "Android_MPOS_SalesReturnMasterNew7");
                    Cursor cm2 = MRApplication.db.rawQuery("SELECT * FROM SalesReturnDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    Cursor cm3 = MRApplication.db.rawQuery("SELECT * FROM "+Table+" WHERE MID=?", new String[]{crMaster.getString(0)});
                    // Only the listed bill columns are selected, with _id sent under the name
                    // AndroidID.
                    Cursor cm5 = MRApplication.db.rawQuery("SELECT _id as AndroidID,MID,MODID,BillName,BillAmount,BalanceAmt,Amount,CompanyId FROM SalesReturnBillDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    apiRequest.put("customerId", MRApplication.dbUtils.getCustomerId());
                    apiRequest.put("companyId", MRApplication.dbUtils.getCompanyId());
                    apiRequest.put("userId", MRApplication.dbUtils.getAppUser());
                    for (String k : crMaster.getColumnNames())
                        switch (k) {
                            case "VoucherAmount":
                                apiRequest.put(k, MRApplication.decimal.format(crMaster.getDouble(crMaster.getColumnIndexOrThrow(k))));
                                break;
                            default:
                                apiRequest.put(k, crMaster.getString(crMaster.getColumnIndexOrThrow(k)) == null ? "" : crMaster.getString(crMaster.getColumnIndexOrThrow(k)));
                                break;
                        }
                    // Return details send the return, damage and replace quantities and amounts
                    // through the decimal formatter. Other columns go as text, with NULL as "".
                    details0.clear();
                    if (cm2 != null && cm2.getCount() > 0) {
                        for (int i = 0; i < cm2.getCount(); i++) {
                            cm2.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm2.getColumnNames()) {
                                switch (k) {
                                    case "Qty":
                                    case "disc":
                                    case "EnteredDisc":
                                    case "eneteredQty":
                                    case "ERPQty":
                                    case "RPQty":
                                    case "EDQty":
                                    case "DQty":
                                    case "RTDisc":
                                    case "DDisc":
                                    case "ConvQty":
                                    case "DConvQty":
                                    case "RPConvQty":
                                    case "RDConvQty":
                                    case "AConvQty":
                                    case "ADConvQty":
                                    case "ARPConvQty":
                                    case "ARDConvQty":
                                    case "RTExciseAmt":
                                    case "DExciseAmt":
                                    case "RTDExciseAmt":
                                    case "Rate":
                                    case "VatAmt":
                                    case "discval":
                                    case "enteredRate":
                                    case "CESSAmt":
                                    case "RTTotalAMT":
                                    case "RTVatAmt":
                                    case "RTDiscval":
                                    case "DVatAmt":
                                    case "DDiscval":
                                    case "DTotalAMT":
                                    case "total":
                                        map.put(k, MRApplication.decimal.format(cm2.getDouble(cm2.getColumnIndexOrThrow(k))));
                                        break;
                                    default:
                                        map.put(k, cm2.getString(cm2.getColumnIndexOrThrow(k)) == null ? "" : cm2.getString(cm2.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            details0.add(map);
                        }
                    }

                    if (cm2 != null) {
                        cm2.close();
                    }

                    ledgers0.clear();
                    if (cm3 != null && cm3.getCount() > 0) {
                        for (int i = 0; i < cm3.getCount(); i++) {
                            cm3.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm3.getColumnNames()) {
                                switch (k) {
                                    case "Rate":
                                    case "Amount":
                                        map.put(k, MRApplication.decimal.format(cm3.getDouble(cm3.getColumnIndexOrThrow(k))));
                                        break;
                                    default:
                                        map.put(k, cm3.getString(cm3.getColumnIndexOrThrow(k)) == null ? "0" : cm3.getString(cm3.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            ledgers0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("Ledger", "");
                        map.put("Rate", "0.0");
                        map.put("Amount", "0.0");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        ledgers0.add(map);
                    }

                    if (cm3 != null) {
                        cm3.close();
                    }

                    billdetails0.clear();
                    if (cm5 != null && cm5.getCount() > 0) {
                        for (int i = 0; i < cm5.getCount(); i++) {
                            cm5.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm5.getColumnNames()) {
                                switch (k) {
                                    // Bill amounts use String.valueOf instead of the decimal
                                    // formatter, so 150.5 goes out as "150.5".
                                    case "BalanceAmt":
                                    case "BillAmount":
                                    case "Amount":
                                        map.put(k, String.valueOf(cm5.getDouble(cm5.getColumnIndexOrThrow(k))));
                                        break;
                                    default:
                                        map.put(k, cm5.getString(cm5.getColumnIndexOrThrow(k)) == null ? "" : cm5.getString(cm5.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            billdetails0.add(map);
                        }
                    } else {
                        // When the return has no bill rows, one zero bill row for this MID is sent
                        // instead.
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("AndroidId", "0");
                        map.put("MID", crMaster.getString(0));
                        map.put("MODID", "0");
                        map.put("BillName", "");
                        map.put("BillAmount", "0.0");
                        map.put("BalanceAmt", "0.0");
                        map.put("Amount", "0.0");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        billdetails0.add(map);
                    }

                    if (cm5 != null) {
                        cm5.close();
                    }
                    apiRequest.put("details", new Gson().toJson(details0));
                    apiRequest.put("ledgers", new Gson().toJson(ledgers0));
                    apiRequest.put("billdetails", new Gson().toJson(billdetails0));
                    Response<APIResponse> Response = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), apiRequest).execute();
                    if (Response != null && Response.isSuccessful()) {
                        final APIResponse response = Response.body();
                        if (response != null && response.d.isSuccess()) {
                            // Marks the return and its outstanding and bill-wise rows as uploaded,
                            // and sets RTStatus on the combined entry linked through RTMID.
                            MRApplication.db.execSQL("UPDATE SalesReturnMaster SET Status=1,UploadedServerID=" + response.d.ServerID + " WHERE _id=?", new String[]{String.valueOf(response.d.ID)});
                            MRApplication.db.execSQL("UPDATE BillWiseOutstanding SET Status=1 WHERE AppID=? and VoucherType=?", new String[]{String.valueOf(response.d.ID), "SALESRETURN"});
                            MRApplication.db.execSQL("UPDATE CombinedEntryMaster SET RTStatus=1 WHERE RTMID=?", new String[]{String.valueOf(response.d.ID)});
                            MRApplication.db.execSQL("UPDATE BillWiseDetails SET Status=1 WHERE MID=? and RefInVoucher=?", new String[]{String.valueOf(response.d.ID), "SALESRETURN"});
                            return true;
                        }
                    }
                }
                crMaster.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Order upload: the master row plus details, ledgers, schemes and consignees. On success, only
     * SalesOrderMaster is updated.
     */
    private boolean doSendOrders(){
        String Table="SalesOrderLedgerDetails";
        if(Utils.getApplicationFeatures().taxSeprate==1){
            Table="SalesOrderLedgerDetails2";
        }
        try {
            // StockNegPermission is derived: a STOCKSTATUS of NULL or 0 gives 'No', and any other
            // value gives 'Yes'. TImportStatus defaults to 'Yes'.
            Cursor crMaster = MRApplication.db.rawQuery("SELECT _id as AndroidId,VchId,VoucherNo,VchType as VchType,VoucherDate,VoucherAmount,PartyID,Party,Address,Address2,Address3,Mob,Email,GSTIN as PartyGSTIN,State as PartyState,partyParent as LEDGERPARENT,PriceList,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,CASE WHEN ifnull(STOCKSTATUS,0)=0 THEN 'No' ELSE 'Yes' END as StockNegPermission,ifnull(DeliveryDate,'') as DeliveryDate,ifnull(Godown,?) as Godown,ifnull(TImportStatus,'Yes') as TImportStatus,ifnull(TimeStampValue,'') as TimeStampValue,ifnull(HasConsigneeDetails,'') as HasConsigneeDetails,ifnull(PINCode,'') as PINCode  FROM SalesOrderMaster WHERE CompanyId=? and UserId=? and _id=? Order by _id", new String[]{String.valueOf(MRApplication.dbUtils.getGodown()), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(ID)});
            if (crMaster != null) {
                for (int x = 0; x < crMaster.getCount(); x++) {
                    crMaster.moveToPosition(x);
                    List<Map<String, String>> details0 = new ArrayList<>();
                    List<Map<String, String>> ledgers0 = new ArrayList<>();
                    List<Map<String, String>> schemedetails0 = new ArrayList<>();
                    List<Map<String, String>> consigneedetails0 = new ArrayList<>();
                    APIRequest apiRequest = new APIRequest("");
                    apiRequest.put("type", "Android_MPOS_OrderMaster15");
                    Cursor cm2 = MRApplication.db.rawQuery("SELECT * FROM SalesOrderDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    Cursor cm3 = MRApplication.db.rawQuery("SELECT * FROM "+Table+" WHERE MID=?", new String[]{crMaster.getString(0)});
                    Cursor cm5 = MRApplication.db.rawQuery("SELECT * FROM SalesOrderSchemeDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    Cursor cm8 = MRApplication.db.rawQuery("SELECT * FROM SalesOrderConsigneeAddressDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    apiRequest.put("customerId", MRApplication.dbUtils.getCustomerId());
                    apiRequest.put("companyId", MRApplication.dbUtils.getCompanyId());
                    apiRequest.put("userId", MRApplication.dbUtils.getAppUser());
                    for (String k : crMaster.getColumnNames())
                        switch (k) {
                            case "VoucherAmount":
                                // Orders send VoucherAmount, and ledger Rate and Amount, with
                                // String.valueOf rather than the decimal formatter, so 1250 goes
                                // out as "1250.0".
                                apiRequest.put(k, String.valueOf(crMaster.getDouble(crMaster.getColumnIndexOrThrow(k))));
                                break;
                            default:
                                apiRequest.put(k, crMaster.getString(crMaster.getColumnIndexOrThrow(k)) == null ? "" : crMaster.getString(crMaster.getColumnIndexOrThrow(k)));
                                break;
                        }
                    details0.clear();
                    if (cm2 != null && cm2.getCount() > 0) {
                        for (int i = 0; i < cm2.getCount(); i++) {
                            cm2.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm2.getColumnNames()) {
                                switch (k) {
                                    case "Qty":
                                    case "eneteredQty":
                                    case "enteredFQty":
                                    case "fQty":
                                    case "EnteredDisc":
                                    case "ConvQty":
                                    case "FConvQty":
                                    case "AConvQty":
                                    case "AFConvQty":
                                    case "SEQty":
                                    case "SQty":
                                    case "SConvQty":
                                    case "SAConvQty":
                                    case "XQty":
                                    case "XCount":
                                    case "TConvQty":
                                    case "TFConvQty":
                                    case "ExciseAmt":
                                    case "Rate":
                                    case "VatAmt":
                                    case "discval":
                                    case "enteredRate":
                                    case "CESSAmt":
                                    case "XBarPrice":
                                    case "total":
                                        map.put(k, MRApplication.decimal.format(cm2.getDouble(cm2.getColumnIndexOrThrow(k))));
                                        break;
                                    default:
                                        map.put(k, cm2.getString(cm2.getColumnIndexOrThrow(k)) == null ? "" : cm2.getString(cm2.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            details0.add(map);
                        }
                    }

                    if (cm2 != null) {
                        cm2.close();
                    }

                    ledgers0.clear();
                    if (cm3 != null && cm3.getCount() > 0) {
                        for (int i = 0; i < cm3.getCount(); i++) {
                            cm3.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm3.getColumnNames()) {
                                switch (k) {
                                    case "Rate":
                                    case "Amount":
                                        map.put(k, String.valueOf(cm3.getDouble(cm3.getColumnIndexOrThrow(k))));
                                        break;
                                    default:
                                        map.put(k, cm3.getString(cm3.getColumnIndexOrThrow(k)) == null ? "0" : cm3.getString(cm3.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            ledgers0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("Ledger", "");
                        map.put("Rate", "0.0");
                        map.put("Amount", "0.0");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        ledgers0.add(map);
                    }

                    if (cm3 != null) {
                        cm3.close();
                    }

                    schemedetails0.clear();
                    if (cm5 != null && cm5.getCount() > 0) {
                        for (int i = 0; i < cm5.getCount(); i++) {
                            cm5.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm5.getColumnNames()) {
                                switch (k) {
                                    // The empty-string case falls into default, so every scheme
                                    // column is copied as text.
                                    case "":
                                    default:
                                        map.put(k, cm5.getString(cm5.getColumnIndexOrThrow(k)) == null ? "0" : cm5.getString(cm5.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            schemedetails0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        map.put("SchemeFor", "0");
                        map.put("ItemId", "0");
                        map.put("DiscType", "AMT");
                        map.put("EDisc", "0");
                        map.put("DiscAmt", "0");
                        map.put("EQty", "0");
                        map.put("Qty", "0");
                        map.put("Unit", "");
                        map.put("ConvQty", "0");
                        map.put("AConvQty", "0");
                        schemedetails0.add(map);
                    }

                    if (cm5 != null) {
                        cm5.close();
                    }
                    consigneedetails0.clear();
                    if (cm8 != null && cm8.getCount() > 0) {
                        for (int i = 0; i < cm8.getCount(); i++) {
                            cm8.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm8.getColumnNames()) {
                                switch (k) {
                                    default:
                                        map.put(k, cm8.getString(cm8.getColumnIndexOrThrow(k)) == null ? "0" : cm8.getString(cm8.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            consigneedetails0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        map.put("ConsigneeName", "NA");
                        map.put("Address1", "");
                        map.put("Address2", "");
                        map.put("Address3", "");
                        map.put("City", "");
                        map.put("Country", "");
                        map.put("State", "");
                        map.put("PinCode", "");
                        map.put("Email", "");
                        map.put("ContactNo", "");
                        map.put("GSTIN", "");
                        consigneedetails0.add(map);
                    }

                    if (cm8 != null) {
                        cm8.close();
                    }
                    apiRequest.put("details", new Gson().toJson(details0));
                    apiRequest.put("ledgers", new Gson().toJson(ledgers0));
                    apiRequest.put("schemedetails", new Gson().toJson(schemedetails0));
                    apiRequest.put("consigneedetails", new Gson().toJson(consigneedetails0));
                    Response<APIResponse> Response = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), apiRequest).execute();
                    if (Response != null && Response.isSuccessful()) {
                        final APIResponse response = Response.body();
                        if (response != null && response.d.isSuccess()) {
                            // Only the order master is marked; no outstanding, bill-wise or
                            // combined-entry rows are touched.
                            MRApplication.db.execSQL("UPDATE SalesOrderMaster SET Status=1,UploadedServerID=" + response.d.ServerID + " WHERE _id=?", new String[]{String.valueOf(response.d.ID)});
                            return true;
                        }
                    }
                }
                crMaster.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delivery-note upload: the master row plus details, ledgers and sales-order links. It always
     * reads DeliveryNoteLedger, with no taxSeprate switch, and on success marks only
     * DeliveryNoteMaster.
     */
    private boolean doSendDeliveryNote(){
        try {
            // Like sales, delivery notes are read without a Status filter, so resync sends an
            // uploaded one again.
            Cursor crMaster = MRApplication.db.rawQuery("SELECT _id as AndroidId,VchId,VoucherNo,SalesMode,VchType as VchType,VoucherDate,VoucherAmount,PartyID,Party,EnteredParty,Address,Address2,Address3,Mob,Email,PartyGSTIN,PartyState,LEDGERPARENT,PriceList,Narration,Status as OrderStatus,Lattitude,longitude,accuracy,Prefix,Suffix,VoucherNumber,TripId,VisitId,ifnull(RefStatus,'No') as RefStatus,ifnull(Godown,?) as Godown,ifnull(PINCode,'') as PINCode  FROM DeliveryNoteMaster WHERE CompanyId=? and UserId=? and _id=? Order by _id", new String[]{String.valueOf(MRApplication.dbUtils.getGodown()), MRApplication.dbUtils.getCompanyId(), MRApplication.dbUtils.getAppUser(), String.valueOf(ID)});
            if (crMaster != null) {
                for (int x = 0; x < crMaster.getCount(); x++) {
                    crMaster.moveToPosition(x);
                    List<Map<String, String>> details0 = new ArrayList<>();
                    List<Map<String, String>> ledgers0 = new ArrayList<>();
                    List<Map<String, String>> sorderdetails0 = new ArrayList<>();
                    APIRequest apiRequest = new APIRequest("");
                    apiRequest.put("type", "Android_MPOS_DeliveryNoteMaster2");
                    Cursor cm2 = MRApplication.db.rawQuery("SELECT * FROM DeliveryNoteDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    Cursor cm3 = MRApplication.db.rawQuery("SELECT * FROM "+ "DeliveryNoteLedger"+" WHERE MID=?", new String[]{crMaster.getString(0)});
                    // As with sales, the current company ID is appended to every sales-order link
                    // row.
                    Cursor cm5 = MRApplication.db.rawQuery("SELECT *,"+dbUtils.getCompanyId()+" as CompanyId FROM DeliveryNoteSOrderDetails WHERE MID=?", new String[]{crMaster.getString(0)});
                    apiRequest.put("customerId", MRApplication.dbUtils.getCustomerId());
                    apiRequest.put("companyId", MRApplication.dbUtils.getCompanyId());
                    apiRequest.put("userId", MRApplication.dbUtils.getAppUser());
                    for (String k : crMaster.getColumnNames())
                        switch (k) {
                            case "VoucherAmount":
                                apiRequest.put(k, MRApplication.decimal.format(crMaster.getDouble(crMaster.getColumnIndexOrThrow(k))));
                                break;
                            default:
                                apiRequest.put(k, crMaster.getString(crMaster.getColumnIndexOrThrow(k)) == null ? "" : crMaster.getString(crMaster.getColumnIndexOrThrow(k)));
                                break;
                        }
                    // Delivery-note details also format disc and adddiscVal, and they trim text
                    // values, which the other uploads do not.
                    details0.clear();
                    if (cm2 != null && cm2.getCount() > 0) {
                        for (int i = 0; i < cm2.getCount(); i++) {
                            cm2.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm2.getColumnNames()) {
                                switch (k) {
                                    case "Qty":
                                    case "disc":
                                    case "EnteredDisc":
                                    case "adddiscVal":
                                    case "eneteredQty":
                                    case "enteredFQty":
                                    case "fQty":
                                    case "ConvQty":
                                    case "FConvQty":
                                    case "AConvQty":
                                    case "AFConvQty":
                                    case "SEQty":
                                    case "SQty":
                                    case "SConvQty":
                                    case "SAConvQty":
                                    case "XQty":
                                    case "XCount":
                                    case "TConvQty":
                                    case "TFConvQty":
                                    case "ExciseAmt":
                                    case "Rate":
                                    case "VatAmt":
                                    case "discval":
                                    case "enteredRate":
                                    case "CESSAmt":
                                    case "XBarPrice":
                                    case "total":
                                        map.put(k, MRApplication.decimal.format(cm2.getDouble(cm2.getColumnIndexOrThrow(k))));
                                        break;
                                    default:
                                        map.put(k, cm2.getString(cm2.getColumnIndexOrThrow(k)) == null ? "" : cm2.getString(cm2.getColumnIndexOrThrow(k)).trim());
                                        break;
                                }
                            }
                            details0.add(map);
                        }
                    }

                    if (cm2 != null) {
                        cm2.close();
                    }

                    ledgers0.clear();
                    if (cm3 != null && cm3.getCount() > 0) {
                        for (int i = 0; i < cm3.getCount(); i++) {
                            cm3.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm3.getColumnNames()) {
                                switch (k) {
                                    case "Rate":
                                    case "Amount":
                                        map.put(k, MRApplication.decimal.format(cm3.getDouble(cm3.getColumnIndexOrThrow(k))));
                                        break;
                                    default:
                                        map.put(k, cm3.getString(cm3.getColumnIndexOrThrow(k)) == null ? "0" : cm3.getString(cm3.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            ledgers0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("Ledger", "");
                        map.put("Rate", "0.0");
                        map.put("Amount", "0.0");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        ledgers0.add(map);
                    }

                    if (cm3 != null) {
                        cm3.close();
                    }

                    sorderdetails0.clear();
                    if (cm5 != null && cm5.getCount() > 0) {
                        for (int i = 0; i < cm5.getCount(); i++) {
                            cm5.moveToPosition(i);
                            Map<String, String> map = new LinkedHashMap<>();
                            for (String k : cm5.getColumnNames()) {
                                switch (k) {
                                    default:
                                        map.put(k, cm5.getString(cm5.getColumnIndexOrThrow(k)) == null ? "0" : cm5.getString(cm5.getColumnIndexOrThrow(k)));
                                        break;
                                }
                            }
                            sorderdetails0.add(map);
                        }
                    } else {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("MID", crMaster.getString(0));
                        map.put("VchId", "0");
                        map.put("ServerID", "0");
                        map.put("AndroidId", "0");
                        map.put("VchNumber", "");
                        map.put("CompanyId", MRApplication.dbUtils.getCompanyId());
                        sorderdetails0.add(map);
                    }

                    if (cm5 != null) {
                        cm5.close();
                    }
                    apiRequest.put("details", new Gson().toJson(details0));
                    apiRequest.put("ledgers", new Gson().toJson(ledgers0));
                    apiRequest.put("sorderdetails", new Gson().toJson(sorderdetails0));
                    Response<APIResponse> Response = MRApplication.api.apiCommonRequestWithServerID(MRApplication.dbUtils.getCustomerUrl(), apiRequest).execute();
                    if (Response != null && Response.isSuccessful()) {
                        final APIResponse response = Response.body();
                        if (response != null && response.d.isSuccess()) {
                            MRApplication.db.execSQL("UPDATE DeliveryNoteMaster SET Status=1,UploadedServerID=" + response.d.ServerID + " WHERE _id=?", new String[]{String.valueOf(response.d.ID)});
                            return true;
                        }
                    }
                }
                crMaster.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests an e-invoice for the loaded sale or return. If it is already uploaded, the request
     * carries the server ID, company, source and user, and a successful reply is written back and
     * the report reloaded. If not, it uploads first, and onSendTransactionPostExecute calls this
     * again once uploadStatus is 1. Other types send Source 'Not Applicable'.
     */
    private void sendEInvoiceRequest() {
        String Source = "Not Applicable";
        switch (Request) {
            case "SALES":
                Source = "Sales";
                break;
            case "SALESRETURN":
                Source = "SalesReturn";
                break;
        }
        if (uploadStatus == 1) {
            // An asynchronous call; the progress dialog stays up until one of the callbacks hides
            // it.
            MRApplication.api.apiEInvoiceRequest(MRApplication.dbUtils.getCustomerUrl(), String.valueOf(uploadedServerID), dbUtils.getCompanyId(), Source, dbUtils.getUserName()).enqueue(new Callback<APIResponse.IEInvoiceResponse>() {
                @Override
                public void onResponse(Call<APIResponse.IEInvoiceResponse> call, Response<APIResponse.IEInvoiceResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Fields are written only when Status is 1 and the first DATA list holds a
                        // row, and they are taken from that row. The server's Message is shown
                        // whether or not they are written.
                        if (response.body().Status == 1 && !response.body().DATA.isEmpty() && !response.body().DATA.get(0).isEmpty()) {
                            // The five e-invoice columns are copied from the first row of the
                            // first DATA list.
                            ContentValues cv = new ContentValues();
                            cv.put("INDEIDetails", response.body().DATA.get(0).get(0).INDEIDetails);
                            cv.put("INDEIQREncryptedData", response.body().DATA.get(0).get(0).INDEIQREncryptedData);
                            cv.put("INDEIACKNumber", response.body().DATA.get(0).get(0).INDEIACKNumber);
                            cv.put("INDEIACKDate", response.body().DATA.get(0).get(0).INDEIACKDate);
                            cv.put("INDEIIRNNumber", response.body().DATA.get(0).get(0).INDEIIRNNumber);
                            switch (Request) {
                                case "SALES":
                                    // The master row is found by matching the reply's ServerID
                                    // against UploadedServerID, not by the local ID. Once an IRN
                                    // is stored, the reload turns the button green and removes its
                                    // listener.
                                    db.update("SalesMaster", cv, "UploadedServerID=?", new String[]{String.valueOf(response.body().ServerID)});
                                    setSalesReport();
                                    break;
                                case "SALESRETURN":
                                    db.update("SalesReturnMaster", cv, "UploadedServerID=?", new String[]{String.valueOf(response.body().ServerID)});
                                    setSalesReturnReport();
                                    break;
                            }
                        }
                        Utils.showToast(response.body().Message, 1);
                        hideProgressDialog();
                    } else {
                        // An HTTP error, or a successful reply with an empty body, shows the
                        // response's status message.
                        Utils.showToast(response.message(), 1);
                        hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<APIResponse.IEInvoiceResponse> call, Throwable t) {
                    // A network failure shows the generic error toast.
                    Utils.showNetworkErrorToast();
                    hideProgressDialog();
                }
            });
        } else {
            // Not uploaded yet: upload first
            switch (Request) {
                case "SALES":
                case "SALESRETURN":
                    sendTransaction();
                    break;
                // Types other than sales and returns have nothing to upload here, so only the
                // dialog is hidden.
                default:
                    hideProgressDialog();
                    break;
            }
        }
    }

}
