/*
 * Serializable printer model entry whose isSecondScreen and isDrawer flags are strings, not
 * booleans; selectedId starts at 0 and the strings start null.
 */
package com.velletec.pos.sale.datatypes.newmpos;

import java.io.Serializable;

public class PrinterModelDataHolder implements Serializable {
    public PrinterModelDataHolder() {

    }

    public int id;
    public String displayName;
    public String ModelName;
    public String PrinterSize;
    public String connectionType;
    public String isSecondScreen;
    public String isDrawer;
    public int selectedId = 0;

}
