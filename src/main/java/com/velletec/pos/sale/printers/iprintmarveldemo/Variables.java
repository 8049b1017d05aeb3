/*
 * Package-private class holding two mutable public static string values.
 */
package com.velletec.pos.sale.printers.iprintmarveldemo;

class Variables {
    public static String Name = "name";
    public static String PRINTERADD = "printadd";
}
