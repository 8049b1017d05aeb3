/*
 * Non-serializable holder of prefix, suffix and width; the empty defaults keep string
 * concatenation from inserting the text null.
 */
package com.velletec.pos.sale.datatypes.newmpos;

public class VoucherPrefixData {

    public String prefix = "";
    public String suffix = "";
    public int width = 4;

}
