package com.velletec.pos.sale.printers.gprinter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import java.util.Locale;

import escpos.EscPrinter;

public class GprinterActivity extends BaseActivity implements View.OnClickListener {

    private EscPrinter esc=null;
    private int ID;
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;
    private TextView tvMessage;
    private ApplicationPermissions permissions;

    /**
     * Builds the estimate receipt for sale ID and sends it to esc. Returns false if anything
     * throws, with the exception text shown in tvMessage. Text already handed to esc before the
     * failure stays there. crCompany, esc, permissions and tvMessage must be set before this is
     * called.
     */
    private boolean creatEstimateSalesData() {
        StringBuilder sbData = new StringBuilder();
        boolean isRemoveVType=dbUtils.isRemoveVoucherType();
        String cVoucherType=dbUtils.getVoucherType().trim().toUpperCase(Locale.ROOT);
        try {
            Cursor MasterData, detailData, detailData2,detailData3;
            // the voucher type is embedded in a SQL literal, so single quotes are doubled
            String itemNameColumn=isRemoveVType? "replace(upper(sd.ItemName),'"+cVoucherType.replace("'", "''")+"','')":"sd.ItemName";
            // Column positions used below: 0 VoucherNo, 1 date, 2 time, 3 VoucherAmount, 5 Party,
            // 6 to 8 address lines, 11 GSTIN, 14 EnteredName. An empty MailingName falls back to
            // Party.
            MasterData = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                    "ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,"+
                    "ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster " +
                    " where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // Column positions used below: 1 name, 3 Qty, 4 fQty, 5 Unit, 10 disc, 18 IncRate, 19
            // InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26 XField, 27 XQty, 28 XCount.
            // IncRate adds tax to the rate unless the settings mark rates as inclusive. For
            // example, with enteredRate 100, IGST 5, CESS 0 and currencyNOD 2, it gives 105.00.
            // The tiny addend pushes values stored just below a half upward before rounding.
            detailData = db.rawQuery("Select sd.ItemID,"+itemNameColumn+",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate," +
                    "sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc," +
                    "sd.eneteredQty,sd.enteredfQty,sd.total," +
                    "CASE WHEN cs.InclusiveRate='Yes' THEN" +
                    " round(sd.enteredRate+0.00000000000009," + currencyNOD + ") ELSE "+
                    "round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009," + currencyNOD + ") END as IncRate," +
                    "(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit," +
                    "ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD," +
                    "ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),"+
                    "ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,"+
                    "ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,"+
                    "ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit "+
                    " from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId "+
                    " LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId"+
                    " where MID=?", new String[]{String.valueOf(ID)});
            // The ledger table depends on whether taxes are kept separately.
            String cDltable=permissions.taxSeprate==1?"SalesLedgerDetails2":"SalesLedgerDetails";
            // Only non-zero Discount rows are read, and they are printed as adjustments after the
            // sub total.
            detailData2 = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+cDltable+
                    " where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(ID)});
            // The sub total also includes excise, so it can differ from the sum of the printed
            // line amounts in column 19.
            detailData3 = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});
            if (MasterData != null) {
                if (MasterData.getCount() > 0) {
                    sbData.delete(0, sbData.length());
                    int nNOItems = 0;
                    crCompany.moveToPosition(0);
                    MasterData.moveToPosition(0);
                    MasterData.getString(13).trim();
                    esc.setPrintMode((byte) 1);
                    if(dbUtils.getPrintHeader().length()>0) {
                        esc.addText(dbUtils.getPrintHeader());
                        esc.lineFeed();
                    }
                    sbData.append(dbUtils.getEstimateTitle()+"\n");
                    esc.addText(sbData.toString());
                    esc.lineFeed();
                    sbData.delete(0, sbData.length());
                    esc.setAlignment(EscPrinter.Alignment.LEFT);
                    sbData.append(seperator);
                    boolean isDisplayed =false;
                    if(dbUtils.isShowVoucherNo()){
                        sbData.append("NO." + MasterData.getString(0) + "\n");
                        isDisplayed =true;
                    }
                    if(dbUtils.isShowDateTime()){
                        String sData = "DATE " + MasterData.getString(1);
                        // The receipt is laid out for 48 columns: date 24 + time 24. The item
                        // lines use 5 + 43 and 7 + 6 + 13 + 5 + 17, and the totals use 6 + 12 + 8
                        // + 22.
                        sbData.append(String.format("%-24s", sData));
                        sData = "TIME " + MasterData.getString(2);
                        sbData.append(new StringBuilder().append(String.format("%24s", sData)).append("\n").toString());
                        isDisplayed =true;
                    }

                    // The separator is added only when a voucher number or date line was printed,
                    // so no empty block appears.
                    if(isDisplayed){
                        sbData.append(seperator);
                    }
                    if(dbUtils.isShowCustomer()) {
                        sbData.append(String.format("%-10s", "Customer : "));
                        // For cash sales with a name entered at billing, that name is printed
                        // instead of "Cash".
                        sbData.append( new StringBuilder().append(MasterData.getString(5).trim().equals("Cash") && MasterData.getString(14).trim().length() > 0 ?
                                MasterData.getString(14).trim() : MasterData.getString(5)).append("\n").toString());
                        if (MasterData.getString(6).trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(MasterData.getString(6) + "\n");
                        }
                        if (MasterData.getString(7).trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(MasterData.getString(7) + "\n");
                        }
                        if (MasterData.getString(8).trim().length() > 0) {
                            sbData.append(String.format("%-10s", ""));
                            sbData.append(MasterData.getString(8) + "\n");
                        }
                        if (MasterData.getString(11).trim().length() > 0) {
                            // The tax number is labelled GSTIN or TRN depending on the GST
                            // permission.
                            String gstName=permissions.gstTax==1?"GSTIN ":"TRN ";
                            sbData.append(String.format("%-10s", gstName));
                            sbData.append(MasterData.getString(11) + "\n");
                        }
                        sbData.append(seperator);
                    }

                    sbData.append(String.format("%-5s", "Sln"));
                    sbData.append(new StringBuilder().append(String.format("%-43s", "ItemName")).append("\n").toString());
                    if(dbUtils.isExtraFieldEnabled()){
                        sbData.append(String.format("%7s", dbUtils.getExtraQtyLabel()));
                        sbData.append(new StringBuilder().append(String.format("%7s", dbUtils.getExtraCountLabel())).append("\n").toString());
                    }
                    sbData.append(String.format("%7s","Qty"));
                    sbData.append(String.format("%6s","Unit"));
                    sbData.append(String.format("%13s","Rate"));
                    sbData.append(String.format("%5s","Disc"));
                    sbData.append(new StringBuilder().append(String.format("%17s","Amount")).append("\n").toString());
                    sbData.append(seperator);
                    int i = 0;
                    boolean isFreeItem =false;
                    // Rows with no billed quantity are skipped and take no serial number, so
                    // numbering stays consecutive.
                    for (i = 0; i < detailData.getCount(); i++) {
                        detailData.moveToPosition(i);
                        // Free quantities are collected here and printed in a separate list after
                        // the billed items, with quantity and unit decimals only.
                        if(detailData.getDouble(4)>0)
                            isFreeItem =true;
                        if(detailData.getDouble(3)>0) {
                            sbData.append(String.format("%-5s", "" + (++nNOItems)));
                            sbData.append(new StringBuilder().append(String.format("%-43s", detailData.getString(1))).append("\n").toString());
                            if(dbUtils.isExtraFieldEnabled() && detailData.getString(26).trim().length()>0){
                                sbData.append(detailData.getDouble(27)>0?String.format("%7s", detailData.getDouble(27)):"");
                                sbData.append(new StringBuilder().append(detailData.getDouble(28)>0?String.format("%7s", detailData.getDouble(28)):"").append("\n").toString());
                            }
                            int MUNOD=detailData.getInt(22);
                            // When the sold unit is the item's second unit, the alternate-unit
                            // decimals apply. The ItemMaster defaults give 3 decimals either way.
                            if(detailData.getString(5).trim().equals(detailData.getString(21))) {
                                MUNOD=detailData.getInt(23);
                            }
                            sbData.append(String.format("%7s",String.format("%."+MUNOD+"f",detailData.getDouble(3))));
                            sbData.append(String.format("%6s", detailData.getString(5)));
                            sbData.append(String.format("%13s",String.format("%." + currencyNOD + "f",detailData.getDouble(18))));
                            sbData.append(String.format("%5s",MRApplication.decimal.format(detailData.getDouble(10))));
                            sbData.append(new StringBuilder().append(String.format("%17s",String.format("%." + currencyNOD + "f",detailData.getDouble(19)))).append("\n").toString());
                        }
                    }
                    if(isFreeItem){
                        sbData.append("*Free Items\n");
                        for(i=0;i<detailData.getCount();i++){
                            detailData.moveToPosition(i);
                            if(detailData.getDouble(4)>0) {
                                sbData.append(String.format("%-5s","**"));
                                sbData.append(new StringBuilder().append(String.format("%-43s", detailData.getString(1))).append("\n").toString());
                                int MUNOD=detailData.getInt(22);
                                if(detailData.getString(5).trim().equals(detailData.getString(21))) {
                                    MUNOD=detailData.getInt(23);
                                }
                                sbData.append(String.format("%7s",String.format("%."+MUNOD+"f",detailData.getDouble(4))));
                                sbData.append(String.format("%6s",""));
                                sbData.append(String.format("%13s",""));
                                sbData.append(String.format("%5s",""));
                                sbData.append(new StringBuilder().append(String.format("%17s","")).append("\n").toString());
                            }
                        }
                    }
                    sbData.append(seperator);
                    detailData.close();
                    detailData3.moveToPosition(0);
                    sbData.append(String.format("%-6s", ""));
                    sbData.append(String.format("%-12s", "Sub Total"));
                    sbData.append(String.format("%8s",  ":"));
                    sbData.append(String.format("%22s", String.format("%." + currencyNOD + "f",detailData3.getDouble(0))) + "\n");
                    double sTotal =detailData3.getDouble(0);
                    detailData3.close();
                    for(i=0;i<detailData2.getCount();i++)
                    {
                        detailData2.moveToPosition(i);
                        sbData.append(String.format("%-6s", ""));
                        sbData.append(String.format("%-12s",detailData2.getString(0).trim()));
                        sbData.append(String.format("%8s",":"));
                        sbData.append(new StringBuilder().append(String.format("%22s",String.format("%." + currencyNOD + "f", detailData2.getDouble(2)))).append("\n").toString());
                        sTotal +=detailData2.getDouble(2);
                    }
                    // Round off is whatever VoucherAmount leaves after the sub total and
                    // discounts. For example, a voucher of 100.00 with a sub total of 100.40 and
                    // no discount gives -0.40.
                    double roundOffValue=MasterData.getDouble(3)-sTotal;
                    if(roundOffValue!=0) {
                        sbData.append(String.format("%-6s", ""));
                        sbData.append(String.format("%-12s", "Round off"));
                        sbData.append(String.format("%8s", ":"));
                        sbData.append(new StringBuilder().append(String.format("%22s",String.format("%." + currencyNOD + "f", roundOffValue))).append("\n").toString());
                    }
                    detailData2.close();
                    sbData.append(String.format("%-6s", ""));
                    sbData.append(String.format("%-12s", "Total"));
                    // 30 columns fill the colon and value slots (8 + 22), so Total lines up with
                    // the other totals but has no colon.
                    sbData.append(String.format("%30s", String.format("%." + currencyNOD + "f",MasterData.getDouble(3))) + "\n");
                    esc.addText(sbData.toString());
                    sbData.delete(0, sbData.length());
                }
                MasterData.close();
            }
        } catch (Exception e) {
            tvMessage.setText(e.toString());
            return false;
        }
        return true;
    }

}
