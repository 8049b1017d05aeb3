/*
 * Serializable holder for one sales order report item: id, name, code, unit, quantity and total.
 */
package com.velletec.pos.sale.newreports.dataType;

import java.io.Serializable;

public class SalesOrderItemReportData  implements Serializable {
        public int ID;
        public String ItemName;
        public String ItemCode;
        public String Unit;
        public double qty;
        public double Total;
    }
