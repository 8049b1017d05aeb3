/*
 * Owns an open socket: run() polls its input for printer status frames, and write() sends bytes
 * out. Incoming bytes, minus three filler values, are collected into printer.header while
 * printer.readIndex counts them. Once 4 or 8 bytes are held, their hex text is matched and turned
 * into status calls on the printer. The loop also removes entries from printer.commandQueue, one
 * per idle poll or per lone 0xAA byte. It ends when cancel() sets the flag or a stream call fails,
 * which disconnects the printer.
 */
package app.printer.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

final class ConnectedThread extends Thread {

    private BluetoothPrinter printer;

    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private boolean cancelled = false;

    public ConnectedThread(BluetoothPrinter printer, BluetoothSocket socket) {
        this.printer = printer;
        this.socket = socket;

        InputStream tmpIn;
        OutputStream tmpOut;

        tmpIn = null;
        tmpOut = null;

        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {

            DebugLog.error("temp sockets not created", e);
        }

        // If getting a stream throws, that stream and any not yet fetched stay null.
        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    /**
     * Setting the flag first lets run() return on its next pass. A stream call on the closed
     * socket throws IOException, which run() handles by disconnecting and leaving the loop.
     */
    public final void cancel() {
        cancelled = true;
        try {
            if (socket != null) {
                socket.close();
            }

        } catch (Exception e) {
        }
    }

    public final void write(byte[] bytes) {
        try {
            outputStream.write(bytes);
        } catch (IOException e) {
            // A failed write is treated as a lost link and tears down the connection.
            printer.disconnect();
        }
    }

    public final void run() {

        byte[] buffer = new byte[32];
        int k = 0;

        while (true) {


            if (cancelled) return;


            try {

                int bytessize = inputStream.available();
                // With no input, one queued command is dropped if any is waiting, and polling
                // repeats at once.
                if (bytessize == 0) {
                    if (printer.commandQueue.peek() != null) {
                        printer.commandQueue.take();
                    }
                    continue;
                }

                int read = inputStream.read(buffer);

                // A lone 0xAA byte (-86 as a signed byte) also removes one queued command, and
                // take() waits if the queue is empty.
                if (read == 1 && buffer[0] == -86) {
                    printer.commandQueue.take();
                    continue;

                }

                for (int i = 0; i < read; i++) {

                    // these bytes are not collected into the header
                    if (buffer[i] == (byte) 0X60 || buffer[i] == (byte) 0XF8 || buffer[i] == (byte) 0X24) {
                        continue;
                    }
                    try {
                        // Once k passes the end of header, the partial frame is discarded: the
                        // counters are reset, header is zeroed and the rest of this read is
                        // dropped.
                        printer.header[k++] = buffer[i];
                        printer.readIndex++;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        printer.readIndex = 0;
                        Arrays.fill(printer.header, (byte) 0);
                        k = 0;
                        break;
                    }
                }

                // A frame may arrive over several reads, so decoding waits until exactly 4 or 8
                // bytes have been collected.
                if (printer.readIndex != 4 && printer.readIndex != 8)
                    continue;

                String  dataHex = DebugLog.bytesToHex(printer.header);

                printer.readIndex = 0;
                k = 0;

                // A case matches only if the hex text is two-digit uppercase pairs, each followed
                // by a space, as in the cases below.
                switch (dataHex) {
                    case "1B 00 55 00 ":
                        printer.setStatus("Bluetooth Printer is Switched Off");
                        printer.sendStatusMessage(9, "Bluetooth Printer is Switched Off");
                        printer.disconnect();
                        break;
                    case "1B 00 67 00 ":
                        printer.setStatus("PAPER IN");
                        printer.sendStatusMessage(8, "PAPER IN");
                        break;
                    case "1B 00 66 00 ":
                        printer.setStatus("PAPER OUT");
                        printer.sendStatusMessage(7,"PAPER OUT");
                        break;
                    case "1B 00 68 00 ":
                        printer.sendPrintStatus("PRINTING FINISH");
                        break;
                    default:

                        // The third pair is the level in hex. For example, 1B 42 5A gives 0x5A =
                        // 90, shown as Battery level: 90%.
                        if (dataHex.startsWith("1B 42 ")) { //battery
                            int battery = Integer.decode("0x" + (dataHex.split(" ")[2]));
                            printer.setStatus("Battery level: " + String.valueOf(battery) + "%");
                            printer.sendStatusMessage(6, String.valueOf(battery));

                        } else if (dataHex.startsWith("1B 45 ")) {
                            String[] failure = dataHex.split(" ");
                            String dec2 = Integer.decode(("0x" + failure[2]) + failure[3]) + "";
                        }
                }

            } catch (IOException e) {
                DebugLog.error("disconnected", e);
                printer.disconnect();
                break;

            } catch (InterruptedException e) {
                e.printStackTrace();

            }
        }
    }
}
