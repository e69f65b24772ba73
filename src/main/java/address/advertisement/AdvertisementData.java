package address.advertisement;

/**
 * Advertisement content that the address review page shows in place of its plain buttons.
 */
public final class AdvertisementData {
    public String title;
    public String content;
    public String actionText;
    public String skipText;
    public String imageUrl;
    public boolean hidden;
    public boolean personalNoteFlag;
}
