package notebook;

import com.zalrolix.screens.garlevel.upsell.product.journal.mc.McNotebookParam;

/**
 * Holds the parameters of the Mc notebook campaign that a deep link started; null while no such
 * campaign is open.
 */
public final class NotebookParamHolder {
    private static NotebookParamHolder instance;

    public McNotebookParam param = null;

    public static NotebookParamHolder getInstance() {
        if (instance == null) {
            instance = new NotebookParamHolder();
        }
        return instance;
    }
}
