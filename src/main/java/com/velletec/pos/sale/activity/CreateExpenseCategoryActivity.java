/*
 * Creates a new expense category or edits an existing one. The row is sent to the server and the
 * local table is updated from the server's reply. An ID extra above 0 loads the current name and
 * active flag from ExpenseCategoryMaster into the form. Submit validates the name and posts it
 * with the active flag and that ID. On success it deletes and reinserts each returned row by EID,
 * then closes. On any failure it shows a toast and stays open.
 */
package com.velletec.pos.sale.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.internal.LinkedTreeMap;
import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import java.util.ArrayList;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateExpenseCategoryActivity extends BaseActivity implements View.OnClickListener {

    private EditText etCategory;
    private CheckBox cbActive;
    private View btnCancel, btnSubmit;
    /**
     * 0 means a new category; a positive value is the EID of the row being edited and is sent to
     * the server as UPID.
     */
    private int UPID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_expense_category);

        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        etCategory = (EditText) findViewById(R.id.etCategory);
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        cbActive = findViewById(R.id.cbActive);

        UPID = getIntent().getIntExtra("ID", 0);
        // Edits load the saved values; new categories start checked as active.
        if(UPID>0){
            setDetails();
        }else{
            cbActive.setChecked(true);
        }

        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void setDetails(){
        // Reads by column position: index 2 is taken as the category text and index 3 as the
        // active flag. When no row matches, the form stays empty.
        Cursor cursor = db.rawQuery("Select * From ExpenseCategoryMaster WHERE EID=?", new String[]{String.valueOf(UPID)});
        if(cursor!=null){
            if(cursor.getCount()>0){
                cursor.moveToPosition(0);

                etCategory.setText(cursor.getString(2).trim());
                // Only a stored value of exactly "Yes", after trimming, checks the box.
                cbActive.setChecked(cursor.getString(3).trim().equals("Yes"));
            }
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        if(v==btnCancel){
            finish();
        }else{
            // A blank or whitespace-only name shows a field error and sends nothing.
            if (etCategory.getText().toString().trim().length() <= 0) {
                etCategory.setError("Please Enter Expense Category");
            } else {
                if(Utils.isNetworkAvailable()){
                    showProgressDialog();
                    APIRequest request = new APIRequest("");
                    request.put("type", "Android_MPOS_CreateExpenseCategory");
                    request.put("customerId", dbUtils.getCustomerId());
                    request.put("ExpenseCategory", etCategory.getText().toString().trim());
                    // The flag is sent in the same "Yes"/"No" form that setDetails reads back.
                    request.put("Active", cbActive.isChecked()?"Yes":"No");
                    request.put("UPID", String.valueOf(UPID));

                    // The call runs asynchronously; the progress dialog stays up until one of the
                    // callbacks hides it.
                    MRApplication.api.apiCommonRequest(dbUtils.getCustomerUrl(), request).enqueue(new Callback<APIResponse>() {
                        @Override
                        public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                            if(response.isSuccessful()){
                                if(response.body().d.isSuccess()){
                                    // Only the first result set of the reply is read.
                                    ArrayList<ArrayList<Object>> list = response.body().d.DATA;
                                    ArrayList<Object> list2 = list.get(0);
                                    if(list2!=null && list2.size()>0) {
                                        // Replace each returned category row in the local table
                                        for (int i = 0; i < list2.size(); i++) {
                                            LinkedTreeMap resultRow = (LinkedTreeMap) list2.get(i);
                                            // Any local row with the returned EID is deleted
                                            // first, so the insert below replaces it instead of
                                            // duplicating it.
                                            db.delete("ExpenseCategoryMaster", "EID=?",
                                                    new String[]{String.valueOf(dbUtils.getIntFromExpression(resultRow.get("EID").toString().trim()))});
                                            // Every key of the returned row becomes a column of
                                            // the same name. A null value is stored as an empty
                                            // string.
                                            if (resultRow.size() > 0) {
                                                ContentValues cv = new ContentValues();
                                                Set<Object> keys = resultRow.keySet();

                                                for (Object k : keys) {
                                                    cv.put(k.toString().trim(), resultRow.get(k) == null ? "" : resultRow.get(k).toString().trim());
                                                }
                                                db.insert("ExpenseCategoryMaster", null, cv);
                                            }
                                        }
                                    }
                                    // The screen closes only after a successful reply; on an error
                                    // reply the message is shown and the form stays open for
                                    // another try.
                                    hideProgressDialog();
                                    finish();
                                }else{
                                    Utils.showToast(response.body().d.Message, 1);
                                    hideProgressDialog();
                                }
                            }else{
                                Utils.showNetworkErrorToast();
                                hideProgressDialog();
                            }
                        }
                        @Override
                        public void onFailure(Call<APIResponse> call, Throwable t) {
                            Utils.showNetworkErrorToast();
                            hideProgressDialog();
                        }
                    });
                }else{
                    // Without a network connection nothing is sent and the form stays as it is.
                    Utils.showNoNetworkToast();
                    hideProgressDialog();
                }
            }
        }
    }
}
