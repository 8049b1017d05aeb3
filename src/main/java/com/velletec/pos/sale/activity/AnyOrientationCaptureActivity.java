/*
 * Barcode capture screen that reuses the library CaptureActivity unchanged.
 */
package com.velletec.pos.sale.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {

}
