// Stand-in for the BPOS printer SDK's connection status listener for runs and tests. The stand-in
// PrinterConnection reports 1 once connected and 2 once closed, with the printer address.
package printersdk;

public interface PrinterConnectStatusListener {
    void onStatus(int status, String address);
}
