package listeners;

/**
 * A screen that takes the print size picked in the editor's "add another size" offer.
 */
public interface SizeSelectionTarget {

    /**
     * type is 4 for wallet sizes and 1 for the others; finish is the size's paper finish.
     */
    void onNewSizeSelected(String sizeKey, int type, String finish);
}
