/*
 * Shows a searchable list of parties for the current company and sends the chosen one either to a
 * transaction screen or back to the caller. onCreate reads the FROM and COUNTER2 extras, and every
 * search edit calls refreshListView, which rebuilds the SQL in query before fillListView runs it.
 * A tap or a barcode match goes to openTransactionActivity, which can stop a sale for a party with
 * overdue bills. From that dialog, sendRequestforApproval posts an unblocking request and stores
 * the server's rows locally.
 */
package com.velletec.pos.sale.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.adapters.newmpos.LedgerListAdaptor;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.datatypes.UserMenuSettings;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;

import com.google.gson.internal.LinkedTreeMap;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectPartyActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnDragListener{

    private EditText etSearch;
    private ListView listView;

    private String from;

    /**
     * Stays null until the first fillListView call creates it; later calls only swap its cursor.
     */
    private LedgerListAdaptor adapater = null;
    /**
     * SQL text rebuilt by refreshListView and read by fillListView, so the two must run in that
     * order.
     */
    private String query;
    /**
     * When true, a tapped party is returned to the calling activity instead of opening a
     * transaction screen.
     */
    private boolean isCounter2=false;
    /**
     * Optional SQL fragments that limit each half of the union query to one ledger group; they are
     * empty when no group filter applies.
     */
    private String ledgerGroup1, ledgerGroup2;
    private UserMenuSettings userMenuSettings;
    private ApplicationPermissions permissions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_party);

        permissionCheck();

        db=MRApplication.db;
        dbUtils=MRApplication.dbUtils;
        permissions=Utils.getApplicationFeatures();
        userMenuSettings=Utils.getUserSettings();

        // Chooses the target screen in openTransactionActivity and controls which menu items are
        // shown.
        from=getIntent().getStringExtra("FROM");//==ORDER,SALES,RECEIPT,PAYMENT
        getSupportActionBar().setTitle(from+": Select Customer");
        isCounter2=getIntent().getBooleanExtra("COUNTER2",false);

        etSearch=findViewById(R.id.etSearch);
        listView=findViewById(R.id.listView);

        refreshListView();


        // Every edit reruns the whole query with the new text.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshListView();
            }
        });
        listView.setOnItemClickListener(this);
        listView.setOnDragListener(this);
    }

    private void fillListView() {
        // Arguments bind to the ? markers of query in order: company, company, four search
        // patterns, three companies, then the trimmed search text; typing "ram" binds "%ram%".
        Cursor c=db.rawQuery(query,new String[]{
                dbUtils.getCompanyId(),dbUtils.getCompanyId(),
                "%"+etSearch.getText().toString()+"%",
                "%"+etSearch.getText().toString()+"%",
                "%"+etSearch.getText().toString()+"%",
                "%"+etSearch.getText().toString()+"%",
                dbUtils.getCompanyId(),
                dbUtils.getCompanyId(),
                dbUtils.getCompanyId(),
                "%"+etSearch.getText().toString().trim()+"%"
      });

        // Building the adapter once keeps the ListView's adapter; later searches only hand it the
        // new cursor.
        if(adapater==null) {
            adapater = new LedgerListAdaptor(this, c, 0);
            listView.setAdapter(adapater);
        }else{
            adapater.changeCursor(c);
            listView.invalidate();
        }
    }


    private void refreshListView() {
        // Reset on each call so a group filter from an earlier call cannot linger; the filter is
        // added only when permission LG is 1 and the group is not "All".
        ledgerGroup1=""; ledgerGroup2="";
        if(permissions.LG==1 && !dbUtils.getLedgerGroupName().equals("All")){
            // Single quotes in the group name are doubled so the name stays inside the quoted SQL
            // literal.
            ledgerGroup1 =" AND pm.parent in('"+dbUtils.getLedgerGroupName().replace("'","''")+"')";
            ledgerGroup2 =" AND pm2.parent in('"+dbUtils.getLedgerGroupName().replace("'","''")+"')";
        }

        String party1 = Utils.getReplaceSpecialCharacterForSearch("pm.Party", etSearch.getText().toString().trim());
        // Unions PartyMaster rows, with outstanding summed by PartyID, and NewPartyMaster rows
        // whose name is absent from PartyMaster, with outstanding summed by name where PartyID is
        // 0. A party with no bills has NULL OutStand, so the CASE falls to 'Dr'. UNION drops exact
        // duplicate rows, and results sort by OrderNo (null as 0) and then by name.
        query="SELECT ID as _id,ID,pm.Party,Address,Mob,Phone,bwo.OutStand,CASE WHEN bwo.OutStand>=0 THEN 'Cr' ELSE 'Dr' END as TYPE,ifnull(OrderNo,0) as OrderNo FROM PartyMaster pm LEFT JOIN (SELECT CompanyId,PartyID,SUM(AMOUNT) OutStand FROM BillWiseOutstanding WHERE CompanyId=? and not PartyID=0 GROUP BY CompanyId,PartyID) bwo on pm.ID=bwo.PartyID" +
                "  WHERE pm.CompanyID=?"+ ledgerGroup1+" AND ("+party1+" OR pm.Mob like? OR pm.Party like ? OR pm.Alias like ? OR pm.MailingName like ? ) AND pm.IsExpense='No'" +
                " UNION " +
                "SELECT  CustID as _id,CustID,pm2.Party,Address,Mob,Phone,bwo2.OutStand,CASE WHEN bwo2.OutStand>=0 THEN 'Cr' ELSE 'Dr' END as TYPE,ifnull(OrderNo,0) as OrderNo FROM NewPartyMaster pm2" +
                " LEFT JOIN (SELECT CompanyId,Party,SUM(AMOUNT) OutStand FROM BillWiseOutstanding WHERE CompanyId=? and PartyID=0 GROUP BY CompanyId,Party) bwo2 on pm2.Party=bwo2.Party" +
                " WHERE pm2.CompanyId=? AND NOT pm2.PARTY IN (SELECT Party FROM PartyMaster WHERE CompanyID=?) AND pm2.Party like ? "+ ledgerGroup2+" ORDER BY ifnull(OrderNo,0),PARTY ";
        fillListView();

    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row's holder is stored as a tag under R.id.viewholdertemp, and it supplies the
        // party's id and name.
        LedgerListAdaptor.DataHolder holder= (LedgerListAdaptor.DataHolder) view.getTag(R.id.viewholdertemp);

        // In COUNTER2 mode the caller receives FILTER, ID and NAME extras and this screen closes.
        if(!isCounter2){
            openTransactionActivity(holder.lId, holder.fullName);
        }else{
            Intent intent=new Intent();
            intent.putExtra("FILTER",from);
            intent.putExtra("ID",holder.lId);
            intent.putExtra("NAME",holder.fullName);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private void openTransactionActivity(int lid, final String lName) {
        Intent i = null;

        // A FROM value that matches no case leaves i null, so the activity just finishes.
        switch (from){
            case "SALES":
                // CD2 0 picks SalesActivity, or SalesCombinedActivity when SRR is 1; any other CD2
                // picks SalesDesign2Activity regardless of SRR.
                if(userMenuSettings.CD2==0){
                    i=new Intent(this, SalesActivity.class);
                    if(permissions.SRR==1){
                        i=new Intent(this, SalesCombinedActivity.class);
                    }
                }else{
                    i=new Intent(this, SalesDesign2Activity.class);
                }
                break;
            case "SALESRETURN":
                i=new Intent(this, SalesReturnActivity.class);
                break;
            case "REPLACERETURN":
                i=new Intent(this, SalesActivity.class);
                break;
            case "ORDER":
                i=new Intent(this, SalesOrderActivity.class);
                break;
            case "RECEIPT":
                i=new Intent(this, ReceiptActivity.class);
                break;
            case "PAYMENT":
                i=new Intent(this, PaymentActivity.class);
                break;
        }


        // Only sales check overdue blocking. A blocked party gets a dialog and an early return, so
        // the list stays open and nothing is started.
        if(from.equals("SALES") && dbUtils.isOverDueDaysBlocking()){
            if(dbUtils.isOverDue(lid)){
                final int RequestId = dbUtils.getUnblockingRequestId(lid);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SelectPartyActivity.this);
                alertDialog.setMessage("Overdue Bill exists for "+lName);
                alertDialog.setTitle("Billing blocked!");

                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final int LID = lid;
                final Intent finalI = i;
                // A RequestId of 0 means no request exists yet, so the button sends one; otherwise
                // it offers Refresh, which resends with the existing id to fetch its status.
                alertDialog.setNegativeButton(RequestId==0?"Request":"Refresh", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendRequestforApproval(RequestId, LID, lName, finalI);
                    }
                });

                alertDialog.setCancelable(false);
                alertDialog.create().show();
                return;
            }
        }




        if(i!=null) {
            i.putExtra("LID", lid);
            i.putExtra("LNAME", lName);
            startActivity(i);
        }

        finish();
    }

    /**
     * Posts an unblocking request for the party, stores the returned rows in
     * LedgerUnblockingRequest and, on a refresh that finds the party no longer overdue, opens the
     * pending transaction screen.
     */
    private void sendRequestforApproval(final int RequestId, final int LID, final String LNAME, final Intent intent) {
        if (Utils.isNetworkAvailable()) {
            showProgressDialog();
            APIRequest request=new APIRequest("");
            request.put("type","Android_MPOS_CreateLedgerUnblockingRequest");
            request.put("customerId", dbUtils.getCustomerId());
            request.put("companyId", dbUtils.getCompanyId());
            request.put("userId", dbUtils.getAppUser());

            // The party id and request id are sent as strings, and RequestStatus and lastReqId are
            // fixed at 0.
            request.put("LID",String.valueOf(LID));
            request.put("LName",LNAME);
            request.put("RequestStatus","0");
            request.put("RequestId",String.valueOf(RequestId));
            request.put("lastReqId",String.valueOf(0));


            MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {

                    if (response.isSuccessful()) {
                        if (response.body().d.isSuccess()) {
                            Utils.showToast(response.body().d.Message, Toast.LENGTH_LONG);

                            // The first list in DATA holds the rows. Each row's keys become column
                            // names, and null values are stored as empty strings.
                            ArrayList<ArrayList<Object>> records=response.body().d.DATA;
                            ArrayList<Object> newRecords = records.get(0);
                            if (newRecords != null && newRecords.size() > 0) {
                                for (int x = 0; x < newRecords.size(); x++) { // LOOP THROUGH RECORDS
                                    LinkedTreeMap row = (LinkedTreeMap) newRecords.get(x);
                                    if (row != null && row.size() > 0) {
                                        ContentValues values = new ContentValues();
                                        for (Object key : row.keySet()) {
                                            values.put(key.toString().trim(), (row.get(key)==null ? "" : row.get(key).toString().trim()) );
                                        }
                                        // Rows already stored under the response's ID are deleted
                                        // before inserting, so the local copy is replaced rather
                                        // than duplicated.
                                        db.delete("LedgerUnblockingRequest", "ServerId=?", new String[]{String.valueOf(response.body().d.ID)});
                                        db.insert("LedgerUnblockingRequest", null, values);
                                    }
                                }
                            }

                            // Only a refresh (nonzero RequestId) can unblock, and overdue status
                            // is checked again after the new rows are stored.
                            if(RequestId!=0 && !dbUtils.isOverDue(LID)){
                                if(intent!=null) {
                                    intent.putExtra("LID", LID);
                                    intent.putExtra("LNAME", LNAME);
                                    startActivity(intent);
                                }

                                finish();
                            }
                        }
                    }
                    // Runs for unsuccessful responses too, so the progress dialog never stays up
                    // after a reply.
                    hideProgressDialog();
                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    hideProgressDialog();
                    Utils.showNetworkErrorToast();
                }
            });

        }
        else Utils.showNoNetworkToast();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selectledger, menu);
        if(from.equals("SALES")){
            // Item index 1 is the cash option, shown only for sales when cash sale is enabled and
            // SRR is 0; this depends on the item order in menu_selectledger.
            menu.getItem(1).setVisible(dbUtils.isCashSale() && permissions.SRR==0);
        }else{
            menu.getItem(1).setVisible(false);
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts the ZXing scanner, and its result comes back through onActivityResult.
        if(item.getItemId()==R.id.action_barcode_scan){
            IntentIntegrator builder = new IntentIntegrator(this);

            // Use a custom scan activity
            builder.setCaptureActivity(AnyOrientationCaptureActivity.class);

            // Specify a message
            builder.setPrompt("Place a barcode inside the rectangle to scan it.");

            builder.setOrientationLocked(true);

            builder.setBeepEnabled(false);
            // Begin scanning
            builder.initiateScan();

            return true;
        }else if(item.getItemId()==R.id.action_cash){
            // Opens a cash sale with party id 0 and the name "Cash"; this screen stays open
            // underneath.
            Intent i=new Intent(this, SalesActivity.class);
            i.putExtra("LID", 0);
            i.putExtra("LNAME", "Cash");
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not scans, and those go to the
        // superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(scanResult != null) {
            // Handle the actual scanned result
            if(scanResult.getContents() == null){
                Log.d("MainActivity", "Cancelled scan");
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            }
            else {
                Log.d("MainActivity", "Scanned");
                // The scanned text is trimmed and looked up as a party alias, and an id of 0 means
                // no party matched.
                int lid=dbUtils.getPartyIdByAlias(scanResult.getContents().trim());
                String lName=dbUtils.getPartyByAlias(scanResult.getContents().trim());
                if(lid==0)Utils.showToast("No Details Found",Toast.LENGTH_LONG);
                else
                openTransactionActivity(lid, lName);
            }
        }
        else super.onActivityResult(requestCode, resultCode, data);
    }

    //region drag and drop
    @Override
    public boolean onDrag(View v, DragEvent event) {
        // The drag listener only shows toasts, and returning true keeps drag events coming to the
        // list.
        if(event.getAction()==DragEvent.ACTION_DRAG_STARTED){
            Utils.showToast("Drag Started",Toast.LENGTH_LONG);
        }
        else if(event.getAction()==DragEvent.ACTION_DROP){
            Utils.showToast("Drop Here",Toast.LENGTH_LONG);
        }
        return true;
    }
    //endregion
}
