// Stand-in for the Gprinter SDK's print service (the Service the SDK adds to the app, bound with
// the action "com.gprinter.aidl.GpPrintService") for runs and tests: it hands out the stand-in
// GpAidl.GpService.Stub.
package com.velletec.pos.sale.printers.gprinter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GpPrintService extends Service {
    private GpAidl.GpService.Stub binder;

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) binder = new GpAidl.GpService.Stub(this);
        return binder;
    }
}
