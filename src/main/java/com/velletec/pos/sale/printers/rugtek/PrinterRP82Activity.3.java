package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;

/**
 * Builds fixed-width text for 57-column slips: goods received notes, ledger statement vouchers and
 * ledger statement reports. Each builder writes a company header into headingstr and the body into
 * forcheck.
 */
public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {

    private int ID;
    private ApplicationPermissions permissions;
    private StringBuilder headingstr = new StringBuilder();
    private StringBuilder forcheck = new StringBuilder();
    private TextView tvMessage;
    /**
     * This is appended between sections. It starts empty, so no divider lines appear unless it is
     * set before building.
     */
    private String seperator = "";
    private Cursor crCompany = null;
    /**
     * Decimal places used for every amount formatted with "%.Nf" below.
     */
    private int currencyNOD = 2;

    /**
     * Builds the slip for goods received note ID of the current company. It returns true if no
     * voucher row matches, leaving both buffers unchanged.
     */
    private boolean creatGRNGRVData() {
        StringBuilder sb = new StringBuilder();
        try {
            // Only an empty MailingName falls back to Party; a NULL MailingName fails the '' test
            // and stays NULL.
            Cursor cr1 = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            Cursor cr2 = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (cr1 != null) {
                if (cr1.getCount() > 0) {
                    sb.delete(0, sb.length());
                    // crCompany must already hold the company row. The header reads columns 3 to
                    // 39 of its first row, and a NULL in any column tested with trim() throws,
                    // which lands in the catch.
                    crCompany.moveToPosition(0);
                    cr1.moveToPosition(0);
                    sb.append(crCompany.getString(3) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    String mobile = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        mobile = crCompany.getString(16).trim();
                    // When both numbers are set they print as "first,second"; when only one is set
                    // it prints alone.
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (mobile.trim().length() > 0)
                            mobile += "," + crCompany.getString(18).trim();
                        else mobile = crCompany.getString(18).trim();
                    }
                    if (mobile.trim().length() > 0)
                        sb.append(mobile + "\n");

                    String temp = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        temp = crCompany.getString(8).trim();
                    // Same joining rule as the phone numbers, for columns 8 and 9.
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (temp.trim().length() > 0)
                            temp += "," + crCompany.getString(9).trim();
                        else temp = crCompany.getString(9).trim();
                    }
                    if (temp.trim().length() > 0)
                        sb.append(temp + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    // The excise number prints only when EXCS is 1 and the column is non-blank.
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    sb.append("\n");
                    sb.append("GRN/GRV" + "\n");
                    // The company header goes to headingstr, and the rest of the text from the
                    // separator onward goes to forcheck. Both are appended and never cleared here,
                    // so a second call stacks a second copy.
                    headingstr.append(sb);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    sb.append("NO." + cr1.getString(0) + "\n");
                    // Rows are 57 columns wide: 29 + 28 here, 4 + 27 + 18 + 8 in the item heading.
                    // Widths are minimums, so longer text is not cut and runs past the edge.
                    sb.append(String.format("%-29s", "DATE " + cr1.getString(1)));
                    sb.append(String.format("%28s", "TIME " + cr1.getString(2)) + "\n");
                    sb.append(seperator);
                    // "Customer : " is 11 characters, wider than 10, so no padding is added.
                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(cr1.getString(3) + "\n");
                    sb.append(String.format("%-15s", "No Of Items : "));
                    // The item count is the number of detail rows for this voucher.
                    sb.append(cr2.getCount() + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-4s", "Sln"));
                    sb.append(String.format("%-27s", "ItemName"));
                    sb.append(String.format("%18s", "Qty"));
                    sb.append(String.format("%8s", "Unit") + "\n");
                    sb.append(seperator);


                    for (int i = 0; i < cr2.getCount(); i++) {
                        cr2.moveToPosition(i);
                        sb.append(String.format("%-4s", "" + (i + 1)));
                        // The serial takes 4 columns and the name is padded to 53. Qty and unit go
                        // on a second line after 31 blank columns (31 + 18 + 8 = 57).
                        sb.append(String.format("%-53s", cr2.getString(1)) + "\n");
                        sb.append(String.format("%31s", ""));
                        sb.append(String.format("%18s", MRApplication.decimal.format(cr2.getDouble(2))));
                        sb.append(String.format("%8s", cr2.getString(4).trim()) + "\n");
                    }
                    sb.append(seperator);

                    cr2.close();
                    // Narration prints only when dbUtils.K1() is true and the text is non-blank.
                    if (dbUtils.K1() && cr1.getString(4).trim().length() > 0) {
                        sb.append("\n");
                        sb.append("Narration : " + cr1.getString(4).trim());
                    }
                    // The print time is the device clock at the moment the text is built.
                    if (dbUtils.e2()) {
                        sb.append("\n");
                        sb.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n");
                    }
                }
                cr1.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

    /**
     * Builds one ledger statement voucher from the DATA, LNAME and SERVERID extras plus its stored
     * item and ledger lines.
     */
    private boolean creatLSDetailsData() {
        StringBuilder sb = new StringBuilder();
        try {
            // SERVERID defaults to 0 when the extra is absent.
            int id = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData details = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String lname = getIntent().getStringExtra("LNAME");
            Cursor cr1 = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(id)});
            Cursor cr2 = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(id)});
            // With no DATA extra nothing is appended and the method still returns true.
            if (details != null) {
                sb.delete(0, sb.length());
                crCompany.moveToPosition(0);
                sb.append(crCompany.getString(3) + "\n");
                if (crCompany.getString(4).trim().length() > 0)
                    sb.append(crCompany.getString(4) + "\n");
                if (crCompany.getString(5).trim().length() > 0)
                    sb.append(crCompany.getString(5) + "\n");
                if (crCompany.getString(6).trim().length() > 0)
                    sb.append(crCompany.getString(6) + "\n");
                if (crCompany.getString(7).trim().length() > 0)
                    sb.append("PIN " + crCompany.getString(7) + "\n");
                String mobile = "";
                if (crCompany.getString(16).trim().length() > 0)
                    mobile = crCompany.getString(16).trim();
                if (crCompany.getString(18).trim().length() > 0) {
                    if (mobile.trim().length() > 0)
                        mobile += "," + crCompany.getString(18).trim();
                    else mobile = crCompany.getString(18).trim();
                }
                if (mobile.trim().length() > 0)
                    sb.append(mobile + "\n");

                String temp = "";
                if (crCompany.getString(8).trim().length() > 0)
                    temp = crCompany.getString(8).trim();
                if (crCompany.getString(9).trim().length() > 0) {
                    if (temp.trim().length() > 0)
                        temp += "," + crCompany.getString(9).trim();
                    else temp = crCompany.getString(9).trim();
                }
                if (temp.trim().length() > 0)
                    sb.append(temp + "\n");

                if (crCompany.getString(10).trim().length() > 0)
                    sb.append(crCompany.getString(10).trim() + "\n");
                if (crCompany.getString(12).trim().length() > 0)
                    sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                sb.append("\n");
                sb.append("LEDGER STATEMENT" + "(" + details.VchTypeMain + ")" + "\n");
                headingstr.append(sb);
                sb.delete(0, sb.length());
                sb.append(seperator);
                sb.append(String.format("%-29s", "VCH.NO : " + details.VchNo));
                sb.append(String.format("%-28s", "DATE : " + details.VchDate) + "\n");
                if (lname.trim().length() > 0)
                    sb.append(String.format("%-57s", "Customer : " + lname) + "\n");
                sb.append(seperator);
                // Receipt, Payment and Journal print ledger Dr/Cr rows; any other type prints item
                // rows. The match is exact and case-sensitive, and the same test is repeated
                // below, so both places must change together.
                if (!details.VchTypeMain.equals("Receipt") && !details.VchTypeMain.equals("Payment") && !details.VchTypeMain.equals("Journal")) {
                    sb.append(String.format("%-57s", "ItemName") + "\n");
                    sb.append(String.format("%-8s", ""));
                    sb.append(String.format("%-12s", "Qty"));
                    sb.append(String.format("%14s", "RATE  "));
                    sb.append(String.format("%6s", "DIS%"));
                    sb.append(String.format("%17s", "TOTAL") + "\n");
                } else {
                    sb.append(String.format("%-27s", "Ledger"));
                    sb.append(String.format("%15s", "Dr"));
                    sb.append(String.format("%15s", "Cr") + "\n");
                }
                sb.append(seperator);
                if (!details.VchTypeMain.equals("Receipt") && !details.VchTypeMain.equals("Payment") && !details.VchTypeMain.equals("Journal")) {
                    double total = 0.0;
                    for (int i = 0; i < cr1.getCount(); i++) {
                        cr1.moveToPosition(i);
                        sb.append(String.format("%-51s", cr1.getString(1)) + "\n");
                        sb.append(String.format("%-8s", ""));
                        // Qty is concatenated as a raw double, so 2 with unit KG prints "2.0KG".
                        sb.append(String.format("%-12s", cr1.getDouble(2) + cr1.getString(3)));
                        // The amount pattern is built at runtime; with currencyNOD 2 it is "%.2f",
                        // so 1234.5 prints as "1234.50". The rate unit is appended with no space.
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", cr1.getDouble(4)) + cr1.getString(5)));
                        // DiscPer prints as a raw double, e.g. 5 becomes "5.0".
                        sb.append(String.format("%6s", cr1.getDouble(6)));
                        sb.append(String.format("%17s", String.format("%." + currencyNOD + "f", cr1.getDouble(7))) + "\n");
                        // The subtotal sums only the Amount column of item rows.
                        total += cr1.getDouble(7);
                    }
                    cr1.close();
                    sb.append(seperator);
                    sb.append(String.format("%-25s", "S.Total"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", total)) + "\n");
                    for (int i = 0; i < cr2.getCount(); i++) {
                        cr2.moveToPosition(i);
                        sb.append(String.format("%-25s", cr2.getString(0)));
                        sb.append(String.format("%2s", ":"));
                        // Each ledger line shows CrAmount unless it is exactly 0, then DrAmount; a
                        // ledger with both set shows only the credit.
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (cr2.getDouble(1) == 0 ? cr2.getDouble(2) : cr2.getDouble(1)))) + "\n");

                    }
                    sb.append(String.format("%-25s", "Total"));
                    sb.append(String.format("%2s", ":"));
                    // Total is taken from details using the same Cr-else-Dr rule. It is not the
                    // subtotal plus the ledger lines.
                    sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", (details.CrAmount == 0 ? details.DrAmount : details.CrAmount))) + "\n");
                    cr2.close();
                } else {
                    for (int i = 0; i < cr2.getCount(); i++) {
                        cr2.moveToPosition(i);
                        sb.append(String.format("%-27s", cr2.getString(0).trim()));
                        // Dr (column 2) prints before Cr (column 1), which is the reverse of the
                        // query order, to match the Dr/Cr heading.
                        sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", cr2.getDouble(2))));
                        sb.append(String.format("%15s", String.format("%." + currencyNOD + "f", cr2.getDouble(1))) + "\n");
                    }
                    cr2.close();
                    sb.append(seperator);
                }
                if ((details.Narration.trim().length() > 0)) {
                    sb.append("\n");
                    sb.append("Narration : " + details.Narration.trim() + "\n");
                }
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
    /**
     * Builds a ledger statement report for the date range and filter in the intent extras, listing
     * each voucher with its running balance.
     */
    private boolean creatLSReportData() {
        StringBuilder sb = new StringBuilder();
        try {
            String vchtype = getIntent().getStringExtra("FILTER");
            String lname = getIntent().getStringExtra("LNAME");
            String FromDate = getIntent().getStringExtra("FROMDATE");
            String ToDate = getIntent().getStringExtra("TODATE");
            // Missing balance and total extras default to 0, which prints under Cr.
            double OpngBal = getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double ClosBal = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double CrTot = getIntent().getDoubleExtra("CRTOTAL", 0);
            double DrTot = getIntent().getDoubleExtra("DRTOTAL", 0);
            // A SELECT with no FROM clause always returns exactly one row, so cr1 holds lname,
            // FromDate and ToDate and the count check below passes whenever the query runs.
            Cursor cr1 = db.rawQuery("Select ?,?,?", new String[]{lname, FromDate, ToDate});
            // date(VchDate) yields YYYY-MM-DD text that is compared as a string, so FromDate and
            // ToDate must be in that form too. The filter is wrapped as "%filter%" and may match
            // either VchNo or VchType; an empty filter matches every non-null value.
            Cursor cr2 = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster " + " WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{FromDate, ToDate, dbUtils.T(), "%" + vchtype + "%", "%" + vchtype + "%"});
            if (cr1 != null) {
                if (cr1.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    cr1.moveToPosition(0);
                    sb.append(crCompany.getString(3) + "\n");
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(crCompany.getString(4) + "\n");
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(crCompany.getString(5) + "\n");
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(crCompany.getString(6) + "\n");
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append("PIN " + crCompany.getString(7) + "\n");
                    String mobile = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        mobile = crCompany.getString(16).trim();
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (mobile.trim().length() > 0)
                            mobile += "," + crCompany.getString(18).trim();
                        else mobile = crCompany.getString(18).trim();
                    }
                    if (mobile.trim().length() > 0)
                        sb.append(mobile + "\n");

                    String temp = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        temp = crCompany.getString(8).trim();
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (temp.trim().length() > 0)
                            temp += "," + crCompany.getString(9).trim();
                        else temp = crCompany.getString(9).trim();
                    }
                    if (temp.trim().length() > 0)
                        sb.append(temp + "\n");

                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(crCompany.getString(10).trim() + "\n");
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append("EXCISE NO: " + crCompany.getString(39).trim() + "\n");
                    sb.append("\n");
                    sb.append("LEDGER STATEMENT" + "\n");
                    headingstr.append(sb);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    // The range prints as passed in, in the same form used for the query.
                    sb.append(String.format("%-57s", "DATE : " + FromDate + " to " + ToDate) + "\n");
                    if (lname.trim().length() > 0)
                        sb.append(String.format("%-57s", "LNAME : " + lname) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-18s", "Vch.Date"));
                    sb.append(String.format("%-18s", "Vch.Type"));
                    sb.append(String.format("%-21s", "Vch.No") + "\n");
                    sb.append(String.format("%18s", "Dr"));
                    sb.append(String.format("%18s", "Cr"));
                    sb.append(String.format("%21s", "CL.Bal") + "\n");
                    sb.append(seperator);

                    for (int i = 0; i < cr2.getCount(); i++) {
                        cr2.moveToPosition(i);
                        // Keeps the text before the first space, dropping any time part stored in
                        // VchDate.
                        sb.append(String.format("%-18s", cr2.getString(4).split(" ")[0]));
                        sb.append(String.format("%-18s", cr2.getString(5)));
                        sb.append(String.format("%-21s", cr2.getString(6)) + "\n");
                        sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", cr2.getDouble(7))));
                        sb.append(String.format("%18s", String.format("%." + currencyNOD + "f", cr2.getDouble(8))));
                        sb.append(String.format("%21s", String.format("%." + currencyNOD + "f", cr2.getDouble(13))) + "\n");
                    }
                    sb.append(seperator);
                    sb.append(String.format("%-19s", "Total"));
                    sb.append(String.format("%19s", "Dr"));
                    sb.append(String.format("%19s", "Cr") + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-19s", "O.Bal"));
                    // A negative opening balance goes under Dr and a zero or positive one under
                    // Cr. The same rule places the closing balance.
                    if (OpngBal < 0) {
                        sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", OpngBal)));
                        sb.append(String.format("%19s", "") + "\n");
                    } else {
                        sb.append(String.format("%19s", ""));
                        sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", OpngBal)) + "\n");
                    }
                    sb.append(String.format("%-19s", "Cur.Tot"));
                    sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", DrTot)));
                    sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", CrTot)) + "\n");
                    sb.append(String.format("%-19s", "C.Bal"));
                    if (ClosBal < 0) {
                        sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", ClosBal)));
                        sb.append(String.format("%19s", "") + "\n");
                    } else {
                        sb.append(String.format("%19s", ""));
                        sb.append(String.format("%19s", String.format("%." + currencyNOD + "f", ClosBal)) + "\n");
                    }
                }
                cr1.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

}
