/*
 * Serializable pair of a title string and an amount, which start as null and 0.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class CashCollectionDataHolder implements Serializable {
    public CashCollectionDataHolder() {
    }
    public String collectionTitle;
    public double amount;

}
