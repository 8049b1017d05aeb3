/*
 * Shows today's totals for sales, sales orders, receipts, payments, sales returns and petty
 * expenses for the current company and app user, restricted to one godown when permissions.GSW is
 * 1. onCreate fixes the date, binds the views and shows or hides each section, and every onResume
 * rebuilds the figures through refreshValues. refreshValues fills a fresh
 * DailyAcitveTransactionSummaryData object kept in the data field. The print and share menu
 * actions both use that object: print hands it to a printer screen chosen from the device server
 * id, and share turns it into a PDF and offers that file through a chooser.
 */
package com.velletec.pos.sale.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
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
import com.velletec.pos.sale.sharepdf.CreateDailyActiveSummaryReportPDF;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailySummaryActivity extends BaseActivity {

    /**
     * Feature flags loaded in onCreate. setFields shows a section when its flag is not 0, while
     * refreshValues fills that section only when the flag equals 1.
     */
    private ApplicationPermissions permissions;
    /**
     * Number of decimal places used for every amount shown. The default of 2 is replaced in
     * onCreate by getCurrencyDecimals() and spliced into a "%.Nf" format pattern.
     */
    private int currencyNOD=2;
    /**
     * Replaced with a new object on each refreshValues call, so totals never carry over between
     * refreshes. printDetails passes it as "SUMMARYDATA" and the PDF builder receives it directly.
     */
    private DailyAcitveTransactionSummaryData data;
    /**
     * Set once in onCreate in yyyy-MM-dd form, which is the form SQLite's date() returns, so the
     * queries compare like with like. It does not advance while the activity stays alive.
     */
    private String today;

    /**
     * Section containers whose visibility setFields switches by permission flag.
     */
    private View salesField,orderField,receiptField,paymentField, srField;
    /**
     * Sales labels for the total and for the credit, cash, UPI and card split.
     */
    private TextView tvsTotalAMT,tvscreditTotalAMT,tvscashTotalAMT,tvsupiTotalAMT,tvscardTotalAMT;
    private TextView tvoTotalAMT;
    /**
     * Receipt labels for the gross total, the per-mode amounts and the discount total.
     */
    private TextView tvrTotalAMT,tvrcashTotalAMT,tvrchequeTotalAMT,tvrupiTotalAMT,tvrTotalDiscAMT;
    private TextView tvpTotalAMT,tvpcashTotalAMT,tvpchequeTotalAMT,tvpettyTotalAMT;
    private TextView tvsrTotalAMT;
    /**
     * Row holding the receipt discount label; setFields shows it separately from the receipt
     * section.
     */
    private View vwRDiscountFields;
    /**
     * Builds the summary PDF named pdfName from three inputs: a company header cursor, a
     * single-row cursor holding godown, date and user, and the current data. Both cursors are
     * handed over still open and are not closed by this method.
     */
    private void createdailyactivesummaryemail(String pdfName){

        try{
            String godownName=dbUtils.getGodown();
            String day=today;
            // Despite its name, time holds getUserName(); it fills the third column of the header
            // row.
            String time=dbUtils.getUserName();
            Cursor cmc;
            // Default header comes from CompanyMaster alone; when isPrintGodownAddress() is true it is replaced by
            // the godown-aware query below.
            cmc= db.rawQuery("Select * from CompanyMaster Where CompanyId=?",new String[]{dbUtils.getCompanyId()});
            if(dbUtils.isPrintGodownAddress()){
                cmc.close();
                // Each ifnull takes the godown's own value and falls back to the company's value
                // when the godown column is NULL. The LEFT JOIN keeps the godown row even when no
                // company row matches it. If no godown of that name exists, the cursor is empty.
                cmc = db.rawQuery("Select cm.ID,cm.companyId,cm.CompanyName,ifnull(gm.DisplayName,cm.DisplayName) as DisplayName,"
                        + "ifnull(gm.Address1,cm.Address1) as Address1,"
                        + "ifnull(gm.Address2,cm.Address2) as Address2,"
                        + "ifnull(gm.Address3,cm.Address3) as Address3,"
                        + "ifnull(gm.PinCode,cm.PinCode) as PinCode,"
                        + "ifnull(gm.Phone,cm.Phone) as Phone,"
                        + "ifnull(gm.mobile,cm.mobile) as mobile,"
                        + "ifnull(gm.Email,cm.Email) as Email,CompanyType,"
                        + "ifnull(gm.GSTIN,cm.GSTIN) as GSTIN,"
                        + "Declaration,cm.CustomerId,CountryId,"
                        + "ifnull(gm.Country,cm.Country) as Country,StateId,"
                        + "ifnull(gm.State,cm.State) as State,"
                        + "isUPID,pa,pn,cu,Status,isBankDetails,BankName,BranchName,"
                        + "AccountNo,IFSCCode,CompanyName2,FinId,"
                        + "FinancialDate,RepeatEveryYear,IsAdminSMS,AdminMobileNo,"
                        + "ifnull(gm.FSSAINo,cm.FSSAINo) as FSSAINo,"
                        + "ifnull(gm.GPAYNo,cm.GPAYNo) as GPAYNo,"
                        + "logoUrl,SealUrl,"
                        + "ifnull(gm.ExciseNo,cm.ExciseNo) as ExciseNo "
                        + "FROM GodownMaster as gm  "
                        + "LEFT JOIN CompanyMaster as cm ON gm.CompanyId=cm.CompanyId "
                        + " WHERE gm.CompanyId=? and gm.GodownName=? COLLATE NOCASE ", new String[]{dbUtils.getCompanyId(), dbUtils.getGodown()});
            }

            // Godown name, date and time as a single literal row for the report header
            Cursor csd = db.rawQuery("Select " + DatabaseUtils.sqlEscapeString(String.valueOf(godownName)) + ",'" + day + "',"
                    + DatabaseUtils.sqlEscapeString(String.valueOf(time)), null);
            dbUtils.loadSettings();
            // shareDetails then looks for pdfName in the Documents/MPOS2.O/Share directory and
            // shares the file only if it exists there.
            new CreateDailyActiveSummaryReportPDF(this,cmc,csd,data,pdfName);

        }catch (Exception e){
            e.toString();
        }

    }
    /**
     * Creates the PDF first, then looks for it under public Documents/MPOS2.O/Share and sends it
     * through a share chooser. If the file is not there, nothing is shown to the user.
     */
    private void shareDetails(){
        // The millisecond suffix makes each name unique per tap. For example, 123456 gives
        // "Daily_Activity_Summary123456.pdf".
        String pdfName="Daily_Activity_Summary"+Calendar.getInstance().getTimeInMillis()+".pdf";
        createdailyactivesummaryemail(pdfName);

        File directory;
        // On API 30 and above the public Documents directory API is used; older releases build the
        // same path from the storage root. Both resolve to <external
        // storage>/Documents/MPOS2.O/Share/.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            directory=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        }else{
            directory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS +"/MPOS2.O/Share/");
        }

        // Creating the directory here only affects the lookup below. The PDF has already been
        // written by the time this runs.
        if(!directory.exists()){
            directory.mkdirs();
        }

        File file=new File(directory, pdfName);
        if(file.exists()) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);

            // The wildcard type leaves every share target available. EXTRA_EMAIL carries a single
            // empty address so that mail apps open with a blank recipient field.
            intentShareFile.setType("*/*");
            intentShareFile.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, " Share Invoice");

            // The authority string must match a FileProvider declared in the app manifest, and
            // that provider's paths must cover this directory; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri pdfuri = FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", file);

            intentShareFile.putExtra(Intent.EXTRA_STREAM, pdfuri);

            startActivity(Intent.createChooser(intentShareFile, "Share Invoice"));
        }
    }
    /**
     * Opens the print screen for the configured printer code. getPrinterEnabled() decides which of two code sets
     * applies. The code string is first turned into a dense index, and the index into an activity;
     * both switches must change together.
     */
    private void printDetails(){
        Intent intent = null;
        int index;
        // Only the exact string "Yes" selects the first code set; any other value, including
        // "yes", falls through to the second set.
        if(dbUtils.getPrinterEnabled().equals("Yes")) {
            // Codes 15, 18, 21, 23, 24 and 26 have no entry here and end as index -1. For example,
            // "16" gives index 14, which opens PrinterSewoo3InchActivity.
            switch (dbUtils.getDeviceServerId()) {
                case "1":
                    index = 0;
                    break;
                case "2":
                    index = 1;
                    break;
                case "3":
                    index = 2;
                    break;
                case "4":
                    index = 3;
                    break;
                case "5":
                    index = 4;
                    break;
                case "6":
                    index = 5;
                    break;
                case "7":
                    index = 6;
                    break;
                case "8":
                    index = 7;
                    break;
                case "9":
                    index = 8;
                    break;
                case "10":
                    index = 9;
                    break;
                case "11":
                    index = 10;
                    break;
                case "12":
                    index = 11;
                    break;
                case "13":
                    index = 12;
                    break;
                case "14":
                    index = 13;
                    break;
                case "16":
                    index = 14;
                    break;
                case "17":
                    index = 15;
                    break;
                case "19":
                    index = 16;
                    break;
                case "20":
                    index = 17;
                    break;
                case "22":
                    index = 18;
                    break;
                case "25":
                    index = 19;
                    break;
                case "27":
                    index = 20;
                    break;
                default:
                    index = -1;
                    break;
            }
            // Several indexes share an activity: 3, 4, 7 and 8 open PrintSOSunmiActivity, 12 and
            // 13 open PrinterTVS58Activity, and 14 and 15 open PrinterSewoo3InchActivity. For
            // example, "20" gives index 17, which opens PrinterBPOSBT80Activity.
            switch (index) {
                case 0:
                    intent = new Intent(this, PrinterEpsonTMP20Activity.class);
                    break;
                case 1:
                    intent = new Intent(this, PrinterEpsonTMP80Activity.class);
                    break;
                case 2:
                    intent = new Intent(this, BluetoothChat.class);
                    break;
                case 3:
                case 4:
                    intent = new Intent(this, PrintSOSunmiActivity.class);
                    break;
                case 5:
                    intent = new Intent(this, PrintSOSunmi.class);
                    break;
                case 6:
                    intent = new Intent(this, PrintSOSunmi80mm.class);
                    break;
                case 7:
                case 8:
                    intent = new Intent(this, PrintSOSunmiActivity.class);
                    break;
                case 9:
                    intent = new Intent(this, PrintSOSunmi80Activity.class);
                    break;
                case 10:
                    intent = new Intent(this, PrinterNgx2InchActivity.class);
                    break;
                case 11:
                    intent = new Intent(this, PrinterNgx3InchActivity.class);
                    break;
                case 12:
                    intent = new Intent(this, PrinterTVS58Activity.class);
                    break;
                case 13:
                    intent = new Intent(this, PrinterTVS58Activity.class);
                    break;
                case 14:
                    intent = new Intent(this, PrinterSewoo3InchActivity.class);
                    break;
                case 15:
                    intent = new Intent(this, PrinterSewoo3InchActivity.class);
                    break;
                case 16:
                    intent = new Intent(this, GprinterActivity.class);
                    break;
                case 17:
                    intent = new Intent(this, PrinterBPOSBT80Activity.class);
                    break;
                case 18:
                    intent = new Intent(this, PrinterBP02Activity.class);
                    break;
                case 19:
                    intent = new Intent(this, PrinterRP82Activity.class);
                    break;
                case 20:
                    intent = new Intent(this, ThermalPrinterActivity.class);
                    break;
                default:
                    intent = null;
                    break;
            }


            // The receiving screen reads these extras. Passing data through putExtra requires its
            // type to stay Serializable or Parcelable.
            if (intent != null) {

                intent.putExtra("TYPE", "DAILYACTIVITYSUMMARY");
                intent.putExtra("ID", 0);
                intent.putExtra("FROM", "REPORT");
                intent.putExtra("DATADATE", today);
                intent.putExtra("SUMMARYDATA", data);
                startActivity(intent);
            } else {
                Utils.showToast("Printer Not Configured", 1);
            }
        }else{
            // With printing not enabled, only codes 15, 18 and 23 are recognised, and all three
            // are among the codes the first set leaves unmapped. For example, "18" gives index 1,
            // which opens PrintDocumentActivity. Codes 21, 24 and 26 are mapped in neither set.
            switch (dbUtils.getDeviceServerId()) {
                case "15":
                    index = 0;
                    break;
                case "18":
                    index = 1;
                    break;
                case "23":
                    index = 2;
                    break;
                default:
                    index = -1;
                    break;
            }
            switch (index) {
                case 0:
                    intent = new Intent(this, PrintSOSunmiActivity.class);
                    break;
                case 1:
                    intent = new Intent(this, PrintDocumentActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, PrinterRP82Activity.class);
                    break;
                default:
                    intent = null;
                    break;
            }
            // Same extras as the enabled branch; the two blocks must be kept identical for the
            // printer screens to see the same input.
            if (intent != null) {
                intent.putExtra("TYPE", "DAILYACTIVITYSUMMARY");
                intent.putExtra("ID", 0);
                intent.putExtra("FROM", "REPORT");
                intent.putExtra("DATADATE", today);
                intent.putExtra("SUMMARYDATA", data);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Printer not added", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs every query for today, then, per enabled section, copies sums into data and formats
     * them into the labels. Petty expenses are handled outside the permission checks.
     * String.format uses the device's default locale, so the decimal separator follows it.
     */
    @SuppressLint("DefaultLocale")
    private void refreshValues() {

        data = new DailyAcitveTransactionSummaryData();
        Cursor csSalesT,csSalesTM,csSalesOT,csRecT,csRecTM,csPayT,csPayTM,csSalesRT,csSalesRTM,cspettyT;
        // Left empty when godown filtering is off, so the concatenations below add nothing to the
        // queries.
        String sgw="";
        // sgw is concatenated into every query below, so the godown name is escaped here. COLLATE
        // NOCASE makes that one comparison ignore case. The leading space keeps it apart from
        // "UserId=?", and the trailing space keeps it apart from the GROUP BY that follows it in
        // the isPosCollection() query.
        if (permissions.GSW == 1) {
            sgw = " AND Godown=" + DatabaseUtils.sqlEscapeString(String.valueOf(dbUtils.getGodown())) + " COLLATE NOCASE ";
        }
        // An aggregate query without GROUP BY always returns exactly one row, with NULL sums when
        // nothing matched. As a result, the getCount()>0 checks on these total cursors always
        // pass. SUM(1) counts the matching rows.
        csSalesT=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)=? and CompanyID=? and UserId=? "+sgw+" ORDER BY _id desc",new String[]{today,dbUtils.getCompanyId(),dbUtils.getAppUser()});
        // The columns are 0 SalesMode, 1 amount, 2 count and 3 RMode. The loop below reads them by
        // these positions, so the column order must not change.
        csSalesTM=db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1),RMode FROM SalesMaster WHERE date(VoucherDate)=? and CompanyID=? and UserId=? "+sgw+" GROUP BY SalesMode,RMode ORDER BY SalesMode",new String[]{today,dbUtils.getCompanyId(),dbUtils.getAppUser()});

        // In POS collection mode, a POS bill is split across the payment modes recorded for it.
        // For example, a POS bill of 100 with detail rows Cash 60 and UPI 40 yields Cash 60 and
        // UPI 40 under its SalesMode. Bills that are not POS, or POS bills without detail rows,
        // keep VoucherAmount and RMode. The outer RMode refers to the inner alias Rmode because
        // SQLite identifiers ignore case.
        if(dbUtils.isPosCollection()){
            csSalesTM.close();
            csSalesTM= db.rawQuery("SELECT SalesMode,SUM(totAmount),SUM(totCount),RMode FROM (SELECT sm.VchID,sm.CompanyId,"
                    + "SUM(ifnull(spd.Amount,sm.VoucherAmount)) as totAmount,"
                    + "SUM(1) as totCount,"
                    + "ifnull(spd.PaymentMode,sm.RMode) as Rmode,"
                    + "sm.SalesMode as SalesMode "
                    + "FROM SalesMaster sm "
                    + "LEFT JOIN SalesPaymentModeDetails spd ON "
                    + "sm.CompanyId=spd.CompanyId and sm.RMode='POS' and sm._id=spd.MID "
                    + "WHERE date(sm.VoucherDate)=? and sm.CompanyId=? and sm.UserId=? "+sgw+""
                    + "GROUP BY sm.SalesMode,sm.RMode,spd.VchID,spd.CompanyId,spd.PaymentMode) as a "
                    + "GROUP BY SalesMode,RMode ORDER BY SalesMode",
                    new String[]{today, dbUtils.getCompanyId(), dbUtils.getAppUser()});
        }
        csSalesOT=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesOrderMaster WHERE date(VoucherDate)=? and CompanyID=? and UserId=? "+sgw+" ORDER BY _id desc",new String[]{today,dbUtils.getCompanyId(),dbUtils.getAppUser()});
        // Column 2 is the discount total, with a missing discount counted as 0. Column 0 stays
        // gross, before discount.
        csRecT=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1),SUM(ifnull(Discount,0)) as DiscountAMT FROM ReceiptMaster pm  WHERE date(VoucherDate)=? and pm.CompanyID=? and UserId=? "+sgw,new String[]{today,dbUtils.getCompanyId(),dbUtils.getAppUser()});
        // Per-mode receipt figures are net of discount. For example, a cash receipt of 500 with a
        // 20 discount adds 480 here, while the receipt total shows 500 and the discount label
        // shows 20.
        csRecTM=db.rawQuery("SELECT RMode,SUM(VoucherAmount-ifnull(Discount,0)),SUM(1) FROM ReceiptMaster pm  WHERE date(VoucherDate)=? and pm.CompanyID=? and UserId=? "+sgw+" GROUP BY RMode ORDER BY RMode",new String[]{today,dbUtils.getCompanyId(),dbUtils.getAppUser()});
        csPayT=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM PaymentMaster WHERE date(VoucherDate)=? and CompanyID=? and UserId=? "+sgw+" ORDER BY _id desc",new String[]{today,dbUtils.getCompanyId(),dbUtils.getAppUser()});
        csPayTM=db.rawQuery("SELECT RMode,SUM(VoucherAmount),SUM(1) FROM PaymentMaster pm  WHERE date(VoucherDate)=? and pm.CompanyID=? and UserId=? "+sgw+" GROUP BY RMode ORDER BY RMode",new String[]{today,dbUtils.getCompanyId(),dbUtils.getAppUser()});
        // Petty expenses sum ExpenseAmount rather than VoucherAmount and are read regardless of
        // permission flags.
        cspettyT=db.rawQuery("SELECT SUM(ExpenseAmount),SUM(1) FROM PettyExpenseMaster WHERE date(VoucherDate)=? and CompanyID=? and UserId=? "+sgw+" ORDER BY _id desc",new String[]{today,dbUtils.getCompanyId(),dbUtils.getAppUser()});

        csSalesRT=db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesReturnMaster WHERE date(VoucherDate)=? and CompanyID=? and UserId=? "+sgw+" ORDER BY _id desc",new String[]{today,dbUtils.getCompanyId(),dbUtils.getAppUser()});
        // Returns are grouped by ReturnMode. Only the Cash and Credit groups are read below.
        csSalesRTM=db.rawQuery("SELECT ReturnMode,SUM(VoucherAmount),SUM(1) FROM SalesReturnMaster WHERE date(VoucherDate)=? and CompanyID=? and UserId=? "+sgw+" GROUP BY ReturnMode ORDER BY ReturnMode",new String[]{today,dbUtils.getCompanyId(),dbUtils.getAppUser()});

        // Cursors for disabled sections are still queried; any not read here are closed at the end.
        if(permissions.sales==1) {
            if (csSalesT!=null) {
                if(csSalesT.getCount()>0) {
                    csSalesT.moveToPosition(0);
                    data.salesTotAMT = csSalesT.getDouble(0);
                }
                csSalesT.close();
            }
            if(csSalesTM!=null){
                for(int i=0;i<csSalesTM.getCount();i++){
                    csSalesTM.moveToPosition(i);
                    // Sales modes other than Cash and Credit, and Cash rows whose RMode is not
                    // Cash, UPI, Card or Account, still count in the sales total but in no split
                    // figure.
                    switch (csSalesTM.getString(0).trim()){
                        case "Cash":
                            // Within Cash sales, "Card" and "Account" both add to the card figure.
                            if (csSalesTM.getString(3).trim().equals("Cash")) {
                                data.salesCashTotAMT = csSalesTM.getDouble(1);
                            }else if (csSalesTM.getString(3).trim().equals("UPI")) {
                                data.salesUPITotAMT = csSalesTM.getDouble(1);
                            }else if (csSalesTM.getString(3).trim().equals("Card")||csSalesTM.getString(3).trim().equals("Account")) {
                                data.salesCardTotAMT += csSalesTM.getDouble(1);
                            }
                            break;
                        case "Credit":
                            data.salesCreditTotAMT=csSalesTM.getDouble(1);
                            break;
                    }
                }
                csSalesTM.close();
            }

            // For example, with currencyNOD 3 the pattern becomes "%.3f" and 12.5 is shown as
            // "12.500".
            tvsTotalAMT.setText(String.format("%." + currencyNOD + "f", data.salesTotAMT));
            tvscashTotalAMT.setText(String.format("%." + currencyNOD + "f", data.salesCashTotAMT));
            tvsupiTotalAMT.setText(String.format("%." + currencyNOD + "f", data.salesUPITotAMT));
            tvscardTotalAMT.setText(String.format("%." + currencyNOD + "f", data.salesCardTotAMT));
            tvscreditTotalAMT.setText(String.format("%." + currencyNOD + "f", data.salesCreditTotAMT));
        }

        if(permissions.salesOrder==1) {
            if (csSalesOT!=null) {
                if(csSalesOT.getCount()>0) {
                    csSalesOT.moveToPosition(0);
                    data.orderTotAMT = csSalesOT.getDouble(0);
                }
                csSalesOT.close();
            }
            tvoTotalAMT.setText(String.format("%." + currencyNOD + "f", data.orderTotAMT));
        }

        if(permissions.receipt==1) {
            if (csRecT!=null) {
                if(csRecT.getCount()>0) {
                    csRecT.moveToPosition(0);
                    data.receiptTotAMT = csRecT.getDouble(0);
                    data.receiptTotDiscAMT = csRecT.getDouble(2);
                }
                csRecT.close();
            }
            if(csRecTM!=null){
                for(int i=0;i<csRecTM.getCount();i++){
                    csRecTM.moveToPosition(i);
                    // Only Cash, Cheque and UPI are split out; receipts in any other mode appear
                    // only in the total.
                    switch (csRecTM.getString(0).trim()){
                        case "Cash":
                            data.CashTotAMT=csRecTM.getDouble(1);
                            break;
                        case "Cheque":
                            data.ChequeTotAMT=csRecTM.getDouble(1);
                            break;
                        case "UPI":
                            data.UPITotAMT=csRecTM.getDouble(1);
                            break;
                    }
                }
                csRecTM.close();
            }

            tvrTotalAMT.setText(String.format("%." + currencyNOD + "f", data.receiptTotAMT));
            tvrTotalDiscAMT.setText(String.format("%." + currencyNOD + "f", data.receiptTotDiscAMT));

            tvrcashTotalAMT.setText(String.format("%." + currencyNOD + "f", data.CashTotAMT));
            tvrchequeTotalAMT.setText(String.format("%." + currencyNOD + "f", data.ChequeTotAMT));
            tvrupiTotalAMT.setText(String.format("%." + currencyNOD + "f", data.UPITotAMT));
        }

        if(permissions.payment==1) {
            if (csPayT!=null) {
                if(csPayT.getCount()>0) {
                    csPayT.moveToPosition(0);
                    data.payTotAMT = csPayT.getDouble(0);
                }
                csPayT.close();
            }
            if(csPayTM!=null){
                for(int i=0;i<csPayTM.getCount();i++){
                    csPayTM.moveToPosition(i);
                    // Only Cash and Cheque payments are split out; other modes appear only in the
                    // payment total.
                    switch (csPayTM.getString(0).trim()){
                        case "Cash":
                            data.payCashTotAMT=csPayTM.getDouble(1);
                            break;
                        case "Cheque":
                            data.payChequeTotAMT=csPayTM.getDouble(1);
                            break;
                    }
                }
                csPayTM.close();
            }

            tvpTotalAMT.setText(String.format("%." + currencyNOD + "f", data.payTotAMT));
            tvpcashTotalAMT.setText(String.format("%." + currencyNOD + "f", data.payCashTotAMT));
            tvpchequeTotalAMT.setText(String.format("%." + currencyNOD + "f", data.payChequeTotAMT));
        }

        if(permissions.salesReturn==1) {
            if (csSalesRT!=null) {
                if(csSalesRT.getCount()>0) {
                    csSalesRT.moveToPosition(0);
                    data.srTotAMT = csSalesRT.getDouble(0);
                }
                csSalesRT.close();
            }
            if(csSalesRTM!=null){
                for(int i=0;i<csSalesRTM.getCount();i++){
                    csSalesRTM.moveToPosition(i);
                    switch (csSalesRTM.getString(0).trim()){
                        case "Cash":
                            // The cash and credit return figures are stored in data but have no
                            // label on this screen; only the return total is shown.
                            data.srCashTotAMT=csSalesRTM.getDouble(1);
                            break;
                        case "Credit":
                            data.srCreditTotAMT=csSalesRTM.getDouble(1);
                            break;
                    }
                }
                csSalesRTM.close();
            }

            tvsrTotalAMT.setText(String.format("%." + currencyNOD + "f", data.srTotAMT));
        }

        // Unlike the other sections, this block does not depend on a permission flag, so the petty
        // label is always filled.
        if (cspettyT!=null) {
            if(cspettyT.getCount()>0) {
                cspettyT.moveToPosition(0);
                data.pettyExpToT = cspettyT.getDouble(0);
            }
            cspettyT.close();
        }
        tvpettyTotalAMT.setText(String.format("%." + currencyNOD + "f", data.pettyExpToT));
        // Closes cursors left open because their section was disabled. Cursors already closed
        // above are skipped by the isClosed check. cspettyT is not in the list because the block
        // above always closes it when it is not null.
        for (Cursor c : new Cursor[]{csSalesT,csSalesTM,csSalesOT,csRecT,csRecTM,csPayT,csPayTM,csSalesRT,csSalesRTM}) {
            if (c != null && !c.isClosed()) c.close();
        }
    }
    /**
     * Shows each section unless its flag is 0. It runs only from onCreate, so a change to the
     * flags later takes effect only when the activity is recreated.
     */
    private void setFields(){

        if(permissions.sales==0){
            salesField.setVisibility(View.GONE);
        }else{
            salesField.setVisibility(View.VISIBLE);
        }
        if(permissions.salesOrder==0){
            orderField.setVisibility(View.GONE);
        }else{
            orderField.setVisibility(View.VISIBLE);
        }
        if(permissions.receipt==0){
            receiptField.setVisibility(View.GONE);
        }else{
            receiptField.setVisibility(View.VISIBLE);
        }
        // The receipt discount row needs both the receipt section and isAddDiscInReceipt() to be true.
        if(permissions.receipt==1&&dbUtils.isAddDiscInReceipt()){
            vwRDiscountFields.setVisibility(View.VISIBLE);
        }else{
            vwRDiscountFields.setVisibility(View.GONE);
        }
        if(permissions.payment==0){
            paymentField.setVisibility(View.GONE);
        }else{
            paymentField.setVisibility(View.VISIBLE);
        }
        if(permissions.salesReturn==0){
            srField.setVisibility(View.GONE);
        }else{
            srField.setVisibility(View.VISIBLE);
        }

        if(permissions.receipt==1&&dbUtils.isAddDiscInReceipt()){
            vwRDiscountFields.setVisibility(View.VISIBLE);
        }else{
            vwRDiscountFields.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_daily_summary);
        db =MRApplication.db;
        dbUtils =MRApplication.dbUtils;
        permissions=Utils.getApplicationFeatures();
        currencyNOD=dbUtils.getCurrencyDecimals();
        // SimpleDateFormat uses the default locale and the current time once, so the date stays
        // fixed for this activity instance.
        today= new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

        getSupportActionBar().setTitle("Daily Activity Summary");
        salesField= findViewById(R.id.vwSalesFields);
        orderField= findViewById(R.id.vwOrderFields);
        receiptField= findViewById(R.id.vwReceiptFields);
        paymentField= findViewById(R.id.vwPaymentFields);
        srField= findViewById(R.id.vwSRFields);

        tvsTotalAMT=findViewById(R.id.labSTOTAMT);
        tvscreditTotalAMT=findViewById(R.id.labSTScreditAMT);
        tvscashTotalAMT=findViewById(R.id.labSTScashAMT);
        tvsupiTotalAMT=findViewById(R.id.labSTSUPIAMT);
        tvoTotalAMT=findViewById(R.id.labOTOTAMT);

        tvrTotalAMT=findViewById(R.id.labRTOTAMT);
        tvrcashTotalAMT=findViewById(R.id.labRTRcashAMT);
        tvrchequeTotalAMT=findViewById(R.id.labRTRchequeAMT);
        tvrupiTotalAMT=findViewById(R.id.labRTRupiAMT);

        tvpTotalAMT=findViewById(R.id.labPTOTAMT);
        tvpcashTotalAMT=findViewById(R.id.labPTPcashAMT);
        tvpchequeTotalAMT=findViewById(R.id.labPTPchequeAMT);
        tvsrTotalAMT=findViewById(R.id.labSRTOTAMT);
        tvpettyTotalAMT=findViewById(R.id.labPTPPettyAMT);
        tvscardTotalAMT=findViewById(R.id.labSTScardAMT);
        vwRDiscountFields=findViewById(R.id.vwRDiscountFields);
        tvrTotalDiscAMT=findViewById(R.id.labRTDiscAMT);
        // Must come after all findViewById calls, since it changes the visibility of the views
        // bound above.
        setFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource must contain the mprint and mshare items that onOptionsItemSelected
        // checks for.
        getMenuInflater().inflate(R.menu.menu_product_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mprint) {
            printDetails();
        }else if (item.getItemId() == R.id.mshare) {
            shareDetails();
        }
        // Both actions run first, and the selection is then passed to the superclass, whose result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes on every resume, so returning from a printer or share screen shows fresh
        // totals and replaces data.
        refreshValues();
    }
}
