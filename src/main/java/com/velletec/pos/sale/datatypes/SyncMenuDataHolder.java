/*
 * Describes one sync menu entry: title and icon resource ids, the AsyncTask subclass to run, a
 * transType string and three colour ids, all set once by the single constructor. Only the Class
 * object is stored, so whoever runs the entry must create the task instance.
 */
package com.velletec.pos.sale.datatypes;

import android.os.AsyncTask;

public class SyncMenuDataHolder {
    public int titleId,drawableId,backgroundColor,menuTextColor,iconTinColor;
    public Class<? extends AsyncTask<?, ?, ?>> asyncClass;
    public String transType;

    public  SyncMenuDataHolder(int titleId, int drawableId,Class<? extends AsyncTask<?, ?, ?>> asyncClass,
                           String transType, int backgroundColor,
                           int menuTextColor, int iconTinColor) {
        this.titleId = titleId;
        this.drawableId = drawableId;
        this.asyncClass = asyncClass;
        this.transType = transType;
        this.backgroundColor = backgroundColor;
        this.menuTextColor = menuTextColor;
        this.iconTinColor = iconTinColor;
    }
}
