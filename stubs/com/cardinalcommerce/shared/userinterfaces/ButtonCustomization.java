// Stand-in for the Cardinal Mobile SDK (3-D Secure device service, com.cardinalcommerce), which no registry here
// serves; Braintree's three-d-secure library calls it. Only the members Braintree references.
package com.cardinalcommerce.shared.userinterfaces;

public class ButtonCustomization {
    private String backgroundColor;
    private int cornerRadius;
    private String textColor;
    private String textFontName;
    private int textFontSize;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String value) {
        backgroundColor = value;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int value) {
        cornerRadius = value;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String value) {
        textColor = value;
    }

    public String getTextFontName() {
        return textFontName;
    }

    public void setTextFontName(String value) {
        textFontName = value;
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    public void setTextFontSize(int value) {
        textFontSize = value;
    }
}
