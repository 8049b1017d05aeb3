// Stand-in for the Sewoo printer SDK's SpeedJNI (raster compression, a native library in the
// device SDK) for runs and tests. Written from its callers in escpos.EscPosPrinter: CheckLength
// takes a block, CopyLength hands the prepared bytes out, ClearLength drops them. This stand-in
// does not compress: the prepared bytes are the block as given.
package com.sewoo.jpos.printer;

public class SpeedJNI {
    private byte[] prepared = new byte[0];

    public int CheckLength(byte[] data, int length) {
        prepared = new byte[length];
        System.arraycopy(data, 0, prepared, 0, length);
        return prepared.length;
    }

    public void CopyLength(byte[] out, int length) {
        System.arraycopy(prepared, 0, out, 0, Math.min(length, prepared.length));
    }

    public void ClearLength() {
        prepared = new byte[0];
    }
}
