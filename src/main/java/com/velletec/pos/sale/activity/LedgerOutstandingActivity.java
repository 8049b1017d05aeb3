/*
 * Shows one party's outstanding balances and its bill-wise outstanding list, with an overdue
 * filter and a PDF share. onCreate takes db and dbUtils from MRApplication and reads the LID
 * extra. setLedgerOutStanding then fills the header from PartyMaster left-joined to
 * OutstandingMaster and calls setLedgerOutstandingDetails, which runs the bill query with
 * FilterString appended and loads the result into the adapter. The filter popup rewrites
 * FilterString and reruns only the list query. Share builds a time-stamped file name, has
 * CreateOutstandingPDF produce the report, then opens a share chooser if that file exists under
 * Documents/MPOS2.O/Share.
 */
package com.velletec.pos.sale.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.LedgerOutstandingDetails;
import com.velletec.pos.sale.sharepdf.CreateOutstandingPDF;

import java.io.File;
import java.util.Calendar;

public class LedgerOutstandingActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvLedgerName;
    private TextView tvLedgerAddress;
    private TextView tvLedgerContact;
    private TextView tvLedgerTallyOutstanding;
    private TextView tvLedgerOutstanding;
    private TextView btnFilter;
    private View btnShare;
    private ListView listView;
    private LedgerOutstandingDetails adapter=null;
    /**
     * OutstandingMaster ID of the party, or 0 when no row joins; the bill list loads only when
     * this is positive.
     */
    private int omId;
    /**
     * Party ID from the LID extra, 0 if absent; it is bound into every party and bill query.
     */
    private int LID=0;
    /**
     * Decimal places for amounts, replaced in onCreate by getCurrencyDecimals before anything is
     * formatted.
     */
    private int currencyNOD=2;
    /**
     * SQL fragment appended after the outer WHERE; each non-empty value starts with " and" so that
     * it joins that clause. An empty string means all bills.
     */
    private String FilterString="";

    /**
     * Hands the company, party and bill cursors to CreateOutstandingPDF. The bill query here omits
     * FilterString, so the PDF lists bills regardless of the chosen filter. Any exception is
     * shown in a toast, and shareData then finds no file and does not share.
     */
    private void createOutstandingemail(String filenamepdf){
        try
        {

            Cursor curcomp = db.rawQuery("select  * from CompanyMaster Where CompanyId=?", new String[]{dbUtils.getCompanyId()});
            Cursor curledger = db.rawQuery("Select ifnull(om.ID,0),pm.ID as PartyId,om.Party,pm.Address,pm.Mob,om.FIN,pm.OutStand,CASE WHEN om.FIN>=0 THEN 'Cr' ELSE 'Dr' END as TLOType,CASE WHEN pm.OutStand>=0 THEN 'Cr' ELSE 'Dr' END as LOType From PartyMaster pm LEFT JOIN OutstandingMaster om ON pm.ID=om.PartyId and pm.CompanyId=om.CompanyId WHERE pm.ID=? and pm.CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
            String qry1 = "Select * FROM (SELECT _id,DATE(bwd.BDate),bwd.BName,SUM(BillBalance) as BillBalance,CASE WHEN bwd.RefInVoucher='TALLY' THEN 1 ELSE 0 END as tallyStatus,JULIANDAY(date())-JULIANDAY(bwd.BDate) as Ageing, CASE WHEN SUM(BillBalance)>=0 THEN 'Cr' ELSE 'Dr' END as TYPE,bwd.RefInVoucher,ifnull(JULIANDAY(date())-JULIANDAY(date(date(bwd.BDate), '+'||pm.CrPeriod)),0) as overDueDays  From BillWiseDetails bwd  LEFT JOIN PartyMaster pm ON bwd.CompanyId=pm.CompanyId and bwd.PartyId=pm.ID Where bwd.companyId=? and bwd.PartyId=? GROUP BY bwd.companyId,bwd.BName ORDER BY bwd.BDate)";
            // The outer SELECT lets WHERE test the summed BillBalance. If isCrDrRefInReceipt is
            // set, every non-zero bill is kept; otherwise only negative (Dr) ones are.
            qry1+=(dbUtils.isCrDrRefInReceipt()?" WHERE BillBalance!=0.0":" WHERE BillBalance<0.0");
            Cursor curOutstanding = db.rawQuery(qry1, new String[]{dbUtils.getCompanyId(), String.valueOf(LID)});
            CreateOutstandingPDF createOutstandingPDF=new CreateOutstandingPDF(this, curcomp, curledger, curOutstanding,filenamepdf);
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cursor columns by index: 0 is the OutstandingMaster ID or 0, 2 is the party name taken from
     * OutstandingMaster, 3 the address, 4 the mobile number, 5 FIN, 6 OutStand, 7 the Cr/Dr label
     * for FIN, and 8 the Cr/Dr label for OutStand.
     */
    private void setLedgerOutStanding(){
        // Reset first, so that a party with no matching row leaves the bill list unloaded.
        omId=0;
        Cursor cur = db.rawQuery("Select ifnull(om.ID,0),pm.ID as PartyId,om.Party,pm.Address,pm.Mob,om.FIN,pm.OutStand,CASE WHEN om.FIN>=0 THEN 'Cr' ELSE 'Dr' END as TLOType,CASE WHEN pm.OutStand>=0 THEN 'Cr' ELSE 'Dr' END as LOType From PartyMaster pm LEFT JOIN OutstandingMaster om ON pm.ID=om.PartyId and pm.CompanyId=om.CompanyId WHERE pm.ID=? and pm.CompanyId=?", new String[]{String.valueOf(LID), dbUtils.getCompanyId()});
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToPosition(0);
                omId=cur.getInt(0);
                tvLedgerName.setText(cur.getString(2));
                tvLedgerAddress.setText(cur.getString(3));
                tvLedgerContact.setText(cur.getString(4));
                double os1 = cur.getDouble(5);
                double os2 = cur.getDouble(6);

                // The sign of the amount picks the colour. A negative value is shown as "Dr" plus
                // its absolute value in red, a positive value as "Cr" in green, and zero as the
                // bare number. Example: FIN -250.5 with 2 decimals shows "Dr 250.50".
                if (os1 < 0) {
                    // The format string is built from currencyNOD, so 2 gives "%.2f".
                    tvLedgerTallyOutstanding.setText(cur.getString(7)+" " + String.format("%."+currencyNOD+"f", os1 * -1));
                    tvLedgerTallyOutstanding.setTextColor(getResources().getColor(R.color.brightRed));
                } else if (os1 > 0) {
                    tvLedgerTallyOutstanding.setText(cur.getString(7)+" " + String.format("%."+currencyNOD+"f", os1));
                    tvLedgerTallyOutstanding.setTextColor(getResources().getColor(R.color.green));
                } else {
                    tvLedgerTallyOutstanding.setText(String.format("%."+currencyNOD+"f", os1));
                    tvLedgerTallyOutstanding.setTextColor(getResources().getColor(R.color.green));
                }
                // Same rule as above, applied to PartyMaster.OutStand with its label from column
                // 8.
                if (os2 < 0) {
                    tvLedgerOutstanding.setText(cur.getString(8)+" " + String.format("%."+currencyNOD+"f", os2 * -1));
                    tvLedgerOutstanding.setTextColor(getResources().getColor(R.color.brightRed));
                } else if (os2 > 0) {
                    tvLedgerOutstanding.setText(cur.getString(8)+" " + String.format("%."+currencyNOD+"f", os2));
                    tvLedgerOutstanding.setTextColor(getResources().getColor(R.color.green));
                } else {
                    tvLedgerOutstanding.setText(String.format("%."+currencyNOD+"f", os2));
                    tvLedgerOutstanding.setTextColor(getResources().getColor(R.color.green));
                }

            }
            cur.close();
        }

        // Called even when no row was found; it then returns at once because omId is 0.
        setLedgerOutstandingDetails();
    }

    private void setLedgerOutstandingDetails(){

        // Without an OutstandingMaster row, nothing is queried, and any adapter already set keeps
        // its old cursor.
        if(omId<=0){return;}
        Cursor cur = null;
        // The inner query groups BillWiseDetails by bill name, sums BillBalance and labels the sum
        // Cr or Dr. It also sets tallyStatus 1 for RefInVoucher 'TALLY', Ageing as days since
        // BDate, and overDueDays as days past BDate plus the party's CrPeriod modifier, or 0 when
        // that is null. Example: if the modifier adds 7 days, a bill dated 10 days ago has
        // overDueDays 3.
        String query="Select * FROM (SELECT _id,DATE(bwd.BDate),bwd.BName,SUM(BillBalance) as BillBalance,CASE WHEN bwd.RefInVoucher='TALLY' THEN 1 ELSE 0 END as tallyStatus,JULIANDAY(date())-JULIANDAY(bwd.BDate) as Ageing, CASE WHEN SUM(BillBalance)>=0 THEN 'Cr' ELSE 'Dr' END as TYPE,bwd.RefInVoucher,ifnull(JULIANDAY(date())-JULIANDAY(date(date(bwd.BDate), '+'||pm.CrPeriod)),0) as overDueDays  From BillWiseDetails bwd  LEFT JOIN PartyMaster pm ON bwd.CompanyId=pm.CompanyId and bwd.PartyId=pm.ID Where bwd.companyId=? and bwd.PartyId=? GROUP BY bwd.companyId,bwd.BName ORDER BY bwd.BDate)";
        query+=(dbUtils.isCrDrRefInReceipt()?" WHERE BillBalance!=0.0":" WHERE BillBalance<0.0");
        // The filter follows the WHERE added just above. Example: "7 Days" gives "... WHERE
        // BillBalance<0.0 and (overDueDays>0 and overDueDays<=7)".
        query+=FilterString;
        cur = db.rawQuery(query, new String[]{dbUtils.getCompanyId(), String.valueOf(LID)});
        if (cur != null) {
            // The adapter is built once; later calls only swap its cursor.
            if (adapter == null) {
                adapter = new LedgerOutstandingDetails(this, cur, 0);
                listView.setAdapter(adapter);
            } else {
                adapter.changeCursor(cur);
                listView.invalidate();
            }
        } else {
            adapter = null;
            listView.setAdapter(null);
        }


    }

    private void shareData(){
        // The millisecond timestamp gives each report a new name, so the existence check below
        // finds only the file just made.
        String fileName="OutstandingReport_"+ Calendar.getInstance().getTimeInMillis()+".pdf";

        // The PDF is produced before the folder is resolved; if it throws, no file exists and the
        // share is skipped.
        createOutstandingemail(fileName);
        File myDir;
        // API 30 and above uses the public Documents directory, while older versions build the
        // same Documents/MPOS2.O/Share/ path from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            myDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");

        } else {
            myDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/Share/");
        };

        if (!myDir.exists()) {
            myDir.mkdirs();
        };

        File file = new File(myDir, fileName);

        // If the file is missing, nothing is shared and no message is shown.
        if (file.exists()) {
            Intent intent_ = new Intent(android.content.Intent.ACTION_SEND);
            intent_.setType("*/*");
            // The recipient list is empty, so the user picks the target in the chooser.
            intent_.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ });
            intent_.putExtra(android.content.Intent.EXTRA_SUBJECT, " Share Reports");
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(MRApplication.mContext, "com.velletec.pos.sale.nano.fileprovider", file);
            intent_.putExtra(Intent.EXTRA_STREAM, uri);
            Intent chooser = Intent.createChooser(intent_, "Share Invoice");
            startActivity(chooser);
        };
    }


    @Override
    public void onClick(View view) {
        if(view==btnFilter){
            PopupMenu popupMenu=new PopupMenu(this,btnFilter);
            popupMenu.getMenuInflater().inflate(R.menu.ledgeroutstanding_options,popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()){
                        // The ranges are on overDueDays: 7 Days is above 0 up to 7, 14 Days is
                        // above 0 up to 14, 14 Days-30 Days is above 14 up to 30, and >30 is above
                        // 30. Example: a bill 10 days overdue appears under 14 Days only.
                        case R.id.oops7:
                            FilterString=" and (overDueDays>0 and overDueDays<=7)";
                            btnFilter.setText("7 Days");
                            break;
                        case R.id.oops14:
                            FilterString=" and (overDueDays>0 and overDueDays<=14)";
                            btnFilter.setText("14 Days");
                            break;
                        case R.id.oops30:
                            FilterString=" and (overDueDays>14 and overDueDays<=30)";
                            btnFilter.setText("14 Days-30 Days");
                            break;
                        case R.id.oopsgt30:
                            FilterString=" and (overDueDays>30 )";
                            btnFilter.setText(">30 Days");
                            break;
                        default:
                            FilterString="";
                            btnFilter.setText("All");
                            break;
                    }
                    // Only the bill list is re-queried; the header amounts do not change.
                    setLedgerOutstandingDetails();
                    return true;
                }
            });
            popupMenu.show();
        }else if(view==btnShare){
            shareData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_outstanding);

        // These inherited fields must be set before any query runs in setLedgerOutStanding.
        this.db = MRApplication.db;
        this.dbUtils = MRApplication.dbUtils;
        // Read before setLedgerOutStanding, which formats the amounts with it.
        currencyNOD=dbUtils.getCurrencyDecimals();

        tvLedgerName=findViewById(R.id.tvLedgerName);
        tvLedgerAddress=findViewById(R.id.tvLedgerAddress);
        tvLedgerContact=findViewById(R.id.tvLedgerContact);
        tvLedgerTallyOutstanding=findViewById(R.id.tvLedgerTallyOutstanding);
        tvLedgerOutstanding=findViewById(R.id.tvLedgerOutstanding);
        listView=findViewById(R.id.listView);
        btnFilter=findViewById(R.id.btnFilter);
        btnShare=findViewById(R.id.btnShare);

        LID=getIntent().getIntExtra("LID",0);

        setLedgerOutStanding();

        btnFilter.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }
}
