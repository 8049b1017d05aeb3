package com.velletec.pos.sale.printers.iprintmarveldemo;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.DailyAcitveTransactionSummaryData;
import com.velletec.pos.sale.helper.Utils;
import java.util.Calendar;

/**
 * Builds plain-text report bodies into forcheck. Each printed line ends with the literal token
 * <0x0A> rather than a newline character.
 */
public class BluetoothChat extends BaseActivity implements View.OnClickListener{
    private StringBuilder forcheck;
    private TextView tvMessage;
    private ApplicationPermissions permissions;
    private int ID;
    /**
     * This value is appended as-is with no <0x0A> after it, so any line break has to be part of
     * the value.
     */
    private String seperator = "";
    private Cursor crCompany = null;
    private int currencyNOD;

    private boolean creatDailyActiveSummaryData(){
        String datadate = "";
        String strItem = Utils.getSeperatorline("_", 12);
        StringBuilder	str = new StringBuilder();
        datadate = getIntent().getStringExtra("DATADATE");
        DailyAcitveTransactionSummaryData datadata = (DailyAcitveTransactionSummaryData)getIntent().getSerializableExtra("SUMMARYDATA");
        try{

            // With no SUMMARYDATA extra, the method still returns true but appends nothing.
            if(datadata !=null){
                str.delete(0, str.length());
                // Company fields are read by column position (3 to 18 and 39), so the company
                // query's column order must not change.
                crCompany.moveToPosition(0);
                     str.append(crCompany.getString(3)+"<0x0A>");
                if(crCompany.getString(4).trim().length()>0){str.append(crCompany.getString(4)+"<0x0A>");}
                if(crCompany.getString(5).trim().length()>0){str.append(crCompany.getString(5)+"<0x0A>");}
                if(crCompany.getString(6).trim().length()>0){str.append(crCompany.getString(6)+"<0x0A>");}
                if(crCompany.getString(7).trim().length()>0){str.append("PIN "+crCompany.getString(7)+"<0x0A>");}
                String address="";
                if(crCompany.getString(16).trim().length()>0){address=crCompany.getString(16).trim();}
                // Columns 16 and 18 are joined with a comma into one line, and that line is
                // skipped when both are blank. Columns 8 and 9 below work the same way.
                if(crCompany.getString(18).trim().length()>0){if(address.trim().length()>0){address=address+","+crCompany.getString(18).trim();}else {address=crCompany.getString(18).trim();}}
                if(address.trim().length()>0){str.append(address+"<0x0A>");}
                address="";
                if(crCompany.getString(8).trim().length()>0){address=crCompany.getString(8).trim();}
                if(crCompany.getString(9).trim().length()>0){if(address.trim().length()>0){address=address+","+crCompany.getString(9).trim();}else {address=crCompany.getString(9).trim();}}
                if(address.trim().length()>0){str.append(address+"<0x0A>");}
                if(crCompany.getString(10).trim().length()>0){str.append(crCompany.getString(10).trim()+"<0x0A>");}
                // The tax number label depends on permissions.gstTax: 1 prints GSTIN, and any
                // other value prints TRN.
                if(crCompany.getString(12).trim().length()>0){str.append((permissions.gstTax == 1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"<0x0A>");}
                if(permissions.EXCS == 1){
                    if(crCompany.getString(39).trim().length()>0){str.append("EXCISE NO:"+crCompany.getString(39).trim()+"<0x0A>");}
                }
                str.append("<0x0A>");
                str.append("DAILY ACTIVITY SUMMARY REPORT<0x0A>");
                str.append(seperator);
                str.append("User : "+dbUtils.C1()+"<0x0A>");
                str.append("Godown : "+dbUtils.C0()+"<0x0A>");
                str.append("Date : "+datadate+"<0x0A>");
                str.append(seperator);
                if(permissions.sales == 1){
                    str.append("SALES<0x0A>");
                    str.append(String.format("%-20s","Credit Sales AMT"));
                    // The default locale applies here, so the decimal mark may be a comma. For
                    // example, currencyNOD = 2 and 1234.5 give "1234.50", right-aligned in 12
                    // characters after a 20-character label, which makes 32 columns per row.
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.salesCreditTotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","Cash Sales AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.salesCashTotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","UPI Sales AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.salesUPITotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","Card Sales AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.salesCardTotAMT)) +"<0x0A>");
                    str.append(String.format("%20s",""));
                    // No <0x0A> follows the underline, so the total that comes next continues on
                    // the same text line.
                    str.append(strItem);
                    // Only the sales block puts these 5 extra spaces before its total label.
                    str.append(String.format("%5s",""));
                    str.append(String.format("%-20s","Total Sales AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.salesTotAMT)) +"<0x0A>");
                }
                if(permissions.salesOrder == 1){
                    str.append("ORDER<0x0A>");
                    str.append(String.format("%-20s","Sales Order AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.orderTotAMT)) +"<0x0A>");
                }
                if(permissions.receipt == 1){
                    str.append("RECEIPT<0x0A>");
                    str.append(String.format("%-20s","Cash Receipt AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.CashTotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","Cheque Receipt AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.ChequeTotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","UPI Receipt AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.UPITotAMT)) +"<0x0A>");
                    if(dbUtils.x()){
                        str.append(String.format("%-20s","Total Disc AMT"));
                        str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.receiptTotDiscAMT)) +"<0x0A>");
                    }
                    str.append(String.format("%20s",""));
                    str.append(strItem);
                    str.append(String.format("%-20s","Total Receipt AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.receiptTotAMT)) +"<0x0A>");
                }
                if(permissions.payment == 1){
                    str.append("PAYMENT<0x0A>");
                    str.append(String.format("%-20s","Cash Payment AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.payCashTotAMT)) +"<0x0A>");
                    str.append(String.format("%-20s","Cheque Payment AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.payChequeTotAMT)) +"<0x0A>");
                    str.append(String.format("%20s",""));
                    str.append(strItem);
                    str.append(String.format("%-20s","Total Payment AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.payTotAMT)) +"<0x0A>");
                }
                if(permissions.salesReturn == 1){
                    str.append("SALES RETURN<0x0A>");
                    str.append(String.format("%-20s","Sales Return AMT"));
                    str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.srTotAMT)) +"<0x0A>");
                }
                // The expenses block has no permission check, so it is always printed.
                str.append("EXPENSES<0x0A>");
                str.append(String.format("%-20s","Total Exp.AMT"));
                str.append(String.format("%12s",String.format("%."+currencyNOD+"f", datadata.pettyExpToT)) +"<0x0A>");
                str.append(seperator);
                // The report reaches forcheck only after every line is built, so an exception
                // part-way through leaves forcheck untouched and the method returns false.
                forcheck.append(str);
            }else{
                str.delete(0, str.length());
                return true;
            }

        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
        str.delete(0, str.length());
        return true;
    }

    private boolean creatGRNGRVData(){
        StringBuilder	str = new StringBuilder();
        Cursor crMaster = null,crDetail=null;
        try{
            // The master row must match both the voucher _id and the company. An empty MailingName
            // falls back to Party.
            crMaster = db.rawQuery("Select VoucherNo," +
                    "STRFTIME('%d-%m-%Y',VoucherDate) as VoucherDate," +
                    "STRFTIME('%H:%M',VoucherDate) as VoucherTime," +
                    "CASE WHEN MailingName='' THEN Party ELSE MailingName END as Party," +
                    "Narration from GoodsReceiveNoteMaster  where _id =? and CompanyId=?",new String[]{String.valueOf(ID),dbUtils.T()});
            // Detail rows are selected by MID alone, with no company filter.
            crDetail = db.rawQuery("Select ItemID,ItemName,Qty,eneteredQty,Unit from GoodsReceiveNoteDetails  where MID=?",new String[]{String.valueOf(ID)});
            // If there is no matching voucher, str stays empty, nothing visible is appended, and
            // the method still returns true.
            if(crMaster!=null){
                if(crMaster.getCount()>0){
                    str.delete(0, str.length());
                    crCompany.moveToPosition(0);
                    crMaster.moveToPosition(0);
                    str.append(crCompany.getString(3)+"<0x0A>");
                    if(crCompany.getString(4).trim().length()>0){str.append(crCompany.getString(4)+"<0x0A>");}
                    if(crCompany.getString(5).trim().length()>0){str.append(crCompany.getString(5)+"<0x0A>");}
                    if(crCompany.getString(6).trim().length()>0){str.append(crCompany.getString(6)+"<0x0A>");}
                    if(crCompany.getString(7).trim().length()>0){str.append("PIN "+crCompany.getString(7)+"<0x0A>");}
                    String address="";
                    if(crCompany.getString(16).trim().length()>0){address=crCompany.getString(16).trim();}
                    if(crCompany.getString(18).trim().length()>0){if(address.trim().length()>0){address=address+","+crCompany.getString(18).trim();}else {address=crCompany.getString(18).trim();}}
                    if(address.trim().length()>0){str.append(address+"<0x0A>");}
                    address="";
                    if(crCompany.getString(8).trim().length()>0){address=crCompany.getString(8).trim();}
                    if(crCompany.getString(9).trim().length()>0){if(address.trim().length()>0){address=address+","+crCompany.getString(9).trim();}else {address=crCompany.getString(9).trim();}}
                    if(address.trim().length()>0){str.append(address+"<0x0A>");}
                    if(crCompany.getString(10).trim().length()>0){str.append(crCompany.getString(10).trim()+"<0x0A>");}
                    if(crCompany.getString(12).trim().length()>0){str.append((permissions.gstTax == 1?"GSTIN ":"TRN ")+crCompany.getString(12).trim()+"<0x0A>");}
                    if(permissions.EXCS == 1){
                        if(crCompany.getString(39).trim().length()>0){str.append("EXCISE NO:"+crCompany.getString(39).trim()+"<0x0A>");}
                    }
                    str.append("<0x0A>");
                    str.append("GRN/GRV<0x0A>");
                    str.append(seperator);
                    str.append("NO."+crMaster.getString(0)+"<0x0A>");
                    // DATE and TIME each take 21 characters, giving a 42-column line. That matches
                    // the 4 + 26 + 7 + 5 column headings below.
                    str.append(String.format("%-21s","DATE "+crMaster.getString(1)));
                    str.append(String.format("%21s","TIME "+crMaster.getString(2))+"<0x0A>");
                    str.append(seperator);
                    str.append(String.format("%-10s","Customer : "));
                    str.append(crMaster.getString(3)+"<0x0A>");
                    str.append(String.format("%-15s","No Of Items : "));
                    // The item count comes from the number of detail rows, not from any quantity
                    // total.
                    str.append(crDetail.getCount()+"<0x0A>");
                    str.append(seperator);
                    str.append(String.format("%-4s","Sln"));
                    str.append(String.format("%-26s","ItemName"));
                    str.append(String.format("%7s","Qty"));
                    str.append(String.format("%5s","Unit")+"<0x0A>");
                    str.append(seperator);
                    for(int i=0;i<crDetail.getCount();i++){
                        crDetail.moveToPosition(i);
                        str.append(String.format("%-4s",""+(i+1)));
                        // %-44s only pads, so a name longer than 44 characters is printed in full
                        // and pushes the Qty and Unit columns right.
                        str.append(String.format("%-44s",crDetail.getString(1)));
                        str.append(String.format("%30s",""));
                        // The quantity printed is Qty (column 2), formatted by
                        // MRApplication.decimal. eneteredQty is selected but not printed.
                        str.append(String.format("%7s",MRApplication.decimal.format(crDetail.getDouble(2))));
                        str.append(String.format("%5s",crDetail.getString(4).trim())+"<0x0A>");
                    }
                     str.append(seperator);
                    crDetail.close();
                    if(dbUtils.K1()){
                        if(crMaster.getString(4).trim().length()>0){
                            str.append("<0x0A>");
                            // The narration line has no trailing <0x0A>, so the next section
                            // begins with its own line break.
                            str.append("Narration : "+crMaster.getString(4).trim());
                        }
                    }
                    if(dbUtils.e2()){str.append("<0x0A>");str.append("Printed on "+MRApplication.dateFormat.format(Calendar.getInstance().getTime())+"<0x0A>");}
                }

                crMaster.close();
            }
            forcheck.append(str);
            str.delete(0, str.length());
            return true;
        }catch (Exception ex){
            tvMessage.setText(ex.toString());
            return false;
        }
    }
}
