package com.velletec.pos.sale.printers.rugtek;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.velletec.pos.sale.MRApplication;
import com.velletec.pos.sale.R;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.datatypes.ApplicationPermissions;
import com.velletec.pos.sale.helper.Utils;

import j2.g_2;
import j2.j_2;

import java.io.File;
import java.io.UnsupportedEncodingException;

import p2.f_2;
import p2.k_2;
import p2.m_2;
import p2.n_2;
import p2.o_2;

import x2.h_2;

public class PrinterRP82Activity extends BaseActivity implements View.OnClickListener {
    private View btnPrint, btnCancel;
    private TextView tvMessage, tvPrinter,tvPrintCount;
    private View vw_PrintCount;
    private v2.a_2 rtPrinter;
    private int currentCmdType = 1;
    private int curCmdType;
    private String mChartsetName = "UTF-8";
    private w2.c_2 textSetting;
    private t2.a_2 printerFactory;
    private String Type;
    private String FROM;
    private int ID;
    private o_2 chooseTscFont = o_2.Font_TSS24_BF2_For_Simple_Chinese;
    private boolean isEstimate,isCounter2;
    private String seperator = "";
    private ApplicationPermissions permissions;
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private int topTear = 0,bottomTear = 0;
    private String SAQRString = "";
    private static Context mContext;
    private f_2 curESCFontType = null;
    private int bmpPrintWidth = 40;
    private String INDEIDetails = "No",INDEIQREncryptedData = "",INDEIIRNNumber = "";
    private String RTINDEIDetails = "No",RTINDEIQREncryptedData = "",RTINDEIIRNNumber = "";
    private void escPrint(String strRec,String strAck) throws UnsupportedEncodingException {
        // Without a printer object nothing is sent, and a COUNTER2 caller gets no result from this
        // path.
        if (rtPrinter == null) {
            System.out.println("#### : rtPrinter not Found ");
            return;
        }
        g_2 escCommand = new g_2();
        j2.a_2 command = escCommand.a();
        // textSetting is a field reused across prints, so the font is reset here to keep an
        // earlier setting out of this receipt.
        curESCFontType = null;
        textSetting.t(curESCFontType);
        textSetting.u(m_2.Enable);
        textSetting.q(1);
        command.a(command.p(textSetting, Utils.getNextLineCharaters("\n",topTear)));
        command.a(command.k());
        command.a(command.f());
        if (!isEstimate){
            Boolean logo_enable = dbUtils.D1();
            if (logo_enable && dbUtils.O().length() > 0) {
                // Company logo is read from the shared documents download folder
                File path;
                // From Android R on, the public Documents directory API is used. Older builds
                // compose the same relative path under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
                } else {
                    path = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/" + dbUtils.T() + "/Logo/");
                }
                // Ensures the folder exists so the logo can be placed there later. The result is
                // not checked.
                path.mkdirs();
                File sampleImage = new File(path, dbUtils.T() + ".jpg");
                // decodeFile returns null when the logo file is missing or unreadable, and the
                // logo is then skipped without error.
                Bitmap bitmap_input = BitmapFactory.decodeFile(sampleImage.getAbsolutePath());

                if (!isEstimate) {
                    logo_enable = dbUtils.D1();
                    if (logo_enable) {
                        if (bitmap_input != null) {
                            if (dbUtils.O().length() > 0) {
                                w2.b_2 m_setting = new w2.b_2();
                                m_setting.j(1);
                                command.a(command.h(m_setting));
                                w2.a_2 image_setting = new w2.a_2();
                                image_setting.f(p2.c_2.MODE_SINGLE_FAST);
                                // Logo width is bmpPrintWidth * 8, which is 320 with the default
                                // of 40. The QR images below use * 10, which is 400.
                                image_setting.e(bmpPrintWidth * 8);
                                try {
                                    command.a(command.e(image_setting, bitmap_input));
                                } catch (q2.a_2 e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        command.a(command.p(textSetting, strRec));
        // The receipt body is written with q(1) and the acknowledgement part with q(0). The order
        // of these calls decides which text gets which value.
        textSetting.q(0);
        command.a(command.p(textSetting, strAck));
        command.a(command.l());
        // Printed only for SALES with IEI enabled, INDEIDetails "Yes" and a non-empty IRN number.
        // The return variant below uses the RT fields and SALESRETURN.
        if (permissions.IEI == 1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty() && Type.equals("SALES")) {
            Bitmap qr_bitmap = Utils.getQrCode(INDEIQREncryptedData);
            w2.b_2 m_setting = new w2.b_2();
            m_setting.j(1);
            command.a(command.h(m_setting));
            w2.a_2 image_setting = new w2.a_2();
            image_setting.f(p2.c_2.MODE_SINGLE_FAST);
            image_setting.e(bmpPrintWidth * 10);
            try {
                command.a(command.e(image_setting,qr_bitmap));
            } catch (q2.a_2 e) {
                e.printStackTrace();
            }
            StringBuilder QR_Details = new StringBuilder();
            QR_Details.delete(0, QR_Details.length());
            QR_Details.append("IRN NUMBER (Sales)");
            QR_Details.append("\n");
            QR_Details.append(INDEIIRNNumber);
            // trim drops trailing whitespace so exactly one newline follows the IRN number.
            command.a(command.p(textSetting, QR_Details.toString().trim() + "\n"));
            QR_Details.delete(0, QR_Details.length());
        }
        if (permissions.IEI == 1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty() && Type.equals("SALESRETURN")) {
            Bitmap qr_bitmap = Utils.getQrCode(RTINDEIQREncryptedData);
            w2.b_2 m_setting = new w2.b_2();
            m_setting.j(1);
            command.a(command.h(m_setting));
            w2.a_2 image_setting = new w2.a_2();
            image_setting.f(p2.c_2.MODE_SINGLE_FAST);
            image_setting.e(bmpPrintWidth * 10);
            try {
                command.a(command.e(image_setting,qr_bitmap));
            } catch (q2.a_2 e) {
                e.printStackTrace();
            }
            StringBuilder QR_Details = new StringBuilder();
            QR_Details.delete(0, QR_Details.length());
            QR_Details.append("IRN NUMBER (Sales Return)");
            QR_Details.append("\n");
            QR_Details.append(RTINDEIIRNNumber);
            command.a(command.p(textSetting, QR_Details.toString().trim() + "\n"));
            QR_Details.delete(0, QR_Details.length());
        }
        // The SAQRString QR is printed only for SALES when h() is true and the string is
        // non-empty.
        if (Type.equals("SALES")) {
            if (dbUtils.h()) {
                if (SAQRString.length() > 0) {
                    Bitmap qr_bitmap = Utils.getQrCode(SAQRString);
                    w2.b_2 m_setting = new w2.b_2();
                    m_setting.j(1);
                    command.a(command.h(m_setting));
                    w2.a_2 image_setting = new w2.a_2();
                    image_setting.f(p2.c_2.MODE_SINGLE_FAST);
                    image_setting.e(bmpPrintWidth * 10);
                    try {
                        command.a(command.e(image_setting, qr_bitmap));
                    } catch (q2.a_2 e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        command.a(command.p(textSetting, Utils.getNextLineCharaters("\n", bottomTear)));
        // Every type gets c(). SALES additionally gets m() when L0 is "Yes".
        if (Type.equals("SALES")) {
            String POSPrinter = dbUtils.L0();
            if (POSPrinter.equals("Yes")) {
                command.a(command.c());
                command.a(command.m());
            } else {
                command.a(command.c());
            }
        } else {
            command.a(command.c());
        }
        rtPrinter.g(command.d());
        // In COUNTER2 mode the caller gets FILTER and ID back, and the screen closes right after
        // the data is sent. Otherwise it stays open.
        if (isCounter2){
            System.out.println("#### : PRINT Completed ");
            Intent output = new Intent();
            output.putExtra("FILTER", "COUNTERPRINT");
            output.putExtra("ID",ID);
            setResult(RESULT_OK, output);
            finish();
        }
    }

    private void tscPrint(String strData) throws UnsupportedEncodingException {
        if (rtPrinter == null) {
            return;
        }
        j_2 tscCommand = new j_2();
        j2.a_2 command = tscCommand.a();
        w2.b_2 m_setting = new w2.b_2();
        m_setting.l(new i2.b_2(80, 40));
        m_setting.k(3);
        m_setting.m(p2.j_2.NORMAL);
        m_setting.n(n_2.a("2"));
        command.a(command.k());
        command.a(command.h(m_setting));
        w2.c_2 text_setting = new w2.c_2();
        text_setting.w(chooseTscFont);
        text_setting.x(new i2.c_2(80, 80));
        text_setting.v(k_2.Rotate0);
        text_setting.z(1);
        text_setting.A(1);
        command.a(command.q(text_setting, strData, mChartsetName));
        try {
            command.a(command.o(1));
        } catch (q2.a_2 e) {
            e.printStackTrace();
        }
        command.a(command.j());
        rtPrinter.g(command.d());
        // The status listener is registered after sending. It reacts only to the print-finish
        // event, toasting "print ok" or the status text.
        rtPrinter.e(new x2.f_2() {
            @Override
            public void onPrinterStatus(i2.d_2 status) {
                if (status.a == x2.g_2.cmd_PrintFinish) {
                    if (status.k) {
                        Utils.showToast(String.format("print ok"), 2);
                    } else {
                        Utils.showToast(h_2.i(status), 1);
                    }
                }
            }
        });
    }
    private void updatePrintCount(boolean isInit) {
        // Posted to the UI thread because it writes to tvPrintCount.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only non-initial calls invoke n5 before the count is re-read. The initial call
                // from onCreate only displays it.
                if (!isInit) dbUtils.n5(Type,ID);
                // Shows "count/limit", for example "2/5". A limit of 0 is displayed as "NA".
                tvPrintCount.setText(dbUtils.E3(Type, ID)+"/"+(printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });
    }
    public void init() {
        curCmdType = currentCmdType;
        textSetting = new w2.c_2();
        printerFactory = new t2.b_2();
        rtPrinter = printerFactory.a();
        doConnect();
    }

    @Override
    public void onClick(View view) {
        if (view == btnCancel) {
            // Cancel in COUNTER2 mode also returns RESULT_OK with FILTER and ID, the same result
            // as a completed print.
            if (isCounter2){
                Intent output = new Intent();
                output.putExtra("FILTER", "COUNTERPRINT");
                output.putExtra("ID",ID);
                setResult(RESULT_OK, output);
            }
            finish();
        } else if (view == btnPrint) {
            // The limit check applies only when z1 is on and Type is one of the five counted
            // types. Everything else prints without a check.
            if (dbUtils.z1()) {
                if (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT"))
                {
                    // The stored print count for this Type and ID must be below printMaxLimit to
                    // print. A count at or above the limit shows a toast and sends nothing.
                    if (printMaxLimit <= dbUtils.E3(Type, ID)){
                        Utils.showToast("Print Limit Exceeded",1);
                    }else {
                        PrintMposData();
                    }
                }else {
                    PrintMposData();
                }
            }else {
                PrintMposData();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rugtaek_print);
        mContext = this;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;
        permissions = Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 57);
        currencyNOD = dbUtils.b0();
        printMaxLimit = dbUtils.d2();
        topTear = dbUtils.g3();
        bottomTear = dbUtils.f3();
        // Negative top tear is clamped to 0, but a zero or negative bottom tear falls back to 4.
        // For example, a stored bottom tear of 0 gives 4 trailing newlines.
        topTear = (topTear >= 0) ? topTear : 0;
        bottomTear = (bottomTear > 0) ? bottomTear : 4;
        btnPrint = findViewById(R.id.btnPrint);
        btnCancel = findViewById(R.id.btnCancel);
        tvPrinter = (TextView) findViewById(R.id.tvPrinter);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        vw_PrintCount = (View) findViewById(R.id.vw_PrintCount);
        tvPrintCount = (TextView) findViewById(R.id.tvPrintCount);
        tvMessage.setText("");
        String bRand = BaseActivity.dbUtils.h2();
        String pName = BaseActivity.dbUtils.k2();
        // The printer name is appended in parentheses only when it is non-blank.
        String lab = pName.trim().length() > 0 ? " (" + pName.trim() + ") " : "";
        tvPrinter.setText(new StringBuilder().append(bRand).append(lab).toString());
        btnPrint.setEnabled(false);
        Type = getIntent().getStringExtra("TYPE");
        // ID defaults to 0 when the extra is absent.
        ID = getIntent().getIntExtra("ID",0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE", false);
        isCounter2 = getIntent().getBooleanExtra("COUNTER2", false);
        if (dbUtils.z1()&&(Type.equals("SALES")||Type.equals("RECEIPT")||Type.equals("ORDER")||Type.equals("SALESRETURN")||Type.equals("PAYMENT")))
        {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        }else {
            vw_PrintCount.setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);
    }
    @Override
    protected void onDestroy() {
        // Close is attempted only when c() is non-null. Exceptions are swallowed so
        // super.onDestroy always runs.
        if (rtPrinter != null && rtPrinter.c() != null) {
            try {
                rtPrinter.b();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }
    @Override
    protected void onStart() {
        // init runs on every onStart, so a new printer object is created and connected each time
        // the activity becomes visible.
        init();
        super.onStart();
    }
}
