package app.analytics4;

/**
 * A singleton object holding the popup dialog currently
 * tracked by the app.
 */
public final class DialogController {
    /**
     * Created once when the class loads, so every caller shares this instance.
     */
    public static final DialogController sharedController = new DialogController();
    public androidx.appcompat.app.AlertDialog.Builder dialog = null;

    public static DialogController sharedController(){
        return sharedController;
    }
}
