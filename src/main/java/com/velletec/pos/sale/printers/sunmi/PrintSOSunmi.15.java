package com.velletec.pos.sale.printers.sunmi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.velletec.pos.sale.activity.BaseActivity;
import com.velletec.pos.sale.helper.Utils;
import com.velletec.pos.sale.printers.printerUtils.BytesUtil;
import com.velletec.pos.sale.printers.printerUtils.ESCUtil;
import com.velletec.pos.sale.printers.printerUtils.PrinterCommands;

import java.io.File;
import java.io.OutputStream;

public class PrintSOSunmi extends BaseActivity implements View.OnClickListener {

    StringBuilder forcheck = new StringBuilder();
    private OutputStream mmOutputStream;
    private int topTear;
    private int bottomTear;

    private String Type;
    private String SAQRString = "";
    private TextView tvMessage;

    /**
     * Writes the optional logo, the receipt text and the optional QR code to the printer stream.
     */
    void sendData() {
        try {
            // Feeds topTear blank lines before any content.
            mmOutputStream.write(ESCUtil.nextLine(topTear));
            if (BaseActivity.dbUtils.isPrintLogoEnabled() && BaseActivity.dbUtils.getLogoName().length() > 0) {
                File mediaStorageDir;
                // Both branches point to the same Documents/MPOS2.O/DownLoad/<company>/Logo
                // folder.
                if (Build.VERSION.SDK_INT>=30){
                    mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/MPOS2.O/DownLoad/"+ BaseActivity.dbUtils.getCompanyCode()+"/" + "Logo/");
                }else {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + Environment.DIRECTORY_DOCUMENTS +
                            File.separator + "MPOS2.O" +
                            File.separator + "DownLoad" +
                            File.separator + BaseActivity.dbUtils.getCompanyCode() +
                            File.separator + "Logo" +File.separator);
                }
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                File file = new File(mediaStorageDir,  BaseActivity.dbUtils.getCompanyCode() + ".jpg");
                Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                // decodeFile returns null when the logo file is absent or unreadable, so the logo
                // is skipped and printing continues.
                if (BaseActivity.dbUtils.isPrintLogoEnabled() && bmp != null && BaseActivity.dbUtils.getLogoName().length() > 0) {
                    // ESC ! 0: reset the print mode
                    byte[] printLogoCmd = new byte[]{0x1B, 0x21, 0x00};
                    mmOutputStream.write(printLogoCmd);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(BytesUtil.decodeBitmap(bmp));
                    mmOutputStream.write(printLogoCmd);
                }
            }
            // Resets the print mode after the logo commands so the text prints in the default
            // style.
            byte[] bold = {0x1B, 0x21, 0x00};
            mmOutputStream.write(bold);
            final String msg = forcheck.toString() + "\n";
            Log.e("msg", msg);
            // getBytes uses the platform default charset.
            mmOutputStream.write(msg.getBytes());
            if (Type.equals("SALES") && BaseActivity.dbUtils.isPrintQrEnabled() && SAQRString.length()>0) {
                Bitmap bmp2 = Utils.getQrCode(SAQRString);
                // A QR failure is caught here, so the bottom feed and the drawer opening still run
                // after the text is printed.
                try {
                    byte[] printLogoCmd = new byte[]{0x1B, 0x21, 0x00};
                    mmOutputStream.write(printLogoCmd);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(BytesUtil.decodeBitmap(bmp2));
                    mmOutputStream.write(printLogoCmd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mmOutputStream.write(bold);
            mmOutputStream.write(ESCUtil.nextLine(bottomTear));
            // Runs only after the whole receipt is written; any earlier write failure jumps to the
            // outer catch and the drawer stays shut.
            if (Type.equals("SALES") && BaseActivity.dbUtils.getOpenCashDrawer().equals("Yes")) {
                CashDrawer.drawerOpener.open();
            }
        } catch (Exception e) {
            // Any stream failure stops the remaining output and shows the exception text on
            // screen.
            tvMessage.setText(e.toString());
        }
    }

}
