/*
 * Pairs a text with a validity flag, both given to the constructor and left public.
 */
package app.caption;

public final class CaptionTagData
{
    public String text;
    public boolean valid;
    
    public CaptionTagData(final boolean valid, final String text) {
        super();
        this.valid = valid;
        this.text = text;
    }
}
