package com.zalrolix.screens.garlevel.upsell.product.dynamic.template;

/**
 * One size that a dynamic product layout is offered in, as the layout's "sizes" entry gives it,
 * for example "11oz".
 */
public class DynamicTemplateSize {

    private String size;

    public String getSize() {
        return size;
    }
}
