/*
 * Describes one menu entry: a title given as a resource id or as a plain string with a menuId, an
 * icon drawable id, the AppCompatActivity class to open, the isCheckVisit and isTrip flag strings,
 * and optional colour resource ids. The constructor overloads differ only in which fields they
 * set. Fields they skip keep their initializers or Java defaults. Entries built from
 * titleNameString leave titleId at 0, and entries built from titleId leave titleNameString empty,
 * so readers must check which form an entry uses.
 */
package com.velletec.pos.sale.datatypes;

import androidx.appcompat.app.AppCompatActivity;

import com.velletec.pos.sale.R;

public class MenuDataHolder {
    public String titleNameString="";
    public int menuId=0;


    /**
     * Only the last constructor sets this, to true exactly when its ByVisits argument equals
     * "Yes"; every other constructor leaves it false.
     */
    public boolean ByVisitMark;

    /**
     * backgroundColor and darkArrowBgColor have no initializer, so constructors that do not take
     * them leave both at 0.
     */
    public int titleId,drawableId,backgroundColor,darkArrowBgColor;
    public Class<? extends AppCompatActivity> activityClass;
    public String transString,isCheckVisit, isTrip;

    /**
     * Leaves the colour fields alone: menuTextColor and iconTinColor keep their default resource
     * ids, and backgroundColor and darkArrowBgColor stay 0.
     */
    public  MenuDataHolder(int titleId, int drawableId,Class<? extends AppCompatActivity> activityClass, String transString,
                           String isCheckVisit, String isTrip) {
        this.titleId = titleId;
        this.drawableId = drawableId;
        this.activityClass = activityClass;
        this.transString = transString;
        this.isCheckVisit = isCheckVisit;
        this.isTrip = isTrip;
    }



    /**
     * Sets all four colour fields explicitly, replacing the default text and icon tint ids.
     */
    public  MenuDataHolder(int titleId, int drawableId,Class<? extends AppCompatActivity> activityClass, String transString,
                           String isCheckVisit, String isTrip,int backgroundColor,
                           int menuTextColor,int darkArrowBgColor, int iconTinColor) {
        this.titleId = titleId;
        this.drawableId = drawableId;
        this.activityClass = activityClass;
        this.transString = transString;
        this.isCheckVisit = isCheckVisit;
        this.isTrip = isTrip;

        this.backgroundColor = backgroundColor;
        this.menuTextColor = menuTextColor;
        this.darkArrowBgColor = darkArrowBgColor;
        this.iconTinColor = iconTinColor;
    }



    /**
     * Same as the previous overload, except isCheckVisit is fixed to "Yes" and isTrip to "No".
     */
    public  MenuDataHolder(int titleId, int drawableId,Class<? extends AppCompatActivity> activityClass, String transString,
                           int backgroundColor, int menuTextColor,int darkArrowBgColor, int iconTinColor) {
        this.titleId = titleId;
        this.drawableId = drawableId;
        this.activityClass = activityClass;
        this.transString = transString;

        this.isCheckVisit = "Yes";
        this.isTrip = "No";

        this.backgroundColor = backgroundColor;
        this.menuTextColor = menuTextColor;
        this.darkArrowBgColor = darkArrowBgColor;
        this.iconTinColor = iconTinColor;
    }


    // default color resource ids
    public int menuTextColor=R.color.menu_text;
    /**
     * Java runs field initializers before any constructor body, wherever they sit in the class, so
     * constructors that assign these fields override the defaults.
     */
    public int iconTinColor=R.color.menu_icon_tint;

    /**
     * Shortest title-id form: isCheckVisit becomes "Yes", isTrip becomes "No", and all colours
     * stay at their defaults.
     */
    public  MenuDataHolder(int titleId, int drawableId,Class<? extends AppCompatActivity> activityClass, String transString) {
        this.titleId = titleId;
        this.drawableId = drawableId;
        this.activityClass = activityClass;
        this.transString = transString;

        this.isCheckVisit = "Yes";
        this.isTrip = "No";
    }
    /**
     * Takes isCheckVisit from the caller but fixes isTrip to "No".
     */
    public  MenuDataHolder(int titleId, int drawableId,Class<? extends AppCompatActivity> activityClass, String transString,
                           String isCheckVisit) {
        this.titleId = titleId;
        this.drawableId = drawableId;
        this.activityClass = activityClass;
        this.transString = transString;
        this.isCheckVisit = isCheckVisit;

        this.isTrip = "No";
    }
    /**
     * Sets only the text and icon tint colours; backgroundColor and darkArrowBgColor stay 0.
     */
    public  MenuDataHolder(int titleId, int drawableId,Class<? extends AppCompatActivity> activityClass, String transString,
                           String isCheckVisit, String isTrip,int menuTextColor,int iconTinColor) {
        this.titleId = titleId;
        this.drawableId = drawableId;
        this.activityClass = activityClass;
        this.transString = transString;
        this.isCheckVisit = isCheckVisit;
        this.isTrip = isTrip;
        this.menuTextColor = menuTextColor;
        this.iconTinColor = iconTinColor;
    }

    /**
     * String-title form: titleId stays 0 and transString stays null.
     */
    public  MenuDataHolder(String titleNameString, int drawableId,Class<? extends AppCompatActivity> activityClass,
                           int menuId,String isCheckVisit, String isTrip) {
        this.titleNameString = titleNameString;
        this.drawableId = drawableId;
        this.activityClass = activityClass;
        this.menuId = menuId;
        this.isCheckVisit = isCheckVisit;
        this.isTrip = isTrip;
    }

    public  MenuDataHolder(String titleNameString, int drawableId,Class<? extends AppCompatActivity> activityClass,
                           int menuId,String isCheckVisit, String isTrip,String ByVisits) {
        this.titleNameString = titleNameString;
        this.drawableId = drawableId;
        this.activityClass = activityClass;
        this.menuId = menuId;
        this.isCheckVisit = isCheckVisit;
        this.isTrip = isTrip;
        // Calls equals on ByVisits, so a null argument throws NullPointerException, and any value
        // other than exactly "Yes", such as "yes", gives false.
        ByVisitMark = ByVisits.equals("Yes");
    }

}
