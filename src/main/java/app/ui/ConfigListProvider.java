/*
 * Supplies a list of androidx.camera.core.impl.e objects through getConfigs.
 */
package app.ui;

import java.util.List;

public interface ConfigListProvider {
   List<androidx.camera.core.impl.e> getConfigs();
}
