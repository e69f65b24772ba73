package curl;

/**
 * The page-turn listener of the book preview; the same calls as CurlListener.
 */
public interface OnCurlPageListener extends CurlListener {
}
