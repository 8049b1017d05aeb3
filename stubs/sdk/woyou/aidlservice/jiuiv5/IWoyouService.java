// Stand-in for the Sunmi built-in printer service interface (the service a Sunmi terminal runs
// for its own printer) for runs and tests. Only what printerUtils.SunmiPrintHelper calls. Stub is
// a binder that acts as an idle, ready printer: it keeps every job in order and readable through
// Stub.sent(). A test that wants a Sunmi printer hands a Stub to Robolectric's
// ShadowApplication.setComponentNameAndServiceForBindService for SERVICE_PACKAGE/SERVICE_ACTION.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IWoyouService extends IInterface {
    String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    void printerInit() throws RemoteException;

    void setAlignment(int alignment) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontSize) throws RemoteException;

    void printBitmap(Bitmap bitmap) throws RemoteException;

    void lineWrap(int lines) throws RemoteException;

    void sendRAWData(byte[] data) throws RemoteException;

    void cutPaper() throws RemoteException;

    void openDrawer() throws RemoteException;

    class Stub extends Binder implements IWoyouService {
        private static final List<Object[]> SENT = new ArrayList<>();

        public Stub() {
            attachInterface(this, SERVICE_ACTION);
        }

        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(SERVICE_ACTION);
            return local instanceof IWoyouService ? (IWoyouService) local : null;
        }

        /** Every job in order: {method name, arguments...}; bitmaps kept as given. */
        public static List<Object[]> sent() {
            synchronized (SENT) {
                return new ArrayList<>(SENT);
            }
        }

        /** The text of all printTextWithFont jobs, joined. */
        public static String sentText() {
            StringBuilder sb = new StringBuilder();
            for (Object[] job : sent()) if ("printTextWithFont".equals(job[0])) sb.append(job[1]);
            return sb.toString();
        }

        public static void clearSent() {
            synchronized (SENT) {
                SENT.clear();
            }
        }

        private static void keep(Object... job) {
            synchronized (SENT) {
                SENT.add(job);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void printerInit() {
            keep("printerInit");
        }

        @Override
        public void setAlignment(int alignment) {
            keep("setAlignment", alignment);
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontSize) {
            keep("printTextWithFont", text, typeface, fontSize);
        }

        @Override
        public void printBitmap(Bitmap bitmap) {
            keep("printBitmap", bitmap);
        }

        @Override
        public void lineWrap(int lines) {
            keep("lineWrap", lines);
        }

        @Override
        public void sendRAWData(byte[] data) {
            keep("sendRAWData", data.clone());
        }

        @Override
        public void cutPaper() {
            keep("cutPaper");
        }

        @Override
        public void openDrawer() {
            keep("openDrawer");
        }
    }
}
