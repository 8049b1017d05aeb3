// Stand-in for the Gprinter SDK's port parameters for runs and tests, under the name
// GprinterActivity gives them: the port type (4 Bluetooth, 3 USB, 2 Ethernet), its address, USB
// name/id or IP, and whether the port is open.
package com.velletec.pos.sale.printers.gprinter;

public class GpPortSettings {
    public static class PortParam {
        private int type;
        private String address = "";
        private String usbName = "";
        private int usbId;
        private String ip = "";
        private boolean connected;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address == null ? "" : address;
        }

        public String getUsbName() {
            return usbName;
        }

        public int getUsbId() {
            return usbId;
        }

        public String getIp() {
            return ip;
        }

        public boolean isConnected() {
            return connected;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }
    }
}
