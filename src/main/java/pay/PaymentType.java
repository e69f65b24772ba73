package pay;

/**
 * The kind of payment a payment form takes; the ELV (German direct debit) form is the only one
 * that names it.
 */
public enum PaymentType {
    ELV
}
