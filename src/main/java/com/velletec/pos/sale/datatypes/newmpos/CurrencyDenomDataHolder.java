/*
 * Serializable denomination row with a value, a count and an amount; count and amount start at 0,
 * and nothing here derives one from the other.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class CurrencyDenomDataHolder implements Serializable {

    public int id;
    public String DisplayName;
    public String CurrencyDName;
    public int DID;
    public double CurrencyDValue;
    public int CurrencyCount=0;
    public double Amount= 0;


}
