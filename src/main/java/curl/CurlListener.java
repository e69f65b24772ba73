package curl;

/**
 * Page turns of a curling book. Every call has an empty default, so a listener takes the ones it
 * needs.
 */
public interface CurlListener {
    default void onNextPage() {
    }

    default void onPreviousPage() {
    }

    /** A turn started on the sheet of that index. */
    default void onCurlPageStartCurl(int index) {
    }

    /** The book now shows the sheet of that index. */
    default void onCurlPageChanged(int index) {
    }
}
