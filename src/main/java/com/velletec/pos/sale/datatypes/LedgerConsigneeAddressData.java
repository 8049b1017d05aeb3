/*
 * Serializable consignee address record with an int server id and string fields that all start
 * empty, so a fresh instance has no null fields.
 */
package com.velletec.pos.sale.datatypes;

import java.io.Serializable;

public class LedgerConsigneeAddressData implements Serializable {

    public int ServerId = 0;
    public String ConsigneeName = "";
    public String Address1 = "";
    public String Address2 = "";
    public String Address3 = "";
    public String City = "";
    public String Country = "";
    public String State = "";
    public String PinCode = "";
    public String Email = "";
    public String ContactNo = "";
    public String GSTIN = "";

}
