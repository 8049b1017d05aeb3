/*
 * Serializable cost line with an int LID, two names, EValue with EValueType defaulting to "Per",
 * and ProductionCost.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class ProductionAdditionalCostDataHolder implements Serializable {
    public int LID;
    public String LName="";
    public String MailingName="";
    public double EValue= 0;
    public String EValueType="Per";
    public double ProductionCost= 0;
}
