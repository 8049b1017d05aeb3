package com.velletec.pos.sale.printers.sunmi;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Locale;

/**
 * Receipt text is laid out for 48 characters per line, the width used by every centred and padded
 * field below.
 */
public class PrintSOSunmi80mm extends BaseActivity implements View.OnClickListener {

    private ApplicationPermissions permissions;
    private TextView tvMessage=null;


    /**
     * ID is the SalesMaster _id, matched as MID in detail and ledger rows. currencyNOD sets the
     * decimals for money columns and is also concatenated into the SQL round() calls.
     */
    private int ID=0;private int currencyNOD=2;
    private Cursor crCompany=null;

    /**
     * Holds the last receipt text built successfully.
     */
    StringBuilder forcheck=new StringBuilder();
    /**
     * Appended verbatim after each section, so it must carry its own line break.
     */
    private String seperator = "";



    // Builds the 80mm estimate receipt text for voucher ID into forcheck;
    // on failure the error is shown on tvMessage and false is returned.
    private boolean creatEstimateSalesData() {
        final StringBuilder strprintdata = new StringBuilder();
        forcheck.delete(0, forcheck.length());
        String temp = "";
        boolean boolbool = true;
        boolean ReplaceItemWordMobile = dbUtils.isReplaceItemWordMobile();
        // Both sides are uppercased because SQLite replace() is case-sensitive; Locale.ROOT keeps
        // the word from taking locale-specific letter mappings.
        String ItemWordMobile = dbUtils.getItemWordMobile().trim().toUpperCase(Locale.ROOT);
        try {
            Cursor mrCursor = null;
            Cursor detailCursor = null;
            Cursor ledCursor = null;
            Cursor sumCursor = null;
            String ItemNameLate="";
            String[] detailArgs;
            if (ReplaceItemWordMobile) {
                // the word to strip from item names is bound as a query parameter
                ItemNameLate = "replace(upper(sd.ItemName),?,'')";
                // Placeholders bind in the order they appear, and the ? inside the select list
                // comes before MID=?, so the word must stay first in this array.
                detailArgs = new String[]{ItemWordMobile, String.valueOf(ID)};
            } else {
                ItemNameLate = "sd.ItemName";
                detailArgs = new String[]{String.valueOf(ID)};
            }
            try {


                // Read by position: 0 number, 1 date as dd-mm-yyyy, 2 time as HH:MM, 3
                // VoucherAmount, 5 party (MailingName when not empty), 6-8 address, 11 GSTIN, 14
                // EnteredName.
                mrCursor = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});

                // Columns are read by position below (3 Qty, 4 fQty, 5 Unit, 10 disc, 18 IncRate,
                // 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26-28 extra fields), so
                // inserting or reordering a select item shifts every later index.
                detailCursor = db.rawQuery("Select sd.ItemID," + ItemNameLate + ",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?",detailArgs);
                String TaxLedger="";
                if(permissions.taxSeprate==1)
                    TaxLedger="SalesLedgerDetails2";
                else
                    TaxLedger="SalesLedgerDetails";

                // The table name is concatenated because identifiers cannot be bound. Amount>0 OR
                // Amount<0 drops zero and NULL amounts, and the signed amounts are added to the
                // total.
                ledCursor = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+TaxLedger+" where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ",new String[]{String.valueOf(ID)});

                // An aggregate query always yields one row, so moving to position 0 later is
                // valid. This subtotal includes ExciseAmt.
                sumCursor = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

                // When the voucher is not found, nothing is appended and the method still returns
                // true with forcheck empty.
                if (mrCursor != null) {
                    if (mrCursor.getCount() > 0) {
                        strprintdata.delete(0, strprintdata.length());
                        crCompany.moveToPosition(0);
                        mrCursor.moveToPosition(0);
                        mrCursor.getString(13).trim();
                        // The separator after number and date is printed only if at least one of
                        // them was printed.
                        int lineFlag = 0;
                        if (dbUtils.getPrintHeader().length() > 0) {
                            strprintdata.append(StringUtils.center(dbUtils.getPrintHeader(), 48) + "\n");
                        }
                        strprintdata.append(StringUtils.center(dbUtils.getPrintTitle(), 48) + "\n");
                        strprintdata.append(seperator);
                        if (dbUtils.isPrintVoucherNo()) {
                            lineFlag = 1;
                            strprintdata.append("NO." + mrCursor.getString(0) + "\n");
                        }
                        if (dbUtils.isPrintDateTime()) {
                            lineFlag = 1;
                            temp = "DATE " + mrCursor.getString(1);
                            // Date is left-justified in 24 columns and time right-justified in 24,
                            // filling 48.
                            strprintdata.append(String.format("%-24s", new Object[]{temp}));
                            temp = "TIME " + mrCursor.getString(2);
                            strprintdata.append(new StringBuilder().append(String.format("%24s", new Object[]{temp})).append("\n").toString());
                        }
                        if (lineFlag == 1)
                            strprintdata.append(seperator);
                        temp = "";
                        if (dbUtils.isPrintCustomer()) {
                            String customerName="";
                            // A "Cash" party is printed under the entered name when one was given.
                            if(mrCursor.getString(5).trim().equals("Cash") && mrCursor.getString(14).trim().length()>0)
                                customerName=mrCursor.getString(14).trim();
                            else
                                customerName =  mrCursor.getString(5);
                            strprintdata.append(String.format("%-10s", new Object[]{"Customer : "}));
                            strprintdata.append(customerName + "\n");

                            if (mrCursor.getString(6).trim().length() > 0) {
                                strprintdata.append(String.format("%-10s", new Object[]{""}));
                                strprintdata.append(mrCursor.getString(6)+"\n");
                            }
                            if (mrCursor.getString(7).trim().length() > 0) {
                                strprintdata.append(String.format("%-10s", new Object[]{""}));
                                strprintdata.append(mrCursor.getString(7)+"\n");
                            }
                            if (mrCursor.getString(8).trim().length() > 0) {
                                strprintdata.append(String.format("%-10s", new Object[]{""}));
                                strprintdata.append(mrCursor.getString(8)+"\n");
                            }
                            if (mrCursor.getString(11).trim().length() > 0) {
                                String titles = "";
                                // The label depends on the tax mode: GSTIN when gstTax is 1,
                                // otherwise TRN.
                                if(permissions.gstTax==1)
                                    titles="GSTIN ";
                                else
                                    titles="TRN ";

                                strprintdata.append(String.format("%-10s", new Object[]{titles}));
                                strprintdata.append(mrCursor.getString(11)+"\n");
                            }
                            strprintdata.append(seperator);
                        }

                        strprintdata.append(String.format("%-5s", new Object[]{"Sln"}));
                        strprintdata.append(new StringBuilder().append(String.format("%-43s", new Object[]{"ItemName"})).append("\n").toString());

                        if(dbUtils.isExtraFieldEnabled()) {
                            strprintdata.append(String.format("%7s", new Object[]{dbUtils.getExtraQtyCaption()}));
                            strprintdata.append(new StringBuilder().append(String.format("%7s", new Object[]{dbUtils.getExtraCountCaption()})).append("\n").toString());
                        }

                        // 7+6+13+5+17 = 48 columns, one full 80mm line. These widths must match
                        // the detail and free-item rows.
                        strprintdata.append(String.format("%7s", new Object[]{"Qty"}));
                        strprintdata.append(String.format("%6s", new Object[]{"Unit"}));
                        strprintdata.append(String.format("%13s", new Object[]{"Rate"}));
                        strprintdata.append(String.format("%5s", new Object[]{"Disc"}));
                        strprintdata.append(new StringBuilder().append(String.format("%17s", new Object[]{"Amount"})).append("\n").toString());
                        strprintdata.append(seperator);


                        boolean FreeItem = false;
                        int slNo = 0;



                        // Only lines with Qty > 0 get a serial number, so slNo counts printed
                        // lines, not cursor rows. A line with only free quantity appears only in
                        // the free section.
                        for (int k = 0; k < detailCursor.getCount(); k++) {
                            detailCursor.moveToPosition(k);

                            if (detailCursor.getDouble(4)>0)
                                FreeItem = true;

                            //Check quantity>0
                            if (detailCursor.getDouble(3)>0) {

                                slNo = slNo + 1;
                                strprintdata.append(String.format("%-5s", "" + slNo));
                                strprintdata.append(new StringBuilder().append(String.format("%-43s", detailCursor.getString(1))).append("\n").toString());

                                // Extra quantity and count print only for lines with a non-empty
                                // XField, each only when greater than zero.
                                if(dbUtils.isExtraFieldEnabled()) {
                                    if (detailCursor.getString(26).trim().length() > 0) {

                                        if (detailCursor.getDouble(27) > 0) {
                                            double discPER = detailCursor.getDouble(27);
                                            temp = String.format("%7s", new Object[]{discPER});
                                        } else
                                            temp = "";
                                        strprintdata.append(temp);

                                        if (detailCursor.getDouble(28)>0) {
                                            double discAmt = detailCursor.getDouble(28);
                                            temp = String.format("%7s", new Object[]{discAmt});
                                        } else
                                            temp = "";
                                        strprintdata.append(new StringBuilder().append(temp).append("\n").toString());
                                    }
                                }
                                // Quantity decimals follow MUNOD, or ALTUNOD when the line's unit
                                // equals SecondUnit. Example: MUNOD 3 prints quantity 2 as
                                // "2.000".
                                int valueDecimal = detailCursor.getInt(22);
                                if(detailCursor.getString(5).trim().equals(detailCursor.getString(21))){
                                    valueDecimal=detailCursor.getInt(23);
                                }

                                strprintdata.append(String.format("%7s", new Object[]{String.format("%." + valueDecimal + "f", new Object[]{detailCursor.getDouble(3)})}));
                                strprintdata.append(String.format("%6s", new Object[]{detailCursor.getString(5)}));
                                // The rate shown is IncRate, and the amount at 192 is
                                // total+VatAmt+CESSAmt, so both include tax.
                                strprintdata.append(String.format("%13s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{detailCursor.getDouble(18)})}));

                                strprintdata.append(String.format("%5s",
                                        ""+ MRApplication.decimal.format(detailCursor.getDouble(10))));

                                strprintdata.append(new StringBuilder().append(String.format("%17s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{detailCursor.getDouble(19)})})).append("\n").toString());
                            }


                        }

                        // Second pass over the same cursor lists every line with free quantity,
                        // marked "**" and unnumbered.
                        if (FreeItem) {
                            strprintdata.append("*Free Items\n");
                            for (int m = 0; m < detailCursor.getCount(); m++) {
                                detailCursor.moveToPosition(m);
                                if (detailCursor.getDouble(4)>0) {
                                    strprintdata.append(String.format("%-5s", new Object[]{"**"}));
                                    strprintdata.append(new StringBuilder().append(String.format("%-43s", detailCursor.getString(1))).append("\n").toString());

                                    int valueDecimal = detailCursor.getInt(22);
                                    if(detailCursor.getString(5).trim().equals(detailCursor.getString(21))){
                                        valueDecimal=detailCursor.getInt(23);
                                    }
                                    strprintdata.append(String.format("%7s", new Object[]{String.format("%." + valueDecimal + "f", new Object[]{detailCursor.getDouble(4)})}));
                                    strprintdata.append(String.format("%6s", new Object[]{""}));
                                    strprintdata.append(String.format("%13s", new Object[]{""}));
                                    strprintdata.append(String.format("%5s", new Object[]{""}));
                                    strprintdata.append(new StringBuilder().append(String.format("%17s", new Object[]{""})).append("\n").toString());
                                }

                            }
                        }
                        strprintdata.append(seperator);



                        double tot = 0;
                        sumCursor.moveToPosition(0);

                        // 6+12+8+22 = 48 columns, shared by the discount and round off rows.
                        strprintdata.append(String.format("%-6s", new Object[]{""}));
                        strprintdata.append(String.format("%-12s", new Object[]{"Sub Total"}));
                        strprintdata.append(String.format("%8s",  new Object[]{":"}));
                        strprintdata.append(new StringBuilder().append(String.format("%22s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{sumCursor.getDouble(0)})})).append("\n").toString());

                        tot=sumCursor.getDouble(0);

                        sumCursor.close();

                        for(int ledCur=0;ledCur<ledCursor.getCount();ledCur++){
                            ledCursor.moveToPosition(ledCur);
                            strprintdata.append(String.format("%-6s", new Object[]{""}));
                            String ledGrName=ledCursor.getString(0).trim();
                            strprintdata.append(String.format("%-12s", new Object[]{ledGrName}));
                            strprintdata.append(String.format("%8s",  new Object[]{":"}));
                            strprintdata.append(new StringBuilder().append(String.format("%22s", new Object[]{String.format("%." + currencyNOD + "f", new Object[]{ledCursor.getDouble(2)})})).append("\n").toString());
                            tot +=ledCursor.getDouble(2);

                        }
                        // Round off is the voucher amount less subtotal and discount rows.
                        // Example: 250.00 - (253.40 + -3.00) = -0.40.
                        double roundOffValue = mrCursor.getDouble(3) - tot;

                        if(roundOffValue!=0){
                            strprintdata.append(String.format("%-6s", new Object[]{""}));
                            strprintdata.append(String.format("%-12s", new Object[]{"Round off"}));
                            strprintdata.append(String.format("%8s",  new Object[]{":"}));
                            // These decimals come from the detail row the cursor was last moved
                            // to. With no detail rows the cursor was never positioned, so this
                            // read throws and the method returns false.
                            int valueDecimal =  detailCursor.getInt(22);
                            if(detailCursor.getString(5).trim().equals(detailCursor.getString(21))){
                                valueDecimal=detailCursor.getInt(23);
                            }
                            strprintdata.append(new StringBuilder().append(String.format("%22s", new Object[]{String.format("%." + valueDecimal + "f", new Object[]{roundOffValue})})).append("\n").toString());
                        }

                        detailCursor.close();
                        ledCursor.close();


                        strprintdata.append(String.format("%-6s", new Object[]{""}));
                        // 6+12+30 = 48 columns. This row has no colon column.
                        strprintdata.append(String.format("%-12s", new Object[]{"Total"}));
                        temp = new StringBuilder().append("%.").append(currencyNOD).append("f").toString();
                        strprintdata.append(new StringBuilder().append(String.format("%30s", new Object[]{String.format(temp, new Object[]{mrCursor.getDouble(3)})})).append("\n").toString());

                    }

                    mrCursor.close();
                }

            } catch (Exception e) {
                tvMessage.setText(e.toString());
                boolbool = false;
            }
            try {
                if (boolbool) {
                    // Text is copied out only on success, and forcheck was cleared at the start,
                    // so a failed build leaves forcheck empty.
                    forcheck.append(strprintdata);
                    strprintdata.delete(0, strprintdata.length());
                }
            } catch (Exception e) {

                tvMessage.setText(e.toString());
                boolbool = false;
            }
        } catch (Exception e2) {

            tvMessage.setText(e2.toString());
            boolbool = false;
        }
        return boolbool;
    }

}
