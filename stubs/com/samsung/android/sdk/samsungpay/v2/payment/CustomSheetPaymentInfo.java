// Stand-in for the Samsung Pay SDK (shipped with Braintree samsung-pay, not served): what a Samsung Pay
// payment sheet asks for.
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

public class CustomSheetPaymentInfo {
    /**
     * Only two of the address modes exist in this stub, while the Samsung Pay SDK's enum also has
     * other modes for billing or shipping.
     */
    public enum AddressInPaymentSheet {
        DO_NOT_SHOW,
        NEED_BILLING_AND_SHIPPING
    }

    private final String orderNumber;
    private final AddressInPaymentSheet addressInPaymentSheet;
    private final String merchantCountryCode;
    private final CustomSheet customSheet;

    private CustomSheetPaymentInfo(Builder builder) {
        orderNumber = builder.orderNumber;
        addressInPaymentSheet = builder.addressInPaymentSheet;
        merchantCountryCode = builder.merchantCountryCode;
        customSheet = builder.customSheet;
    }

    public static class Builder {
        private String orderNumber;
        private AddressInPaymentSheet addressInPaymentSheet = AddressInPaymentSheet.DO_NOT_SHOW;
        private String merchantCountryCode;
        private CustomSheet customSheet;

        public Builder setOrderNumber(String orderNumber) {
            this.orderNumber = orderNumber;
            return this;
        }

        public Builder setAddressInPaymentSheet(AddressInPaymentSheet addressInPaymentSheet) {
            this.addressInPaymentSheet = addressInPaymentSheet;
            return this;
        }

        public Builder setMerchantCountryCode(String merchantCountryCode) {
            this.merchantCountryCode = merchantCountryCode;
            return this;
        }

        public Builder setCustomSheet(CustomSheet customSheet) {
            this.customSheet = customSheet;
            return this;
        }

        public CustomSheetPaymentInfo build() {
            return new CustomSheetPaymentInfo(this);
        }
    }
}
