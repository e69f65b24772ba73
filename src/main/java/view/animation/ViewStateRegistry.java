/*
 * Lazily created shared list of AnimatedView entries. addViewState ignores null and any entry
 * whose view id is already listed, so the first entry registered for an id is the one kept.
 */
package view.animation;

import java.util.ArrayList;

public final class ViewStateRegistry {
  public static ViewStateRegistry instance;
  public ArrayList<AnimatedView> viewStates = new ArrayList<>();

  public static ViewStateRegistry getInstance() {
    if (instance == null) {
      instance = new ViewStateRegistry();
    }
    return instance;
  }

  public void addViewState(AnimatedView animatedView) {
    if (animatedView != null) {
      boolean isViewInList = false;
      ArrayList<AnimatedView> arrayList = this.viewStates;
      if (!(arrayList == null || arrayList.isEmpty())) {
        for (int i = 0; i < this.viewStates.size(); i++) {
          // Views without an id all report View.NO_ID, so only the first of them is kept.
          if (animatedView.viewId == this.viewStates.get(i).viewId) {
            isViewInList = true;
          }
        }
      }
      if (!isViewInList) {
        this.viewStates.add(animatedView);
      }
    }
  }
}
