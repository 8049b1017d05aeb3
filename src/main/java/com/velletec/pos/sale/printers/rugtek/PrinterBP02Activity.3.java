package com.velletec.pos.sale.printers.rugtek;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Calendar;

/**
 * Builds 42-character-wide plain-text printouts for the BP02 printer. Each builder leaves its text
 * in forcheck. On any exception it shows the exception text in tvMessage and returns false instead
 * of throwing.
 */
public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener{

    private StringBuilder forcheck = new StringBuilder();

    private TextView tvMessage;
    /**
     * Appended as it is, as a divider line, so any value given to it must end with its own line
     * break or the next text runs onto it.
     */
    private String         seperator="";
    private Cursor crCompany=null;
    /**
     * Decimal places for amounts. With 2 the built pattern is "%.2f", so 1234.5 prints as
     * "1234.50".
     */
    private int currencyNOD = 2;


    private boolean creatGRNGRVData()
    {
        Cursor crMaster;
        StringBuilder sb = new StringBuilder();
        // Cleared first so forcheck holds only this GRN.
        forcheck.delete(0,forcheck.length());
        try
        {
            // STRFTIME splits VoucherDate into separate date and time text. An empty MailingName
            // falls back to Party.
            crMaster=db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});
            Cursor crDetails=db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",new String[]{String.valueOf(ID)});

            if (crMaster!=null)
            {
                if(crMaster.getCount()>0)
                {
                    sb.delete(0, sb.length());
                    // crCompany must already hold at least one row, and the fixed column indices
                    // read below must match its query. A NULL in any column that gets trimmed
                    // throws and ends in the catch.
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3),42)+"\n");//Company Name
                    if(crCompany.getString(4).trim().length()>0) sb.append(StringUtils.center(crCompany.getString(4),42)+"\n");//Company Add1
                    if(crCompany.getString(5).trim().length()>0) sb.append(StringUtils.center(crCompany.getString(5),42)+"\n");//Company Add2
                    if(crCompany.getString(6).trim().length()>0) sb.append(StringUtils.center(crCompany.getString(6),42)+"\n");//Company Add3
                    if(crCompany.getString(7).trim().length()>0) sb.append(StringUtils.center("PIN "+ crCompany.getString(7),42)+"\n");//Company Pin

                    String address="";
                    // Street and region share one line, joined by a comma only when both are
                    // present. "Main St" and "North" give "Main St,North"; region alone gives
                    // "North".
                    if(crCompany.getString(16).trim().length()>0) address=crCompany.getString(16).trim();//Street
                    if(crCompany.getString(18).trim().length()>0)
                    {
                        if(address.trim().length()>0) address=address+","+crCompany.getString(18).trim();// Region
                        else address=crCompany.getString(18).trim();
                    }
                    if(address.trim().length()>0) sb.append(StringUtils.center(address,42)+"\n");

                    address="";
                    if(crCompany.getString(8).trim().length()>0) address=crCompany.getString(8).trim();//City
                    if(crCompany.getString(9).trim().length()>0)
                    {
                        if(address.trim().length()>0) address=address+","+crCompany.getString(9).trim();//state
                        else address=crCompany.getString(9).trim();
                    }
                    if(address.trim().length()>0) sb.append(StringUtils.center(address,42)+"\n");
                    if(crCompany.getString(10).trim().length()>0) sb.append(StringUtils.center(crCompany.getString(10).trim(),42)+"\n");//country
                    if (crCompany.getString(12).trim().length()>0) sb.append(StringUtils.center((permissions.gstTax==1?("GSTIN "):("TRN "))+crCompany.getString(12).trim(),42) + "\n");//GSTIN/TRN number
                    if(permissions.EXCS==1 && crCompany.getString(39).trim().length()>0) sb.append(StringUtils.center("EXCISE NO: "+crCompany.getString(39).trim(),32)+"\n");//Excise number
                    sb.append("\n");

                    sb.append(StringUtils.center("GRN/GRV",42)+"\n");
                    sb.append(seperator);
                    sb.append("NO."+crMaster.getString(0)+"\n");
                    // Date is left-aligned and time right-aligned in two 21-character halves of
                    // the line.
                    sb.append(String.format("%-21s","DATE "+crMaster.getString(1)));
                    sb.append(String.format("%21s","TIME "+crMaster.getString(2))+"\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s","Customer : "));
                    sb.append(crMaster.getString(3)+"\n");
                    sb.append(String.format("%-15s","No Of Items : "));
                    sb.append(crDetails.getCount()+"\n");
                    sb.append(seperator);
                    // Heading columns 4 + 23 + 10 + 5 fill the 42-character line.
                    sb.append(String.format("%-4s","Sln"));
                    sb.append(String.format("%-23s","ItemName"));
                    sb.append(String.format("%10s","Qty"));
                    sb.append(String.format("%5s","Unit")+"\n");
                    sb.append(seperator);

                    // The item count printed above comes from the same crDetails.getCount(), so it
                    // always equals the number of rows listed here.
                    for (int row=0;row<crDetails.getCount();row++)
                    {
                        crDetails.moveToPosition(row);
                        sb.append(String.format("%-4s",""+(row+1)));
                        // The name gets its own line, 4 + 38 = 42. String.format pads but never
                        // truncates, so a longer name runs past the line width.
                        sb.append(String.format("%-38s",crDetails.getString(1))+"\n");
                        // 27 blanks match the Sln (4) and ItemName (23) heading widths, so Qty and
                        // Unit fall under their headings: 27 + 10 + 5 = 42.
                        sb.append(String.format("%27s","")	);
                        sb.append(String.format("%10s",MRApplication.decimal.format(crDetails.getDouble(2))));
                        sb.append(String.format("%5s",crDetails.getString(4).trim())+"\n");
                    }
                    sb.append(seperator);

                    crDetails.close();

                    if(dbUtils.K1() && crMaster.getString(4).trim().length()>0)
                    {
                        sb.append("\n");
                        sb.append("Narration : "+crMaster.getString(4).trim());
                    }
                    if(dbUtils.e2())
                    {
                        sb.append("\n");
                        sb.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"\n");
                    }

                }
                crMaster.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        }
        catch (Exception ex)
        {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


    private int ID;
    private ApplicationPermissions permissions;
    /**
     * Prints one ledger statement voucher passed in through the intent. This method does not clear
     * forcheck, so its text is appended after whatever forcheck already holds. When DATA is absent
     * it returns true and adds nothing.
     */
    private boolean creatLSDetailsData() {
        Cursor crItems, crLedgers;
        StringBuilder sb = new StringBuilder();
        try {
            int id = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData data = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String LName = getIntent().getStringExtra("LNAME");

            crItems = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0) " +
                    " from LedgerStatementItemDetails a " +
                    "WHERE ServerMID=? ", new String[]{String.valueOf(id)});

            crLedgers = db.rawQuery("select LedgerName,CrAmount,DrAmount " +
                    " from LedgerStatementLedgerDetails a " +
                    "WHERE ServerMID=? ", new String[]{String.valueOf(id)});
            if (data != null) {
                sb.delete(0, sb.length());
                crCompany.moveToPosition(0);

                sb.append(StringUtils.center(crCompany.getString(3), 42) + "\n");//Company Name
                if (crCompany.getString(4).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");//Company Add1
                if (crCompany.getString(5).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");//Company Add2
                if (crCompany.getString(6).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");//Company Add3
                if (crCompany.getString(7).trim().length() > 0)
                    sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");//Company Pin

                String address = "";
                if (crCompany.getString(16).trim().length() > 0)
                    address = crCompany.getString(16).trim();//Street
                if (crCompany.getString(18).trim().length() > 0) {
                    if (address.trim().length() > 0)
                        address = address + "," + crCompany.getString(18).trim();// Region
                    else address = crCompany.getString(18).trim();
                }
                if (address.trim().length() > 0)
                    sb.append(StringUtils.center(address, 42) + "\n");

                address = "";
                if (crCompany.getString(8).trim().length() > 0)
                    address = crCompany.getString(8).trim();//City
                if (crCompany.getString(9).trim().length() > 0) {
                    if (address.trim().length() > 0)
                        address = address + "," + crCompany.getString(9).trim();//state
                    else address = crCompany.getString(9).trim();
                }
                if (address.trim().length() > 0)
                    sb.append(StringUtils.center(address, 42) + "\n");
                if (crCompany.getString(10).trim().length() > 0)
                    sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");//country
                if (crCompany.getString(12).trim().length() > 0)
                    sb.append(StringUtils.center((permissions.gstTax == 1 ? ("GSTIN ") : ("TRN ")) + crCompany.getString(12).trim(), 42) + "\n");//GSTIN/TRN number
                if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                    sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");//Excise number
                sb.append("\n");

                sb.append(StringUtils.center("LEDGER STATEMENT(" + data.VchTypeMain + ")", 42) + "\n");
                sb.append(seperator);
                sb.append(String.format("%-21s", "VCH.NO : " + data.VchNo));
                sb.append(String.format("%-21s", "DATE : " + data.VchDate) + "\n");
                // A missing LNAME extra throws here and ends in the catch.
                if (LName.trim().length() > 0) sb.append(String.format("%-42s", "Customer : " + LName) + "\n");
                sb.append(seperator);

                // Receipt, Payment and Journal list ledger lines with Dr before Cr (22 + 10 + 10 =
                // 42); every other voucher type lists items. The match is exact and
                // case-sensitive, and the same test further down picks the body, so the two must
                // stay identical.
                if (data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    sb.append(String.format("%-22s", "Ledger"));
                    sb.append(String.format("%10s", "Dr"));
                    sb.append(String.format("%10s", "Cr") + "\n");
                } else {
                    sb.append(String.format("%-42s", "ItemName") + "\n");
                    sb.append(String.format("%-8s", ""));
                    sb.append(String.format("%-8s", "Qty"));
                    sb.append(String.format("%10s", "RATE  "));
                    sb.append(String.format("%4s", "DIS%"));
                    sb.append(String.format("%12s", "TOTAL") + "\n");
                }
                sb.append(seperator);
                double sTot = 0.00;
                if (data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    for (int row = 0; row < crLedgers.getCount(); row++) {
                        crLedgers.moveToPosition(row);
                        sb.append(String.format("%-22s", crLedgers.getString(0).trim()));
                        // Column 2 is DrAmount and column 1 is CrAmount, so the query order is
                        // swapped here to match the Dr/Cr heading.
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(2))));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1))) + "\n");
                    }
                    crLedgers.close();
                    sb.append(seperator);


                } else {
                    for (int row = 0; row < crItems.getCount(); row++) {
                        crItems.moveToPosition(row);
                        // Each item takes two lines: the name padded to 42, then 8 blanks, Qty 8,
                        // Rate 10, Disc 4 and Total 12, which also sum to 42.
                        sb.append(String.format("%-42s", crItems.getString(1)) + "\n");
                        sb.append(String.format("%-8s", ""));
                        // Qty is printed as a raw double joined to its unit, so 2 with "KG" prints
                        // as "2.0KG". Anything longer than 8 characters pushes the rest of the row
                        // right.
                        sb.append(String.format("%-8s", crItems.getDouble(2) + crItems.getString(3)));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crItems.getDouble(4)) + crItems.getString(5)));
                        sb.append(String.format("%4s", crItems.getDouble(6)));
                        sb.append(String.format("%12s", String.format("%." + currencyNOD + "f", crItems.getDouble(7))) + "\n");
                        // S.Total sums only the printed Amount column, before the ledger lines
                        // that follow.
                        sTot += crItems.getDouble(7);
                    }
                    crItems.close();

                    sb.append(seperator);
                    sb.append(String.format("%-20s", "S.Total"));
                    sb.append(String.format("%2s", ":"));
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", sTot)) + "\n");
                    for (int j = 0; j < crLedgers.getCount(); j++) {
                        crLedgers.moveToPosition(j);
                        sb.append(String.format("%-20s", crLedgers.getString(0)));
                        sb.append(String.format("%2s", ":"));
                        // Each ledger shows its Cr amount, or its Dr amount when Cr is exactly
                        // zero: Cr 0 and Dr 150 print as 150.00.
                        sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1) == 0 ? crLedgers.getDouble(2) : crLedgers.getDouble(1))) + "\n");
                    }
                    sb.append(String.format("%-20s", "Total"));
                    sb.append(String.format("%2s", ":"));
                    // The voucher total follows the same rule but is taken from data, not summed
                    // from the rows above.
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", data.CrAmount == 0 ? data.DrAmount : data.CrAmount)) + "\n");
                    crLedgers.close();
                }

                if (data.Narration.trim().length() > 0) {
                    sb.append("\n");
                    sb.append("Narration : " + data.Narration.trim() + "\n");
                }


            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;

        }
    }

    private boolean creatLSReportData() {

        final Cursor crRItems;
        StringBuilder sb = new StringBuilder();
        // Cleared first so forcheck holds only this report.
        forcheck.delete(0, forcheck.length());

        try {
            String filter = getIntent().getStringExtra("FILTER");
            String LName = getIntent().getStringExtra("LNAME");
            String FDate = getIntent().getStringExtra("FROMDATE");
            String TDate = getIntent().getStringExtra("TODATE");
            double OBal = getIntent().getDoubleExtra("OPENINGBAL", 0);
            getIntent().getDoubleExtra("CURRENTBAL", 0);
            double CBal = getIntent().getDoubleExtra("CLOSINGBAL", 0);
            double CRTotal = getIntent().getDoubleExtra("CRTOTAL", 0);
            double DRTotal = getIntent().getDoubleExtra("DRTOTAL", 0);
            // Selecting three bound values always yields exactly one row, so the header block runs
            // whenever this query succeeds. Its columns are never read.
            Cursor header = db.rawQuery("Select ?,?,?", new String[]{LName, FDate, TDate});

            // date(VchDate) yields YYYY-MM-DD text and is compared as text, so FDate and TDate
            // must use that form; both ends are inclusive. An empty filter gives "%%", which
            // matches any non-null VchNo or VchType. Rows come in VchDate order so the running
            // balance reads top to bottom.
            crRItems = db.rawQuery("SELECT _id,ServerID,MasterID,PartyID,VchDate,VchType,VchNo,DrAmount,CrAmount," +
                            "PostStatus,VchTypeMain,Narration,VchNote,RunningBalance " +
                            "FROM LedgerStatementMaster " +
                            " WHERE date(VchDate)>=? and date(VchDate)<=? and CompanyId=? and ( VchNo like? OR VchType like? ) ORDER BY VchDate"
                    , new String[]{FDate, TDate, dbUtils.T(), "%" + filter + "%", "%" + filter + "%"});
            if (header != null) {
                if (header.getCount() > 0) {
                    sb.delete(0, sb.length());
                    crCompany.moveToPosition(0);
                    header.moveToPosition(0);

                    sb.append(StringUtils.center(crCompany.getString(3), 42) + "\n");//Company Name
                    if (crCompany.getString(4).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(4), 42) + "\n");//Company Add1
                    if (crCompany.getString(5).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(5), 42) + "\n");//Company Add2
                    if (crCompany.getString(6).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(6), 42) + "\n");//Company Add3
                    if (crCompany.getString(7).trim().length() > 0)
                        sb.append(StringUtils.center("PIN " + crCompany.getString(7), 42) + "\n");//Company Pin

                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0)
                        address = crCompany.getString(16).trim();//Street
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address.trim().length() > 0)
                            address = address + "," + crCompany.getString(18).trim();// Region
                        else address = crCompany.getString(18).trim();
                    }
                    if (address.trim().length() > 0)
                        sb.append(StringUtils.center(address, 42) + "\n");

                    address = "";
                    if (crCompany.getString(8).trim().length() > 0)
                        address = crCompany.getString(8).trim();//City
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0)
                            address = address + "," + crCompany.getString(9).trim();//state
                        else address = crCompany.getString(9).trim();
                    }
                    if (address.trim().length() > 0)
                        sb.append(StringUtils.center(address, 42) + "\n");
                    if (crCompany.getString(10).trim().length() > 0)
                        sb.append(StringUtils.center(crCompany.getString(10).trim(), 42) + "\n");//country
                    if (crCompany.getString(12).trim().length() > 0)
                        sb.append(StringUtils.center((permissions.gstTax == 1 ? ("GSTIN ") : ("TRN ")) + crCompany.getString(12).trim(), 42) + "\n");//GSTIN/TRN number
                    if (permissions.EXCS == 1 && crCompany.getString(39).trim().length() > 0)
                        sb.append(StringUtils.center("EXCISE NO: " + crCompany.getString(39).trim(), 32) + "\n");//Excise number
                    sb.append("\n");

                    sb.append(StringUtils.center("LEDGER STATEMENT", 42) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-42s", "DATE : " + FDate + " to " + TDate) + "\n");
                    if (LName.trim().length() > 0) sb.append(String.format("%-42s", "LNAME : " + LName) + "\n");
                    sb.append(seperator);

                    // Each voucher takes two lines: date, type and number (13 + 13 + 16), then Dr,
                    // Cr and closing balance right-aligned in the same widths.
                    sb.append(String.format("%-13s", "Vch.Date"));
                    sb.append(String.format("%-13s", "Vch.Type"));
                    sb.append(String.format("%-16s", "Vch.No") + "\n");
                    sb.append(String.format("%13s", "Dr"));
                    sb.append(String.format("%13s", "Cr"));
                    sb.append(String.format("%16s", "CL.Bal") + "\n");
                    sb.append(seperator);

                    for (int row = 0; row < crRItems.getCount(); row++) {
                        crRItems.moveToPosition(row);
                        // Keeps only the text before the first space of VchDate, dropping any time
                        // part.
                        sb.append(String.format("%-13s", crRItems.getString(4).split(" ")[0]));
                        sb.append(String.format("%-13s", crRItems.getString(5)));
                        sb.append(String.format("%-16s", crRItems.getString(6)) + "\n");
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crRItems.getDouble(7))));
                        sb.append(String.format("%13s", String.format("%." + currencyNOD + "f", crRItems.getDouble(8))));
                        sb.append(String.format("%16s", String.format("%." + currencyNOD + "f", crRItems.getDouble(13))) + "\n");
                    }
                    sb.append(seperator);
                    // Summary rows use three 14-character columns, 14 + 14 + 14 = 42.
                    sb.append(String.format("%-14s", "Total"));
                    sb.append(String.format("%14s", "Dr"));
                    sb.append(String.format("%14s", "Cr") + "\n");
                    sb.append(seperator);

                    sb.append(String.format("%-14s", "O.Bal"));
                    // A negative opening balance prints under Dr, and zero or positive under Cr.
                    // The sign is kept, so -50 prints as "-50.00" in the Dr column.
                    if (OBal < 0) {
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)));
                        sb.append(String.format("%14s", "") + "\n");
                    } else {
                        sb.append(String.format("%14s", ""));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", OBal)) + "\n");
                    }
                    sb.append(String.format("%-14s", "Cur.Tot"));
                    sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", DRTotal)));
                    sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", CRTotal)) + "\n");
                    sb.append(String.format("%-14s", "C.Bal"));
                    // The closing balance uses the same placement rule as the opening balance.
                    if (CBal < 0) {
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", CBal)));
                        sb.append(String.format("%14s", "") + "\n");
                    } else {
                        sb.append(String.format("%14s", ""));
                        sb.append(String.format("%14s", String.format("%." + currencyNOD + "f", CBal)) + "\n");
                    }
                }
                header.close();
            }
            forcheck.append(sb);
            sb.delete(0, sb.length());
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }


}
