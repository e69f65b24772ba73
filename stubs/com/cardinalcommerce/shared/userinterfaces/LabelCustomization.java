// Stand-in for the Cardinal Mobile SDK (3-D Secure device service, com.cardinalcommerce), which no registry here
// serves; Braintree's three-d-secure library calls it. Only the members Braintree references.
package com.cardinalcommerce.shared.userinterfaces;

public class LabelCustomization {
    private String headingTextColor;
    private String headingTextFontName;
    private int headingTextFontSize;
    private String textColor;
    private String textFontName;
    private int textFontSize;

    public String getHeadingTextColor() {
        return headingTextColor;
    }

    public void setHeadingTextColor(String value) {
        headingTextColor = value;
    }

    public String getHeadingTextFontName() {
        return headingTextFontName;
    }

    public void setHeadingTextFontName(String value) {
        headingTextFontName = value;
    }

    public int getHeadingTextFontSize() {
        return headingTextFontSize;
    }

    public void setHeadingTextFontSize(int value) {
        headingTextFontSize = value;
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
