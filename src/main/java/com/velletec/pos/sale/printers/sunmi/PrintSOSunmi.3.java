package com.velletec.pos.sale.printers.sunmi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Activity that builds 32-column plain-text slips for GRN/GRV vouchers and ledger statements into
 * forcheck.
 */
public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the most recently built slip text. The GRN/GRV and report builders clear it before
     * writing.
     */
    StringBuilder forcheck = new StringBuilder();
    private int ID;
    /**
     * The separator is printed as-is between sections with no newline added. It must end with its
     * own line break to keep the next row on a fresh line. Left empty, it prints nothing.
     */
    private String seperator = "";
    private ApplicationPermissions permissions;
    private Cursor crCompany = null;
    /**
     * This is the number of decimal places for amounts, spliced into the format as %.2f. For
     * example, 12.5 prints as 12.50.
     */
    private int currencyNOD = 2;
    private TextView tvMessage;
    /**
     * Builds the GRN/GRV slip for voucher ID into forcheck, clearing forcheck first. If no master
     * row matches, forcheck ends empty and true is still returned.
     */
    private boolean creatGRNGRVData() {
        StringBuilder slnToPrint = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        Cursor cr, crItems;
        try {
            cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration " +
                            "from GoodsReceiveNoteMaster " +
                            " where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});
            crItems = db
                    .rawQuery(
                            "Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails " +
                                    " where MID=?",
                            new String[]{String.valueOf(ID)});

            if (cr != null) {
                if (cr.getCount() > 0) {
                    slnToPrint.delete(0, slnToPrint.length());
                    // crCompany is shared across builders and may have been moved, so it is reset
                    // to its first row. It must hold at least one row, or the reads below throw.
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    //Company Details
                    //--------------------Company Start-------------------------
                    slnToPrint.append(StringUtils.center(crCompany.getString(3), 32)
                            + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(4), 32)
                                + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(5), 32)
                                + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(6), 32)
                                + "\n");
                    //Pin
                    if (crCompany.getString(7).trim().length() > 0)
                        slnToPrint.append(StringUtils.center("PIN " + crCompany.getString(7), 32)
                                + "\n");
                    String addressData = "";
                    // Columns 16 and 18 are joined with a comma, and blank parts are skipped. Both
                    // present gives A,B. One present gives just that part. Neither present prints
                    // no line.
                    if (crCompany.getString(16).trim().length() > 0) {
                        addressData = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0)
                        if (addressData.trim().length() > 0)
                            addressData = addressData + "," + crCompany.getString(18).trim();
                        else
                            addressData = crCompany.getString(18).trim();
                    if (addressData.trim().length() > 0)
                        slnToPrint.append(StringUtils.center(addressData, 32)
                                + "\n");
                    addressData = "";
                    // Columns 8 and 9 are joined the same way: comma-separated, with blanks
                    // skipped.
                    if (crCompany.getString(8).trim().length() > 0)
                        addressData = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        if (addressData.trim().length() > 0)
                            addressData = addressData + "," + crCompany.getString(9).trim();
                        else
                            addressData = crCompany.getString(9).trim();
                    if (addressData.trim().length() > 0)
                        slnToPrint.append(StringUtils.center(addressData, 32)
                                + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(10).trim(), 32)
                                + "\n");
                    //Tax number
                    if (crCompany.getString(12).trim().length() > 0)
                        slnToPrint.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim(), 32)
                                + "\n");
                    //EXCISE No
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        slnToPrint.append(StringUtils.center("EXCISE NO: "
                                + crCompany.getString(39).trim(), 32)
                                + "\n");
                    //--------------------Company end-------------------------
                    //body of the bill
                    slnToPrint.append("\n");
                    slnToPrint.append(StringUtils.center("GRN/GRV", 32) + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    slnToPrint.append("NO." + cr.getString(0) + "\n");
                    // The date and time halves are 16 columns each and fill a 32-column line. DATE
                    // dd-mm-yyyy is 15 characters, padded to 16.
                    slnToPrint.append(String.format("%-16s", "DATE " + cr.getString(1)));
                    slnToPrint.append(String.format("%16s", "TIME " + cr.getString(2)) + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    // The 10-column width is shorter than the 11-character label, so no padding is
                    // added and the party name follows straight after the label.
                    slnToPrint.append(String.format("%-10s", "Customer : "));
                    slnToPrint.append(cr.getString(3) + "\n");
                    // The 14-character label is padded to 15 columns, leaving one space before the
                    // count.
                    slnToPrint.append(String.format("%-15s", "No Of Items : "));
                    slnToPrint.append(crItems.getCount() + "\n");
                    // Header widths 4, 18, 5 and 5 add up to the 32-column line.
                    slnToPrint.append(String.format("%-4s", "Sln"));
                    slnToPrint.append(String.format("%-18s", "ItemName"));
                    slnToPrint.append(String.format("%5s", "Qty"));
                    slnToPrint.append(String.format("%5s", "Unit") + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    //Items
                    int n;
                    for (n = 0; n < crItems.getCount(); n++) {
                        crItems.moveToPosition(n);
                        slnToPrint.append(String.format("%-4s", "" + (n + 1)));
                        // The item name gets its own row: 4 columns for the serial plus 28 for the
                        // name makes 32.
                        slnToPrint.append(String.format("%-28s", crItems
                                .getString(1)) + "\n");
                        // 22 blank columns place quantity and unit under the Qty and Unit
                        // headings, which start after the 4 + 18 header columns.
                        slnToPrint.append(String.format("%22s", ""));
                        slnToPrint.append(String.format("%5s", MRApplication.decimal.format(crItems
                                .getDouble(2))));
                        slnToPrint.append(String.format("%5s", crItems.getString(4).trim()) + "\n");
                    }
                    //Seperator
                    slnToPrint.append(seperator);
                    crItems.close();
                    //Narration
                    if (dbUtils.K1() && cr.getString(4).trim().length() > 0) {
                        slnToPrint.append("\n");
                        slnToPrint
                                .append("Narration : "
                                        + cr.getString(4).trim());
                    }
                    if (dbUtils.e2()) {
                        slnToPrint.append("\n");
                        slnToPrint.append("Printed on "
                                + MRApplication.dateFormat
                                .format(Calendar.getInstance().getTime())
                                + "\n");
                    }
                }
                cr.close();
            }
            // This runs whether or not a row was found. An unmatched voucher leaves forcheck empty
            // rather than failing.
            forcheck.append(slnToPrint);
            slnToPrint.delete(0, slnToPrint.length());
            return true;
        } catch (Exception e) {
            // Any exception raised while building is shown in tvMessage and reported as false.
            // This includes a company cursor with no row, a missing column or a failed query.
            // forcheck may already have been cleared by then.
            tvMessage.setText(e.toString());
            return false;
        }
    }
    /**
     * Builds a single ledger-statement voucher from the DATA, SERVERID and LNAME intent extras.
     * forcheck is not cleared here, so the text is appended after whatever it already holds.
     */
    private boolean creatLSDetailsData() {
        StringBuilder slnToPrint = new StringBuilder();
        Cursor crItems, crLedgers;
        try {
            // A missing SERVERID defaults to 0, which is used as the ServerMID filter.
            int serverId = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData ledgerData = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String lname = getIntent().getStringExtra("LNAME");
            crItems = db
                    .rawQuery(
                            "select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0) " +
                                    " from LedgerStatementItemDetails a " +
                                    "WHERE ServerMID=? ",
                            new String[]{String.valueOf(serverId)});
            crLedgers = db
                    .rawQuery(
                            "select LedgerName,CrAmount,DrAmount " +
                                    " from LedgerStatementLedgerDetails a " +
                                    "WHERE ServerMID=? ",
                            new String[]{String.valueOf(serverId)});
            // With no DATA extra, nothing is built and true is still returned. forcheck is left
            // unchanged.
            if (ledgerData != null) {
                slnToPrint.delete(0, slnToPrint.length());
                crCompany.moveToPosition(0);
                //Company Details
                //--------------------Company Start-------------------------
                slnToPrint.append(StringUtils.center(crCompany.getString(3), 32)
                        + "\n");
                if (crCompany.getString(4).trim().length() > 0)
                    slnToPrint.append(StringUtils.center(crCompany.getString(4), 32)
                            + "\n");
                if (crCompany.getString(5).trim().length() > 0)
                    slnToPrint.append(StringUtils.center(crCompany.getString(5), 32)
                            + "\n");
                if (crCompany.getString(6).trim().length() > 0)
                    slnToPrint.append(StringUtils.center(crCompany.getString(6), 32)
                            + "\n");
                //Pin
                if (crCompany.getString(7).trim().length() > 0)
                    slnToPrint.append(StringUtils.center("PIN " + crCompany.getString(7), 32)
                            + "\n");
                String addressData = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    addressData = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0)
                    if (addressData.trim().length() > 0)
                        addressData = addressData + "," + crCompany.getString(18).trim();
                    else
                        addressData = crCompany.getString(18).trim();
                if (addressData.trim().length() > 0)
                    slnToPrint.append(StringUtils.center(addressData, 32)
                            + "\n");
                addressData = "";
                if (crCompany.getString(8).trim().length() > 0)
                    addressData = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0)
                    if (addressData.trim().length() > 0)
                        addressData = addressData + "," + crCompany.getString(9).trim();
                    else
                        addressData = crCompany.getString(9).trim();
                if (addressData.trim().length() > 0)
                    slnToPrint.append(StringUtils.center(addressData, 32)
                            + "\n");
                if (crCompany.getString(10).trim().length() > 0)
                    slnToPrint.append(StringUtils.center(crCompany.getString(10).trim(), 32)
                            + "\n");
                //Tax number
                if (crCompany.getString(12).trim().length() > 0)
                    slnToPrint.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                            + crCompany.getString(12).trim(), 32)
                            + "\n");
                //EXCISE No
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    slnToPrint.append(StringUtils.center("EXCISE NO: "
                            + crCompany.getString(39).trim(), 32)
                            + "\n");
                //--------------------Company end-------------------------
                //body of the bill
                slnToPrint.append("\n");
                slnToPrint.append("LEDGER STATEMENT(" + ledgerData.VchTypeMain + ")" + "\n");
                //Seperator
                slnToPrint.append(seperator);
                // %-32s only pads to the line width and never cuts, so a long voucher number or
                // date wraps past 32 columns.
                slnToPrint.append(String.format("%-32s", "VCH.NO : " + ledgerData.VchNo) + "\n");
                slnToPrint.append(String.format("%-32s", "DATE : " + ledgerData.VchDate) + "\n");
                // LNAME must be present, because trimming a missing extra throws and the build
                // fails. A blank name simply omits the Customer line.
                if (lname.trim().length() > 0)
                    slnToPrint.append(String.format("%-32s", "Customer : " + lname) + "\n");
                //Seperator
                slnToPrint.append(seperator);
                // Only an exact, case-sensitive match on Receipt, Payment or Journal gets the
                // ledger-only layout. Every other type prints items, a subtotal, ledger lines and
                // a total.
                if (ledgerData.VchTypeMain.equals("Receipt") || ledgerData.VchTypeMain.equals("Payment") ||
                        ledgerData.VchTypeMain.equals("Journal")) {
                    slnToPrint.append(String.format("%-12s", "Ledger"));
                    // The Dr column reads index 2 and the Cr column reads index 1, because the
                    // query selects LedgerName, CrAmount, DrAmount in that order. Keep these
                    // indices in step with the select list if it changes.
                    slnToPrint.append(String.format("%10s", "Dr"));
                    slnToPrint.append(String.format("%10s", "Cr") + "\n");
                } else {
                    // The item layout uses two heading rows: the name on a full line, then 8 + 10
                    // + 4 + 10 = 32 columns for Qty, RATE, DIS% and TOTAL.
                    slnToPrint.append(String.format("%-32s", "ItemName") + "\n");
                    slnToPrint.append(String.format("%-8s", "Qty"));
                    slnToPrint.append(String.format("%10s", "RATE  "));
                    slnToPrint.append(String.format("%4s", "DIS%"));
                    slnToPrint.append(String.format("%10s", "TOTAL") + "\n");
                }
                //Seperator
                slnToPrint.append(seperator);
                if (ledgerData.VchTypeMain.equals("Receipt") || ledgerData.VchTypeMain.equals("Payment") ||
                        ledgerData.VchTypeMain.equals("Journal")) {
                    int k;
                    for (k = 0; k < crLedgers.getCount(); k++) {
                        crLedgers.moveToPosition(k);
                        slnToPrint.append(String.format("%-12s", crLedgers.getString(0).trim()));
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crLedgers.getDouble(2))));
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crLedgers.getDouble(1))) + "\n");
                    }
                    crLedgers.close();
                    slnToPrint.append(seperator);
                } else {
                    double subTotal = 0;
                    //Items
                    int k;
                    for (k = 0; k < crItems.getCount(); k++) {
                        crItems.moveToPosition(k);
                        slnToPrint.append(String.format("%-32s", crItems.getString(1)) + "\n");
                        // The double is concatenated with the unit through Double.toString, so 2.0
                        // and KG become 2.0KG. The %-8s width is a minimum, so longer text pushes
                        // the rest of the row right.
                        slnToPrint.append(String.format("%-8s", crItems.getDouble(2) + crItems.getString(3)));//Qty
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crItems.getDouble(4)) + crItems.getString(5)));
                        // The discount prints as a raw double in a 4-column minimum: 10.0 fits
                        // exactly, while 100.0 overflows by one.
                        slnToPrint.append(String.format("%4s", crItems.getDouble(6)));
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crItems.getDouble(7))) + "\n");
                        // The subtotal sums the Amount column of every item row. For example,
                        // 10.00 plus 5.50 gives 15.50 under S.Total.
                        subTotal = subTotal + crItems.getDouble(7);
                    }
                    crItems.close();
                    //Seperator
                    slnToPrint.append(seperator);
                    // The summary rows use 10 columns of label, 2 for the colon and 20 for the
                    // amount, which makes 32.
                    slnToPrint.append(String.format("%-10s", "S.Total"));
                    slnToPrint.append(String.format("%2s", ":"));
                    slnToPrint.append(String.format("%20s", String.format(
                            "%." + currencyNOD + "f",
                            subTotal)) + "\n");
                    //Ledgers
                    for (k = 0; k < crLedgers.getCount(); k++) {
                        crLedgers.moveToPosition(k);
                        slnToPrint.append(String.format("%-10s", crLedgers.getString(0)));
                        slnToPrint.append(String.format("%2s", ":"));
                        // A line shows CrAmount unless it is exactly 0, in which case it shows
                        // DrAmount. For example, Cr 0 and Dr 12.5 prints 12.50.
                        slnToPrint.append(String.format("%20s", String.format(
                                "%." + currencyNOD + "f",
                                crLedgers.getDouble(1) == 0 ? crLedgers.getDouble(2) : crLedgers.getDouble(1))) + "\n");
                    }
                    slnToPrint.append(String.format("%-10s", "Total"));
                    slnToPrint.append(String.format("%2s", ":"));
                    // The voucher total follows the same rule as the ledger lines: CrAmount unless
                    // it is 0, otherwise DrAmount.
                    slnToPrint.append(String.format("%20s", String.format(
                            "%." + currencyNOD + "f",
                            ledgerData.CrAmount == 0 ? ledgerData.DrAmount : ledgerData.CrAmount)) + "\n");
                    crLedgers.close();
                }
                //Narration
                if (ledgerData.Narration.trim().length() > 0) {
                    slnToPrint.append("\n");
                    slnToPrint
                            .append("Narration : "
                                    + ledgerData.Narration.trim() + "\n");
                }
            }
            forcheck.append(slnToPrint);
            slnToPrint.delete(0, slnToPrint.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
    /**
     * Builds the ledger-statement report for a date range and filter from intent extras into
     * forcheck, clearing forcheck first.
     */
    private boolean creatLSReportData() {
        StringBuilder slnToPrint = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        Cursor crFilter, crData;
        try {
            String filterName = getIntent().getStringExtra("FILTER");
            String lname = getIntent().getStringExtra("LNAME");
            String fromDate = getIntent().getStringExtra("FROMDATE");
            String toDate = getIntent().getStringExtra("TODATE");
            double openingBal = getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double closingBal = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double totalCR = getIntent().getDoubleExtra("CRTOTAL", 0);
            double totalDR = getIntent().getDoubleExtra("DRTOTAL", 0);
            // This select has no FROM, so SQLite returns exactly one row that echoes lname,
            // fromDate and toDate. The count check below therefore passes whenever the query
            // itself succeeds.
            crFilter = db.rawQuery("Select ?,?,?", new String[]{lname, fromDate, toDate});
            crData = db
                    .rawQuery(
                            "SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance " +
                                    " FROM LedgerStatementMaster  " +
                                    "WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate",
                            new String[]{fromDate, toDate,
                                    dbUtils.T(), "%"
                                    + filterName + "%", "%"
                                    + filterName + "%"});
            if (crFilter != null) {
                if (crFilter.getCount() > 0) {
                    slnToPrint.delete(0, slnToPrint.length());
                    crCompany.moveToPosition(0);
                    crFilter.moveToPosition(0);
                    //Company Details
                    //--------------------Company Start-------------------------
                    slnToPrint.append(StringUtils.center(crCompany.getString(3), 32)
                            + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(4), 32)
                                + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(5), 32)
                                + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(6), 32)
                                + "\n");
                    //Pin
                    if (crCompany.getString(7).trim().length() > 0)
                        slnToPrint.append(StringUtils.center("PIN " + crCompany.getString(7), 32)
                                + "\n");
                    String addressData = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addressData = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0)
                        if (addressData.trim().length() > 0)
                            addressData = addressData + "," + crCompany.getString(18).trim();
                        else
                            addressData = crCompany.getString(18).trim();
                    if (addressData.trim().length() > 0)
                        slnToPrint.append(StringUtils.center(addressData, 32)
                                + "\n");
                    addressData = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        addressData = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0)
                        if (addressData.trim().length() > 0)
                            addressData = addressData + "," + crCompany.getString(9).trim();
                        else
                            addressData = crCompany.getString(9).trim();
                    if (addressData.trim().length() > 0)
                        slnToPrint.append(StringUtils.center(addressData, 32)
                                + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        slnToPrint.append(StringUtils.center(crCompany.getString(10).trim(), 32)
                                + "\n");
                    //Tax number
                    if (crCompany.getString(12).trim().length() > 0)
                        slnToPrint.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ")
                                + crCompany.getString(12).trim(), 32)
                                + "\n");
                    //EXCISE No
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        slnToPrint.append(StringUtils.center("EXCISE NO: "
                                + crCompany.getString(39).trim(), 32)
                                + "\n");
                    //--------------------Company end-------------------------
                    //body of the bill
                    slnToPrint.append("\n");
                    slnToPrint.append(StringUtils.center("LEDGER STATEMENT", 32) + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    slnToPrint.append(String.format("%-32s", "DATE : " + fromDate + " to " + toDate) + "\n");
                    if (lname.trim().length() > 0)
                        slnToPrint.append(String.format("%-32s", "LNAME : " + lname) + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    // Each entry takes two rows. Date, type and number fill 10 + 10 + 12 columns,
                    // then Dr, Cr and running balance fill 10 + 10 + 12.
                    slnToPrint.append(String.format("%-10s", "Vch.Date"));
                    slnToPrint.append(String.format("%-10s", "Vch.Type"));
                    slnToPrint.append(String.format("%-12s", "Vch.No") + "\n");
                    slnToPrint.append(String.format("%10s", "Dr"));
                    slnToPrint.append(String.format("%10s", "Cr"));
                    slnToPrint.append(String.format("%12s", "CL.Bal") + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    for (int n = 0; n < crData.getCount(); n++) {
                        crData.moveToPosition(n);
                        // Only the text before the first space of VchDate is kept, so a time part
                        // is dropped from the date column.
                        slnToPrint.append(String.format("%-10s", crData.getString(4).split(" ")[0]));
                        slnToPrint.append(String.format("%-10s", crData.getString(5)));
                        slnToPrint.append(String.format("%-12s", crData.getString(6)) + "\n");
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crData.getDouble(7))));
                        slnToPrint.append(String.format("%10s", String.format(
                                "%." + currencyNOD + "f",
                                crData.getDouble(8))));
                        slnToPrint.append(String.format("%12s", String.format(
                                "%." + currencyNOD + "f",
                                crData.getDouble(13))) + "\n");
                    }
                    //Seperator
                    slnToPrint.append(seperator);
                    // The totals block uses 8 columns of label plus two 12-column amount columns,
                    // which makes 32.
                    slnToPrint.append(String.format("%-8s", "Total"));
                    slnToPrint.append(String.format("%12s", "Dr"));
                    slnToPrint.append(String.format("%12s", "Cr") + "\n");
                    //Seperator
                    slnToPrint.append(seperator);
                    slnToPrint.append(String.format("%-8s", "O.Bal"));
                    // A negative opening balance goes in the Dr column with its minus sign kept.
                    // Zero or positive goes in the Cr column, so 0 prints as 0.00 under Cr.
                    if (openingBal < 0) {
                        slnToPrint.append(String.format("%12s", String.format(
                                "%." + currencyNOD + "f",
                                openingBal)));
                        slnToPrint.append(String.format("%12s", "") + "\n");
                    } else {
                        slnToPrint.append(String.format("%12s", ""));
                        slnToPrint.append(String.format("%12s", String.format(
                                "%." + currencyNOD + "f",
                                openingBal)) + "\n");
                    }
                    // Current totals always print Dr first and then Cr, whatever their sign.
                    slnToPrint.append(String.format("%-8s", "Cur.Tot"));
                    slnToPrint.append(String.format("%12s", String.format(
                            "%." + currencyNOD + "f",
                            totalDR)));
                    slnToPrint.append(String.format("%12s", String.format(
                            "%." + currencyNOD + "f",
                            totalCR)) + "\n");
                    slnToPrint.append(String.format("%-8s", "C.Bal"));
                    // The same split as the opening balance: negative values fill the Dr column,
                    // zero or positive values fill the Cr column.
                    if (closingBal < 0) {
                        slnToPrint.append(String.format("%12s", String.format(
                                "%." + currencyNOD + "f",
                                closingBal)));
                        slnToPrint.append(String.format("%12s", "") + "\n");
                    } else {
                        slnToPrint.append(String.format("%12s", ""));
                        slnToPrint.append(String.format("%12s", String.format(
                                "%." + currencyNOD + "f",
                                closingBal)) + "\n");
                    }
                }
                crFilter.close();
            }
            forcheck.append(slnToPrint);
            slnToPrint.delete(0, slnToPrint.length());
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
