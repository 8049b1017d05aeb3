package commands;

import android.content.Context;
import android.graphics.Bitmap;

import display.CustomerDisplay;

/**
 * Sends a control command to the customer display. Settings shows its two command buttons only
 * for an "imin" device with the second screen switched on (vwIminSecondDisplayCommad), and sends
 * 1 (initialise) and 4 (clear). The display is the DisplayManager presentation of
 * CustomerDisplay, so both commands bring it up with an empty picture; any other command is
 * ignored.
 */
public class CommandRunner {

    private final Context context;

    private CommandRunner(Context context) {
        this.context = context;
    }

    public static CommandRunner getInstance(Context context) {
        return new CommandRunner(context);
    }

    public void sendCommand(int command) {
        if (command == 1 || command == 4) {
            CustomerDisplay.getInstance(context).showBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }
    }
}
