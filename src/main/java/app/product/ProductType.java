package app.product;

/**
 * Product lines, each mapped to a short code string, for example PhotoBooks to "pb".
 */
public enum ProductType {
    FPCards("fc"),
    InkCards("ink"),
    Postagram("pg"),
    JallaTor("fp"),
    PhotoBooks("pb"),
    PhotoTitles("pt"),
    EasyTitle("et"),
    Gifts("fg");

    public String code;

    ProductType(String code) {
        this.code = code;
    }
}
