package com.velletec.pos.sale.printers.sewoo;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import escpos.EscPosPrinter;
import java.util.Locale;

public class PrinterSewoo3InchActivity extends BaseActivity implements View.OnClickListener {
    private EscPosPrinter printfManager;
    private ApplicationPermissions permissions;
    private Cursor crCompany;


    private TextView tvMessage;
    private String Type;
    private int  ID, currencyNOD;
    private String seperator,seperator_;


    /**
     * Prints the sale, along with any combined return and receipt and the running balance, as
     * 48-column text. Returns 0 when done, -110 after any exception (its text is shown in
     * tvMessage), or the printer's non-zero status without printing anything.
     */
    private int creatEstimateSalesData() {
        int customerId = 0;
        printfManager.getStatusDefault();
        // Any non-zero printer status skips the whole bill and is passed back to the caller.
        if (printfManager.getLastStatus() == 0) {
            StringBuilder sb = new StringBuilder();

            int BID = ID;

            double totalAmount = 0.0;
            String cashReceivedv = "Credit";
            double returnAmt;
            double receiptAmt;
            int tempRID = 0;
            int tempRTID = 0;
            boolean showItemNameLine = dbUtils.isItemNameReplaceEnabled();
            String repeatedItem = dbUtils.getItemNameReplaceText().trim().toUpperCase(Locale.ROOT);
            try {
                // With SRR on, ID is a CombinedEntryMaster id, and the linked sales, return and
                // receipt ids are taken from that row. Without SRR, only BID is set, and the
                // return and receipt parts are skipped.
                if (permissions.SRR == 1) {
                    // Combined entry: sales, sales return and receipt ids of one bill
                    Cursor crrCEM = db.rawQuery("SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?", new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
                    if (crrCEM != null) {
                        if (crrCEM.getCount() > 0) {
                            crrCEM.moveToPosition(0);
                            crrCEM.getInt(0);
                            BID = crrCEM.getInt(1);
                            tempRTID = crrCEM.getInt(2);
                            tempRID = crrCEM.getInt(3);
                        }
                        crrCEM.close();
                    }
                }
                if (BID > 0) {

                    String cItemName = "sd.ItemName";
                    String[] detailArgs = new String[]{String.valueOf(ID)};
                    if (showItemNameLine) {
                        cItemName = "replace(upper(sd.ItemName),?,'')";
                        // The extra argument goes first because its placeholder sits in the select
                        // list, ahead of MID=? in the where clause. The configured text is trimmed
                        // and upper-cased to match upper(sd.ItemName), so printed item names come
                        // out in upper case.
                        detailArgs = new String[]{repeatedItem, String.valueOf(ID)};
                    }

                    Cursor crSales = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,"
                            + "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), dbUtils.getCompanyId()});

                    // Columns are read by position further down (18 IncRate, 19 InTotalAmt, 21
                    // SecondUnit, 22 MUNOD, 23 ALTUNOD, 26 to 28 the extra field values), so
                    // adding or moving a selected column shifts every later index. When the rate
                    // is not inclusive, IGST and CESS percent are added, e.g. enteredRate 100,
                    // IGST 5, CESS 1 and currencyNOD 2 give 106.00. The tiny addend nudges values
                    // sitting exactly on a rounding boundary upward before round().
                    Cursor crSalesDetail = db.rawQuery("Select sd.ItemID," + cItemName + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,"
                            + "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,"
                            + "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,"
                            + "ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0) "
                            + " from SalesDetails sd "
                            + "LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "
                            + " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", detailArgs);

                    String LedgerDetailsTN = "SalesLedgerDetails";
                    // With taxSeprate set, discount rows are read from the second ledger table.
                    if (permissions.taxSeprate == 1) {
                        LedgerDetailsTN = "SalesLedgerDetails2";
                    }

                    // Only non-zero Discount rows are listed, and each one also feeds the round
                    // off sum.
                    Cursor crSalesLedger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from " + LedgerDetailsTN + " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(ID)});

                    // This sum includes ExciseAmt, which the per-line InTotalAmt does not, so sub
                    // total can differ from the sum of printed line amounts.
                    Cursor crSalesSUM = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
                    // If no SalesMaster row matches, nothing of the sale is printed and
                    // totalAmount, cashReceivedv and customerId keep their defaults for the
                    // balance section.
                    if (crSales != null && crSales.getCount() > 0) {
                        sb.delete(0, sb.length());
                        crCompany.moveToPosition(0);
                        crSales.moveToPosition(0);

                        if (dbUtils.getBillHeading().length() > 0) {
                            String companyName = dbUtils.getBillHeading();
                            String str = companyName + "\r\n";
                            printfManager.printStyledText(str, 1, 0, 16);
                        }

                        String companyAddress = dbUtils.getBillSubHeading();
                        String str = companyAddress + "\r\n";
                        printfManager.printStyledText(str, 1, 0, 0);
                        sb.delete(0, sb.length());


                        sb.append(seperator);

                        boolean isLine = false;
                        if (dbUtils.isShowBillNo()) {
                            isLine = true;
                            sb.append("NO." + crSales.getString(0) + "\n");
                        }
                        if (dbUtils.isShowBillDate()) {
                            isLine = true;
                            sb.append(String.format("%-24s", "DATE " + crSales.getString(1)));
                            sb.append(String.format("%24s", "TIME " + crSales.getString(2)) + "\n");
                        }
                        if (isLine) {
                            sb.append(seperator);
                        }
                        String cFont;
                        if (dbUtils.isShowCustomer()) {

                            sb.append(String.format("%-10s", "Customer : "));
                            cFont = sb.toString();
                            printfManager.printStyledText(cFont, 0, 0, 0);
                            sb.delete(0, sb.length());

                            String cName = crSales.getString(5);
                            // A bill for the Cash party shows the name typed at entry when one was
                            // given.
                            if (crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0) {
                                cName = crSales.getString(14).trim();
                            }

                            sb.append(cName + "\n");

                            cFont = sb.toString();
                            printfManager.printStyledText(cFont, 0, 8, 10);
                            sb.delete(0, sb.length());

                            if (crSales.getString(6).trim().length() > 0) {
                                // A 10-space prefix lines the address up under the customer name.
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSales.getString(6) + "\n");
                            }
                            if (crSales.getString(7).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSales.getString(7) + "\n");
                            }
                            if (crSales.getString(8).trim().length() > 0) {
                                sb.append(String.format("%-10s", ""));
                                sb.append(crSales.getString(8) + "\n");
                            }

                            if (crSales.getString(11).trim().length() > 0) {
                                String trnTitle = "TRN ";
                                // The tax id label follows the GST permission. The value printed
                                // is the same column either way.
                                if (permissions.gstTax == 1) {
                                    trnTitle = "GSTIN ";
                                }
                                sb.append(String.format("%-10s", trnTitle));
                                sb.append(crSales.getString(11) + "\n");
                            }
                            sb.append(seperator);

                        }
                        sb.append(String.format("%-5s", "Sln"));
                        sb.append(String.format("%-43s", "ItemName") + "\n");
                        if (dbUtils.isExtraFieldEnabled()) {
                            sb.append(String.format("%7s", dbUtils.getExtraQtyTitle()));
                            sb.append(String.format("%7s", dbUtils.getExtraCountTitle()) + "\n");
                        }
                        // These widths add to 48 (7+6+13+5+17), the same as Sln plus name (5+43)
                        // and the date and time pair (24+24). Keep item lines in step with them.
                        sb.append(String.format("%7s", "Qty"));
                        sb.append(String.format("%6s", "Unit"));
                        sb.append(String.format("%13s", "Rate"));
                        sb.append(String.format("%5s", "Disc"));
                        sb.append(String.format("%17s", "Amount") + "\n");
                        sb.append(seperator);
                        cFont = sb.toString();
                        printfManager.printStyledText(cFont, 0, 0, 0);
                        sb.delete(0, sb.length());

                        boolean isFOC = false;
                        int itlSNo = 0;
                        for (int i = 0; i < crSalesDetail.getCount(); i++) {
                            crSalesDetail.moveToPosition(i);
                            if (crSalesDetail.getDouble(4) > 0) {
                                isFOC = true;
                            }
                            // Rows with zero billed quantity are left out here and do not use a
                            // serial number. Their free quantity is listed in the free items block
                            // instead.
                            if (crSalesDetail.getDouble(3) > 0) {
                                itlSNo++;
                                sb.append(String.format("%-5s", itlSNo + ""));
                                sb.append(String.format("%-43s", crSalesDetail.getString(1)) + "\n"); //Item Name

                                if (dbUtils.isExtraFieldEnabled() && crSalesDetail.getString(26).trim().length() > 0) {
                                    String b1 = "-", b2 = "-";
                                    if (crSalesDetail.getDouble(27) > 0) {
                                        // Formatting the double directly uses its plain string
                                        // form, e.g. 2.0, not the quantity decimals.
                                        b1 = String.format("%7s", crSalesDetail.getDouble(27));
                                    }
                                    if (crSalesDetail.getDouble(28) > 0) {
                                        b2 = String.format("%7s", crSalesDetail.getDouble(28));
                                    }
                                    sb.append(b1);
                                    sb.append(b2 + "\n");
                                }

                                int Qnod = crSalesDetail.getInt(22);
                                // A line sold in the item's second unit takes ALTUNOD decimals,
                                // otherwise MUNOD. Both default to 3 when the item master has no
                                // value.
                                if (crSalesDetail.getString(5).trim().equals(crSalesDetail.getString(21))) {
                                    Qnod = crSalesDetail.getInt(23);
                                }
                                String myFormat = "%." + Qnod + "f";

                                sb.append(String.format("%7s", String.format(myFormat, crSalesDetail.getDouble(3)))); //Qty
                                sb.append(String.format("%6s", crSalesDetail.getString(5))); //Unit
                                myFormat = "%." + currencyNOD + "f";

                                sb.append(String.format("%13s", String.format(myFormat, crSalesDetail.getDouble(18)))); //Item Rate
                                sb.append(String.format("%5s", MRApplication.decimal.format(crSalesDetail.getDouble(10)))); //Item Disc
                                myFormat = "%." + currencyNOD + "f";
                                sb.append(String.format("%17s", String.format(myFormat, crSalesDetail.getDouble(19))) + "\n"); //Item Total Amount

                            }
                        }
                        // Free quantities are printed with blank unit, rate, discount and amount
                        // fields so they do not add to the amounts shown.
                        if (isFOC) {
                            sb.append("*Free Items\n");
                            for (int i = 0; i < crSalesDetail.getCount(); i++) {
                                crSalesDetail.moveToPosition(i);
                                if (crSalesDetail.getDouble(4) > 0) {
                                    sb.append(String.format("%-5s", "**"));
                                    sb.append(String.format("%-43s", crSalesDetail.getString(1)) + "\n"); //Item Name

                                    int Qnod = crSalesDetail.getInt(22);
                                    if (crSalesDetail.getString(5).trim().equals(crSalesDetail.getString(21))) {
                                        Qnod = crSalesDetail.getInt(23);
                                    }
                                    String myFormat = "%." + Qnod + "f";

                                    sb.append(String.format("%7s", String.format(myFormat, crSalesDetail.getDouble(4)))); //Qty
                                    sb.append(String.format("%6s", "")); //Unit
                                    sb.append(String.format("%13s", "")); //Item Rate
                                    sb.append(String.format("%5s", "")); //Item Disc
                                    sb.append(String.format("%17s", "") + "\n"); //Item Total Amount

                                }
                            }
                        }
                        sb.append(seperator);
                        cFont = sb.toString();
                        printfManager.printStyledText(cFont, 0, 0, 0);
                        sb.delete(0, sb.length());
                        crSalesDetail.close();
                        crSalesSUM.moveToPosition(0);


                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Sub Total"));
                        sb.append(String.format("%8s", ":"));

                        sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesSUM.getDouble(0))) + "\n");
                        double lessAM = 0;

                        lessAM = lessAM + crSalesSUM.getDouble(0);

                        crSalesSUM.close();

                        for (int i = 0; i < crSalesLedger.getCount(); i++) {
                            crSalesLedger.moveToPosition(i);
                            sb.append(String.format("%-6s", ""));
                            sb.append(String.format("%-12s", crSalesLedger.getString(0).trim())); //Total Disc
                            sb.append(String.format("%8s", ":"));
                            sb.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSalesLedger.getDouble(2))) + "\n");
                            lessAM = lessAM + crSalesLedger.getDouble(2);
                        }
                        // Round off is whatever the voucher amount differs from sub total plus the
                        // listed discount amounts. For example, voucher 105.00 against sub total
                        // 105.40 with no discount prints -0.40.
                        double roundOff = crSales.getDouble(3) - lessAM;
                        if (roundOff != 0) {
                            sb.append(String.format("%-6s", ""));
                            sb.append(String.format("%-12s", "Round off"));
                            sb.append(String.format("%8s", ":"));
                            String myFormat = "%." + currencyNOD + "f";
                            sb.append(String.format("%22s", String.format(myFormat, roundOff)) + "\n");
                        }
                        crSalesLedger.close();
                        cFont = sb.toString();
                        printfManager.printStyledText(cFont, 0, 0, 0);
                        sb.delete(0, sb.length());

                        sb.append(String.format("%-6s", ""));
                        sb.append(String.format("%-12s", "Total"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n"); //Total Net
                        cFont = sb.toString();
                        printfManager.printStyledText(cFont, 0, 8, 12);
                        sb.delete(0, sb.length());

                        // Kept for the balance section, which runs after all cursors of the sale
                        // are closed.
                        totalAmount = crSales.getDouble(3);
                        cashReceivedv = crSales.getString(13).trim();
                        customerId = crSales.getInt(4);
                    }
                }

                // Return and receipt amounts fall back to 0.0 when there is no id, no cursor or no
                // matching row.
                if (tempRTID > 0) {
                    Cursor crTR = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(tempRTID), dbUtils.getCompanyId()});
                    if (crTR != null) {
                        if (crTR.getCount() > 0) {
                            sb.delete(0, sb.length());
                            crCompany.moveToPosition(0);
                            crTR.moveToPosition(0);
                            returnAmt = crTR.getDouble(3);
                        } else {
                            returnAmt = 0.0;
                        }
                        crTR.close();
                    } else {
                        returnAmt = 0.0;
                    }
                } else {
                    returnAmt = 0.0;
                }

                if (tempRID > 0) {
                    Cursor crTR = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from ReceiptMaster where _id =? and CompanyId=?", new String[]{String.valueOf(tempRID), dbUtils.getCompanyId()});
                    if (crTR != null) {
                        if (crTR.getCount() > 0) {
                            sb.delete(0, sb.length());
                            crCompany.moveToPosition(0);
                            crTR.moveToPosition(0);
                            receiptAmt = crTR.getDouble(3);
                        } else {
                            receiptAmt = 0.0;
                        }
                        crTR.close();
                    } else {
                        receiptAmt = 0.0;
                    }
                } else {
                    receiptAmt = 0.0;
                }
                if (dbUtils.isShowBalance()) {

                    printfManager.feedLines(1);
                    sb.append(seperator_);
                    sb.append(String.format("%-16s", "Prev.Bal"));
                    sb.append(String.format("%2s", ":"));
                    // customerId stays 0 here when no sale row was read.
                    double preBalAmt = dbUtils.getPreviousBalance(customerId, Type, BID);

                    // A negative previous balance prints as its absolute value marked CR, a
                    // positive one as DB, and zero has no mark.
                    if (preBalAmt < 0) {
                        preBalAmt = preBalAmt * (-1);
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", preBalAmt) + " " + getResources().getString(R.string.modeCR)) + "\n");
                    } else if (preBalAmt > 0) {
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", preBalAmt) + " " + getResources().getString(R.string.modeDB)) + "\n");
                    } else {
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", preBalAmt)) + "\n");
                    }

                    double balamt = 0.0;
                    if (BID > 0) {
                        sb.append(String.format("%-16s", "Sales AMT"));
                        sb.append(String.format("%2s", ":"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", totalAmount) + " " + getResources().getString(R.string.modeCR)) + "\n");
                        // Each later block overwrites balamt, so the printed balance comes from
                        // the last document present in the order sales, receipt, sales return.
                        balamt = dbUtils.getBalance(customerId, "SALES", BID);
                        // For a non-credit sale without a linked receipt, the payment line repeats
                        // the sale total under the sales mode name.
                        if (!cashReceivedv.equals("Credit") && tempRID <= 0) {
                            sb.append(String.format("%-16s", cashReceivedv + " AMT"));
                            sb.append(String.format("%2s", ":"));
                            sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", totalAmount)) + "\n");
                        }
                    }
                    if (tempRID > 0) {
                        sb.append(String.format("%-16s", "Receipt AMT"));
                        sb.append(String.format("%2s", ":"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", receiptAmt) + " " + getResources().getString(R.string.modeDB)) + "\n");
                        balamt = dbUtils.getBalance(customerId, "RECEIPT", tempRID);
                    }
                    if (tempRTID > 0) {
                        sb.append(String.format("%-16s", "S.Return AMT"));
                        sb.append(String.format("%2s", ":"));
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", returnAmt) + " " + getResources().getString(R.string.modeDB)) + "\n");
                        balamt = dbUtils.getBalance(customerId, "SALESRETURN", tempRTID);
                    }

                    sb.append(String.format("%-16s", "Balance"));
                    sb.append(String.format("%2s", ":"));

                    // Unlike the previous balance line, the CR or DB mark comes before the amount
                    // here.
                    if (balamt < 0) {
                        sb.append(String.format("%30s", getResources().getString(R.string.modeCR) + " " + String.format("%." + currencyNOD + "f", (balamt * (-1)))) + "\n");
                    } else if (balamt > 0) {
                        sb.append(String.format("%30s", getResources().getString(R.string.modeDB) + " " + String.format("%." + currencyNOD + "f", balamt)) + "\n");
                    } else {
                        sb.append(String.format("%30s", String.format("%." + currencyNOD + "f", balamt)) + "\n");
                    }
                    sb.append(seperator_);
                    printfManager.printStyledText(sb.toString(), 0, 0, 0);
                    sb.delete(0, sb.length());
                }
                return 0;
            } catch (Exception ex) {
                tvMessage.setText(ex.toString());
                return -110;
            }
        } else {
            return printfManager.getLastStatus();
        }
    }
}
