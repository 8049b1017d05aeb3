/*
 * Serializable record of device identity strings and an int version, none starting null.
 */
package com.velletec.pos.sale.datatypes;

import java.io.Serializable;

public class DeviceAndAndroidDetails implements Serializable {

    public String m_androidId="";
    public String manufacturer="";
    public String model="";
    public int version=0;
    public String versionRelease="";

}
