/*
 * Serializable voucher row with ids, number, date, amount and party; no field has an initializer,
 * so strings start null and numbers start at 0.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class OrdertoSalesDataHolder implements Serializable {
    public int id;
    public int serverId;
    public String vchNo;
    public String vchDate;
    public double vchAmount;
    public String PartyName;
    public int PartyId;
    public int AndroidId;
    public int selectedId;
}
