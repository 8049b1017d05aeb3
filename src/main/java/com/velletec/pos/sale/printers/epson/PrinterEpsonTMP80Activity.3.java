package com.velletec.pos.sale.printers.epson;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;

public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener, View.OnClickListener {

    private int ID;

    private String seperator = "";

    private Cursor crCompany = null;

    private TextView tvMessage;

    public static Printer mPrinter;

    /**
     * Decimal places for money amounts, inserted into a "%.Nf" pattern.
     */
    private int currencyNOD = 2;

    private ApplicationPermissions permissions;

    /**
     * Queues a GRN/GRV slip for voucher ID onto mPrinter; nothing here sends it. Any exception is
     * shown in tvMessage and the method returns false.
     */
    private boolean creatGRNGRVData() {
        StringBuilder textData = new StringBuilder();
        Cursor crGRNGRVMaster;
        Cursor crGRNGRVDetails;

        String companyAddress2 = "", companyAddress3 = "";
        try {
            // Align 1 centres the company header; left alignment is restored before the voucher
            // body.
            mPrinter.addTextAlign(1);
            // MailingName is used unless it is empty, then Party; the row must match both ID and
            // the company.
            crGRNGRVMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",
                    new String[]{String.valueOf(ID), dbUtils.T()});

            // Details are selected by MID alone, with no company filter.
            crGRNGRVDetails = db.rawQuery(
                    "Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",
                    new String[]{String.valueOf(ID)});
            if (crGRNGRVMaster != null) {
                // When no master row matches, nothing is queued beyond the centre alignment and
                // the method still returns true.
                if (crGRNGRVMaster.getCount() > 0) {
                    textData.delete(0, textData.length());
                    // crCompany must already hold at least one row; its columns are read by
                    // position, so its select order must not change.
                    crCompany.moveToPosition(0);
                    crGRNGRVMaster.moveToPosition(0);
                    // The company name prints at double width and height with emphasis; size
                    // returns to normal for the address lines.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");
                    mPrinter.addTextSize(1, 1);
                    if (crCompany.getString(4).trim().length() > 0)
                        textData.append(crCompany.getString(4) + "\n");

                    if (crCompany.getString(5).trim().length() > 0)
                        textData.append(crCompany.getString(5) + "\n");

                    if (crCompany.getString(6).trim().length() > 0)
                        textData.append(crCompany.getString(6) + "\n");

                    if (crCompany.getString(7).trim().length() > 0)
                        textData.append("PIN " + crCompany.getString(7) + "\n");

                    companyAddress3 = "";
                    // Columns 16 and 18 are joined with a comma only when both are non-blank, e.g.
                    // A and B give A,B; one alone prints without a comma.
                    if (crCompany.getString(16).trim().length() > 0) {
                        companyAddress3 = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (companyAddress3.trim().length() > 0)
                            companyAddress3 = companyAddress3 + "," + crCompany.getString(18).trim();
                        else
                            companyAddress3 = crCompany.getString(18).trim();
                    }
                    if (companyAddress3.trim().length() > 0) {
                        textData.append(companyAddress3 + "\n");
                    }

                    companyAddress2 = "";
                    // Same joining rule for columns 8 and 9.
                    if (crCompany.getString(8).trim().length() > 0) {
                        companyAddress2 = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (companyAddress2.trim().length() > 0)
                            companyAddress2 = companyAddress2 + "," + crCompany.getString(9).trim();
                        else
                            companyAddress2 = crCompany.getString(9).trim();
                    }

                    if (companyAddress2.trim().length() > 0) {
                        textData.append(companyAddress2 + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0)
                        textData.append(crCompany.getString(10).trim() + "\n");

                    // The tax number label follows the tax mode: GSTIN when gstTax is 1, TRN
                    // otherwise.
                    if (crCompany.getString(12).trim().length() > 0)
                        textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                    // The excise number prints only when EXCS is 1 and column 39 is not blank.
                    if ((permissions.EXCS == 1) && (crCompany.getString(39).trim().length() > 0))
                        textData.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");

                    textData.append("\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    textData.append("GRN/GRV\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    mPrinter.addTextAlign(0);
                    textData.append(seperator);
                    textData.append("NO."
                            + crGRNGRVMaster.getString(0)
                            + "\n");

                    // DATE is left-aligned in 21 columns and TIME right-aligned in 21, giving one
                    // 42-column line; longer values are not cut and push the line past that width.
                    textData.append(String.format("%-21s", "DATE "
                            + crGRNGRVMaster.getString(1)));
                    textData.append(String.format("%21s", "TIME "
                            + crGRNGRVMaster.getString(2)) + "\n");

                    textData.append(seperator);

                    textData.append(String
                            .format("%-10s", "Customer : "));
                    textData.append(crGRNGRVMaster.getString(3) + "\n");
                    textData.append(String.format("%-15s", "No Of Items : "));
                    textData.append(crGRNGRVDetails.getCount() + "\n");
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);
                    // Header widths 4+30+9+5 make a 48-column line; the item rows below keep the
                    // same total so Qty and Unit sit under their headings.
                    textData.append(String.format("%-4s", "Sln"));
                    textData.append(String.format("%-30s", "ItemName"));
                    textData.append(String.format("%9s", "Qty"));
                    textData.append(String.format("%5s", "Unit") + "\n");

                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    for (int i = 0; i < crGRNGRVDetails.getCount(); i++) {
                        crGRNGRVDetails.moveToPosition(i);
                        // Serial numbers start at 1; from 1000 up the number fills all four
                        // columns with no gap before the name.
                        textData.append(String.format("%-4s", (i + 1) + ""));

                        // Item names are not truncated; Qty and Unit follow on their own line.
                        textData.append(String.format("%-44s", crGRNGRVDetails
                                .getString(1))
                                + "\n");
                        // 34 blank columns equal Sln plus ItemName in the header, so the 9-wide
                        // Qty and 5-wide Unit line up beneath them.
                        textData.append(String.format("%34s", ""));
                        textData.append(String.format("%9s", MRApplication.decimal.format(crGRNGRVDetails.getDouble(2))));//Qty
                        textData.append(String.format("%5s", crGRNGRVDetails.getString(4)
                                .trim()) + "\n"); // Unit
                    }
                    textData.append(seperator);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                    crGRNGRVDetails.close();
                    // Narration prints only when dbUtils.K1() returns true and the text is not
                    // blank.
                    if (dbUtils.K1()) {
                        if (crGRNGRVMaster.getString(4).trim().length() > 0) {
                            mPrinter.addFeedLine(1);
                            String strNarration = crGRNGRVMaster.getString(4).trim();
                            mPrinter.addText("Narration : " + strNarration);
                        }
                    }
                    if (dbUtils.e2()) {
                        mPrinter.addFeedLine(1);
                        // textData was cleared after the item rows, so this sends only the
                        // timestamp.
                        textData.append("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                        mPrinter.addText(textData.toString());
                    }
                }
                crGRNGRVMaster.close();
            }
            return true;
        } catch (Exception e) {
            // Content already queued on mPrinter before the failure stays in its buffer.
            tvMessage.setText(e.toString());
            return false;
        }
    }

    /**
     * Queues a ledger statement built from the intent extras onto mPrinter; nothing here sends it.
     * Any exception is shown in tvMessage and the method returns false.
     */
    private boolean creatLSDetailsData() {
        StringBuilder textData = new StringBuilder();
        Cursor crLSLedgerList, crLSItemList;
        int i;
        String companyAddress2 = "", companyAddress3 = "";
        try {

            // SERVERID defaults to 0 when absent, so both queries then match rows whose ServerMID
            // is 0.
            int iD = getIntent().getIntExtra("SERVERID",0);
            LedgerStatementData ledgerStatementData = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String ledgerName = getIntent().getStringExtra("LNAME");

            crLSItemList = db.rawQuery(
                    "select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0) "
                            + " from LedgerStatementItemDetails a "
                            + "WHERE ServerMID=? ", new String[]{String.valueOf(iD)});

            crLSLedgerList = db.rawQuery(
                    "select LedgerName,CrAmount,DrAmount "
                            + " from LedgerStatementLedgerDetails a "
                            + "WHERE ServerMID=? ", new String[]{String.valueOf(iD)});
            // Without a DATA extra nothing is queued and the method still returns true.
            if (ledgerStatementData != null) {
                textData.delete(0, textData.length());
                crCompany.moveToPosition(0);
                // Alignment is not set in this method, so the header uses whatever alignment the
                // buffer already has.
                mPrinter.addTextSize(2, 2);
                mPrinter.addTextStyle(0, 0, 1, 0);
                mPrinter.addText(crCompany.getString(3) + "\n");
                mPrinter.addTextSize(1, 1);
                if (crCompany.getString(4).trim().length() > 0)
                    textData.append(crCompany.getString(4) + "\n");

                if (crCompany.getString(5).trim().length() > 0)
                    textData.append(crCompany.getString(5) + "\n");

                if (crCompany.getString(6).trim().length() > 0)
                    textData.append(crCompany.getString(6) + "\n");

                if (crCompany.getString(7).trim().length() > 0)
                    textData.append("PIN " + crCompany.getString(7) + "\n");

                companyAddress3 = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    companyAddress3 = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (companyAddress3.trim().length() > 0)
                        companyAddress3 = companyAddress3 + "," + crCompany.getString(18).trim();
                    else
                        companyAddress3 = crCompany.getString(18).trim();
                }
                if (companyAddress3.trim().length() > 0) {
                    textData.append(companyAddress3 + "\n");
                }

                companyAddress2 = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    companyAddress2 = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (companyAddress2.trim().length() > 0)
                        companyAddress2 = companyAddress2 + "," + crCompany.getString(9).trim();
                    else
                        companyAddress2 = crCompany.getString(9).trim();
                }

                if (companyAddress2.trim().length() > 0) {
                    textData.append(companyAddress2 + "\n");
                }

                if (crCompany.getString(10).trim().length() > 0)
                    textData.append(crCompany.getString(10).trim() + "\n");

                if (crCompany.getString(12).trim().length() > 0)
                    textData.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");

                textData.append("\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextStyle(0, 0, 0, 0);
                textData.append("LEDGER STATEMENT(" + ledgerStatementData.VchTypeMain + ")\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(0);
                textData.append(seperator);
                textData.append(String
                        .format("%-42s", "VCH.NO : "
                                + ledgerStatementData.VchNo) + "\n");


                textData.append(String
                        .format("%-42s", "DATE : "
                                + ledgerStatementData.VchDate) + "\n");

                // LNAME must be present; a missing extra makes trim() throw, which the catch
                // reports as false.
                if (ledgerName.trim().length() > 0)
                    textData.append(String
                            .format("%-42s", "Customer : "
                                    + ledgerName) + "\n");

                textData.append(seperator);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                // Receipt, Payment and Journal print ledger Dr/Cr rows; every other voucher type
                // prints item rows followed by ledger totals. The same test is repeated below and
                // both must stay in step.
                if (ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") ||
                        ledgerStatementData.VchTypeMain.equals("Journal")) {
                    // 20+14+14 gives the same 48-column width as the item layout (12+14+8+14).
                    textData.append(String.format("%-20s", "Ledger"));
                    textData.append(String.format("%14s", "Dr"));
                    textData.append(String.format("%14s", "Cr") + "\n");
                } else {
                    textData.append(String.format("%-48s", "ItemName") + "\n");
                    textData.append(String.format("%-12s", "Qty"));
                    textData.append(String.format("%14s", "RATE"));
                    textData.append(String.format("%8s", "DISC%"));
                    textData.append(String.format("%14s", "TOTAL") + "\n");
                }
                textData.append(seperator);
                double totAmt = 0.0;
                if (ledgerStatementData.VchTypeMain.equals("Receipt") || ledgerStatementData.VchTypeMain.equals("Payment") ||
                        ledgerStatementData.VchTypeMain.equals("Journal")) {
                    for (i = 0; i < crLSLedgerList.getCount(); i++) {
                        crLSLedgerList.moveToPosition(i);
                        textData.append(String
                                .format("%-20s", crLSLedgerList
                                        .getString(0).trim()));
                        // Index 2 is DrAmount and index 1 is CrAmount, following the select order,
                        // so Dr is printed before Cr to match the header. With currencyNOD 2 the
                        // pattern is "%.2f", so 1234.5 prints as 1234.50.
                        textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLSLedgerList.getDouble(2))));
                        textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLSLedgerList.getDouble(1))) + "\n");
                    }
                    crLSLedgerList.close();
                    textData.append(seperator);
                } else {
                    for (i = 0; i < crLSItemList.getCount(); i++) {
                        crLSItemList.moveToPosition(i);

                        textData.append(String
                                .format("%-48s", crLSItemList.getString(1)) + "\n");

                        // Qty is the raw double joined to the unit, e.g. 3.0 and PCS give 3.0PCS;
                        // it is not rounded to currencyNOD.
                        textData.append(String.format("%-12s", crLSItemList
                                .getDouble(2)
                                + crLSItemList.getString(3)));             //Qty
                        textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLSItemList.getDouble(4))
                                + crLSItemList.getString(5)));      //Rate
                        // Discount prints as the raw double, e.g. 5.0, right-aligned in 8 columns.
                        textData.append(String.format("%8s", crLSItemList.getDouble(6))); //Disc%
                        textData.append(String.format("%14s", String.format("%." + currencyNOD + "f", crLSItemList.getDouble(7))) + "\n"); //Total
                        // Sub Total is the sum of the Amount column over item rows only.
                        totAmt = totAmt + crLSItemList.getDouble(7);
                    }
                    crLSItemList.close();
                    textData.append(seperator);
                    textData.append(String
                            .format("%-20s", "Sub Total"));
                    textData.append(String.format("%10s", ":"));
                    textData
                            .append(String
                                    .format("%18s", String.format("%." + currencyNOD + "f", totAmt))
                                    + "\n");
                    for (i = 0; i < crLSLedgerList.getCount(); i++) {
                        crLSLedgerList.moveToPosition(i);
                        textData.append(String
                                .format("%-20s", crLSLedgerList.getString(0)));
                        textData.append(String.format("%10s", ":"));
                        // Each ledger shows its credit amount, or its debit amount when the credit
                        // is exactly 0.0; e.g. Cr 0 and Dr 12.5 print 12.50.
                        textData
                                .append(String
                                        .format("%18s", String.format("%." + currencyNOD + "f", (crLSLedgerList.getDouble(1) == 0.0
                                                ? crLSLedgerList.getDouble(2) : crLSLedgerList.getDouble(1)))) + "\n");
                    }
                    textData.append(String
                            .format("%-20s", "Total"));
                    textData.append(String.format("%10s", ":"));
                    // The grand total comes from the passed statement, not from the rows above:
                    // CrAmount unless it is exactly 0.0, then DrAmount.
                    textData
                            .append(String
                                    .format("%18s", String.format("%." + currencyNOD + "f", (ledgerStatementData.CrAmount == 0.0 ?
                                            ledgerStatementData.DrAmount : ledgerStatementData.CrAmount)))
                                    + "\n");

                    crLSLedgerList.close();
                }

                if (ledgerStatementData.Narration.trim().length() > 0) {
                    textData.append("\n");
                    String strNarration = ledgerStatementData.Narration.trim();
                    textData.append("Narration : " + strNarration + "\n");
                }

                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
            }
            return true;
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
