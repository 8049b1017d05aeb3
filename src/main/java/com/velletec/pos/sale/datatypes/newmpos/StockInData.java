/*
 * Serializable voucher summary; only id and FromRoute have explicit defaults, so vchNo and vchDate
 * start null.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class StockInData implements Serializable {
    public int id=0;
    public int ServerId;
    public String vchNo;
    public String vchDate;
    public int Status;
    public int itemCount;
    public int stId;
    public String FromRoute="";
}
