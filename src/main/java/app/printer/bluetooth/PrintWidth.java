/*
 * Paper widths for applyPrintWidth, which accepts only the first two.
 */
package app.printer.bluetooth;

public enum PrintWidth {
    PRINT_WIDTH_48MM,
    PRINT_WIDTH_72MM,
    PRINT_WIDTH_104MM
}
