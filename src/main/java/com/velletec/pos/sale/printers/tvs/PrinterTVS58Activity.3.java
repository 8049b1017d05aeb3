package com.velletec.pos.sale.printers.tvs;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.newmpos.LedgerStatementData;
import java.util.Calendar;

// Builds the text of a GRN/GRV voucher and of a ledger statement and prints it.
public class PrinterTVS58Activity extends BaseActivity implements View.OnClickListener {

    private TextView tvMessage;
    /**
     * This starts empty and each block appends it as its divider line, so with this value no
     * divider text is printed.
     */
    private String seperator = "";
    private PrintfManagers58 printfManager;
    /**
     * Decimal places for ledger-statement amounts. 2 builds the format "%.2f".
     */
    private int currencyNOD = 2;
    /**
     * Both methods read row 0 of this cursor by fixed column index (3–18 and 39), so it must be
     * open and non-empty before either runs.
     */
    private Cursor crCompany = null;
    private Bitmap logoimg = null;
    private int ID;
    private ApplicationPermissions permissions;


    /**
     * Prints a GRN/GRV voucher for the master row ID in the current company. It returns false only
     * when an exception is caught, after showing it in tvMessage. With no master row it prints
     * nothing and still returns true. crCompany must already hold a row, since row 0 is read.
     */
    private boolean creatGRNGRVData() {
        StringBuilder sb = new StringBuilder();

        try {
            // Party falls back to Party when MailingName is empty. Cursor columns used below are 0
            // number, 1 date as dd-mm-yyyy, 2 time as HH:MM, 3 party and 4 narration.
            Cursor crMaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.T()});
            // Detail rows are matched only by MID, not by company.
            Cursor crDetails = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?", new String[]{String.valueOf(ID)});

            if (crMaster != null) {
                if (crMaster.getCount() > 0) {
                    sb.delete(0, sb.length());

                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);

                    // The logo needs D1(), a loaded bitmap and a non-empty O(). A failure while
                    // printing it is swallowed so the text receipt still prints.
                    if (dbUtils.D1() && logoimg != null) {
                        if (dbUtils.O().length() > 0) {
                            try {
                                printfManager.printBitmap(logoimg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // The start column is getTextCenterLeft for a 32-column line less half the
                    // text length. A 10-character name subtracts 5. Every centred header line
                    // repeats this rule with its own text, prefix included.
                    int tab = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(3)) - crCompany.getString(3).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(crCompany.getString(3) + "\n", 12, true);

                    if (crCompany.getString(4).trim().length() > 0) {
                        tab = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(4)) - crCompany.getString(4).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                    }
                    if (crCompany.getString(5).trim().length() > 0) {
                        tab = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(5)) - crCompany.getString(5).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                    }
                    if (crCompany.getString(6).trim().length() > 0) {
                        tab = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(6)) - crCompany.getString(6).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                    }
                    if (crCompany.getString(7).trim().length() > 0) {
                        tab = PrintfManagers58.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - ("PIN " + crCompany.getString(7)).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                    }
                    // Columns 16 and 18 join with a comma, skipping whichever is blank. The line
                    // is printed only if something remains.
                    String address = "";
                    if (crCompany.getString(16).trim().length() > 0) {
                        address = crCompany.getString(16).trim();
                    }
                    if (crCompany.getString(18).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address += "," + crCompany.getString(18).trim();
                        } else {
                            address = crCompany.getString(18).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        tab = PrintfManagers58.getTextCenterLeft(32, address) - address.length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(address + "\n", 12, true);
                    }

                    // The same join is applied to columns 8 and 9.
                    address = "";
                    if (crCompany.getString(8).trim().length() > 0) {
                        address = crCompany.getString(8).trim();
                    }
                    if (crCompany.getString(9).trim().length() > 0) {
                        if (address.trim().length() > 0) {
                            address += "," + crCompany.getString(9).trim();
                        } else {
                            address = crCompany.getString(9).trim();
                        }
                    }
                    if (address.trim().length() > 0) {
                        tab = PrintfManagers58.getTextCenterLeft(32, address) - address.length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(address + "\n", 12, true);
                    }

                    if (crCompany.getString(10).trim().length() > 0) {
                        tab = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(10)) - crCompany.getString(10).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                    }
                    // The label is GSTIN when gstTax is 1 and TRN otherwise. The label is counted
                    // in the centring length.
                    if (crCompany.getString(12).trim().length() > 0) {
                        tab = PrintfManagers58.getTextCenterLeft(32, (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)) - ((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                    }
                    // The excise line needs both EXCS set to 1 and a non-blank column 39.
                    if (permissions.EXCS == 1) {
                        if (crCompany.getString(39).trim().length() > 0) {
                            tab = PrintfManagers58.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2;
                            printfManager.printTabSpace(tab);

                            printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                        }
                    }

                    sb.append("\n");
                    // 3 is half the length of "GRN/GRV" (7 / 2 in integer division), matching the
                    // rule used for the other centred lines.
                    tab = PrintfManagers58.getTextCenterLeft(32, "GRN/GRV") - 3;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size("GRN/GRV" + "\n", 12, true);
                    sb.delete(0, sb.length());
                    sb.append(seperator);
                    sb.append("NO." + crMaster.getString(0) + "\n");
                    // The date is left-padded to 16 and the time right-aligned in 16, so both
                    // share one 32-column line. "DATE dd-mm-yyyy" is 15 characters.
                    sb.append(String.format("%-16s", ("DATE " + crMaster.getString(1))));
                    sb.append(String.format("%16s", ("TIME " + crMaster.getString(2))) + "\n");
                    sb.append(seperator);
                    sb.append(String.format("%-10s", ("Customer : ")));
                    sb.append(crMaster.getString(3) + "\n");
                    sb.append(String.format("%-15s", ("No Of Items : ")));
                    sb.append(crDetails.getCount() + "\n");
                    // Header widths 4 + 14 + 7 + 7 add up to the 32-column line.
                    sb.append(String.format("%-4s", ("Sln")));
                    sb.append(String.format("%-14s", ("ItemName")));
                    sb.append(String.format("%7s", ("Qty")));
                    sb.append(String.format("%7s", ("Unit")) + "\n");
                    sb.append(seperator);

                    // Body text is sent with size 0 and not bold, unlike the bold size-12 header.
                    printfManager.printf_bold_size(sb.toString(), 0, false);
                    sb.delete(0, sb.length());

                    for (int k = 0; k < crDetails.getCount(); k++) {
                        crDetails.moveToPosition(k);
                        sb.append(String.format("%-4s", ("" + (k + 1))));
                        // %-28s pads but never cuts, so an item name longer than 28 characters
                        // runs past the 32-column line. Sln (4) + name (28) = 32.
                        sb.append(String.format("%-28s", crDetails.getString(1)) + "\n");
                        // The second row of each item indents 18 blank columns so Qty (7) and Unit
                        // (7) end at column 32 under their headers.
                        sb.append(String.format("%18s", ""));
                        // This prints Qty, not eneteredQty, formatted by the shared
                        // MRApplication.decimal format.
                        sb.append(String.format("%7s", MRApplication.decimal.format(crDetails.getDouble(2))));
                        sb.append(String.format("%7s", crDetails.getString(4).trim()) + "\n");
                    }
                    sb.append(seperator);

                    printfManager.printf_bold_size(sb.toString(), 0, false);
                    sb.delete(0, sb.length());
                    crDetails.close();
                    // Narration prints only when K1() is set and the text is not blank.
                    if (dbUtils.K1()) {
                        if (crMaster.getString(4).trim().length() > 0) {
                            printfManager.printf_bold_size("\n", 14, false);

                            printfManager.printf_bold_size("Narration : " + crMaster.getString(4).trim() + "\n", 14, false);
                        }
                    }
                    if (dbUtils.e2()) {
                        printfManager.printfWrap(1);
                        // This stamps the current device time, not the voucher time.
                        printfManager.printf_bold_size("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()) + "\n", 12, false);
                    }
                }

                crMaster.close();
            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }

    /**
     * Prints the ledger statement passed in the intent: SERVERID (default 0), DATA and LNAME. With
     * no DATA it prints nothing and returns true. A missing LNAME or Narration throws, which shows
     * in tvMessage and returns false.
     */
    private boolean creatLSDetailsData() {
        StringBuilder sb = new StringBuilder();

        try {
            int SERVERID = getIntent().getIntExtra("SERVERID", 0);
            LedgerStatementData data = (LedgerStatementData) getIntent().getSerializableExtra("DATA");
            String ledgerName = getIntent().getStringExtra("LNAME");

            // Both cursors are keyed by the server id, not by ID or company.
            Cursor crDetails = db.rawQuery("select _id,ItemName,Qty,Unit,Rate,RateUnit,DiscPer,Amount,ifnull(XQty,0),ifnull(XCount,0)  from LedgerStatementItemDetails a WHERE ServerMID=? ", new String[]{String.valueOf(SERVERID)});
            Cursor crLedgers = db.rawQuery("select LedgerName,CrAmount,DrAmount  from LedgerStatementLedgerDetails a WHERE ServerMID=? ", new String[]{String.valueOf(SERVERID)});

            if (data != null) {
                sb.delete(0, sb.length());

                crCompany.moveToPosition(0);

                if (dbUtils.D1() && logoimg != null) {
                    if (dbUtils.O().length() > 0) {
                        try {
                            printfManager.printBitmap(logoimg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                int tab = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(3)) - crCompany.getString(3).length() / 2;
                printfManager.printTabSpace(tab);

                // Here the company name uses size 18; other header lines keep 12.
                printfManager.printf_bold_size(crCompany.getString(3) + "\n", 18, true);

                if (crCompany.getString(4).trim().length() > 0) {
                    tab = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(4)) - crCompany.getString(4).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(crCompany.getString(4) + "\n", 12, true);
                }
                if (crCompany.getString(5).trim().length() > 0) {
                    tab = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(5)) - crCompany.getString(5).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(crCompany.getString(5) + "\n", 12, true);
                }
                if (crCompany.getString(6).trim().length() > 0) {
                    tab = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(6)) - crCompany.getString(6).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(crCompany.getString(6) + "\n", 12, true);
                }
                if (crCompany.getString(7).trim().length() > 0) {
                    tab = PrintfManagers58.getTextCenterLeft(32, "PIN " + crCompany.getString(7)) - ("PIN " + crCompany.getString(7)).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size("PIN " + crCompany.getString(7) + "\n", 12, true);
                }

                String address = "";
                if (crCompany.getString(16).trim().length() > 0) {
                    address = crCompany.getString(16).trim();
                }
                if (crCompany.getString(18).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address += "," + crCompany.getString(18).trim();
                    } else {
                        address = crCompany.getString(18).trim();
                    }
                }


                if (address.trim().length() > 0) {
                    tab = PrintfManagers58.getTextCenterLeft(32, address) - address.length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(address + "\n", 12, true);
                }

                address = "";
                if (crCompany.getString(8).trim().length() > 0) {
                    address = crCompany.getString(8).trim();
                }
                if (crCompany.getString(9).trim().length() > 0) {
                    if (address.trim().length() > 0) {
                        address += "," + crCompany.getString(9).trim();
                    } else {
                        address = crCompany.getString(9).trim();
                    }
                }

                if (address.trim().length() > 0) {
                    tab = PrintfManagers58.getTextCenterLeft(32, address) - address.length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(address + "\n", 12, true);
                }


                if (crCompany.getString(10).trim().length() > 0) {
                    tab = PrintfManagers58.getTextCenterLeft(32, crCompany.getString(10)) - crCompany.getString(10).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size(crCompany.getString(10) + "\n", 12, true);
                }
                if (crCompany.getString(12).trim().length() > 0) {
                    tab = PrintfManagers58.getTextCenterLeft(32, (permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)) - ((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12)).length() / 2;
                    printfManager.printTabSpace(tab);

                    printfManager.printf_bold_size((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12) + "\n", 12, true);
                }

                if (permissions.EXCS == 1) {
                    if (crCompany.getString(39).trim().length() > 0) {
                        tab = PrintfManagers58.getTextCenterLeft(32, "EXCISE NO:" + crCompany.getString(39)) - ("EXCISE NO:" + crCompany.getString(39)).length() / 2;
                        printfManager.printTabSpace(tab);

                        printfManager.printf_bold_size("EXCISE NO:" + crCompany.getString(39) + "\n", 12, true);
                    }
                }


                // The title is built in sb so its trimmed text can be both measured and printed.
                // sb is cleared before the body is collected.
                sb.append("LEDGER STATEMENT(" + data.VchTypeMain + ")\n");

                tab = PrintfManager.getTextCenterLeft(32, sb.toString().trim()) - sb.toString().trim().length() / 2;
                printfManager.printTabSpace(tab);
                printfManager.printf_bold_size(sb.toString().trim() + "\n", 12, true);
                sb.delete(0, sb.length());
                sb.append(seperator);
                // %-32s pads each line to the full 32 columns. Longer values are not cut.
                sb.append(String.format("%-32s", ("VCH.NO : " + data.VchNo)) + "\n");
                sb.append(String.format("%-32s", ("DATE : " + data.VchDate)) + "\n");

                if (ledgerName.trim().length() > 0) {
                    sb.append(String.format("%-32s", ("Customer : " + ledgerName)) + "\n");
                }
                sb.append(seperator);

                printfManager.printf_bold_size(sb.toString(), 12, false);
                sb.delete(0, sb.length());

                // Receipt, Payment and Journal match exactly and case-sensitively. They print a
                // ledger table: Ledger 12 + Dr 10 + Cr 10 = 32 columns. Any other type prints the
                // item layout: a 32-column name line, then Qty 8 + RATE 10 + DIS% 4 + TOTAL 10 =
                // 32.
                if (data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    sb.append(String.format("%-12s", "Ledger"));
                    sb.append(String.format("%10s", "Dr"));
                    sb.append(String.format("%10s", "Cr") + "\n");
                } else {
                    sb.append(String.format("%-32s", "ItemName") + "\n");
                    sb.append(String.format("%-8s", "Qty"));
                    sb.append(String.format("%10s", "RATE  "));
                    sb.append(String.format("%4s", "DIS%"));
                    sb.append(String.format("%10s", "TOTAL") + "\n");
                }

                sb.append(seperator);

                if (data.VchTypeMain.equals("Receipt") || data.VchTypeMain.equals("Payment") || data.VchTypeMain.equals("Journal")) {
                    for (int k = 0; k < crLedgers.getCount(); k++) {
                        crLedgers.moveToPosition(k);

                        sb.append(String.format("%-12s", crLedgers.getString(0).trim()));
                        // Column 2 is DrAmount and goes first to match the Dr header; column 1 is
                        // CrAmount. With currencyNOD 2 the format is "%.2f", so 1234.5 prints as
                        // "1234.50".
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(2))));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1))) + "\n");
                    }

                    crLedgers.close();

                    sb.append(seperator);
                } else {
                    double total = 0;

                    for (int k = 0; k < crDetails.getCount(); k++) {
                        crDetails.moveToPosition(k);

                        sb.append(String.format("%-32s", crDetails.getString(1)) + "\n");
                        // Qty is the raw double joined to its unit, so 2 and "KG" print as
                        // "2.0KG". %-8s pads but never cuts, so a longer value pushes the rest of
                        // the row right.
                        sb.append(String.format("%-8s", (crDetails.getDouble(2) + crDetails.getString(3))));
                        sb.append(String.format("%10s", (String.format("%." + currencyNOD + "f", crDetails.getDouble(4)) + crDetails.getString(5))));
                        // The discount is the raw double in 4 columns: 10.0 fills them exactly,
                        // and a wider value shifts TOTAL right.
                        sb.append(String.format("%4s", (crDetails.getDouble(6))));
                        sb.append(String.format("%10s", String.format("%." + currencyNOD + "f", crDetails.getDouble(7))) + "\n");

                        // The subtotal sums the unrounded Amount values, not the rounded strings
                        // printed per line.
                        total += crDetails.getDouble(7);
                    }

                    crDetails.close();

                    sb.append(seperator);

                    sb.append(String.format("%-10s", "S.Total"));
                    sb.append(String.format("%2s", ":"));
                    // S.Total: 10 + 2 + 20 = 32 columns.
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", total)) + "\n");

                    for (int k = 0; k < crLedgers.getCount(); k++) {
                        crLedgers.moveToPosition(k);

                        sb.append(String.format("%-10s", crLedgers.getString(0)));
                        sb.append(String.format("%2s", ":"));
                        // Each ledger line shows its Cr amount, or its Dr amount when Cr is
                        // exactly zero; 10 + 2 + 20 columns make 32.
                        sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", crLedgers.getDouble(1) == 0 ? crLedgers.getDouble(2) : crLedgers.getDouble(1))) + "\n");
                    }

                    sb.append(String.format("%-10s", "Total"));
                    sb.append(String.format("%2s", ":"));
                    // The grand total comes from the statement data, not from the printed lines,
                    // so the lines above need not add up to it. CrAmount is used unless it is
                    // exactly zero, then DrAmount.
                    sb.append(String.format("%20s", String.format("%." + currencyNOD + "f", data.CrAmount == 0 ? data.DrAmount : data.CrAmount)) + "\n");

                    crLedgers.close();
                }

                if (data.Narration.trim().length() > 0) {
                    sb.append("\n");

                    sb.append("Narration : " + data.Narration.trim() + "\n");
                }

                // The whole body goes to the printer in one call at size 8.
                printfManager.printf_bold_size(sb.toString(), 8, false);
                sb.delete(0, sb.length());
            }
            return true;
        } catch (Exception ex) {
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
