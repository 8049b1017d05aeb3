/*
 * Sends queued SMS records to an SMS web API after a broadcast arrives, marking each record as
 * sent only when the server confirms it. onReceive copies the database, settings store and feature
 * flags from application globals into fields. If any SMS feature is enabled, pending SMS exist and
 * the network is up, a job goes onto a single-thread executor. The job reads unsent rows for the
 * current company, posts each one as a request and updates its status. A main-thread callback then
 * runs.
 */
package com.velletec.pos.sale.receiver;

import app.data.AppDataStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.networknew.APIRequest;
import com.velletec.pos.sale.networknew.APIResponse;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * A single thread means jobs submitted by this receiver run one at a time in submission order,
     * so two sends of the same unsent rows never overlap within one instance.
     */
    public final ExecutorService executorService = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    private void doSendPendingSms() {

        try {

            // Only rows with PStatus=0 for the current company are read, in _id order; the aliases
            // matter because each column name becomes a request key.
            Cursor c = MRApplication.db.rawQuery("SELECT ToNumber,CustomerID as CustID,TYPE as Type,VchNo as VoucherNo,Amount,DATE as Date,UserName as User,OutStanding as OutStanding,LName as Party,Narration,CompanyName as Company,_id as AndroidId,TransactionMode " +
                    " FROM SMSRegisterMaster WHERE PStatus=0 and CompanyId=? Order by _id", new String[]{MRApplication.dbUtils.getCompanyId()});

            if (c != null) {
                try {

                if (c.getCount() > 0) {

                    for (int d = 0; d < c.getCount(); d++) {
                        c.moveToPosition(d);

                        APIRequest request = new APIRequest("");
                        for (String cols : c.getColumnNames()) {
                            // Null column values are sent as empty strings, so every key is
                            // present in each request.
                            request.put(cols, (c.getString(c.getColumnIndexOrThrow(cols)) == null ? "" : c.getString(c.getColumnIndexOrThrow(cols))));
                        }
                        new Gson().toJson(request);
                        // an empty stored URL (SmsApiUrl setting) falls back to the default SMS server
                        String smsBase = MRApplication.dbUtils.getAppSetting("SmsApiUrl").trim();
                        Call<APIResponse> call = MRApplication.api.SMSapiCommonRequest(smsBase.length() <= 0 ? "https://sms.example" : smsBase, request);
                        // execute() blocks, which is acceptable only because this runs on the
                        // executor thread; an IOException leaves the loop, and that row and all
                        // later rows stay PStatus=0 for the next broadcast.
                        Response<APIResponse> response = call.execute();

                        if (response != null) {

                            if (response.isSuccessful()) {
                                APIResponse response1 = response.body();

                                if (response1 != null) {

                                    if (response1.d.isSuccess()) {
                                        // The row is marked by the ID the server echoes back, not
                                        // by the cursor position; an HTTP failure or a
                                        // server-reported failure leaves the row unsent.
                                        MRApplication.db.execSQL("UPDATE SMSRegisterMaster SET PStatus=1 WHERE _id=?", new String[]{String.valueOf(response1.d.ID)});
                                    }
                                }
                            }
                        }
                    }
                }
                } finally {
                    // Closing in finally releases the cursor even when a send throws.
                    c.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void onSendPendingSmsPostExecute() {

    }


    private void sendPendingSms() {
        // This relies on onReceive having assigned dbUtils first.
        if (dbUtils.hasPendingSms()) {
            if (Utils.isNetworkAvailable()) {
                sendPendingSmsApi();
            }
        }
    }

    AppDataStore dbUtils;
    SQLiteDatabase db;
    com.velletec.pos.sale.datatypes.ApplicationPermissions permissions;

    @Override
    public void onReceive(Context context, Intent intent) {
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        // Any one of the three SMS flags being 1 enables sending.
        if ((permissions.SSMS == 1) || (permissions.SRSMS == 1) || (permissions.RSMS == 1)) {

            sendPendingSms();

        }
    }

    public void sendPendingSmsApi() {
        executorService.submit(() -> {
            doSendPendingSms();
            // The post-execute step is posted to the main looper so it runs on the UI thread after
            // the job finishes.
            mainHandler.post(() -> {
                //UI Thread work here
                onSendPendingSmsPostExecute();
            });
        });
    }
}
