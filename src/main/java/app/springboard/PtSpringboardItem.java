/*
 * Drives one drawer springboard entry and its drawer link view for the "pt" item, with no locale
 * restriction. The constructor stores the preference flags, the free count and the install state.
 * The update methods apply those stored values, together with live account and remote-config
 * checks, to visibility, the new badge, the subtitle and the height.
 * SpringboardPresenter.refreshAll calls each update method in order.
 */
package app.springboard;

import account.AccountManager;
import account.RemoteConfig;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.tracking.LocaleHelper;
import app.click.DrawerItemHelper;
import app.common.AppUtils;
import app.common.PreferenceStore;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

public class PtSpringboardItem implements SpringboardItem
{

  public boolean isNew, seenInDrawer, installed;
  public int freeCount;
  public View linkView;
  public ViewGroup container;

  public PtSpringboardItem(ImageView drawerLink, ViewGroup container) {
    this.container = container;
    this.linkView = drawerLink;

    isNew = PreferenceStore.instance().getBoolean("key_new_pt", false);
    seenInDrawer = PreferenceStore.instance().getBoolean("key_seen_in_drawer_pt", false);
    freeCount = AccountManager.getAppFreeCount("pt");
    // The install check needs the container's context, so installed remains false when the
    // container is null.
    if (this.container != null) {
      installed = AppUtils.isPTInstalled(this.container.getContext());
    }
  }

  /**
   * The link must be enabled by remote config and a login must exist; there is no locale
   * condition.
   */
  public boolean isLinkVisible() {
    return RemoteConfig.showPTLinkInDrawer() && AccountManager.hasLogin();
  }

  @Override
  public void updateNewBadge() {
    if (container == null)
    {
      return;
    }

    if (!isLinkVisible()) {
      return;
    }
    View textViewNew = container.findViewById(R.id.TextView_springboard_new);
    // The badge shows only when the user has not bought on PT, the app was not installed at
    // construction time and isNew is false.
    if (AccountManager.isUserBuyOnPT()) {
      textViewNew.setVisibility(View.GONE);
      return;
    }
    if (installed) {
      textViewNew.setVisibility(View.GONE);
      return;
    }
    if (isNew) {
      textViewNew.setVisibility(View.GONE);
      return;
    }
    textViewNew.setVisibility(View.VISIBLE);
  }

  @Override
  public void updateLinkVisibility()
  {

    if (linkView == null) { return; }
    if (!AccountManager.hasLogin()) {
      linkView.setVisibility(View.GONE);
      return;
    }
    if (AccountManager.isUserBuyOnPT()) {
      linkView.setVisibility(View.GONE);
      return;
    }
    if (!isLinkVisible()) {
      linkView.setVisibility(View.GONE);
      return;
    }
    // A null container hides the link, and installation is queried live here rather than read from
    // the installed field.
    if (container == null || AppUtils.isPTInstalled(container.getContext())) {
      linkView.setVisibility(View.GONE);
      return;
    }
    // The container must have a tag, because its string form is the drawer item key.
    if (!DrawerItemHelper.INSTANCE.hasDrawerItem(container.getTag().toString())) {
      linkView.setVisibility(View.GONE);
      return;
    }
    if (isNew) {
      linkView.setVisibility(View.GONE);
      return;
    }
    if (seenInDrawer) {
      linkView.setVisibility(View.GONE);
      return;
    }
    linkView.setVisibility(View.VISIBLE);
  }

  @Override
  public void updateSubtitle()
  {
    if (container == null) { return; }
    if (!isLinkVisible()) { return; }
    TextView textViewSubTitle = container.findViewById(R.id.TextView_sub_title);
	if (textViewSubTitle == null) { return; }
    // The subtitle text is set even when a zero free count hides it.
    textViewSubTitle.setVisibility(freeCount > 0 ? View.VISIBLE : View.GONE);
    textViewSubTitle.setText(LocaleHelper.getString(R.string.TXT_SPRINGBOARD_PT));
  }

  @Override
  public void updateContainerVisibility() {
    if (container == null) { return; }
    if (!isLinkVisible()) {
      container.setVisibility(View.GONE);
      return;
    }
    container.setVisibility(View.VISIBLE);
  }

  @Override
  public void updateLayout()
  {
    if (container == null) { return; }
    if (!isLinkVisible()) { return; }
    Resources resources = PurpleRainApp.getLastInstance().getResources();
    // For example, installed with a freeCount of 4 gives the dp_70 height, installed with 0 gives
    // dp_54, and not installed always gives dp_70.
    if (installed) {
      if (freeCount > 0) {
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, (int) resources.getDimension(R.dimen.dp_70)));
      } else {
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, (int) resources.getDimension(R.dimen.dp_54)));
      }
    } else {
      container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout
              .LayoutParams.MATCH_PARENT, (int) resources.getDimension(R.dimen.dp_70)));
    }
  }
}
