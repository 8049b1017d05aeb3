package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {
    private TextView tvMessage;
    /**
     * Holds the finished printout text. The GRN/GRV and report builders clear it first.
     * creatLSDetailsData does not, so its text is appended after whatever is already there.
     */
    StringBuilder forcheck = new StringBuilder();
    /**
     * Appended as-is between sections, so any line break must be part of its value.
     */
    private String seperator = "";
    private int ID;
    /**
     * gstTax == 1 labels the tax number GSTIN, and any other value labels it TRN. EXCS == 1 adds
     * the excise line.
     */
    private ApplicationPermissions permissions;
    /**
     * Must already hold at least one company row before any builder runs. Columns 3 to 18 are
     * always read; column 39 is read only when EXCS is 1.
     */
    private Cursor crCompany = null;
    /**
     * Decimal places for money columns, spliced into a format pattern. For example, 2 builds
     * "%.2f", so 1234.5 prints as "1234.50".
     */
    private int currencyNOD = 2;


    /**
     * Builds the GRN/GRV printout for record ID of the current company. It returns true with empty
     * output when no master row matches. Any exception, such as a null company column reaching
     * trim(), is shown in tvMessage and gives false.
     */
    private boolean creatGRNGRVData() {
        StringBuilder byteBuffer = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            // The master row is matched on both _id and company, but the items only on MID.
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor crItems = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    byteBuffer.delete(0, byteBuffer.length());//Clearing string builder
                    //*******************Company Data******************************************************************************************
                    crCompany.moveToPosition(0);
                    // Only the first company row and the first master row are used.
                    crMaster.moveToPosition(0);
                    //Company Name
                    byteBuffer.append(StringUtils.center(crCompany.getString(3), 48) + "\n");//Printer width -48 character
                    //Line 1
                    if (crCompany.getString(4).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    //Line 2
                    if (crCompany.getString(5).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    //Place
                    if (crCompany.getString(6).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    //Zip
                    if (crCompany.getString(7).trim().length() > 0)
                        byteBuffer.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    //Address
                    String tempAddress = "";
                    // Joins the two address parts with a comma and skips blank ones. For example,
                    // "A" and "B" give "A,B", and a blank first part gives just "B". The same rule
                    // applies to the second address line.
                    if (crCompany.getString(16).trim().length() > 0)
                        tempAddress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (tempAddress.trim().length() > 0)
                            tempAddress += "," + crCompany.getString(18).trim();
                        else
                            tempAddress = crCompany.getString(18).trim();
                    }
                    if (tempAddress.trim().length() > 0)
                        byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                    tempAddress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        tempAddress = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (tempAddress.trim().length() > 0)
                            tempAddress += "," + crCompany.getString(9).trim();
                        else
                            tempAddress = crCompany.getString(9).trim();
                    }
                    if (tempAddress.trim().length() > 0)
                        byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                    //Mobile No
                    if (crCompany.getString(10).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    //GST
                    if (crCompany.getString(12).trim().length() > 0)
                        byteBuffer.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    //EXCISE No
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        byteBuffer.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    //*******************Bill Data******************************************************************************************
                    //Header
                    byteBuffer.append("\n");
                    byteBuffer.append(String.format("GRN/GRV", 48) + "\n");
                    byteBuffer.append(seperator);
                    byteBuffer.append("NO." + crMaster.getString(0) + "\n");
                    // Date is left-aligned in 24 columns and time is right-aligned in 24, filling
                    // the 48-column width.
                    byteBuffer.append(String.format("%-24s", "DATE " + crMaster.getString(1)));
                    byteBuffer.append(String.format("%24s", "TIME " + crMaster.getString(2)) + "\n");//Print right align
                    byteBuffer.append(seperator);
                    //Items
                    byteBuffer.append(String.format("%-10s", "Customer : "));
                    byteBuffer.append(crMaster.getString(3) + "\n");

                    byteBuffer.append(String.format("%-15s", "No Of Items : "));
                    byteBuffer.append(crItems.getCount() + "\n");

                    // Header widths are 4+30+7+7 = 48 columns.
                    byteBuffer.append(String.format("%-4s", "Sln"));
                    byteBuffer.append(String.format("%-30s", "ItemName"));
                    byteBuffer.append(String.format("%7s", "Qty"));
                    byteBuffer.append(String.format("%7s", "Unit") + "\n");

                    byteBuffer.append(seperator);

                    for (int j = 0; j < crItems.getCount(); j++) {
                        crItems.moveToPosition(j);
                        // Each item takes two 48-column lines: a 4-wide serial and a 44-wide name,
                        // then 34 blanks and 7+7 for qty and unit. 4+30 in the header is 34, so
                        // qty and unit sit under their headings. Longer names are not cut.
                        byteBuffer.append(String.format("%-4s", "" + (j + 1)));
                        byteBuffer.append(String.format("%-44s", crItems.getString(1)) + "\n");
                        byteBuffer.append(String.format("%34s", ""));
                        // Prints Qty (index 2), not eneteredQty.
                        byteBuffer.append(String.format("%7s", MRApplication.decimal.format(crItems.getDouble(2))));
                        byteBuffer.append(String.format("%7s", crItems.getString(4).trim()) + "\n");
                    }

                    byteBuffer.append(seperator);
                    crItems.close();
                    //Print Narration
                    if (dbUtils.K1()) {
                        if (crMaster.getString(4).trim().length() > 0) {
                            byteBuffer.append("\n");
                            byteBuffer.append("Narration : " + crMaster.getString(4).trim());
                        }
                    }

                    if (dbUtils.e2()) {
                        // The narration line above ends without a newline, so this leading break
                        // keeps "Printed on" on its own line.
                        byteBuffer.append("\n");
                        byteBuffer.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                crMaster.close();
            }
            forcheck.append(byteBuffer);
            byteBuffer.delete(0, byteBuffer.length());
            return true;
        } catch (Exception ex) {
            // Shows the exception text to the user in place of printing.
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Builds one ledger statement voucher from the intent extras SERVERID (0 when absent), DATA
     * and LNAME. A null DATA gives empty output but still returns true. A null LNAME throws inside
     * the try and returns false.
     */
    private boolean creatLSDetailsData() {
        StringBuilder byteBuffer = new StringBuilder();
        try {
            Cursor crItems = null, crLedger = null;
            int serverID = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData item = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String LNAME = getIntent().getStringExtra("LNAME");

            // Both cursors are queried up front by ServerMID, whichever branch later uses them.
            crItems = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverID)});
            crLedger = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverID)});

            if (item != null) {
                byteBuffer.delete(0, byteBuffer.length());//Clearing string builder

                //************************Header******************************************************
                crCompany.moveToPosition(0);
                byteBuffer.append(StringUtils.center(crCompany.getString(3), 48) + "\n");
                //Line 1
                if (crCompany.getString(4).trim().length() > 0)
                    byteBuffer.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                //Line 2
                if (crCompany.getString(5).trim().length() > 0)
                    byteBuffer.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                //Place
                if (crCompany.getString(6).trim().length() > 0)
                    byteBuffer.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                //Zip
                if (crCompany.getString(7).trim().length() > 0)
                    byteBuffer.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                //Address
                String tempAddress = "";
                if (crCompany.getString(16).trim().length() > 0)
                    tempAddress = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) {
                    if (tempAddress.trim().length() > 0)
                        tempAddress += "," + crCompany.getString(18).trim();
                    else
                        tempAddress = crCompany.getString(18).trim();
                }
                if (tempAddress.trim().length() > 0)
                    byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                tempAddress = "";
                if (crCompany.getString(8).trim().length() > 0)
                    tempAddress = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) {
                    if (tempAddress.trim().length() > 0)
                        tempAddress += "," + crCompany.getString(9).trim();
                    else
                        tempAddress = crCompany.getString(9).trim();
                }
                if (tempAddress.trim().length() > 0)
                    byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                //Mobile No
                if (crCompany.getString(10).trim().length() > 0)
                    byteBuffer.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                //GST
                if (crCompany.getString(12).trim().length() > 0)
                    byteBuffer.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                //EXCISE No
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    byteBuffer.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");

                //****************************************Master Details*************************************************************
                byteBuffer.append("\n");
                byteBuffer.append("LEDGER STATEMENT(" + item.VchTypeMain + ")\n");
                byteBuffer.append(seperator);
                byteBuffer.append(String.format("%-42s", "VCH.NO : " + item.VchNo) + "\n");
                byteBuffer.append(String.format("%-42s", "DATE : " + item.VchDate) + "\n");
                if (LNAME.trim().length() > 0)
                    byteBuffer.append(String.format("%-42s", "Customer : " + LNAME) + "\n");

                byteBuffer.append(seperator);
                //****************************************Detail Items*************************************************************

                if (item.VchTypeMain.equals("Receipt") || item.VchTypeMain.equals("Payment") || item.VchTypeMain.equals("Journal")) {
                    byteBuffer.append(String.format("%-20s", "Ledger"));
                    byteBuffer.append(String.format("%14s", "Dr"));
                    byteBuffer.append(String.format("%14s", "Cr") + "\n");
                } else {
                    // Items take two lines: the name in 48 columns, then 12+14+8+14 = 48 for qty,
                    // rate, discount and total.
                    byteBuffer.append(String.format("%-48s", "ItemName") + "\n");
                    byteBuffer.append(String.format("%-12s", "Qty"));
                    byteBuffer.append(String.format("%14s", "RATE"));
                    byteBuffer.append(String.format("%8s", "DISC%"));
                    byteBuffer.append(String.format("%14s", "TOTAL") + "\n");
                }

                byteBuffer.append(seperator);
                if (item.VchTypeMain.equals("Receipt") || item.VchTypeMain.equals("Payment") || item.VchTypeMain.equals("Journal")) {
                    for (int j = 0; j < crLedger.getCount(); j++) {
                        crLedger.moveToPosition(j);
                        byteBuffer.append(String.format("%-20s", crLedger.getString(0).trim()));
                        // The query selects LedgerName, CrAmount, DrAmount in that order, so index
                        // 2 is the debit and index 1 is the credit. This matches the Dr-then-Cr
                        // header.
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(2))));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(1))) + "\n");
                    }
                    crLedger.close();
                    byteBuffer.append(seperator);
                } else {
                    double subTotal = 0;
                    for (int j = 0; j < crItems.getCount(); j++) {
                        crItems.moveToPosition(j);
                        byteBuffer.append(String.format("%-48s", crItems.getString(1)) + "\n");
                        // Qty is the raw double joined to its unit, not rounded. For example, 2.0
                        // and "KG" print as "2.0KG".
                        byteBuffer.append(String.format("%-12s", crItems.getDouble(2) + crItems.getString(3)));
                        // Rate is rounded to currencyNOD places before RateUnit is appended. For
                        // example, 10.5 and "PCS" print as "10.50PCS".
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItems.getDouble(4)) + crItems.getString(5)));
                        // The discount percent prints through Double.toString, for example "5.0".
                        byteBuffer.append(String.format("%8s", crItems.getDouble(6)));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crItems.getDouble(7))) + "\n");
                        // Sums the unrounded Amount values, so the subtotal can differ in the last
                        // digit from adding the printed totals.
                        subTotal += crItems.getDouble(7);
                    }
                    crItems.close();

                    byteBuffer.append(seperator);
                    // Summary lines use 20+10+18 = 48 columns, with the colon right-aligned at
                    // column 30.
                    byteBuffer.append(String.format("%-20s", "Sub Total"));
                    byteBuffer.append(String.format("%10s", ":"));
                    byteBuffer.append(String.format("%18s", String.format("%." + currencyNOD + "f", subTotal)) + "\n");

                    for (int j = 0; j < crLedger.getCount(); j++) {
                        crLedger.moveToPosition(j);
                        byteBuffer.append(String.format("%-20s", crLedger.getString(0)));
                        byteBuffer.append(String.format("%10s", ":"));
                        // Each ledger line shows its credit, or the debit when the credit is
                        // exactly 0. For example, Cr 0 and Dr 12.5 print as "12.50" with no side
                        // marker.
                        byteBuffer.append(String.format("%18s", String.format("%." + currencyNOD + "f", crLedger.getDouble(1) == 0 ? crLedger.getDouble(2) : crLedger.getDouble(1))) + "\n");
                    }

                    byteBuffer.append(String.format("%-20s", "Total"));
                    byteBuffer.append(String.format("%10s", ":"));
                    // The total comes from the passed statement data, not from subTotal plus the
                    // ledger lines. CrAmount is used unless it is 0, then DrAmount.
                    byteBuffer.append(String.format("%18s", String.format("%." + currencyNOD + "f", item.CrAmount == 0 ? item.DrAmount : item.CrAmount)) + "\n");

                    crLedger.close();
                }

                if (item.Narration.trim().length() > 0) {
                    byteBuffer.append("\n");
                    byteBuffer.append("Narration : " + item.Narration.trim() + "\n");
                }
            }
            forcheck.append(byteBuffer);
            byteBuffer.delete(0, byteBuffer.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Builds the ledger statement report for the FROMDATE to TODATE range from intent extras.
     * Missing balance and total extras read as 0.
     */
    private boolean creatLSReportData() {
        StringBuilder byteBuffer = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            Cursor crItems = null, crLedger = null;
            String search = getIntent().getStringExtra("FILTER");
            String LNAME = getIntent().getStringExtra("LNAME");
            String FDATE = getIntent().getStringExtra("FROMDATE");
            String TDATE = getIntent().getStringExtra("TODATE");

            double OBal = getIntent().getDoubleExtra("OPENINGBAL", 0);
            // The current balance is read but never printed.
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double CLBal = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double CAmt = getIntent().getDoubleExtra("CRTOTAL", 0);
            double DAmt = getIntent().getDoubleExtra("DRTOTAL", 0);

            // SELECT without FROM always returns exactly one row echoing the three values, so the
            // getCount() check below passes whenever the query runs. The cursor only serves as a
            // gate before the report is built.
            crItems = db.rawQuery("Select ?,?,?", new String[]{LNAME, FDATE, TDATE});
            // date(VchDate) is compared as text against FDATE and TDATE, with both ends inclusive.
            // The extras must be in the same form date() yields for the range to hold. An empty
            // filter gives "%%", which matches every non-null VchNo or VchType.
            crLedger = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster  WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{FDATE, TDATE, dbUtils.T(), "%" + search + "%", "%" + search + "%"});

            if (crItems != null) {
                if (crItems.getCount() > 0) {
                    byteBuffer.delete(0, byteBuffer.length());//Clearing string builder
                    //*******************Company Data******************************************************************************************
                    crCompany.moveToPosition(0);
                    crItems.moveToPosition(0);
                    //Company Name
                    byteBuffer.append(StringUtils.center(crCompany.getString(3), 48) + "\n");//Printer width -48 character
                    //Line 1
                    if (crCompany.getString(4).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(4), 48) + "\n");
                    //Line 2
                    if (crCompany.getString(5).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(5), 48) + "\n");
                    //Place
                    if (crCompany.getString(6).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(6), 48) + "\n");
                    //Zip
                    if (crCompany.getString(7).trim().length() > 0)
                        byteBuffer.append(StringUtils.center("PIN " + crCompany.getString(7), 48) + "\n");
                    //Address
                    String tempAddress = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        tempAddress = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (tempAddress.trim().length() > 0)
                            tempAddress += "," + crCompany.getString(18).trim();
                        else
                            tempAddress = crCompany.getString(18).trim();
                    }
                    if (tempAddress.trim().length() > 0)
                        byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                    tempAddress = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        tempAddress = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (tempAddress.trim().length() > 0)
                            tempAddress += "," + crCompany.getString(9).trim();
                        else
                            tempAddress = crCompany.getString(9).trim();
                    }
                    if (tempAddress.trim().length() > 0)
                        byteBuffer.append(StringUtils.center(tempAddress, 48) + "\n");

                    //Mobile No
                    if (crCompany.getString(10).trim().length() > 0)
                        byteBuffer.append(StringUtils.center(crCompany.getString(10).trim(), 48) + "\n");
                    //GST
                    if (crCompany.getString(12).trim().length() > 0)
                        byteBuffer.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 48) + "\n");
                    //EXCISE No
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        byteBuffer.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 48) + "\n");
                    //*******************Bill Data******************************************************************************************
                    //Header
                    byteBuffer.append("\n");
                    byteBuffer.append(StringUtils.center("LEDGER STATEMENT", 48) + "\n");
                    byteBuffer.append(seperator);
                    byteBuffer.append(String.format("%-48s", "DATE : " + FDATE + " to " + TDATE) + "\n");
                    if (LNAME.trim().length() > 0)
                        byteBuffer.append(String.format("%-48s", "LNAME : " + LNAME) + "\n");
                    byteBuffer.append(seperator);
                    //Items
                    byteBuffer.append(String.format("%-4s", "Sln"));
                    byteBuffer.append(String.format("%-12s", "Vch.Date"));
                    byteBuffer.append(String.format("%-12s", "Vch.Type"));
                    byteBuffer.append(String.format("%-20s", "Vch.No") + "\n");

                    byteBuffer.append(String.format("%-4s", ""));
                    byteBuffer.append(String.format("%14s", "Dr"));
                    byteBuffer.append(String.format("%14s", "Cr"));
                    byteBuffer.append(String.format("%16s", "CL.Bal") + "\n");
                    byteBuffer.append(seperator);

                    for (int j = 0; j < crLedger.getCount(); j++) {
                        crLedger.moveToPosition(j);
                        byteBuffer.append(String.format("%-4s", (j + 1)));
                        // Keeps only the text before the first space in VchDate, dropping any time
                        // part.
                        byteBuffer.append(String.format("%-12s", crLedger.getString(4).split(" ")[0]));
                        byteBuffer.append(String.format("%-12s", crLedger.getString(5)));
                        byteBuffer.append(String.format("%-20s", crLedger.getString(6)) + "\n");
                        byteBuffer.append(String.format("%-4s", ""));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(7))));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLedger.getDouble(8))));
                        // Index 13 is RunningBalance.
                        byteBuffer.append(String.format("%16s", String.format("%." + currencyNOD + "f", crLedger.getDouble(13))) + "\n");
                    }

                    byteBuffer.append(seperator);

                    byteBuffer.append(String.format("%-20s", "Total"));
                    byteBuffer.append(String.format("%14s", "Dr"));
                    byteBuffer.append(String.format("%14s", "Cr") + "\n");
                    byteBuffer.append(seperator);

                    byteBuffer.append(String.format("%-20s", "Opening Balance"));
                    // A negative opening balance goes in the Dr column and any other value in the
                    // Cr column. The printed number keeps its sign.
                    if (OBal < 0) {
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)));
                        byteBuffer.append(String.format("%14s", "") + "\n");
                    } else {
                        byteBuffer.append(String.format("%14s", ""));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)) + "\n");
                    }

                    byteBuffer.append(String.format("%-20s", "Current Total"));
                    // Totals come from the DRTOTAL and CRTOTAL extras, not from the voucher rows
                    // printed above.
                    byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", DAmt)));
                    byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", CAmt)) + "\n");

                    byteBuffer.append(String.format("%-18s", "Closing Balance"));
                    // As with the opening balance, a negative closing balance goes in the first
                    // amount column and any other value in the second.
                    if (CLBal < 0) {
                        byteBuffer.append(String.format("%20s", String.format("%." + currencyNOD + "f", CLBal)));
                        byteBuffer.append(String.format("%14s", "") + "\n");
                    } else {
                        byteBuffer.append(String.format("%14s", ""));
                        byteBuffer.append(String.format("%14s", String.format("%." + currencyNOD + "f", CLBal)) + "\n");
                    }
                }
                crItems.close();
            }
            forcheck.append(byteBuffer);
            byteBuffer.delete(0, byteBuffer.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

}
