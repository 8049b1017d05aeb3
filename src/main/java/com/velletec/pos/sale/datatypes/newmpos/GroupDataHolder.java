package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

/**
 * displayName stays null and id 0 until assigned after construction.
 */
public class GroupDataHolder implements Serializable {
    public GroupDataHolder() {
    }
    public int id;
    public String displayName;
}
