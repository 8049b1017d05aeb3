// Stand-in for the BPOS printer SDK's connection factory for runs and tests. Only the members
// PrinterBPOSBT80Activity calls: init(context) and getConnection(type), which hands out one
// connection per type (2 is the Bluetooth one the screen asks for).
package printersdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PrinterConnector {
    private static final Map<Integer, PrinterConnection> CONNECTIONS = new HashMap<>();
    /** The stand-in's connections need nothing from the context. */
    public static void init(Context ctx) {
    }

    public static synchronized PrinterConnection getConnection(int type) {
        PrinterConnection connection = CONNECTIONS.get(type);
        if (connection == null) {
            connection = new PrinterConnection(type);
            CONNECTIONS.put(type, connection);
        }
        return connection;
    }
}
