package com.velletec.pos.sale.printers.sunmi;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.StringUtils;
import java.util.Locale;

public class PrintSOSunmi extends BaseActivity implements View.OnClickListener{

    private int ID;
    private ApplicationPermissions permissions;
    private TextView tvMessage;
    StringBuilder forcheck = new StringBuilder();
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD = 2;

    /**
     * Builds the printable text of a sales order (header, customer block, item lines and totals)
     * and stores it in forcheck.
     */
    private boolean creatEstimateSalesData(){
        // The receipt is laid out for a 32-character line. Every row below adds up to 32, for
        // example 7+6+14+5 for qty/unit/rate/disc, 16+16 for date/time and 10+1+21 for the totals.
        StringBuilder st = new StringBuilder();
        // The buffer is cleared first. On an exception, or when no master row matches, forcheck
        // stays empty. An exception returns false, while a missing master row still returns true.
        forcheck.delete(0, forcheck.length());

        boolean replaceitemname = dbUtils.isItemNameReplaceEnabled();
        String itemname = dbUtils.getItemNameReplaceText().trim().toUpperCase(Locale.ROOT);
        Cursor crsmaster, cruir, cradaledger, crtotaldetails;

        try {
            String itemcodename = "sd.ItemName";
            // When replacement is on, the configured text is removed from the upper-cased item
            // name inside SQL, so printed names come out in upper case.
            if(replaceitemname)
                itemcodename = "replace(upper(sd.ItemName),'"+itemname+"','')";

            crsmaster = db.rawQuery("Select VoucherNo,STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate,STRFTIME('%H:%M',VoucherDate) as VoucherTime,VoucherAmount,PartyID,CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party,ifnull(Address,'') as Address,ifnull(Address2,'') as Address2,ifnull(Address3,'') as Address3,Email,Mob,GSTIN,State,SalesMode,EnteredName from SalesMaster  where _id =? and CompanyId=?", new String[]{String.valueOf(ID),dbUtils.getCompanyId()});
            // The tiny addend pushes values sitting on a rounding half-way point upward before
            // round(). Non-inclusive example: enteredRate 100, IGST 5, CESS 0 gives IncRate
            // 105.00. Result columns are read by position (3 Qty, 4 fQty, 5 Unit, 10 disc, 18
            // IncRate, 19 InTotalAmt, 21 SecondUnit, 22 MUNOD, 23 ALTUNOD, 26-28 extra fields), so
            // adding or reordering columns shifts every index.
            cruir = db.rawQuery("Select sd.ItemID,"+itemcodename+",sd.HSN,sd.Qty,sd.fQty,sd.Unit,sd.Rate,sd.Vat,sd.IGST,sd.CESS,sd.disc,sd.VatAmt,sd.discval,sd.enteredRate,sd.EnteredDisc,sd.eneteredQty,sd.enteredfQty,sd.total,CASE WHEN cs.InclusiveRate='Yes' THEN round(sd.enteredRate+0.00000000000009,"+currencyNOD+") ELSE round(sd.enteredRate+(sd.enteredRate*(sd.IGST+sd.CESS)/100)+0.00000000000009,"+currencyNOD+") END as IncRate,(sd.total+sd.VatAmt+sd.CESSAmt) InTotalAmt,ifnull(im.FirstUnit,im.Unit) as FirstUnit,ifnull(im.SecondUnit,im.Unit) as SecondUnit,ifnull(im.MUNOD,3) as MUNOD,ifnull(im.ALTUNOD,3) as ALTUNOD,ifnull(sd.LItemName,'') as LItemName,im.ItemCode,ifnull(XField,''),ifnull(XQty,0),ifnull(XCount,0),ifnull(sd.Excise,0),ifnull(sd.ExciseAmt,0),ifnull(ConvQty,Qty) as ConvQty,ifnull(FConvQty,fQty) as FConvQty,ifnull(AConvQty,Qty) as AConvQty,ifnull(AFConvQty,fQty) as AFConvQty,ifnull(RateUnit,sd.Unit) as RateUnit  from SalesDetails sd LEFT JOIN CommonSettings cs on sd.companyId=cs.companyId  LEFT JOIN ItemMaster im ON sd.itemID=im.ID and sd.companyId=im.companyId where MID=?", new String[]{String.valueOf(ID)});

            String taxcalulation = "SalesLedgerDetails";
            if(permissions.taxSeprate == 1)
                taxcalulation = "SalesLedgerDetails2";

            // Only non-zero Discount rows are read. Their signed Amount is added to the subtotal
            // to reach the voucher total.
            cradaledger = db.rawQuery("Select Ledger,ifnull(Rate,0) as Rate,Amount from "+taxcalulation+" where MID=? and (Amount>0 OR Amount<0) and (Ledger='Discount') ", new String[]{String.valueOf(ID)});
            // The subtotal adds ExciseAmt, which InTotalAmt per line does not, so the printed
            // lines need not sum to S.Total.
            crtotaldetails = db.rawQuery("Select SUM(total+VatAmt+CESSAmt+ExciseAmt) from SalesDetails where MID=?", new String[]{String.valueOf(ID)});

            /*** Start - Header ***/
            if(crsmaster != null){
                if(crsmaster.getCount()>0){

                    st.delete(0, st.length());
                    String headersp="", hdspc;

                    crCompany.moveToPosition(0);
                    crsmaster.moveToPosition(0);

                    crsmaster.getString(13).trim();

                    if(dbUtils.getPrintTitle().length()>0)
                        st.append(StringUtils.center(dbUtils.getPrintTitle(), 32)+"\n");

                    st.append(StringUtils.center(dbUtils.getPrintHeading(), 32)+"\n");

                    st.append(seperator);

                    if(dbUtils.isPrintVoucherNo()){
                        String voucherNo = "NO." + crsmaster.getString(0)+"\n";
                        st.append(voucherNo);
                        headersp = "1";
                    }

                    if(dbUtils.isPrintDateTime()){
                        String Date ="DATE "+crsmaster.getString(1);
                        st.append(String.format("%-16s",Date));

                        Date ="TIME "+crsmaster.getString(2);
                        st.append(String.format("%16s",Date)+"\n");
                        headersp="1";
                    }

                    // A separator follows the voucher/date block only if at least one of them was
                    // printed.
                    if(headersp.length()>0)
                        st.append(seperator);

                    /*** Customer details ***/
                    if(dbUtils.isPrintCustomerDetails()){
                        st.append(String.format("%-10s","Customer : "));
                        String PartyName = crsmaster.getString(5);

                        //for cash sales the entered name replaces the party name
                        if(  ( crsmaster.getString(5).trim().equals("Cash")  && crsmaster.getString(14).trim().length()>0)  )
                            PartyName =crsmaster.getString(14).trim();

                        st.append(PartyName+"\n");

                        // Each address line is printed only when it is non-blank, indented by 10
                        // spaces.
                        if(crsmaster.getString(6).trim().length()>0){
                            st.append(String.format("%-10s",""));
                            st.append(crsmaster.getString(6)+"\n");
                        }

                        if(crsmaster.getString(7).trim().length()>0){
                            st.append(String.format("%-10s",""));
                            st.append(crsmaster.getString(7)+"\n");
                        }

                        if(crsmaster.getString(8).trim().length()>0){
                            st.append(String.format("%-10s",""));
                            st.append(crsmaster.getString(8)+"\n");
                        }

                        if(crsmaster.getString(11).trim().length()>0){
                            hdspc = "TRN ";
                            // The tax-number label depends on the GST setting. It is printed only
                            // when GSTIN is non-blank.
                            if(permissions.gstTax == 1)
                                hdspc = "GSTIN ";

                            st.append(String.format("%-10s",hdspc ));
                            st.append(crsmaster.getString(11)+"\n");
                        }

                        st.append(seperator);
                    }
                    /*** Customer details ***/

                    String itemname2 = "ItemName";
                    st.append(String.format("%-32s", itemname2) + "\n");

                    if(dbUtils.isExtraFieldEnabled()){
                        String headres = dbUtils.getExtraQtyCaption();
                        st.append(String.format("%7s",headres));

                        headres = dbUtils.getExtraCountCaption();
                        st.append(String.format("%7s",headres)+"\n");
                    }

                    String qty = "Qty";
                    st.append(String.format("%7s",qty));

                    String unit = "Unit";
                    st.append(String.format("%6s",unit));

                    String rate = "Rate";
                    st.append(String.format("%14s",rate));

                    String disc = "Disc";
                    st.append(String.format("%5s",disc)+"\n");

                    String amount = "Amount";
                    st.append(String.format("%32s",amount)+"\n");

                    st.append(seperator);

                    boolean freeitem = false;

                    /*** Item Details ***/
                    for (int i = 0; i < cruir.getCount(); i++) {
                        cruir.moveToPosition(i);
                        // The free flag is set before the zero-qty skip. A line with only free
                        // quantity is therefore left out here but still listed under Free Items.
                        if(cruir.getDouble(4) > 0)
                            freeitem = true;

                        if(cruir.getDouble(3) <= 0)
                            continue;

                        itemname = cruir.getString(1);
                        st.append(String.format("%-32s",itemname)+"\n");

                        if (dbUtils.isExtraFieldEnabled() && cruir.getString(26).trim().length() > 0) {
                            qty = "";

                            if (cruir.getDouble(27) > 0)
                                qty = String.format("%7s", cruir.getDouble(27));
                            st.append(qty);

                            qty = "";
                            if (cruir.getDouble(28) > 0)
                                qty = String.format("%7s", cruir.getDouble(28));

                            st.append(qty + "\n");
                        }

                        // The quantity's decimals come from the item's main-unit setting, or from
                        // the alternate one when the line's unit equals SecondUnit. For example,
                        // munod 3 prints qty 2 as "2.000".
                        int munod = cruir.getInt(22);

                        if (cruir.getString(5).trim().equals(cruir.getString(21)))
                            munod = cruir.getInt(23);

                        String qtytext = "%."+munod+"f";
                        qty = String.format(qtytext, cruir.getDouble(3));
                        st.append(String.format("%7s",qty));

                        unit = cruir.getString(5);
                        st.append(String.format("%6s",unit));

                        rate = "%."+currencyNOD+"f";
                        rate = String.format(rate,cruir.getDouble(18));
                        st.append(String.format("%14s",rate));

                        disc = MRApplication.decimal.format((cruir.getDouble(10)));
                        st.append(String.format("%5s",disc)+"\n");

                        amount = "%."+currencyNOD+"f";
                        amount = String.format(amount,cruir.getDouble(19));
                        st.append(String.format("%32s",amount)+"\n");
                    }
                    /*** Item Details ***/

                    /*** Free Item start ***/
                    if(freeitem){
                        st.append("*Free Items\n");
                        for (int i=0;i<cruir.getCount();i++)	{
                            cruir.moveToPosition(i);
                            // Free lines show only the free quantity. The other columns are padded
                            // blank to keep the 32-column grid.
                            if(cruir.getDouble(4)> 0){
                                st.append(String.format("%-32s", cruir.getString(1)) + "\n");
                                int munod = cruir.getInt(22);
                                if (cruir.getString(5).trim().equals(cruir.getString(21)))
                                    munod = cruir.getInt(23);
                                st.append(String.format("%7s", String.format("%." + munod + "f", cruir.getDouble(4))));
                                st.append(String.format("%6s", ""));
                                st.append(String.format("%14s", ""));
                                st.append(String.format("%5s","")+"\n");
                            }
                        }
                    }
                    /*** Free Item end ***/

                    st.append(seperator);
                    cruir.close();

                    crtotaldetails.moveToPosition(0);

                    String staticfield = "S.Total" ;
                    st.append(String.format("%-10s",  staticfield));
                    st.append(String.format("%1s", ":" ));
                    st.append(String.format("%21s", String.format("%."+currencyNOD+"f",crtotaldetails.getDouble(0)))+"\n");

                    double totalct = crtotaldetails.getDouble(0);
                    crtotaldetails.close();

                    for(int i=0;i<cradaledger.getCount();i++){
                        cradaledger.moveToPosition(i);
                        st.append(String.format("%-10s", cradaledger.getString(0).trim()));
                        st.append(String.format("%1s", ":"));
                        st.append(String.format("%21s", String.format("%."+currencyNOD+"f",cradaledger.getDouble(2)))+"\n");
                        totalct = totalct + cradaledger.getDouble(2);
                    }

                    // Round off is whatever the voucher amount differs from subtotal plus
                    // discounts. For example, a subtotal of 100.40 with no discount and a voucher
                    // of 100.00 gives -0.40.
                    double totalroundoff = crsmaster.getDouble(3) -totalct;

                    if(totalroundoff !=0){
                        staticfield = "Round off" ;
                        st.append(String.format("%-10s",  staticfield));
                        st.append(String.format("%1s", ":" ));
                        st.append(String.format("%21s", String.format("%."+currencyNOD+"f",totalroundoff))+"\n");
                    }

                    cradaledger.close();
                    crtotaldetails.close();

                    staticfield = "Total";
                    st.append(String.format("%-10s",  staticfield));


                    // The Total row has no colon, so the amount field is 22 wide instead of 21 to
                    // keep 32 columns.
                    st.append(String.format("%22s", String.format("%."+currencyNOD+"f",crsmaster.getDouble(3)))+"\n");

                }
                crsmaster.close();
            }

            forcheck.append(st);
            st.delete(0, st.length());

            return true;
        } catch (Exception ex) {
            // A failure is shown on screen instead of being thrown. The caller has to check the
            // returned flag.
            tvMessage.setText(ex.toString());
            return false;
        }

    }
}
