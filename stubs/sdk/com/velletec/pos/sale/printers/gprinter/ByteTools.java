// Stand-in for the Gprinter SDK's byte helper for runs and tests, under the name GprinterActivity
// gives it: turns the command builder's boxed bytes into a byte array.
package com.velletec.pos.sale.printers.gprinter;

public class ByteTools {
    public static class ByteArrays {
        public static byte[] toBytes(Byte[] bytes) {
            byte[] result = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) result[i] = bytes[i];
            return result;
        }
    }
}
