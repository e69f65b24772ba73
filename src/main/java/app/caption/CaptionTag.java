/*
 * Mutable text and validity pair that starts out invalid with empty text.
 */
package app.caption;

public final class CaptionTag
{
    public String text;
    public boolean valid;
    
    public CaptionTag() {
        super();
        this.valid = false;
        this.text = "";
    }
}
