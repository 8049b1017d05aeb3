package com.velletec.pos.sale.printers.rugtek;
import android.content.Context;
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

public class PrinterBP02Activity extends BaseActivity implements View.OnClickListener {

    private View btnPrint = null;
    private View btnCancel = null;
    private TextView tvMessage= null;
    private TextView tvPrinter= null;

    private w2.c_2 textSetting;

    private v2.a_2 rtPrinter = null;
    private t2.a_2 printerFactory;

    private int curCmdType;
    private int currentCmdType = 1;
    private int ID;
    private boolean isEstimate;
    private String Type, FROM;
    private View vw_PrintCount;
    private TextView tvPrintCount;

    private String mChartsetName = "UTF-8";
    private o_2 chooseTscFont = o_2.Font_TSS24_BF2_For_Simple_Chinese;

    private String seperator = "";
    private int currencyNOD = 2;
    private int printMaxLimit = 0;
    private String SAQRString = "";
    private ApplicationPermissions permissions;

    private f_2 curESCFontType = null;
    private int bmpPrintWidth = 40;
    private static Context mContext;

    private String INDEIDetails = "No",INDEIQREncryptedData="",INDEIIRNNumber="";
    private String RTINDEIDetails = "No",RTINDEIQREncryptedData="",RTINDEIIRNNumber="";
    private int topTear,bottomTear;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rugtek_activity_label_receipt_ui);

        mContext = this;
        db = MRApplication.db;
        dbUtils = MRApplication.dbUtils;

        permissions= Utils.getApplicationFeatures();
        seperator = Utils.getSeperatorline("-", 42);

        currencyNOD = dbUtils.b0();
        printMaxLimit = dbUtils.d2();
        topTear = dbUtils.g3();
        bottomTear = dbUtils.f3();
        // Negative top-tear values are clamped to zero, so zero leading lines is allowed. A bottom
        // tear of zero or less falls back to 4 feed lines, so the receipt is never cut flush with
        // the last printed line.
        topTear =Math.max(topTear,0);
        bottomTear = bottomTear <= 0 ? 4 : bottomTear;

        btnPrint = (View) findViewById(R.id.btnPrint);
        btnCancel = (View) findViewById(R.id.btnCancel);
        tvMessage = (TextView)findViewById(R.id.tvMessage);
        tvPrinter = (TextView)findViewById(R.id.tvPrinter);
        vw_PrintCount =  findViewById(R.id.vw_PrintCount);
        tvPrintCount = (TextView)findViewById(R.id.tvPrintCount);

        tvMessage.setText("");
        // The printer name gets the k2() value appended in parentheses only when that value is
        // non-blank after trimming.
        tvPrinter.setText(dbUtils.h2()+ (dbUtils.k2().trim().length() > 0 ? " (" + dbUtils.k2().trim() + ") " : ""));
        btnPrint.setEnabled(false);

        Type = getIntent().getStringExtra("TYPE");
        ID = getIntent().getIntExtra("ID",0);
        FROM = getIntent().getStringExtra("FROM");
        isEstimate = getIntent().getBooleanExtra("ISESTIMATE",false);

        // Assumes the TYPE extra is present. escPrint compares Type without checking for null.
        if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")))
        {
            updatePrintCount(true);
            vw_PrintCount.setVisibility(View.VISIBLE);
        }
        else{
            vw_PrintCount.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(this);
        btnPrint.setOnClickListener(this);

    }

    /**
     * Initialize basic parameters
     */
    @Override
    protected void onStart() {
        // Runs on every onStart, before super.onStart, so each return to the foreground builds a
        // fresh printer object and reconnects.
        init();
        super.onStart();
    }

    public void init() {
        curCmdType = currentCmdType;
        textSetting =  new w2.c_2();
        printerFactory = new t2.b_2();
        rtPrinter = printerFactory.a();

        doConnect();

    }

    private void escPrint(String printText)
            throws UnsupportedEncodingException {

        // With no printer, nothing is built or sent and no error is reported.
        if (null == rtPrinter) {
            return;
        }
        j2.a_2 command = new g_2().a();
        curESCFontType = null;
        textSetting.t(null);
        textSetting.u(m_2.Enable);
        // Emits topTear blank lines before any content; with topTear 0 this is an empty string.
        command.a(command.p(textSetting, Utils.getNextLineCharaters("\n",topTear)));
        command.a(command.k());
        command.a(command.f());

        // The logo is printed only for non-estimates when enabled and O() is non-empty. The
        // directory path differs for Android R and above.
        if(!isEstimate && dbUtils.D1() && dbUtils.O().length() > 0) {
            Bitmap mBitmap = null;

            File direct;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/"+dbUtils.T()+"/Logo/");
            } else {
                direct = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/"+dbUtils.T()+"/Logo/");
            }

            // Creates the logo directory if absent. A missing file then makes decodeFile return
            // null, and the logo is skipped.
            if (!direct.exists()) {

                direct.mkdirs();
            }
            File file = new File(direct, dbUtils.T() + ".jpg");
            mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (!isEstimate && dbUtils.D1() && mBitmap != null && dbUtils.O().length() > 0) {
                w2.b_2 esc = new  w2.b_2();
                esc.j(1);
                command.a(command.h(esc));
                w2.a_2 imageSetting = new  w2.a_2();
                imageSetting.f(p2.c_2.MODE_SINGLE_FAST);
                // Image width is 8 × bmpPrintWidth, which is 320 with the default of 40.
                imageSetting.e(8  * bmpPrintWidth);
                try {
                    command.a(command.e(imageSetting, mBitmap));
                } catch (q2.a_2 e) {
                    e.printStackTrace();
                }
            }
        }

        textSetting.q(0);
        command.a(command.p(textSetting, printText));
        command.a(command.l());
        //--- Print QR code ---------------
        if(permissions.IEI==1 && INDEIDetails.equals("Yes") && !INDEIIRNNumber.isEmpty() && Type.equals("SALES") ) {
            Bitmap mBitmap = null;
            mBitmap = Utils.getQrCode2(INDEIQREncryptedData);

            w2.b_2 imageSetting = new  w2.b_2();
            imageSetting.j(1);
            command.a(command.h(imageSetting));
            w2.a_2 imageSetting1 = new  w2.a_2();
            imageSetting1.f(p2.c_2.MODE_SINGLE_FAST);
            // QR width is 10 × 40 = 400, larger than the logo's 320.
            imageSetting1.e(10  * bmpPrintWidth);
            try {
                command.a(command.e(imageSetting1, mBitmap));
            } catch (q2.a_2 e) {
                e.printStackTrace();
            }

            StringBuilder strBuilder = new StringBuilder();
            strBuilder.delete(0,strBuilder.length());
            strBuilder.append("IRN NUMBER (Sales)\n");
            strBuilder.append(INDEIIRNNumber);
            // Trimming drops stray whitespace around the IRN before exactly one newline is added.
            command.a(command.p(textSetting,strBuilder.toString().trim()+"\n"));
            strBuilder.delete(0,strBuilder.length());
        }

        if(permissions.IEI==1 && RTINDEIDetails.equals("Yes") && !RTINDEIIRNNumber.isEmpty() && Type.equals("SALESRETURN") ) {
            Bitmap mBitmap = null;
            mBitmap = Utils.getQrCode(RTINDEIQREncryptedData);

            w2.b_2 imageSetting = new  w2.b_2();
            imageSetting.j(1);
            command.a(command.h(imageSetting));
            w2.a_2 imageSetting1 = new  w2.a_2();
            imageSetting1.f(p2.c_2.MODE_SINGLE_FAST);
            imageSetting1.e(10  * bmpPrintWidth);
            try {
                command.a(command.e(imageSetting1, mBitmap));
            } catch (q2.a_2 e) {
                e.printStackTrace();
            }

            StringBuilder strBuilder = new StringBuilder();
            strBuilder.delete(0,strBuilder.length());
            strBuilder.append("IRN NUMBER (Sales Return)\n");
            strBuilder.append(RTINDEIIRNNumber);
            command.a(command.p(textSetting,strBuilder.toString().trim()+"\n"));
            strBuilder.delete(0,strBuilder.length());
        }

        if(Type.equals("SALES") && dbUtils.h() && SAQRString.length() >0) {
            Bitmap mBitmap = null;
            mBitmap = Utils.getQrCode(SAQRString);

            w2.b_2 imageSetting = new  w2.b_2();
            imageSetting.j(1);
            command.a(command.h(imageSetting));
            w2.a_2 imageSetting1 = new  w2.a_2();
            imageSetting1.f(p2.c_2.MODE_SINGLE_FAST);
            imageSetting1.e(10  * bmpPrintWidth);
            try {
                command.a(command.e(imageSetting1, mBitmap));
            } catch (q2.a_2 e) {
                e.printStackTrace();
            }
        }

        // bottomTear blank lines precede the cut, so the end of the text clears the cutter.
        command.a(command.p(textSetting, Utils.getNextLineCharaters("\n",bottomTear)));

        // The extra m() command is sent only for SALES when L0() is "Yes"; c() is always sent.
        if(Type.equals("SALES") && dbUtils.L0().equals("Yes")) {
            command.a(command.c());
            command.a(command.m());
        }else{
            command.a(command.c());
        }
        // The whole receipt goes to the printer as a single write, only after all parts are
        // assembled.
        rtPrinter.g(command.d());


    }

    private void tscPrint(String printText)
            throws UnsupportedEncodingException {

        if (null == rtPrinter) {
            return;
        }
        j2.a_2 command = new j_2().a();
        w2.b_2 label = new w2.b_2();
        // Fixed 80×40 label size with gap 3; printText is rendered as one text block at rotation
        // 0.
        label.l(new i2.b_2(80, 40));
        label.k(3);
        label.m(p2.j_2.NORMAL);
        label.n(n_2.a("2"));
        command.a(command.k());
        command.a(command.h(label));
        w2.c_2 text = new w2.c_2();
        text.w(chooseTscFont);
        text.x(new i2.c_2(80,80));
        text.v(k_2.Rotate0);
        text.z(1);
        text.A(1);
        command.a(command.q(text,printText,mChartsetName));
        try {
            command.a(command.o(1));
        } catch (q2.a_2 e) {
            e.printStackTrace();
        }
        command.a(command.j());

        rtPrinter.g(command.d());

        // The status listener is registered after the data is sent. It reacts only to print-finish
        // events, toasting success or the h_2 error text.
        rtPrinter.e(new x2.f_2() {
            @Override
            public void onPrinterStatus(i2.d_2 data) {

                if (data.a == x2.g_2.cmd_PrintFinish)
                {
                    if (data.k) {
                        Utils.showToast(String.format("print ok"), 2);
                    } else {
                        Utils.showToast(h_2.i(data), 1);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View arg0) {

        if (arg0 == btnCancel)
        {
            finish();
        }
        else if (arg0 == btnPrint)
        {
            // Blocks printing once the stored count for this Type and ID has reached
            // printMaxLimit. The check uses <=, so the count equal to the limit is already
            // refused.
            if (dbUtils.z1() && (Type.equals("SALES") || Type.equals("RECEIPT") || Type.equals("ORDER") || Type.equals("SALESRETURN") || Type.equals("PAYMENT")) && printMaxLimit <= dbUtils.E3(Type,ID))
            {
                Utils.showToast("Print Limit Exceeded", 1);
            }
            else
            {
                PrintMposData();
            }
        }
    }

    private void updatePrintCount(boolean init)
    {
        // Posted to the UI thread because it updates tvPrintCount and may be called from a non-UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With init true, only the label is refreshed. Otherwise the stored count is
                // incremented first, so the label shows the new total.
                if(!init){
                    dbUtils.n5(Type,ID);
                }
                // A limit of 0 is displayed as "NA", for example "3/NA", while a limit of 5 shows
                // "3/5".
                tvPrintCount.setText(""+dbUtils.E3(Type,ID)+"/"+(printMaxLimit == 0 ? "NA" : printMaxLimit));
            }
        });

    }

    @Override
    protected void onDestroy() {

        // The connection is closed only when c() is non-null. Any exception is swallowed so
        // super.onDestroy still runs.
        if (rtPrinter != null && rtPrinter.c() != null) {
            try {

                rtPrinter.b();

            } catch (Exception e) {
            }
        }

        super.onDestroy();
    }

}
