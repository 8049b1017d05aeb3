// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// How text is printed: alignment (0 left, 1 centre, 2 right), emphasis, underline, font, and for
// label languages the position, rotation and magnification.
package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.Position;
import com.rt.printerlibrary.enumerate.CpclFontTypeEnum;
import com.rt.printerlibrary.enumerate.ESCFontTypeEnum;
import com.rt.printerlibrary.enumerate.PrintRotation;
import com.rt.printerlibrary.enumerate.SettingEnum;
import com.rt.printerlibrary.enumerate.TscFontTypeEnum;

/**
 * Text options are public fields with defaults, read directly by Cmd.getTextCmd; each setter only
 * assigns its value.
 */
public class TextSetting {
    public int align;
    public SettingEnum bold = SettingEnum.Disable;
    public SettingEnum underline = SettingEnum.Disable;
    public SettingEnum escSmallCharactor = SettingEnum.Disable;
    public ESCFontTypeEnum escFontType;
    public CpclFontTypeEnum cpclFontType = CpclFontTypeEnum.Font_Chinese_24x24;
    public TscFontTypeEnum tscFontType = TscFontTypeEnum.Font_TSS24_BF2_For_Simple_Chinese;
    public Position txtPrintPosition = new Position(0, 0);
    public PrintRotation printRotation = PrintRotation.Rotate0;
    public int xMultiplication = 1;
    public int yMultiplication = 1;

    public void setAlign(int align) {
        this.align = align;
    }

    public void setBold(SettingEnum bold) {
        this.bold = bold;
    }

    public void setUnderline(SettingEnum underline) {
        this.underline = underline;
    }

    public void setIsEscSmallCharactor(SettingEnum small) {
        this.escSmallCharactor = small;
    }

    public void setEscFontType(ESCFontTypeEnum escFontType) {
        this.escFontType = escFontType;
    }

    public void setCpclFontTypeEnum(CpclFontTypeEnum cpclFontType) {
        this.cpclFontType = cpclFontType;
    }

    public void setTscFontTypeEnum(TscFontTypeEnum tscFontType) {
        this.tscFontType = tscFontType;
    }

    public void setTxtPrintPosition(Position position) {
        this.txtPrintPosition = position;
    }

    public void setPrintRotation(PrintRotation printRotation) {
        this.printRotation = printRotation;
    }

    public void setxMultiplication(int x) {
        this.xMultiplication = x;
    }

    public void setyMultiplication(int y) {
        this.yMultiplication = y;
    }
}
