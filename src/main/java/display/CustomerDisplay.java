package display;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.widget.ImageView;

/**
 * The customer-facing second screen of a dual-screen POS (Settings "SecondScreen", device type
 * "imin"): shows one picture, such as the UPI QR code or a card/wait image, full screen on the
 * first presentation display. Without a secondary display it does nothing.
 * The presentation belongs to the activity that asked for it; a call from another activity
 * replaces it.
 */
public class CustomerDisplay {

    private static CustomerDisplay instance;
    private final Context context;
    private Presentation presentation;
    private ImageView imageView;

    private CustomerDisplay(Context context) {
        this.context = context;
    }

    public static synchronized CustomerDisplay getInstance(Context context) {
        if (instance == null || instance.context != context) {
            if (instance != null && instance.presentation != null) {
                instance.presentation.dismiss();
            }
            instance = new CustomerDisplay(context);
        }
        return instance;
    }

    public void showBitmap(Bitmap bitmap) {
        if (presentation == null) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            if (displays.length == 0) {
                return;
            }
            presentation = new Presentation(context, displays[0]);
            imageView = new ImageView(presentation.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            presentation.setContentView(imageView);
        }
        imageView.setImageBitmap(bitmap);
        if (!presentation.isShowing()) {
            presentation.show();
        }
    }
}
