package com.velletec.pos.sale.printers.printerUtils;

/**
 * Fixed ESC/POS commands sent as they are.
 */
public class PrinterCommands {
    /** ESC @: initialise the printer. */
    public static final byte[] INIT = { 0x1B, 0x40 };
    /** ESC ! 0: font A, normal size. */
    public static final byte[] SELECT_FONT_A = { 0x1B, 0x21, 0x00 };
    /** ESC a 0 */
    public static final byte[] ESC_ALIGN_LEFT = { 0x1B, 0x61, 0x00 };
    /** ESC a 1 */
    public static final byte[] ESC_ALIGN_CENTER = { 0x1B, 0x61, 0x01 };
}
