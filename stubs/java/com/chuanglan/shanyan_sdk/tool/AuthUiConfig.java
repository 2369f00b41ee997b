// Stand-in for the ShanYan (Chuanglan) one-key login SDK's auth-page UI config (com.chuanglan.shanyan_sdk), which is not served.
// Plain values with getters; unset values are 0, false or null.
package com.chuanglan.shanyan_sdk.tool;

import java.util.List;

public class AuthUiConfig {
    public int logoWidthDip;
    public int logoHeightDip;
    public int navColor;
    public String navTitle;
    public int navTextColor;
    public String navReturnImgPath;
    public String logoImgPath;
    public int logoOffsetY;
    public boolean logoHidden;
    public int numberColor;
    public int numFieldOffsetY;
    public String logBtnImgPath;
    public String logBtnText;
    public int logBtnTextColor;
    public int logBtnOffsetY;
    public int sloganTextColor;
    public int sloganOffsetY;
    public String clauseOneName;
    public String clauseTwoName;
    public String clauseOneUrl;
    public String clauseTwoUrl;
    public int clauseColorHighlight;
    public int clauseColor;
    public int privacyOffsetY;
    public List<ButtonItem> widgets;

    public int getLogoWidthDip() {
        return logoWidthDip;
    }

    public int getLogoHeightDip() {
        return logoHeightDip;
    }

    public int getNavColor() {
        return navColor;
    }

    public String getNavTitle() {
        return navTitle;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    public String getNavReturnImgPath() {
        return navReturnImgPath;
    }

    public String getLogoImgPath() {
        return logoImgPath;
    }

    public int getLogoOffsetY() {
        return logoOffsetY;
    }

    public boolean isLogoHidden() {
        return logoHidden;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public int getNumFieldOffsetY() {
        return numFieldOffsetY;
    }

    public String getLogBtnImgPath() {
        return logBtnImgPath;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public int getLogBtnTextColor() {
        return logBtnTextColor;
    }

    public int getLogBtnOffsetY() {
        return logBtnOffsetY;
    }

    public int getSloganTextColor() {
        return sloganTextColor;
    }

    public int getSloganOffsetY() {
        return sloganOffsetY;
    }

    public String getClauseOneName() {
        return clauseOneName;
    }

    public String getClauseTwoName() {
        return clauseTwoName;
    }

    public String getClauseOneUrl() {
        return clauseOneUrl;
    }

    public String getClauseTwoUrl() {
        return clauseTwoUrl;
    }

    public int getClauseColorHighlight() {
        return clauseColorHighlight;
    }

    public int getClauseColor() {
        return clauseColor;
    }

    public int getPrivacyOffsetY() {
        return privacyOffsetY;
    }

    public List<ButtonItem> getWidgets() {
        return widgets;
    }
}
