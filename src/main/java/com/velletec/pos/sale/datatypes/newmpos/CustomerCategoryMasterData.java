/*
 * Serializable category record with a server id, a name, a filter code and boolean flags per field
 * name, several of them paired with a Mandatory flag.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class CustomerCategoryMasterData implements Serializable {

    public CustomerCategoryMasterData() {
    }

    public int ServerID = 0;
    public String VisitCategoryName = "";
    public String FilterCode = "";

    /**
     * All these booleans default to false, so every flag is off in a new instance; the explicit
     * false on ByVisitMarking changes nothing.
     */
    public boolean Name,NameMandatory;
    public boolean ContactPerson,CPMandatory;
    public boolean Designation,DesignationMandatory;
    public boolean Address,AddressMandatory;
    public boolean Place;
    public boolean State;
    public boolean Country;
    public boolean PinNo,PinMandatory;
    public boolean ContactNo;
    public boolean Email;
    public boolean VisitImage,VisitImageMandatory;
    public boolean CNMandatory;

    public boolean ByVisitMarking = false;
}
