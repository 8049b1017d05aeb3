package com.velletec.pos.sale.printers.epson;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;

/**
 * Activity that lays out 48-column receipts on the shared Epson printer. Each builder only adds to
 * the printer's command buffer. On any exception it shows the exception text in tvMessage and
 * returns false.
 */
public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener, View.OnClickListener {

    /**
     * Static and shared, so both builders append to the same buffer. It must be connected before
     * either builder runs, or the first call throws and the builder returns false.
     */
    public static Printer mPrinter;

    private int ID;
    private TextView tvMessage;
    private ApplicationPermissions permissions;

    private int currencyNOD = 2;
    private String seperator = "";
    private Cursor crCompany = null;

    /**
     * Prints the header and item lines of the sales order with _id ID. crCompany must already hold
     * at least one row. If no order row matches, only the centring and a feed line are added, and
     * the result is still true.
     */
    private boolean creatSalesOrderDetailsData() {
        StringBuilder textData = new StringBuilder();

        try {
            mPrinter.addTextAlign(1);
            mPrinter.addFeedLine(1);
            // Query
            Cursor cr = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,VchType,Narration,DeliveryDate from SalesOrderMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            // Both queries are bound as parameters. The details cursor is closed only when the
            // master row exists.
            Cursor crGST = db.rawQuery("Select ItemID,ItemName,HSN,Qty,fQty,Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,eneteredQty,enteredfQty,total from SalesOrderDetails  where MID=?", new String[]{String.valueOf(ID)});
            if (cr != null) {
                if (cr.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    cr.moveToPosition(0);
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    textData.append("SALES ORDER" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(0);
                    textData.append(seperator);
                    textData.append("NO." + cr.getString(0) + "\n");
                    // The two 24-wide fields make up one 48-column line. Every row below is sized
                    // to add up to 48: 5+36+7 here, and 6+15+10+17, 40+8 and 12+21+15 in the
                    // report.
                    textData.append(String.format("%-24s", "DATE " + cr.getString(1)));
                    textData.append(String.format("%24s", "TIME " + cr.getString(2)) + "\n");
                    textData.append(seperator);
                    textData.append(String.format("%-10s", "Customer : "));
                    textData.append(cr.getString(5) + "\n");
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // format line
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(String.format("%-5s", "Sln"));
                    textData.append(String.format("%-36s", "ItemName"));
                    textData.append(String.format("%7s", "Qty") + "\n");
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    // String.format pads but never truncates. An item name longer than 36
                    // characters pushes the Qty column past the 48-column line.
                    for (int i = 0; i < crGST.getCount(); i++) {
                        crGST.moveToPosition(i);
                        textData.append(String.format("%-5s", "" + (i + 1)));
                        textData.append(String.format("%-36s", crGST.getString(1)));
                        // The printed quantity is Qty plus fQty (columns 3 and 4). For example, 2
                        // and 1 print as 3 in the decimal format.
                        textData.append(String.format("%7s", MRApplication.decimal.format((crGST.getDouble(3) + crGST.getDouble(4))))
                                + "\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    crGST.close();
                }
                cr.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }


    /**
     * Prints a sales report for the date range and filters passed in the intent. If the extras
     * FILTER or LNAME are missing, a null String reaches switch or trim, and the method returns
     * false.
     */
    private boolean creatSalesReportData() {
        StringBuilder textData = new StringBuilder();

        try {
            mPrinter.addTextAlign(1);
            String mode = getIntent().getStringExtra("FILTER");
            int FILTER = getIntent().getIntExtra("XREQUEST", 0);
            int LID = getIntent().getIntExtra("LID", 0);
            String LNAME = getIntent().getStringExtra("LNAME");
            String FROMDATE = getIntent().getStringExtra("FROMDATE");
            String TODATE = getIntent().getStringExtra("TODATE");

            // With FILTER 1, a positive LID filters by party id, otherwise by party name. Any
            // other FILTER keeps all parties in range.
            String WHERE = " ";
            if (FILTER == 1) {
                if (LID > 0) {
                    WHERE = " AND PartyID=" + LID + " ";
                } else {
                    // quotes are doubled so the name stays a single SQL literal
                    WHERE = " AND Party='" + String.valueOf(LNAME).replace("'", "''") + "' AND (VoucherNo like '%%' OR Party like '%%') ";
                }
            } else {
                // The search term is empty, so '%%' matches every row whose VoucherNo or Party is
                // not NULL.
                WHERE = " AND (VoucherNo like '%" + "" + "%' OR Party like '%" + "" + "%') ";
            }
            String WHERE2 = " ";
            if (permissions.GSW == 1) {
                // COLLATE NOCASE makes the godown match ignore ASCII case.
                WHERE2 = " AND Godown='" + dbUtils.C0() + "' COLLATE NOCASE";
            }

            String WHERE3 = " ";
            // Any mode other than CREDIT or CASH leaves WHERE3 blank, so every sales mode is
            // included.
            switch (mode) {
                case "CREDIT":
                    WHERE3 = " AND SalesMode='Credit' ";
                    break;
                case "CASH":
                    WHERE3 = " AND SalesMode='Cash' ";
                    break;
            }
            // All report queries append the same WHERE, WHERE3 and WHERE2 strings. The totals
            // therefore cover exactly the vouchers listed.
            Cursor CR = db.rawQuery("SELECT _id,_id as ID,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,VoucherNo,(CASE WHEN Party='Cash' THEN CASE WHEN EnteredName='' THEN Party ELSE EnteredName END ELSE Party END) as Party,VoucherAmount,Status,SalesMode as Mode FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + WHERE + WHERE3 + WHERE2 + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            // SUM(1) counts the matched rows. It is read only when CR has rows, so the count is at
            // least 1 and equals CR's row count.
            Cursor CR2 = db.rawQuery("SELECT SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + WHERE + WHERE3 + WHERE2 + " ORDER BY _id desc", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            db.rawQuery("SELECT SUM(Qty+fQty) Qty,Unit FROM SalesDetails WHERE MID in (SELECT _id FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + WHERE + WHERE3 + WHERE2 + " ORDER BY _id desc) GROUP BY Unit", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            // One row per sales mode, in name order. Their counts and amounts add up to the Total
            // line.
            Cursor CR3 = db.rawQuery("SELECT SalesMode,SUM(VoucherAmount),SUM(1) FROM SalesMaster WHERE  date(VoucherDate)>=? and date(VoucherDate)<=? and CompanyID=? and UserId=? " + WHERE + WHERE3 + WHERE2 + " GROUP BY SalesMode ORDER BY SalesMode", new String[]{FROMDATE, TODATE, dbUtils.T(), dbUtils.v3()});
            if (CR != null) {
                if (CR.getCount() > 0) {
                    textData.delete(0, textData.length());
                    crCompany.moveToPosition(0);
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    // This line prints at double width and height, so it fits 24 columns instead
                    // of 48.
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);
                    // Each crCompany column read here must be non-null. A null makes trim throw,
                    // and the report is abandoned.
                    if (crCompany.getString(4).trim().length() > 0) {
                        textData.append(crCompany.getString(4) + "\n");
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        textData.append(crCompany.getString(5) + "\n");
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        textData.append(crCompany.getString(6) + "\n");
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        textData.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    String cmpAddress = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        cmpAddress = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        // Two parts are joined with a comma only when both are present. "A" and
                        // "B" give "A,B", and only "B" gives "B".
                        cmpAddress = cmpAddress.trim().length() > 0 ? cmpAddress + "," + crCompany.getString(18).trim() : crCompany.getString(18).trim();
                    }
                    if (cmpAddress.trim().length() > 0) {
                        textData.append(cmpAddress + "\n");
                    }
                    cmpAddress = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        cmpAddress = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        cmpAddress = cmpAddress.trim().length() > 0 ? cmpAddress + "," + crCompany.getString(9).trim() : crCompany.getString(9).trim();
                    }
                    if (cmpAddress.trim().length() > 0) {
                        textData.append(cmpAddress + "\n");
                    }
                    if (crCompany.getString(10).trim().length() > 0) {
                        textData.append(crCompany.getString(10).trim() + "\n");
                    }
                    if (crCompany.getString(12).trim().length() > 0) {
                        // The same column is labelled GSTIN or TRN depending on
                        // permissions.gstTax.
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                        }
                    }

                    textData.append("\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    textData.append("SALES REPORT" + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(0);
                    textData.append(seperator);
                    textData.append("Godown : " + dbUtils.C0() + "\n");
                    textData.append("MODE : " + mode + "\n");
                    textData.append(String.format("%-48s", "DATE : " + FROMDATE + " to " + TODATE) + "\n");
                    if (LNAME.trim().length() > 0) {
                        textData.append(String.format("%-48s", "LNAME : " + LNAME) + "\n");
                    }

                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-15s", "Particulars"));
                    textData.append(String.format("%10s", "Count"));
                    textData.append(String.format("%17s", "Amount") + "\n");

                    CR2.moveToPosition(0);
                    textData.append(String.format("%-6s", ""));
                    textData.append(String.format("%-15s", "Total"));
                    textData.append(String.format("%10s", CR2.getString(1)));
                    // currencyNOD sets the decimal places. With 2, the format is "%.2f", and
                    // 1234.5 prints as "1234.50", right-aligned in 17 columns.
                    textData.append(String.format("%17s", String.format("%." + currencyNOD + "f", CR2.getDouble(0))) + "\n");

                    CR2.moveToPosition(1);
                    if (CR3 != null) {
                        for (int i = 0; i < CR3.getCount(); i++) {
                            CR3.moveToPosition(i);
                            textData.append(String.format("%-6s", ""));
                            textData.append(String.format("%-15s", CR3.getString(0)));
                            textData.append(String.format("%10s", CR3.getString(2)));
                            textData.append(String.format("%17s", String.format("%." + currencyNOD + "f", CR3.getDouble(1))) + "\n");
                        }
                        CR3.close();
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    // format line
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    // With FILTER 1, one party is selected, so the party column is dropped and
                    // Mode takes the whole first line. This header must match the row layout in
                    // the loop below.
                    if (FILTER == 1) {
                        textData.append(String.format("%-42s", "Mode") + "\n");
                    } else {
                        textData.append(String.format("%-40s", "Party"));
                        textData.append(String.format("%8s", "Mode") + "\n");
                    }
                    textData.append(String.format("%-12s", "DATE"));
                    textData.append(String.format("%-21s", "VchNo"));
                    textData.append(String.format("%15s", "Amount") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);

                    // Each voucher takes two printed lines: party and mode, then date, voucher
                    // number and amount.
                    for (int i = 0; i < CR.getCount(); i++) {
                        CR.moveToPosition(i);
                        if (FILTER == 1) {
                            textData.append(String.format("%-42s", CR.getString(7).trim()) + "\n");
                        } else {
                            textData.append(String.format("%-40s", CR.getString(4).trim()));
                            textData.append(String.format("%8s", CR.getString(7).trim()) + "\n");
                        }
                        textData.append(String.format("%-12s", CR.getString(2).trim()));
                        textData.append(String.format("%-21s", CR.getString(3).trim()));
                        textData.append(String.format("%15s", String.format("%." + currencyNOD + "f", CR.getDouble(5))) + "\n");
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    CR.close();
                }
                CR.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }
}
