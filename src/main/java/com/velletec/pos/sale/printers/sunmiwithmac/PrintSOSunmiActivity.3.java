package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {

    private int ID;
    /**
     * Holds the text of the last built document. Each builder's output is appended here only after
     * it completes without an exception.
     */
    StringBuilder forcheck = new StringBuilder();
    private TextView tvMessage;
    private String seperator  ="";
    private Cursor crCompany = null;
    /**
     * Decimal places for amounts, spliced into a format such as "%.2f". With 2, 1234.5 prints
     * "1234.50".
     */
    private int currencyNOD = 2;
    private ApplicationPermissions permissions;



    /**
     * Builds the GRN/GRV slip for record ID within the current company. It returns false and shows
     * the exception text on failure. When no master row matches, forcheck is left empty but true
     * is still returned.
     */
    private boolean creatGRNGRVData() {
        StringBuilder sb = new StringBuilder();
        // Cleared first so that only this document is held, even when building fails.
        forcheck.delete(0, forcheck.length());
        try {
            Cursor crMaster = null;
            Cursor crDetails = null;

            // An empty MailingName falls back to Party. The date is formatted dd-mm-YYYY and the
            // time HH:MM.
            crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," + "STRFTIME('%H:%M',VoucherDate) as VoucherTime," + "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," + "Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});

            // Detail rows are matched on MID alone. The printed quantity is Qty (index 2), not
            // eneteredQty.
            crDetails = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",new String[]{String.valueOf(ID)});
            if (crMaster != null){
                if(crMaster.getCount()>0){
                    sb.delete(0,sb.length());
                    // crCompany must already hold at least one row. Its columns are read by
                    // position (3 name, 4-7 address and PIN, 8/9 and 16/18 joined pairs, 10, 12
                    // tax number, 39 excise), so the query that fills it must keep this column
                    // order.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    sb.append(StringUtils.center(crCompany.getString(3), 42)+"\n");
                    if(crCompany.getString(4).trim().length()>0){
                        sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
                    }
                    if(crCompany.getString(5).trim().length()>0){
                        sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
                    }
                    if(crCompany.getString(6).trim().length()>0){
                        sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
                    }
                    if(crCompany.getString(7).trim().length()>0){
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42)+"\n");
                    }
                    // Joins the two area fields with a comma and skips blank ones. "A" and "" give
                    // "A", while "A" and "B" give "A,B". The line is printed only when the result
                    // is non-blank.
                    String addrarea="";
                    if(crCompany.getString(16).trim().length()>0){
                        addrarea =crCompany.getString(16).trim();
                    }
                    if(crCompany.getString(18).trim().length()>0){
                        if(addrarea.trim().length()>0){
                            addrarea =addrarea+","+ crCompany.getString(18).trim();
                        }else{
                            addrarea =crCompany.getString(18).trim();
                        }
                    }
                    if(addrarea.trim().length()>0){
                        sb.append(StringUtils.center(addrarea,42)+"\n");
                    }

                    String addrstate="";
                    if(crCompany.getString(8).trim().length()>0){
                        addrstate =crCompany.getString(8).trim();
                    }
                    if(crCompany.getString(9).trim().length()>0){
                        if(addrstate.trim().length()>0){
                            addrstate =addrstate+","+ crCompany.getString(9).trim();
                        }else{
                            addrstate =crCompany.getString(9).trim();
                        }
                    }
                    if(addrstate.trim().length()>0){
                        sb.append(StringUtils.center(addrstate,42)+"\n");
                    }
                    if(crCompany.getString(10).trim().length()>0){
                        sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                    }
                    if(crCompany.getString(12).trim().length()>0){
                        // The label is GSTIN when gstTax is 1 and TRN for any other value.
                        sb.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim(),42)+"\n");
                    }
                    if(permissions.EXCS==1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");

                        }
                    }
                    sb.append("\n");
                    sb.append(StringUtils.center("GRN/GRV",42)+"\n");
                    sb.append(seperator);
                    sb.append("NO."+ crMaster.getString(0)+"\n");
                    // The date is left-aligned in 21 columns and the time right-aligned in 21,
                    // filling the 42-column line.
                    sb.append(String.format("%-21s", "DATE "+crMaster.getString(1)));
                    sb.append(String.format("%21s","TIME "+ crMaster.getString(2))+"\n");
                    sb.append(seperator);

                    sb.append(String.format("%-10s", "Customer : "));
                    sb.append(crMaster.getString(3)+"\n");


                    sb.append(String.format("%-15s", "No Of Items : "));
                    sb.append(crDetails.getCount()+"\n");
                    sb.append(seperator);
                    // Header widths 4+23+10+5 make 42 columns.
                    sb.append(String.format("%-4s","Sln"));
                    sb.append(String.format("%-23s","ItemName"));
                    sb.append(String.format("%10s","Qty"));
                    sb.append(String.format("%5s","Unit")+"\n");
                    sb.append(seperator);
                    // Each item takes two lines. The first is the serial and name (4+38). The
                    // second is 27 blanks, then quantity (10) and unit (5), placing them under the
                    // Qty and Unit headings.
                    for (int i = 0; i < crDetails.getCount(); i++){
                        crDetails.moveToPosition(i);
                        sb.append(String.format("%-4s",""+(i+1)));
                        sb.append(String.format("%-38s",crDetails.getString(1))+"\n");
                        sb.append(String.format("%27s",""));
                        sb.append(String.format("%10s", MRApplication.decimal.format(crDetails.getDouble(2))));
                        sb.append(String.format("%5s",crDetails.getString(4).trim())+"\n");
                    }
                    sb.append(seperator);
                    crDetails.close();

                    // The narration line appears only when K1() returns true and the narration is
                    // non-blank.
                    if(dbUtils.K1()){
                        if(crMaster.getString(4).trim().length()>0)
                        {
                            sb.append("\n");
                            sb.append("Narration : "+crMaster.getString(4).trim());
                        }}
                    if(dbUtils.e2()){
                        sb.append("\n");
                        sb.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }
                }
                crMaster.close();

            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception e) {
            // On failure the partly built text is dropped, because sb is never appended to
            // forcheck.
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Builds one ledger-statement voucher from the SERVERID, DATA and LNAME extras. Unlike the
     * other builders it does not clear forcheck, so its text is added after whatever forcheck
     * already holds.
     */
    private boolean creatLSDetailsData() {
        StringBuilder sb = new StringBuilder();

        try {

            int serverId = getIntent().getIntExtra("SERVERID",0);
            LedgerStatementData data = (LedgerStatementData)getIntent().getSerializableExtra("DATA");
            String PartyName = getIntent().getStringExtra("LNAME");
            // XQty and XCount default to 0 when null. Rows are selected by server master id, not
            // by company.
            Cursor crDetails = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverId)});
            Cursor crDetails2 = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(serverId)});


            // Without a DATA extra nothing is appended and the method still returns true.
            if (data != null){
                sb.delete(0,sb.length());
                crCompany.moveToPosition(0);
                sb.append(StringUtils.center(crCompany.getString(3), 42)+"\n");
                if(crCompany.getString(4).trim().length()>0){
                    sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");
                }
                if(crCompany.getString(5).trim().length()>0){
                    sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");
                }
                if(crCompany.getString(6).trim().length()>0){
                    sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");
                }
                if(crCompany.getString(7).trim().length()>0){
                    sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42)+"\n");
                }
                String addrarea="";
                if(crCompany.getString(16).trim().length()>0){
                    addrarea =crCompany.getString(16).trim();
                }
                if(crCompany.getString(18).trim().length()>0){
                    if(addrarea.trim().length()>0){
                        addrarea =addrarea+","+ crCompany.getString(18).trim();
                    }else{
                        addrarea =crCompany.getString(18).trim();
                    }
                }
                if(addrarea.trim().length()>0){
                    sb.append(StringUtils.center(addrarea,42)+"\n");
                }

                String addrstate="";
                if(crCompany.getString(8).trim().length()>0){
                    addrstate =crCompany.getString(8).trim();
                }
                if(crCompany.getString(9).trim().length()>0){
                    if(addrstate.trim().length()>0){
                        addrstate =addrstate+","+ crCompany.getString(9).trim();
                    }else{
                        addrstate =crCompany.getString(9).trim();
                    }
                }
                if(addrstate.trim().length()>0){
                    sb.append(StringUtils.center(addrstate,42)+"\n");
                }
                if(crCompany.getString(10).trim().length()>0){
                    sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");
                }
                if(crCompany.getString(12).trim().length()>0){
                    sb.append(StringUtils.center((permissions.gstTax==1?"GSTIN ":"TRN ")+crCompany.getString(12).trim(),42)+"\n");
                }
                if(permissions.EXCS==1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");

                    }
                }
                sb.append("\n");
                sb.append(StringUtils.center("LEDGER STATEMENT("+data.VchTypeMain+")",42)+"\n");
                sb.append(seperator);
                sb.append(String.format("%-21s", "VCH.NO : "+ data.VchNo));
                sb.append(String.format("%-21s", "DATE : "+data.VchDate)+"\n");

                // A missing LNAME extra leaves PartyName null. trim() then throws, the catch below
                // reports it, and the method returns false.
                if(PartyName.trim().length()>0){
                    sb.append(String.format("%-42s","Customer : "+PartyName)+"\n");
                }
                sb.append(seperator);
                // Receipt, Payment and Journal vouchers, matched exactly and case-sensitively,
                // list ledger lines with Dr/Cr columns (22+10+10 = 42). All other types list
                // items.
                if(data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    sb.append(String.format("%-22s", "Ledger"));
                    sb.append(String.format("%10s", "Dr"));
                    sb.append(String.format("%10s", "Cr") + "\n");
                }else {
                    // Item layout: the name takes a full line, then a second line of 8 blank + Qty
                    // 8 + rate 10 + discount 4 + total 12 = 42 columns.
                    sb.append(String.format("%-42s", "ItemName") + "\n");
                    sb.append(String.format("%-8s", ""));
                    sb.append(String.format("%-8s", "Qty"));
                    sb.append(String.format("%10s", "RATE  "));
                    sb.append(String.format("%4s", "DIS%"));
                    sb.append(String.format("%12s", "TOTAL") + "\n");
                }
                sb.append(seperator);
                if(data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    for (int i = 0; i < crDetails2.getCount(); i++) {
                        crDetails2.moveToPosition(i);
                        sb.append(String.format("%-22s", crDetails2.getString(0).trim()));
                        // The cursor selects LedgerName, CrAmount, DrAmount, so the Dr column
                        // reads index 2 and the Cr column reads index 1. Swapping these prints
                        // debits as credits.
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails2.getDouble(2))));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails2.getDouble(1)))+"\n");
                    }
                    crDetails2.close();
                    sb.append(seperator);
                }else {
                    double Total =0;
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);

                        sb.append(String.format("%-42s", crDetails.getString(1)) + "\n");
                        sb.append(String.format("%-8s", ""));
                        // Qty is printed as a raw double joined to the unit, so 2 with "KG" gives
                        // "2.0KG". Width 8 only pads and never truncates, so longer text shifts
                        // the rest of the line.
                        sb.append(String.format("%-8s", crDetails.getDouble(2)+crDetails.getString(3)));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f",crDetails.getDouble(4))+crDetails.getString(5)));
                        // The discount percent is also a raw double, so 5 prints "5.0". The
                        // 4-column slot is exceeded by values such as 12.5.
                        sb.append(String.format("%4s", crDetails.getDouble(6)));
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crDetails.getDouble(7))) + "\n");
                        // S.Total is the sum of the printed item amounts only.
                        Total +=crDetails.getDouble(7);
                    }
                    crDetails.close();
                    sb.append(seperator);

                    // Summary rows use a 20-column label, a 2-column colon and a 20-column
                    // right-aligned value.
                    sb.append(String.format("%-20s", "S.Total"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", Total))+ "\n");
                    for (int i = 0; i < crDetails2.getCount(); i++) {
                        crDetails2.moveToPosition(i);
                        sb.append(String.format("%-20s", crDetails2.getString(0)));
                        sb.append(String.format("%2s", ":"));
                        // A ledger row shows its Cr amount, or its Dr amount when Cr is exactly 0.
                        // No sign or side is printed, so Cr 0 with Dr 15.5 shows "15.50".
                        sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", (crDetails2.getDouble(1)==0?crDetails2.getDouble(2):crDetails2.getDouble(1))))+ "\n");

                    }
                    sb.append(String.format("%-20s", "Total"));
                    sb.append(String.format("%2s", ":"));
                    // The final Total comes from the voucher data, not from the summed lines:
                    // CrAmount, or DrAmount when CrAmount is 0. It need not equal S.Total plus the
                    // ledger rows.
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", (data.CrAmount==0?data.DrAmount:data.CrAmount)))+ "\n");
                    crDetails2.close();
                }

                if(data.Narration.trim().length()>0){
                    sb.append("\n");
                    sb.append("Narration : "+data.Narration.trim()+"\n");
                }

            }
            forcheck.append(sb);
            sb.delete(0, sb.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }


    /**
     * Prints the statement for the date range and filter passed as extras. Opening balance,
     * closing balance and the Dr/Cr totals come from the extras, not from the listed rows.
     */
    private boolean creatLSReportData() {
        StringBuilder sb = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        try {
            String Filter = getIntent().getStringExtra("FILTER");
            String PartyName = getIntent().getStringExtra("LNAME");
            String FromDate = getIntent().getStringExtra("FROMDATE");
            String ToDate = getIntent().getStringExtra("TODATE");
            double OBal = getIntent().getDoubleExtra("OPENINGBAL", 0);
            // CURRENTBAL is read but not used.
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double CBalFinal = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double TCR = getIntent().getDoubleExtra("CRTOTAL", 0);
            double TDR = getIntent().getDoubleExtra("DRTOTAL", 0);


            // single-row cursor carrying the header values
            Cursor crMaster = db.rawQuery("Select ?,?,?", new String[]{PartyName, FromDate, ToDate});
            Cursor crDetails = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount,PostStatus,VchTypeMain,Narration,VchNote,RunningBalance FROM LedgerStatementMaster " +
                    " WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate", new String[]{FromDate, ToDate, dbUtils.T(), "%" + Filter + "%", "%" + Filter + "%"});
            // "Select ?,?,?" always yields one row, so the header is printed even when no voucher
            // matches.
            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    sb.append(StringUtils.center(crCompany.getString(3), 42) + "\n");
                    if (crCompany.getString(4).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");
                    }
                    String addrarea = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        addrarea = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (addrarea.trim().length() > 0) {
                            addrarea = addrarea + "," + crCompany.getString(18).trim();
                        } else {
                            addrarea = crCompany.getString(18).trim();
                        }
                    }
                    if (addrarea.trim().length() > 0) {
                        sb.append(StringUtils.center(addrarea, 42) + "\n");
                    }

                    String addrstate = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        addrstate = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (addrstate.trim().length() > 0) {
                            addrstate = addrstate + "," + crCompany.getString(9).trim();
                        } else {
                            addrstate = crCompany.getString(9).trim();
                        }
                    }
                    if (addrstate.trim().length() > 0) {
                        sb.append(StringUtils.center(addrstate, 42) + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim(), 42) + "\n");
                    }
                    if(permissions.EXCS==1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");

                        }
                    }
                    sb.append("\n");
                    sb.append(StringUtils.center("LEDGER STATEMENT", 42) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-42s", "DATE : " + FromDate + " to " + ToDate) + "\n");
                    if (PartyName.trim().length() > 0) {
                        sb.append(String.format("%-42s", "LNAME : " + PartyName) + "\n");
                    }
                    sb.append(seperator);
                    // Each voucher takes two lines: date/type/number, then Dr/Cr/running balance,
                    // each 13+13+16 = 42 columns.
                    sb.append(String.format("%-13s", "Vch.Date"));
                    sb.append(String.format("%-13s", "Vch.Type"));
                    sb.append(String.format("%-16s", "Vch.No") + "\n");
                    sb.append(String.format("%13s", "Dr"));
                    sb.append(String.format("%13s", "Cr"));
                    sb.append(String.format("%16s", "CL.Bal") + "\n");
                    sb.append(seperator);
                    for (int i = 0; i < crDetails.getCount(); i++) {
                        crDetails.moveToPosition(i);
                        // Keeps only the text before the first space, dropping any time part of
                        // VchDate.
                        sb.append(String.format("%-13s", crDetails.getString(4).split(" ")[0]));
                        sb.append(String.format("%-13s", crDetails.getString(5)));
                        sb.append(String.format("%-16s", crDetails.getString(6)) + "\n");
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetails.getDouble(7))));
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crDetails.getDouble(8))));
                        // CL.Bal is the stored RunningBalance (index 13). It is not computed here.
                        sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crDetails.getDouble(13))) + "\n");

                    }
                    sb.append(seperator);
                    // The totals block uses three 14-column slots: label, Dr, Cr.
                    sb.append(String.format("%-14s", "Total"));
                    sb.append(String.format("%14s", "Dr"));
                    sb.append(String.format("%14s", "Cr") + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-14s", "O.Bal"));

                    // A negative opening balance goes in the Dr column and zero or positive goes
                    // in Cr. The sign is kept, so -250 prints "-250.00" under Dr.
                    if (OBal < 0) {
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)));
                        sb.append(String.format("%14s", "") + "\n");
                    } else {
                        sb.append(String.format("%14s", ""));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)) + "\n");
                    }

                    sb.append(String.format("%-14s", "Cur.Tot"));
                    // Cur.Tot prints the Dr total before the Cr total, matching the column
                    // headings.
                    sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", TDR)));
                    sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", TCR)) + "\n");
                    sb.append(String.format("%-14s", "C.Bal"));

                    // The closing balance is placed by the same rule as the opening balance:
                    // negative under Dr, otherwise under Cr.
                    if (CBalFinal < 0) {
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", CBalFinal)));
                        sb.append(String.format("%14s", "") + "\n");
                    } else {
                        sb.append(String.format("%14s", ""));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", CBalFinal)) + "\n");
                    }

                }
                crMaster.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());

            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }


    }
}
