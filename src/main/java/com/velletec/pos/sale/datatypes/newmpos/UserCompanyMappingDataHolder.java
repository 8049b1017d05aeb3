/*
 * Plain, non-serializable row that links an id to a company id, a company name and an integer
 * CheckStatus.
 */
package com.velletec.pos.sale.datatypes.newmpos;

public class UserCompanyMappingDataHolder {
    public int id;
    public int CompanyId;
    public String CompanyName;
    public int CheckStatus;
}
