package com.velletec.pos.sale.printers.sunmiwithmac;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Locale;

public class PrintSOSunmiActivity extends BaseActivity implements View.OnClickListener {
    private String Type;
    private int ID;
    private TextView  tvMessage;
    private ApplicationPermissions permissions;
    private String seperator = "";
    StringBuilder forcheck = new StringBuilder();
    private Cursor crCompany = null;
    /**
     * Decimal places used for every money value printed.
     */
    private int currencyNOD = 2;

    /**
     * Builds the estimate print text in 42 columns into forcheck and returns true on success.
     */
    private boolean creatEstimateSalesData() {
        final StringBuilder s = new StringBuilder();
        String tempstr = "";
        int SalesId = ID;
        // Clearing forcheck keeps text from an earlier call from leading the new output.
        forcheck.delete(0, forcheck.length());
        boolean HideKW = dbUtils.isEstHideKeyWord();
        String keyword = dbUtils.getEstKeyWord().trim().toUpperCase(Locale.ROOT);
        try {
            String query;
            int CRMID = 0;
            int RMID = 0;
            // With SRR on, ID is a CombinedEntryMaster id and is mapped to the sales, return and
            // receipt ids. If no row is found, SalesId stays equal to ID and the other two stay 0.
            if (permissions.SRR == 1) {
                query = "SELECT _id,SMID,RTMID,RECMID FROM CombinedEntryMaster WHERE CompanyId=? and _id=?";
                Cursor crData = db.rawQuery(query, new String[]{dbUtils.getCompanyId(), String.valueOf(ID)});
                if (crData != null) {
                    if (crData.getCount() > 0) {
                        crData.moveToPosition(0);
                        crData.getInt(0);
                        SalesId = crData.getInt(1);
                        RMID = crData.getInt(2);
                        CRMID = crData.getInt(3);
                    }
                    crData.close();
                }
            }
            double total = 0;
            String salemode = "Credit";
            int partyId = 0;
            // With no sales id the body is skipped. partyId stays 0, total stays 0 and salemode
            // stays "Credit" for the outstanding section.
            if (SalesId > 0) {
                String itemlabel = "sd.ItemName";
                if (HideKW) {
                    // The keyword is spliced into the SQL text, so single quotes are doubled. With
                    // HideKW on, item names come back upper-cased, because the match runs on
                    // upper(ItemName).
                    itemlabel = "replace(upper(sd.ItemName),'" + keyword.replace("'", "''") + "','')";
                }
                query = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                        "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                        "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2," +
                        "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName " +
                        "from SalesMaster  where _id =? and CompanyId=?";
                Cursor crSales = db.rawQuery(query, new String[]{String.valueOf(SalesId), dbUtils.getCompanyId()});

                query =
                        "Select sd.ItemID," + itemlabel + "," +
                                "sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc," +
                                "sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty," +
                                "sd.total," +
                                "CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE " +
                                "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                                "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt," +
                                "ifnull(im.FirstUnit,im.Unit) as FirstUnit," +
                                "ifnull(im.SecondUnit,im.Unit) as SecondUnit," +
                                "ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode," +
                                "ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0)," +
                                "ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit " +
                                " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId " +
                                " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?";
                Cursor crItem = db.rawQuery(query, new String[]{String.valueOf(SalesId)});

                String ledgerTable = "SalesLedgerDetails";
                if (permissions.taxSeprate == 1) {
                    ledgerTable = "SalesLedgerDetails2";
                }
                // Only non-zero Discount rows are read. The amount is signed, so it is added, not
                // subtracted, below.
                query = "Select Ledger,ifnull(Rate,0) as Rate,Amount from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ";
                Cursor crDisc = db.rawQuery(query, new String[]{String.valueOf(SalesId)});
                query = "Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?";
                Cursor crTotal = db.rawQuery(query, new String[]{String.valueOf(SalesId)});

                if (crSales != null) {
                    if (crSales.getCount() > 0) {
                        // crCompany must already be open here. A null cursor throws, and the catch
                        // shows that exception instead of printing.
                        crCompany.moveToPosition(0);
                        crSales.moveToPosition(0);

                        boolean available = false;

                        if (dbUtils.getCompanyName2().length() > 0) {
                            s.append(StringUtils.center(dbUtils.getCompanyName2(), 42) + "\n");
                        }
                        s.append(StringUtils.center(dbUtils.getEstPrintLabel(), 42) + "\n");
                        s.append(seperator);
                        if (dbUtils.isEstBillNo()) {
                            s.append("NO." + crSales.getString(0) + "\n");
                            available = true;
                        }
                        if (dbUtils.isEstBillDate()) {
                            // A left-padded 21 plus a right-padded 21 fill the 42-column line,
                            // putting the date left and the time right.
                            s.append(String.format("%-21s", ("DATE " + crSales.getString(1))));
                            s.append(String.format("%21s", ("TIME " + crSales.getString(2))) + "\n");
                            available = true;
                        }
                        if (available)
                            s.append(seperator);

                        if (dbUtils.isEstPrintWithCustDetails()) {
                            String PartyName = crSales.getString(5);
                            // For a Cash party with an entered name (column 14), the entered name
                            // is printed instead of the word Cash.
                            if (crSales.getString(5).trim().equals("Cash") && crSales.getString(14).trim().length() > 0) {
                                PartyName = crSales.getString(14).trim();
                            }
                            s.append(String.format("%-10s", "Customer : "));
                            s.append(PartyName + "\n");
                            if (crSales.getString(6).trim().length() > 0) {
                                s.append(String.format("%-10s", ""));
                                s.append(crSales.getString(6) + "\n");
                            }
                            if (crSales.getString(7).trim().length() > 0) {
                                s.append(String.format("%-10s", ""));
                                s.append(crSales.getString(7) + "\n");
                            }
                            if (crSales.getString(8).trim().length() > 0) {
                                s.append(String.format("%-10s", ""));
                                s.append(crSales.getString(8) + "\n");
                            }
                            if (crSales.getString(11).trim().length() > 0) {
                                String taxlable = "TRN ";
                                if (permissions.gstTax == 1)
                                    taxlable = "GSTIN ";
                                s.append(String.format("%-10s", taxlable));
                                s.append(crSales.getString(11) + "\n");
                            }
                            s.append(seperator);
                        }

                        s.append(String.format("%-42s", "ItemName").toString() + "\n");

                        if (dbUtils.isXQtyEntry()) {
                            String unit = dbUtils.getXFieldUnit();
                            s.append(String.format("%7s", unit));
                            s.append(String.format("%7s", "Count") + "\n");
                        }

                        // The header widths 11+5+10+5+11 add up to the 42 columns. The item rows
                        // below reuse these widths.
                        s.append(String.format("%11s", "Qty").toString());
                        s.append(String.format("%5s", "Unit").toString());
                        s.append(String.format("%10s", "Rate").toString());
                        s.append(String.format("%5s", "Disc").toString());
                        s.append(String.format("%11s", "Amount").toString() + "\n");
                        s.append(seperator);

                        boolean freeItems = false;
                        for (int p = 0; p < crItem.getCount(); p++) {
                            crItem.moveToPosition(p);
                            // Free quantity (fQty) and sold quantity are listed separately. A row
                            // with both appears in both sections, and a row with only fQty appears
                            // only under Free Items.
                            if (crItem.getDouble(4) > 0) {
                                freeItems = true;
                            }
                            if (crItem.getDouble(3) > 0) {
                                s.append(String.format("%-42s", crItem.getString(1)).toString() + "\n");
                                if (dbUtils.isXFieldInPrint()) {
                                    if (crItem.getString(26).trim().length() > 0) {
                                        tempstr = "";
                                        // XQty and XCount print only when positive, using the
                                        // default double text, for example "    2.0".
                                        if (crItem.getDouble(27) > 0)
                                            tempstr = String.format("%7s", crItem.getDouble(27)).toString();
                                        s.append(tempstr);
                                        tempstr = "";
                                        if (crItem.getDouble(28) > 0)
                                            tempstr = String.format("%7s", crItem.getDouble(28)).toString();
                                        s.append(tempstr + "\n");
                                    }
                                }

                                int nod = crItem.getInt(22);
                                String unitlabel = crItem.getString(5);

                                // Column 21 is SecondUnit. When the line was sold in that unit,
                                // ALTUNOD decimals are used instead of MUNOD, and both default to
                                // 3. For example, Qty 2.5 with 3 decimals prints 2.500.
                                if (crItem.getString(5).trim().equals(crItem.getString(21)))
                                {
                                    nod = crItem.getInt(23);
                                }
                                tempstr = "%." + nod + "f";
                                s.append(String.format("%11s", String.format(tempstr, crItem.getDouble(3))));
                                s.append(String.format("%5s", unitlabel));

                                tempstr = "%." + currencyNOD + "f";
                                s.append(String.format("%10s", String.format(tempstr, crItem.getDouble(18))));
                                // Format widths only pad and never cut, so a longer discount text
                                // pushes the amount column right.
                                s.append(String.format("%5s", MRApplication.decimal.format(crItem.getDouble(10))));
                                s.append(String.format("%11s", String.format("%." + currencyNOD + "f", crItem.getDouble(19))).toString() + "\n");
                            }
                        }

                        if (freeItems) {
                            s.append("*Free Items" + "\n");
                            for (int p = 0; p < crItem.getCount(); p++) {
                                crItem.moveToPosition(p);
                                if (crItem.getDouble(4) > 0) {
                                    s.append(String.format("%-42s", crItem.getString(1)).toString() + "\n");
                                    int nod = crItem.getInt(22);

                                    if (crItem.getString(5).trim().equals(crItem.getString(21)))
                                    {
                                        nod = crItem.getInt(23);
                                    }
                                    tempstr = "%." + nod + "f";
                                    s.append(String.format("%11s", String.format(tempstr, crItem.getDouble(4))));
                                    s.append(String.format("%5s", ""));
                                    s.append(String.format("%10s", ""));
                                    s.append(String.format("%5s", "").toString() + "\n");
                                }
                            }
                        }
                        s.append(seperator);
                        crItem.close();

                        // SUM yields one row even with no details. A null sum reads as 0.
                        crTotal.moveToPosition(0);
                        s.append(String.format("%-20s", "S.Total"));
                        s.append(String.format("%1s", ":"));
                        // S.Total sums ExciseAmt as well, while each printed line amount is
                        // total+VatAmt+CESSAmt only. With excise present, S.Total can exceed the
                        // sum of the printed lines.
                        s.append(String.format("%21s", String.format("%." + currencyNOD + "f", crTotal.getDouble(0))) + "\n");
                        total = crTotal.getDouble(0);
                        crTotal.close();
                        //=====Create ledger Details========
                        double roundOff = 0.0;
                        double total1 = total;
                        for (int k = 0; k < crDisc.getCount(); k++) {
                            crDisc.moveToPosition(k);
                            tempstr = crDisc.getString(0).trim();
                            s.append(String.format("%-20s", tempstr));
                            s.append(String.format("%1s", ":"));
                            s.append(String.format("%21s", String.format("%." + currencyNOD + "f", crDisc.getDouble(2))).toString() + "\n");
                            total1 = total1 + crDisc.getDouble(2);
                        }
                        // Round off is the voucher amount minus the subtotal plus the signed
                        // discount amounts. For example, a subtotal of 118.40, a discount of -5.00
                        // and a voucher amount of 113.00 give -0.40. The test below is exact, so a
                        // tiny floating remainder still prints a Round off line showing 0.00.
                        roundOff = crSales.getDouble(3) - total1;
                        if (roundOff != 0.0) {
                            s.append(String.format("%-20s", "Round off"));
                            s.append(String.format("%1s", ":"));
                            s.append(String.format("%21s", String.format("%." + currencyNOD + "f", roundOff)).toString() + "\n");
                        }
                        crDisc.close();
                        crTotal.close();
                        s.append(String.format("%-20s", "Total"));
                        // There is no colon column here, so 20+22 keeps the line at 42.
                        s.append(String.format("%22s", String.format("%." + currencyNOD + "f", crSales.getDouble(3))) + "\n");
                        total = crSales.getDouble(3);
                        salemode = crSales.getString(13).trim();
                        partyId = crSales.getInt(4);
                    }
                    crSales.close();
                }
            }

            double SRAmt = 0.0;
            if (RMID > 0) {
                query = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from SalesReturnMaster " +
                        " where _id =? and CompanyId=?";
                Cursor crSReturn = db.rawQuery(query, new String[]{String.valueOf(RMID), dbUtils.getCompanyId()});
                if (crSReturn != null) {
                    if (crSReturn.getCount() > 0) {
                        // A matching sales return row wipes everything built so far, including the
                        // whole sales body. Only the outstanding section below is then left to
                        // print, if it is enabled.
                        s.delete(0, s.length());
                        crCompany.moveToPosition(0);
                        crSReturn.moveToPosition(0);
                        SRAmt = crSReturn.getDouble(3);
                    }
                    crSReturn.close();
                }
            }
            double RAmt = 0.0;
            if (CRMID > 0) {
                query = "Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                        "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount from ReceiptMaster" +
                        " where _id =? and CompanyId=?";
                Cursor crReceipt = db.rawQuery(query, new String[]{String.valueOf(CRMID), dbUtils.getCompanyId()});
                if (crReceipt != null) {
                    if (crReceipt.getCount() > 0) {
                        // A matching receipt row also wipes the text built so far, so a combined
                        // entry with a receipt prints only the outstanding section.
                        s.delete(0, s.length());
                        crCompany.moveToPosition(0);
                        crReceipt.moveToPosition(0);
                        RAmt = crReceipt.getDouble(3);
                    }
                    crReceipt.close();
                }
            }
            if (dbUtils.isOutstandingInPrint()) {
                s.append(seperator);
                s.append(String.format("%-20s", "Prev.Balance"));
                s.append(String.format("%1s", ":"));
                double balance = dbUtils.getOutstandingBeforeBill(partyId, Type, SalesId);
                // A negative balance prints its absolute value followed by the cr string, and a
                // positive one is followed by the dr string. For example, -250 prints 250.00 plus
                // cr.
                if (balance < 0) {
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", balance * -1) + " " + getResources().getString(R.string.cr)) + "\n");
                } else if (balance > 0) {
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", balance) + " " + getResources().getString(R.string.dr)) + "\n");
                } else
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", balance)) + "\n");

                if (SalesId > 0)
                {
                    double salesBalance = 0.0;
                    s.append(String.format("%-20s", "Sales AMT"));
                    s.append(String.format("%1s", ":"));
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", total) + " " + getResources().getString(R.string.cr)) + "\n");
                    salesBalance = dbUtils.getOutstandingThroughBill(partyId, "SALES", SalesId);
                    // A non-Credit sale with no combined receipt also shows its mode amount, for
                    // example "Cash AMT", equal to the bill total.
                    if (!salemode.equals("Credit") && CRMID <= 0) {
                        s.append(String.format("%-20s", salemode + " AMT"));
                        s.append(String.format("%1s", ":"));
                        s.append(String.format("%21s", String.format("%." + currencyNOD + "f", total)) + "\n");
                    }
                    balance = salesBalance;
                } else {
                    balance = 0.0;
                }
                // Each later step overwrites balance, so the reported closing balance comes from
                // the return if present, else the receipt, else the sales bill.
                if (CRMID > 0) {
                    s.append(String.format("%-20s", "Receipt AMT"));
                    s.append(String.format("%1s", ":"));
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", RAmt) + " " + getResources().getString(R.string.dr)) + "\n");
                    balance = dbUtils.getOutstandingThroughBill(partyId, "RECEIPT", CRMID);
                }
                if (RMID > 0) {
                    s.append(String.format("%-20s", "SReturn AMT"));
                    s.append(String.format("%1s", ":"));
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", SRAmt) + " " + getResources().getString(R.string.dr)) + "\n");
                    balance = dbUtils.getOutstandingThroughBill(partyId, "SALESRETURN", RMID);
                }

                s.append(String.format("%-20s", "Balance"));
                s.append(String.format("%1s", ":"));

                if (balance < 0) {
                    // The closing balance puts the cr/dr string before the amount, the reverse of
                    // the previous balance line.
                    s.append(String.format("%21s", getResources().getString(R.string.cr) + " " + String.format("%." + currencyNOD + "f", balance * -1)) + "\n");
                } else if (balance > 0) {
                    s.append(String.format("%21s", getResources().getString(R.string.dr) + " " + String.format("%." + currencyNOD + "f", balance)) + "\n");
                } else
                    s.append(String.format("%21s", String.format("%." + currencyNOD + "f", balance)) + "\n");
                s.append(seperator);
            }
            // The finished text goes only to forcheck. s is emptied once it is copied.
            forcheck.append(s);
            s.delete(0, s.length());
            return true;
        } catch (Exception ex) {
            // Any failure shows the exception text and makes the method return false.
            tvMessage.setText(ex.toString());
        }
        return false;
    }

}
