package com.velletec.pos.sale.printers.epson;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.ReceiveListener;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;

public class PrinterEpsonTMP80Activity extends BaseActivity implements ReceiveListener, View.OnClickListener
{
    private ApplicationPermissions permissions;

    public static Printer mPrinter;

    private int ID;
    private TextView tvMessage;
    /**
     * seperator starts empty, so separator lines add nothing unless it is assigned. The three
     * RTINDEI fields are overwritten from each master row read.
     */
    private String Type, seperator = "", RTINDEIDetails = "No", RTINDEIQREncryptedData = "", RTINDEIIRNNumber = "";
    private Cursor crCompany = null;

    /**
     * Number of decimals used both in the SQL round() calls and in the printed amount formats.
     */
    private int currencyNOD = 2;

    /**
     * Buffers the sales-return receipt for voucher ID into mPrinter and returns true. It prints
     * nothing beyond the first alignment when no master row exists, and still returns true. Any
     * exception stops the build, shows its text in tvMessage and returns false.
     */
    private boolean creatSalesReturnData()
    {
        Cursor crSalesReturnDetails, crSalesReturnMaster, crLedger, crTotal;
        StringBuilder pTextRight = new StringBuilder();

        try
        {
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            // Later code reads this cursor by position: 0 number, 1 date, 2 time, 3 VoucherAmount,
            // 4 PartyID, 5 party, 6-8 address lines, 11 GSTIN, 13 Narration. Reordering this
            // select list shifts every one of them. The three address columns are coalesced to ''
            // so their trim() calls get a string.
            crSalesReturnMaster = BaseActivity.db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,Narration,ifnull(INDEIDetails,'No') as INDEIDetails,ifnull(INDEIQREncryptedData,'') as INDEIQREncryptedData,ifnull(INDEIIRNNumber,'') as INDEIIRNNumber,IFNULL(ReturnMode,'Credit') as ReturnMode,IFNULL(EnteredCustomer,'')" +
                    " as EnteredCustomer" +
                    " from SalesReturnMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID), BaseActivity.dbUtils.T()});

            // Read by position below: 1 item name, 3 return quantity (Qty+DQty), 4 FQty, 5 unit, 6
            // rate, 17 line total. Keep those slots if columns are added.
            String query = "Select ItemID,ItemName,HSN,(Qty+DQty),RPQty as FQty," +
                    "Unit,Rate,Vat,IGST,CESS,disc,VatAmt,discval,enteredRate,EnteredDisc,(eneteredQty+EDQty),ERPQty,total," +
                    "Excise,RTDExciseAmt,(total+VatAmt+CESSAmt+RTDExciseAmt),ifnull(ItemCode,'') as ItemCode,ifnull(LItemName,'') as LItemName" +
                    " from SalesReturnDetails  where MID=?";

            crSalesReturnDetails = BaseActivity.db.rawQuery(query, new String[]{String.valueOf(ID)});


            // The tiny constant is added before each round() so that a product meant to end in an
            // exact 5 at the next digit, but stored a hair below it, rounds up rather than down.
            // currencyNOD is the decimal count, so with 2 each row's tax goes to cents before SUM
            // adds them.
            final String GST_Select = "Select HSN,SUM(total) tot,CGST,SGST," +
                    "SUM(round(((total)*CGST/100)+0.00000000000009," + currencyNOD + ")) cgstTot," +
                    "SUM(round(((total)*SGST/100)+0.00000000000009," + currencyNOD + ")) sgstTot," +
                    "SUM(round(((total)*(IGST)/100)+0.00000000000009," + currencyNOD + ")) igstTot,IGST" +
                    " from SalesReturnDetails where MID=? group by HSN,CGST,SGST,IGST";

            BaseActivity.db.rawQuery(GST_Select, new String[]{String.valueOf(ID)});

            // taxSeprate == 1 switches the ledger rows to the second ledger table.
            String ledgerTable = permissions.taxSeprate == 1 ? "SalesReturnLedgerDetails2" : "SalesReturnLedgerDetails";

            // Matching on Amount>0 OR Amount<0 leaves out zero amounts and NULLs, so only ledgers
            // with a value are printed.
            crLedger = BaseActivity.db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount" +
                    " from " + ledgerTable + " where MID=? and (Amount>0 OR Amount<0)", new String[]{String.valueOf(ID)});

            String countQuery = "Select SUM(total),SUM(total+VatAmt+CESSAmt+RTDExciseAmt) as IncTotal " +
                    " from SalesReturnDetails where MID=?";

            crTotal = BaseActivity.db.rawQuery(countQuery, new String[]{String.valueOf(ID)});

            if (crSalesReturnMaster != null)
            {
                if (crSalesReturnMaster.getCount() > 0)
                {
                    pTextRight.delete(0, pTextRight.length());

                    // crCompany must already hold the company row. Its columns are read by fixed
                    // index: 3 name, 4-7 address lines and PIN, 16/18 and 8/9 comma-joined pairs,
                    // 10, 12 tax number, 39 excise number.
                    crCompany.moveToPosition(0);
                    crSalesReturnMaster.moveToPosition(0);

                    RTINDEIDetails = crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIDetails")).trim();
                    RTINDEIQREncryptedData = crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIQREncryptedData")).trim();
                    RTINDEIIRNNumber = crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("INDEIIRNNumber")).trim();

                    // The company name is printed at double width and height with emphasis on.
                    // Emphasis stays on for the address block until it is cleared before the
                    // title.
                    mPrinter.addTextSize(2, 2);
                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addText(crCompany.getString(3) + "\n");

                    mPrinter.addTextSize(1, 1);

                    if (crCompany.getString(4).trim().length() > 0)
                    {
                        pTextRight.append(crCompany.getString(4) + "\n");
                    }

                    if (crCompany.getString(5).trim().length() > 0)
                    {
                        pTextRight.append(crCompany.getString(5) + "\n");
                    }

                    if (crCompany.getString(6).trim().length() > 0)
                    {
                        pTextRight.append(crCompany.getString(6) + "\n");
                    }

                    if (crCompany.getString(7).trim().length() > 0)
                    {
                        pTextRight.append("PIN " + crCompany.getString(7) + "\n");
                    }
                    // Columns 16 and 18 are joined with a comma, and an empty one is skipped. "A"
                    // and "B" give "A,B", while "" and "B" give "B".
                    String address = "";

                    if (crCompany.getString(16).trim().length() > 0)
                    {
                        address = crCompany.getString(16).trim();
                    }

                    if (crCompany.getString(18).trim().length() > 0)
                    {
                        if (address.trim().length() > 0)
                        {
                            address = address + "," + crCompany.getString(18).trim();
                        } else
                        {
                            address = crCompany.getString(18).trim();
                        }
                    }

                    if (address.trim().length() > 0)
                    {
                        pTextRight.append(address + "\n");
                    }

                    address = "";

                    if (crCompany.getString(8).trim().length() > 0)
                    {
                        address = crCompany.getString(8).trim();
                    }

                    if (crCompany.getString(9).trim().length() > 0)
                    {
                        if (address.trim().length() > 0)
                        {
                            address = address + "," + crCompany.getString(9).trim();
                        } else
                        {
                            address = crCompany.getString(9).trim();
                        }
                    }

                    if (address.trim().length() > 0)
                    {
                        pTextRight.append(address + "\n");
                    }

                    if (crCompany.getString(10).trim().length() > 0)
                    {
                        pTextRight.append(crCompany.getString(10).trim() + "\n");
                    }

                    if (crCompany.getString(12).trim().length() > 0)
                    {
                        // The tax number label is "GSTIN " when gstTax is 1 and "TRN " otherwise,
                        // here and on the customer block.
                        pTextRight.append((permissions.gstTax == 1 ? "GSTIN " : "TRN ") + crCompany.getString(12).trim() + "\n");
                    }

                    if (permissions.EXCS == 1)
                    {
                        if (crCompany.getString(39).trim().length() > 0)
                        {
                            pTextRight.append("EXCISE NO :" + crCompany.getString(39).trim() + "\n");
                        }
                    }

                    pTextRight.append("\n");

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());
                    mPrinter.addTextStyle(0, 0, 0, 0);
                    pTextRight.append("SALES RETURN" + "\n");

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);

                    pTextRight.append(seperator);
                    pTextRight.append("NO." + crSalesReturnMaster.getString(0) + "\n");

                    // The two 24-wide fields fill the 48-column line, with the date on the left
                    // and the time right-aligned at the edge.
                    pTextRight.append(String.format("%-24s", "DATE " + crSalesReturnMaster.getString(1)));
                    pTextRight.append(String.format("%24s", "TIME " + crSalesReturnMaster.getString(2)) + "\n");

                    // The return mode line is printed only when K2() returns true. A NULL mode was
                    // already replaced by 'Credit' in the query.
                    if (BaseActivity.dbUtils.K2())
                    {
                        pTextRight.append("MODE :" + crSalesReturnMaster.getString(crSalesReturnMaster.getColumnIndexOrThrow("ReturnMode")) + "\n");

                    }

                    pTextRight.append(seperator);

                    pTextRight.append(String.format("%-10s", "Customer : "));
                    pTextRight.append(crSalesReturnMaster.getString(5) + "\n");

                    if (crSalesReturnMaster.getString(6).trim().length() > 0)
                    {
                        // Extra address lines are indented 10 spaces under the customer name and
                        // printed only when non-empty.
                        pTextRight.append(String.format("%-10s", ""));
                        pTextRight.append(crSalesReturnMaster.getString(6) + "\n");
                    }

                    if (crSalesReturnMaster.getString(7).trim().length() > 0)
                    {
                        pTextRight.append(String.format("%-10s", ""));
                        pTextRight.append(crSalesReturnMaster.getString(7) + "\n");
                    }

                    if (crSalesReturnMaster.getString(8).trim().length() > 0)
                    {
                        pTextRight.append(String.format("%-10s", ""));
                        pTextRight.append(crSalesReturnMaster.getString(8) + "\n");
                    }

                    if (crSalesReturnMaster.getString(11).trim().length() > 0)
                    {
                        pTextRight.append(String.format("%-10s", (permissions.gstTax == 1 ? "GSTIN " : "TRN ")));
                        pTextRight.append(crSalesReturnMaster.getString(11) + "\n");
                    }

                    pTextRight.append(seperator);

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);

                    // The header runs over two 48-column lines. The first is 5+43, the second
                    // 9+9+6+10+14. Item rows use the same widths so values sit under their
                    // headings.
                    pTextRight.append(String.format("%-5s", "Sln"));
                    pTextRight.append(String.format("%-43s", "ItemName") + "\n");

                    // Without r2() the first quantity column is left blank and RTQty takes the
                    // second slot, so return quantity stays in the right-hand position.
                    if (BaseActivity.dbUtils.r2())
                    {
                        pTextRight.append(String.format("%9s", "RTQty"));
                        pTextRight.append(String.format("%9s", "RP.Qty"));
                    } else
                    {
                        pTextRight.append(String.format("%9s", ""));
                        pTextRight.append(String.format("%9s", "RTQty"));
                    }

                    pTextRight.append(String.format("%6s", "Unit"));
                    pTextRight.append(String.format("%10s", "Rate"));
                    pTextRight.append(String.format("%14s", "Amount") + "\n");

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    pTextRight.append(seperator);
                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    int i = 0;
                    double rate = 0;

                    // i is increased before it is printed, so serial numbers start at 1.
                    while (i < crSalesReturnDetails.getCount())
                    {
                        crSalesReturnDetails.moveToPosition(i);
                        i++;
                        pTextRight.append(String.format("%-5s", "" + i));
                        // %-43s only pads, so a longer item name is printed in full past the
                        // column.
                        pTextRight.append(String.format("%-43s", crSalesReturnDetails.getString(1)) + "\n");

                        if (BaseActivity.dbUtils.r2())
                        {
                            pTextRight.append(String.format("%9s", MRApplication.decimal.format(crSalesReturnDetails.getDouble(3))));
                            pTextRight.append(String.format("%9s", MRApplication.decimal.format(crSalesReturnDetails.getDouble(4))));
                        } else
                        {
                            pTextRight.append(String.format("%9s", ""));
                            pTextRight.append(String.format("%9s", MRApplication.decimal.format(crSalesReturnDetails.getDouble(3))));
                        }
                        pTextRight.append(String.format("%6s", crSalesReturnDetails.getString(5)));
                        rate = crSalesReturnDetails.getDouble(6);

                        // The inner format fixes the decimals to currencyNOD, and the outer one
                        // right-aligns the result in the column. With 2 decimals, 7.5 becomes
                        // "7.50", padded to 10 characters.
                        pTextRight.append(String.format("%10s", String.format("%." + currencyNOD + "f", rate)));
                        rate = crSalesReturnDetails.getDouble(17);

                        pTextRight.append(String.format("%14s", String.format("%." + currencyNOD + "f", rate)) + "\n");
                    }
                    pTextRight.append(seperator);
                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    crSalesReturnDetails.close();

                    crTotal.moveToPosition(0);

                    // Both labels show the same SUM(total). Only the wording depends on gstTax and
                    // S4().
                    if (permissions.gstTax != 1000 && !BaseActivity.dbUtils.S4())
                    {
                        // 6 + 12 + 8 + 22 fills the 48-column line. The ledger rows below use the
                        // same widths so the amounts line up.
                        pTextRight.append(String.format("%-6s", ""));
                        pTextRight.append(String.format("%-12s", "Taxable Amt"));
                    } else
                    {
                        pTextRight.append(String.format("%-6s", ""));
                        pTextRight.append(String.format("%-12s", "Sub Total"));
                    }

                    pTextRight.append(String.format("%8s", ":"));
                    rate = crTotal.getDouble(0);

                    pTextRight.append(String.format("%22s", String.format("%." + currencyNOD + "f", rate)) + "\n");

                    crTotal.close();

                    for (i = 0; i < crLedger.getCount(); i++)
                    {
                        crLedger.moveToPosition(i);
                        pTextRight.append(String.format("%-6s", ""));
                        pTextRight.append(String.format("%-12s", crLedger.getString(0).trim()));
                        pTextRight.append(String.format("%8s", ":"));
                        rate = crLedger.getDouble(2);
                        pTextRight.append(String.format("%22s", String.format("%." + currencyNOD + "f", rate)) + "\n");
                    }

                    crLedger.close();

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    mPrinter.addTextStyle(0, 0, 1, 0);
                    mPrinter.addTextSize(1, 1);

                    // 6 + 12 + 30 = 48, with no colon column, so the total ends at the same right
                    // edge as the amounts above.
                    pTextRight.append(String.format("%-6s", ""));
                    pTextRight.append(String.format("%-12s", "Total"));

                    // The Total line shows the stored VoucherAmount and is not re-added from the
                    // lines or ledgers printed above it.
                    rate = crSalesReturnMaster.getDouble(3);
                    pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", rate)) + "\n");

                    mPrinter.addText(pTextRight.toString());
                    pTextRight.delete(0, pTextRight.length());

                    mPrinter.addTextStyle(0, 0, 0, 0);
                    mPrinter.addTextSize(1, 1);

                    // The balance lines are printed only when R1() returns true.
                    if (BaseActivity.dbUtils.R1())
                    {
                        mPrinter.addFeedLine(2);

                        // 12 + 6 + 30 = 48 columns, right-aligning the balance with its suffix.
                        pTextRight.append(String.format("%-12s", "Prev.Balance"));
                        pTextRight.append(String.format("%6s", ":"));

                        double balance = BaseActivity.dbUtils.m(crSalesReturnMaster.getInt(4), Type, ID);
                        double balance1 = BaseActivity.dbUtils.a(crSalesReturnMaster.getInt(4), Type, ID);

                        // A negative balance prints as its absolute value with one suffix string
                        // and a positive one with the other. Zero gets no suffix. For example,
                        // -250 prints as "250.00" plus the first suffix.
                        if (balance < 0)
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance * (-1)) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (balance > 0)
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance) + " " + getResources().getString(2131886905)) + "\n");
                        } else
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance) + "") + "\n");
                        }

                        pTextRight.append(String.format("%-12s", "Balance"));
                        pTextRight.append(String.format("%6s", ":"));

                        if (balance1 < 0)
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance1 * (-1)) + " " + getResources().getString(2131886906)) + "\n");
                        } else if (balance1 > 0)
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance1) + " " + getResources().getString(2131886905)) + "\n");
                        } else
                        {
                            pTextRight.append(String.format("%30s", String.format("%." + currencyNOD + "f", balance1) + "") + "\n");
                        }

                        mPrinter.addText(pTextRight.toString());
                        pTextRight.delete(0, pTextRight.length());
                    }

                    if (BaseActivity.dbUtils.K1())
                    {
                        // The narration is printed only when K1() returns true and the text is
                        // non-empty after trimming.
                        if (crSalesReturnMaster.getString(13).trim().length() > 0)
                        {
                            mPrinter.addFeedLine(1);

                            mPrinter.addText("Narration : " + crSalesReturnMaster.getString(13).trim());
                        }
                    }
                    if (permissions.IEI == 1)
                    {
                        // The QR code and IRN print only when IEI is 1, the stored flag is exactly
                        // "Yes" and an IRN number exists.
                        if (RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty())
                        {
                            Bitmap bitmap = Utils.getQrCode(RTINDEIQREncryptedData);

                            mPrinter.addFeedLine(1);

                            // Image errors are caught here so the IRN text below is still printed.
                            try
                            {
                                mPrinter.addTextAlign(1);
                                mPrinter.addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 1, 0, 0, -2.0, 2);
                            } catch (Exception exception)
                            {
                                exception.printStackTrace();
                            }

                            pTextRight.append("IRN NUMBER");
                            pTextRight.append("\n");
                            pTextRight.append(RTINDEIIRNNumber);

                            mPrinter.addText(pTextRight.toString());
                            pTextRight.delete(0, pTextRight.length());
                        }
                    }

                    // The print time is taken from the device clock at the moment the receipt is
                    // built.
                    if (BaseActivity.dbUtils.e2())
                    {
                        mPrinter.addFeedLine(1);
                        mPrinter.addText("Printed on " + MRApplication.dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }

                crSalesReturnMaster.close();
            }
            return true;
        } catch (Exception e)
        {
            tvMessage.setText(e.toString());
            return false;
        }
    }
}
