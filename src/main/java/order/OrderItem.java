package order;

import java.io.Serializable;

/**
 * The stamp line of a paid self-ink order, as read from the pay response.
 */
public final class OrderItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int quantity;
    public float originalSubtotal;
    public float amount;
    public String description;
}
