// Stand-in for the Cardinal Mobile SDK (3-D Secure device service, com.cardinalcommerce), which no registry here
// serves; Braintree's three-d-secure library calls it. Only the members Braintree references.
package com.cardinalcommerce.shared.userinterfaces;

import com.cardinalcommerce.shared.models.enums.ButtonType;

public class UiCustomization {
    public void setButtonCustomization(ButtonCustomization customization, ButtonType type) {
    }

    public void setLabelCustomization(LabelCustomization customization) {
    }

    public void setTextBoxCustomization(TextBoxCustomization customization) {
    }

    public void setToolbarCustomization(ToolbarCustomization customization) {
    }
}
