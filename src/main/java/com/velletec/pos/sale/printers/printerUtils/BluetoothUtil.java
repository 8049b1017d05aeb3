/*
 * Drives a paired Bluetooth receipt printer over an RFCOMM socket with byte commands built by
 * ESCUtil and PrinterCommands. connectBlueTooth must succeed first: it finds the bonded device
 * whose address was given to the constructor, opens the socket and keeps it in a field that the
 * other methods share. Every print, alignment, feed, drawer and cut call funnels through sendData,
 * which writes raw bytes to that socket. Bold and underline settings are stored and only sent
 * along with the next text printed.
 */
package com.velletec.pos.sale.printers.printerUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.velletec.pos.sale.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtil {
    /**
     * Well-known Serial Port Profile UUID, which RFCOMM serial devices expose for plain byte
     * streams.
     */
    private static final UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private String Innerprinter_Address;
    private BluetoothSocket bluetoothSocket;
    private Context context;
    /**
     * Index shared by mStrings and codeParse that picks the text charset and the printer code
     * page; at 0 these are CP437 and page 0.
     */
    private int record = 0;

    private String Font;

    private boolean isBold;
    private boolean isUnderLine;
    public boolean isBlueToothPrinter = false;
    /**
     * Indexed by record, the same index that codeParse converts; from index 17 on, text is sent in
     * multibyte mode.
     */
    private final String[] mStrings = { "CP437", "CP850", "CP860", "CP863", "CP865", "CP857", "CP737", "CP928", "Windows-1252", "CP866", "CP852", "CP858", "CP874", "Windows-775", "CP855",
            "CP862", "CP864", "GB18030", "BIG5", "KSC5601", "utf-8" };

    public BluetoothUtil(Context context, String address) {
        this.Innerprinter_Address = address;
        this.context = context;
    }

    private BluetoothAdapter getBTAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Only already bonded devices are searched; an unpaired or mistyped address returns null,
     * which connectBlueTooth reports to the user.
     */
    private BluetoothDevice getDevice(BluetoothAdapter btAdapter) {
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (device.getAddress().equals(Innerprinter_Address)) {
                return device;
            }
        }
        return null;
    }

    /**
     * On a failed connect the socket is closed before the exception is rethrown, so no half-open
     * socket is left behind.
     */
    private BluetoothSocket getSocket(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(PRINTER_UUID);
        try {
            socket.connect();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return socket;
    }

    public void CutPaper() {
        sendData(ESCUtil.cutter());
    }

    public boolean connectBlueTooth() {
        // An existing socket is reused as is and reported as connected, without checking that the
        // link is still alive.
        if (bluetoothSocket == null) {
            BluetoothAdapter btAdapter = getBTAdapter();
            if (btAdapter == null) {
                Toast.makeText(context, R.string.blue_null, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (!btAdapter.isEnabled()) {
                    Toast.makeText(context, R.string.blue_error, Toast.LENGTH_SHORT).show();
                    return false;
                }
                BluetoothDevice device = getDevice(btAdapter);
                if (device == null) {
                    Toast.makeText(context, R.string.printer_null, Toast.LENGTH_SHORT).show();
                    return false;
                }
                try {
                    // The field is set only after connect succeeds; on failure it stays null, so a
                    // later call tries again.
                    bluetoothSocket = getSocket(device);
                } catch (IOException ignored) {
                    Toast.makeText(context, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    public void disconnectBlueTooth() {
        if (bluetoothSocket != null) {
            try {
                // The output stream is closed first and then the socket; failures in either are
                // only printed.
                OutputStream os = bluetoothSocket.getOutputStream();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bluetoothSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Cleared even if a close fails, so the next connect creates a new socket.
                bluetoothSocket = null;
            }
        }
    }

    public void initPrinter() {
        sendData(PrinterCommands.INIT);
    }

    public void openDrawer() {
        sendData(ESCUtil.DrawerOpen());
    }

    public void printBitmap(Bitmap bitmap, int alignment) {
        // Alignment 0 selects right, 1 centre and any other value left; the alignment command is
        // sent before the image bytes.
        switch (alignment) {
            case 0:
                sendData(ESCUtil.alignRight());
                break;

            case 1:
                sendData(ESCUtil.alignCenter());
                break;

            default:
                sendData(ESCUtil.alignLeft());
                break;
        }
        sendData(ESCUtil.printBitmap(bitmap));
    }

    public void printByBlueTooth(String str) {
        try {
            // Bold and underline are re-sent before every string, so setBold and setUnderLine take
            // effect on the next call to this method, not immediately.
            if (isBold) {
                sendData(ESCUtil.boldOn());
            } else {
                sendData(ESCUtil.boldOff());
            }
            if (isUnderLine) {
                sendData(ESCUtil.underlineWithOneDotWidthOn());
            } else {
                sendData(ESCUtil.underlineOff());
            }
            // Indices below 17 switch the printer to single-byte mode and select a code page;
            // higher ones leave single-byte mode and choose a multibyte code system.
            if (record < 17) {
                sendData(ESCUtil.singleByte());
                sendData(ESCUtil.setCodeSystemSingle(codeParse(record)));
            } else {
                sendData(ESCUtil.singleByteOff());
                sendData(ESCUtil.setCodeSystem(codeParse(record)));
            }
            // Text is encoded with the same charset the printer was told to use; an unknown
            // charset name is caught below and only printed.
            sendData(str.getBytes(mStrings[record]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printFeedLine() {
        sendData(ESCUtil.nextLine(1));
    }

    public void printFeedLines(int value) {
        sendData(ESCUtil.nextLine(value));
    }

    public void sendData(byte[] data) {
        // Without an open socket the bytes are dropped silently; a write failure is printed but
        // not rethrown, so callers cannot tell that printing failed.
        if (bluetoothSocket != null) {
            try {
                OutputStream os = bluetoothSocket.getOutputStream();
                os.write(data, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAlignmentCenter() {
        sendData(ESCUtil.alignCenter());
    }

    public void setAlignmentLeft() {
        sendData(ESCUtil.alignLeft());
    }

    public void setAlignmentRight() {
        sendData(ESCUtil.alignRight());

    }

    public void setBold(boolean bold) {
        this.isBold = bold;
    }

    public void setPrintFont(int value) {
        sendData(PrinterCommands.SELECT_FONT_A);

    }

    public void setUnderLine(boolean underline) {
        this.isUnderLine = underline;
    }

    public void setlineSpace(int value) {
        sendData(ESCUtil.setLineSpace(value));
    }

    // Maps a code page index to the printer's code page number
    private byte codeParse(int code) {
        // For example, index 3 gives 4, 7 gives 15, 18 gives 1, and 20 gives -1, sent as byte
        // 0xFF; indices outside 0 to 20 fall through to 0.
        switch (code) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 3:
            case 4:
                return (byte) (code + 1);
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return (byte) (code + 8);
            case 12:
                return 21;
            case 13:
                return 33;
            case 14:
                return 34;
            case 15:
                return 36;
            case 16:
                return 37;
            case 17:
            case 18:
            case 19:
                return (byte) (code - 17);
            case 20:
                return -1;
        }
        return 0;
    }
}
