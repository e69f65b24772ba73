/*
 * Hosts the design steps of one upsell product in a single fragment container: template chooser,
 * blanket item page, design page, size page and text editor. onCreate reads the product type,
 * copies the mc deeplink parameters out of their managers and picks the first page. The show
 * methods each set the toolbar title, inset and up arrow, then pass one page to showFragment. Each
 * page field is created on first use and then kept, so later calls only give it a new template id.
 * onBackPressed steps back one page per press or, on the first page, asks before leaving. Continue
 * and skip both end in the base class and are handed the shared timer.
 */
package com.zalrolix.screens.garlevel.upsell.page;

import app.display.ScreenUtils;
import app.log.Logger;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnoro.wrenda.commonlibrary.data.AppInfo;
import com.alnoro.wrenda.commonlibrary.model.AppType;
import com.alnoro.wrenda.commonlibrary.retrofit.RequestCallback;
import com.alnoro.wrenda.commonlibrary.track.TrackManager;
import com.zalrolix.fpuk.R;
import com.zalrolix.common.MDCart;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.MDBaseFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateManager;
import com.zalrolix.screens.garlevel.upsell.DealSource;
import com.zalrolix.screens.garlevel.upsell.UpsellManager;
import app.upsell4.ProductType;
import com.zalrolix.screens.garlevel.upsell.mc.McUtil;
import com.zalrolix.screens.garlevel.upsell.product.McBlanket.McBlanketFragment;
import com.zalrolix.screens.garlevel.upsell.product.McBlanket.McBlanketItemFragment;
import com.zalrolix.screens.garlevel.upsell.product.McBlanket.McBlanketManager;
import com.zalrolix.screens.garlevel.upsell.product.McBlanket.McBlanketParam;
import com.zalrolix.screens.garlevel.upsell.product.McBlanket.McBlanketViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.McDreamy.McDreamyManager;
import com.zalrolix.screens.garlevel.upsell.product.McDreamy.McDreamyParam;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.DynamicManager;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItemRepository;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicSizeFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.template.DynamicTemplate;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.template.DynamicTemplateGroup;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalTextEditFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.mc.McMaskManager;
import com.zalrolix.screens.garlevel.upsell.product.mask.mc.McMaskParam;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskCaption;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskCaptionRepository;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskTextEditFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.template.MaskTemplate;
import com.zalrolix.screens.garlevel.upsell.product.mask.template.MaskTemplateLookup;
import com.zalrolix.screens.garlevel.upsell.product.mug.McShamRockParam;
import com.zalrolix.screens.garlevel.upsell.product.mug.MugManager;
import com.zalrolix.screens.garlevel.upsell.product.mug.page.MugFragment;
import com.zalrolix.screens.garlevel.upsell.product.mug.page.MugShamrockFragment;
import com.zalrolix.screens.garlevel.upsell.product.mug.page.MugTextEditFragment;
import com.zalrolix.screens.garlevel.upsell.product.mug.page.MugViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.mug.template.MugTemplate;
import com.zalrolix.screens.garlevel.upsell.product.pillow.page.McDreamyFragment;
import com.zalrolix.screens.garlevel.upsell.product.pillow.page.PillowFragment;
import com.zalrolix.screens.garlevel.upsell.product.pillow.page.PillowTextEditFragment;
import com.zalrolix.screens.garlevel.upsell.product.pillow.page.PillowViewPagerFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Implements UpsellCallback: setContinueEnabled lets the flow switch the continue button, and
 * onUpsellFinished is left empty.
 */
public class UpsellTemplateActivity extends MDBaseUpsellActivity implements UpsellManager.UpsellCallback {

  // region -->>变量
  // View
  private Timer timer = new Timer();
  /**
   * Container that every page fragment is placed in; it is also the view passed when the soft
   * keyboard is hidden on back.
   */
  private View contentLayout;
  /**
   * Only enabled and recoloured through setContinueEnabled, and hidden by the show methods.
   */
  private Button continueButton;
  /**
   * Template chooser page, created lazily by showViewPagerFragment for the current product and
   * reused afterwards.
   */
  private MDBaseFragment viewPagerFragment;
  /**
   * Size page; only DYNAMIC products ever create one.
   */
  private MDBaseDesignFragment sizeFragment;
  /**
   * Text editor page. Its concrete type depends on the product, and onBackPressed checks that type
   * to decide who handles back.
   */
  private MDBaseFragment textEditFragment;
  /**
   * Set through setTemplateId, which also passes the id to BaseTemplateManager; writing the field
   * directly would skip that.
   */
  private String templateId;//the selected templateId
  /**
   * Item page; only BLANKET products create one, in showBlanketItem.
   */
  private MDBaseFragment itemFragment;
  /**
   * Design page. Its canContinue gates the continue button, it alone receives activity results,
   * and its picked photos decide whether back asks before leaving.
   */
  private MDBaseUpsellFragment upsellFragment;
  // Data
  private boolean fromUploading;
  /**
   * Stays 0 on a fresh start; replaced by the saved TimeOutTimeStamp value when the activity is
   * recreated.
   */
  private long timeOutTimeStamp = 0;

  // Deeplink parameters of the mc products
  private McDreamyParam dreamyParam = null;
  /**
   * These parameters are copied in onCreate and only read when the deal came from a deeplink. In
   * that case a locked and enabled parameter shows the up arrow on the chooser, and for the mug it
   * also selects the shamrock design page.
   */
  private McBlanketParam blanketParam = null;
  private McShamRockParam shamrockParam = null;
  private McMaskParam maskParam = null;
  // endregion

  // region -->> Lifecycle

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Lets the window shrink when the soft keyboard opens, instead of keeping its full height
    // behind it.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // true: returning to this page after uploading photos
    fromUploading = getIntent().getBooleanExtra("isFromUploading", false);
    // productLoaded comes from the base class. The intent extra is read only when it is false. A
    // value of the wrong type is caught and only logged, and productType keeps what it had.
    if (!productLoaded) {
      // The product may be missing, so read it from the intent
      try {
        Serializable serializable = getIntent().getSerializableExtra("INTENT_PARAM_PRODUCT");
        if (serializable != null) {
          productType = (ProductType) serializable;
        }

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    Logger.d("test mydeal", " product = " + productType);

    // Sends a design_page tracking event. A result is only logged and a failure is ignored, so the
    // page setup below does not depend on it.
    TrackManager.getInstance().track("design_page", new RequestCallback() {
      @Override
      public void onSuccess(Object schema) {
        handleResult((JSONObject) schema);
      }

      public void handleResult(JSONObject schema) {
        Logger.d("urlTrackMugs", schema != null ? schema.toString() : "");
      }

      @Override
      public void onFailure(String response) {

      }

      @Override
      public void onFinish() {

      }
    });
    // The layout has to be set before the findViewById calls below, or they would return null.
    setContentView(R.layout.activity_upsell_template);
    // Remember view
    contentLayout = findViewById(R.id.layout_fragment);
    continueButton = findViewById(R.id.editor_save_button);
    continueButton.setText(R.string.TXT_BUTTON_CONTINUE);

    // The click does nothing unless a design page exists and agrees that it can continue. Pressing
    // it while no design page has been made is therefore ignored.
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (upsellFragment != null && upsellFragment.canContinue()) {
          onContinue();

        }
      }
    });


    // For blanket, pillow and mask the manager's parameter is kept here and the manager is then
    // cleared, so later code reads only this copy. For the mug the parameter is read but the
    // manager is not cleared.
    if (productType == ProductType.BLANKET) {
      // Keep the mc deeplink parameters before the manager is cleared
      blanketParam = McBlanketManager.getInstance().getParam();
      McBlanketManager.getInstance().clear();
    } else if (productType == ProductType.PILLOW) {
      dreamyParam = McDreamyManager.getInstance().getParam();
      McDreamyManager.getInstance().clear();
    } else if (productType == ProductType.MASK) {
      //mask
      maskParam = McMaskManager.getInstance().getParam();
      McMaskManager.getInstance().clear();
    } else if (productType == ProductType.MUG) {
      shamrockParam = MugManager.getInstance().getParam();
    }

    // Chooses the first page. Returning from a photo upload goes straight to the design page of
    // the uploaded template. Otherwise the chooser is shown when template selection is required,
    // or else the design page of the first template id. A null or empty id list, or a null
    // productType, shows no page at all.
    if (productType != null) {
      if (fromUploading) {
        //返回的时候,就直接跳转到designer 页
        showDesignFragment(DynamicManager.getInstance().getUploadedTemplateId());
      } else {
        if (DynamicManager.getInstance().isTemplateSelectionRequired()) {
          showViewPagerFragment();
        } else {
          // 直接跳转到设计页面
          ArrayList<String> templateIds = DynamicManager.getInstance().getTemplateIds();
          if (templateIds != null && templateIds.size() > 0) {
            showDesignFragment(templateIds.get(0));
          }
        }
      }
    }
    // The saved timeout stamp is restored only after the first page has been chosen, so page setup
    // does not see it.
    if (savedInstanceState != null) {
      Logger.d("UpsellActivity", "onCreate--->" + "savedInstanceState != null");
      if (savedInstanceState.containsKey("TimeOutTimeStamp")) {
        timeOutTimeStamp = savedInstanceState.getLong("TimeOutTimeStamp");
      }
    }


    // The upsell manager is started last, after the pages and the saved stamp are in place.
    UpsellManager.getInstance().start();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the design page is given activity results; the other pages never receive them.
    if (upsellFragment != null) {
      upsellFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The same timer is also passed to completeUpsell and declineUpsell.
    timer.cancel();
    Logger.d("==================", "timer.cancel");
  }

  // endregion

  // region -->> Properties
  public Button getContinueButton() {
    return continueButton;
  }
  // endregion

  // region -->> Implementations

  @Override
  public void onBackPressed() {
    // Hide the software keyboard first.
    ScreenUtils.hideSoftKeyboard(this, contentLayout);

    // Back is matched against the first visible page in this order: size, design, item, text
    // editor, then chooser. Each match returns, so one press moves back only one step. From the
    // size page, DYNAMIC goes back to the design page of the current template and every other
    // product goes to the chooser.
    if (sizeFragment != null && sizeFragment.isVisible()) {
      switch (productType) {
        case DYNAMIC:
          showDesignFragment(getTemplateId());
          return;

        default:
          showViewPagerFragment();
          return;
      }
    }

    // From the design page, BLANKET returns to the item page of the current template, MASK lets
    // the page handle back, and other products go to the chooser. DYNAMIC goes to the chooser only
    // when template selection is required; otherwise it breaks out and falls through to the checks
    // below.
    if (upsellFragment != null && upsellFragment.isVisible()) {
      switch (productType) {
        case DYNAMIC:
          if (DynamicManager.getInstance().isTemplateSelectionRequired()) {
            showViewPagerFragment();
            return;
          }
          break;

        case BLANKET:
          showBlanketItem(getTemplateId());
          return;
        case MASK:
          ((MaskFragment) upsellFragment).handleBack();
          return;
        default:
          showViewPagerFragment();
          return;
      }
    }

    // The item page always steps back to the chooser.
    if (itemFragment != null && itemFragment.isVisible()) {
      showViewPagerFragment();
      return;
    }

    // Known editor types handle back themselves; any other editor goes back to the design page of
    // the current template. All of these paths return.
    if (textEditFragment != null && textEditFragment.isVisible()) {
      if (textEditFragment instanceof MugTextEditFragment) {
        // 判断有没有添加或修改过文字，没时直接返回到上个页面，不给提示
        ((MugTextEditFragment) textEditFragment).handleBack();
      } else if (textEditFragment instanceof PillowTextEditFragment) {
        ((PillowTextEditFragment) textEditFragment).handleBack();
      } else if (textEditFragment instanceof MaskTextEditFragment) {
        ((MaskTextEditFragment) textEditFragment).handleBack();
      } else if (textEditFragment instanceof DynamicTextEditFragment) {
        ((DynamicTextEditFragment) textEditFragment).handleBack();
      } else {
        showDesignFragment(getTemplateId());
      }
      return;
    }

    // Reached on a visible chooser, or on any page when no template selection is required, such as
    // a DYNAMIC design page that fell through above.
    if ((viewPagerFragment != null && viewPagerFragment.isVisible()) || !DynamicManager.getInstance().isTemplateSelectionRequired()) {

      // Masks hand back to the chooser page itself, before the product-flow checks run.
      if (productType == ProductType.MASK) {
        ((MaskViewPagerFragment) viewPagerFragment).handleBack();
        return;
      }
      // In the product flow, back does nothing once the upsell is completed. Otherwise the flow is
      // disabled first. Picked photos on the design page, or cart items of this product, bring up
      // the exit dialog. With neither, an mc product has its cart items removed and the upsell
      // skipped, and the activity then goes back.
      if (productLoaded) {
        if (!UpsellManager.getInstance().isCompleted(productType)) {
          UpsellManager.getInstance().setFlowEnabled(false);
          if (upsellFragment != null && upsellFragment.pickedPhotos != null) {
            showExitDialog();
          } else {
            List<MDCart.MDCartItem> selectedPhotos = new ArrayList<>();
            if (productType != null) {
              selectedPhotos = MDCart.getInstance().getItems(productType);
            }
            if (selectedPhotos != null && selectedPhotos.size() != 0) {
              showExitDialog();
            } else {
              //如果是mc身份，删除的时候，需要先说服mc那一层。
              if (McUtil.isMcUI(productType)) {
                if (productType != null) {
                  MDCart.getInstance().removeItems(productType);
                }
                skipUpsell();
              }
              super.onBackPressed();
            }

          }
        }
      } else {
        // Not in product flow :the document mode
        if (viewPagerFragment == null || !viewPagerFragment.isVisible()) {
          showExitDialog();
        }
      }
      return;
    }
    // Reached only when template selection is required and none of the checked pages is visible.
    super.onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar up arrow runs the same back logic; the return value still comes from the base
    // class.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
  // endregion

  // region -->> Helpers
  public String getTemplateId() {
    return templateId;
  }

  /**
   * The id is stored here and in BaseTemplateManager, keeping both in step.
   */
  public void setTemplateId(String templateId) {
    this.templateId = templateId;
    BaseTemplateManager.getInstance().setTemplateId(templateId);
  }

  /**
   * A null page is ignored, so callers can pass a field their product never creates. Every
   * fragment the manager holds is passed to the transaction before the target is handled, and the
   * target is treated differently depending on whether it is already added. If anything in that
   * block throws, a single call with the container id and the page is used instead. An
   * IllegalStateException from the final call is only logged.
   */
  private void showFragment(Fragment pageFragment) {
    if (pageFragment == null) {
      return;
    }

    // Hide the other fragments and show this one, reusing added instances
    FragmentManager fmgr = getSupportFragmentManager();
    fmgr.b();
    FragmentTransaction transaction = fmgr.beginTransaction();
    // The fade animations are set for entering and leaving, and for the matching pop directions.
    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);

    try {
      List<Fragment> fragments = fmgr.getFragments();
      if (fragments != null) {
        for (Fragment f1 : fragments) {
          if (f1 != null) {
            transaction.b(f1);
          }
        }
      }

      if (pageFragment.isAdded()) {
        transaction.c(pageFragment);
      } else {
        transaction.a(R.id.layout_fragment, pageFragment);
      }
    } catch (Exception e) {
      e.printStackTrace();
      transaction.b(R.id.layout_fragment, pageFragment);
    }

    try {
      transaction.c();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  /**
   * For available templates to choose
   */
  public void showViewPagerFragment() {
    // The chooser uses a 16dp start inset, while the other pages use -16dp.
    getToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, 16), 0);
    if (getSupportActionBar() != null) {
      // The up arrow is shown only for a deeplink deal with at least one locked and enabled mc
      // parameter, checked as shamrock, then blanket, then dreamy. For example, a deeplinked mug
      // deal whose shamrockParam is locked and enabled shows it, but the same parameter on a
      // non-deeplink deal does not.
      boolean isDeeplink = DealSource.isFromDeeplink(UpsellManager.getInstance().getDealSource());
      boolean shown = false;
      if (isDeeplink) {
        if (shamrockParam != null && shamrockParam.isEnabled() && shamrockParam.isLocked()) {
          shown = true;
        } else if (blanketParam != null && blanketParam.isEnabled() && blanketParam.isLocked()) {
          shown = true;
        } else if (dreamyParam != null && dreamyParam.isEnabled() && dreamyParam.isLocked()) {
          shown = true;
        }
      }
      // The mask always shows it, so a template can be chosen again
      if (productType == ProductType.MASK) {
        shown = true;
      }
      getSupportActionBar().setDisplayHomeAsUpEnabled(shown);
    }

    // None of the show methods here makes the continue button visible again.
    continueButton.setVisibility(View.INVISIBLE);
    // With a null productType no title is set and no page is created, so showFragment gets null
    // and does nothing unless a chooser was made earlier.
    if (productType != null) {
      switch (productType) {
        case MUG:
          //设置viewPager适配器
          if (viewPagerFragment == null) {
            viewPagerFragment = new MugViewPagerFragment();
          }
          setTextResById(R.id.editor_bar_title, R.string.TXT_CHOOSE_YOUR_DESIGN);
          break;

        case BLANKET:
          if (viewPagerFragment == null) {
            viewPagerFragment = new McBlanketViewPagerFragment();
          }
          //设置viewPager适配器
          setTextResById(R.id.editor_bar_title, R.string.TXT_MAKE_BLANKET);
          break;

        case PILLOW:
          if (viewPagerFragment == null) {
            viewPagerFragment = new PillowViewPagerFragment();
          }
          setTextResById(R.id.editor_bar_title, R.string.TXT_MAKE_MY_PILLOW);
          break;

        case JOURNAL:
          if (viewPagerFragment == null) {
            viewPagerFragment = new JournalViewPagerFragment();
          }
          setTextResById(R.id.editor_bar_title, R.string.TXT_MAKE_MY_JOURNAL);
          break;
        case MASK:
          if (viewPagerFragment == null) {
            viewPagerFragment = new MaskViewPagerFragment();
          }
          setTextResById(R.id.editor_bar_title, R.string.TXT_CHOOSE_MY_DESIGN);
          break;
        // The title and up arrow come from the select_template entry and override the up choice
        // made above. A hidden header hides the whole toolbar, and nothing here shows it again.
        // Without that entry the title is left as it was.
        case DYNAMIC:
          if (viewPagerFragment == null) {
            viewPagerFragment = new DynamicViewPagerFragment();
          }
          DynamicTemplate templateSelection = (DynamicTemplate) DynamicManager.getInstance().getTemplates().get("select_template");
          if (templateSelection != null) {
            if (templateSelection.header.visible) {
              setTextById(R.id.editor_bar_title, templateSelection.header.title);
              if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled((templateSelection.backButton.visible));
              }
            } else {
              getToolbar().setVisibility(View.GONE);
            }
          }
          break;
        default:
          setTextResById(R.id.editor_bar_title, R.string.TXT_CHOOSE_YOUR_DESIGN);
          break;
      }
    }

    showFragment(viewPagerFragment);
  }

  /**
   * Only a mask chooser receives the resetPosition flag. The new bundle replaces any arguments the
   * fragment already had.
   */
  public void setResetPosition(boolean reset) {
    if (viewPagerFragment != null && viewPagerFragment instanceof MaskViewPagerFragment) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("resetPosition", reset);
      viewPagerFragment.setArguments(bundle);
    }
  }

  /**
   * Shows the blanket item page.
   */
  public void showBlanketItem(String templateId) {
    // Only BLANKET builds an item page. For any other product itemFragment stays as it was, and
    // when it is null nothing is shown.
    getToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, -16), 0);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    switch (productType) {
      case BLANKET:
        setTextResById(R.id.editor_bar_title, R.string.TXT_MAKE_BLANKET);
        if (itemFragment == null) {
          itemFragment = new McBlanketItemFragment();
        }
        ((McBlanketItemFragment) itemFragment).setTemplateId(templateId);
        break;

      default:
        break;
    }

    showFragment(itemFragment);
  }

  public void showDesignFragment(String templateId) {

    getToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, -16), 0);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    continueButton.setVisibility(View.INVISIBLE);

    // Each product creates its own design page once and then sets the template id on it. DYNAMIC
    // takes its title and up arrow from the designer entry instead of a fixed string.
    switch (productType) {
      case MUG:

        // From a deeplink with the fixed mc parameters, the shamrock mug page is shown
        boolean isShamRockMug = false;
        // The shamrock page is chosen only for a deeplink deal whose shamrockParam is locked and
        // enabled. Otherwise the saved mug template decides between the two other titles, and a
        // missing template gives the MUG_2 title.
        if (DealSource.isFromDeeplink(UpsellManager.getInstance().getDealSource())) {
          if (shamrockParam != null && shamrockParam.isLocked() && shamrockParam.isEnabled()) {
            isShamRockMug = true;
          }
        }
        if (isShamRockMug) {
          setTextResById(R.id.editor_bar_title, R.string.TXT_MAKE_MY_MUG);
        } else {
          //需要根据不同的模板来判断是否属于makeMyMug3 的模板
          MugTemplate mugTemplate = PreferencesRepository.getInstance().getMugTemplate(templateId);
          if (mugTemplate != null && mugTemplate.isMakeMyMug3()) {
            setTextResById(R.id.editor_bar_title, R.string.TXT_MAKE_MY_MUG_3);
          } else {
            setTextResById(R.id.editor_bar_title, R.string.TXT_MAKE_MY_MUG_2);
          }
        }

        // The page type is fixed when the field is first created. A later call in a different
        // shamrock state keeps the old page and only changes its template id.
        if (upsellFragment == null) {
          if (isShamRockMug) {
            upsellFragment = new MugShamrockFragment();
          } else {
            upsellFragment = new MugFragment();
          }
        }

        ((MugFragment) upsellFragment).setTemplateId(templateId);
        break;

      case BLANKET:
        setTextResById(R.id.editor_bar_title, R.string.TXT_MAKE_BLANKET);
        if (upsellFragment == null) {
          upsellFragment = new McBlanketFragment();
        }
        ((McBlanketFragment) upsellFragment).setTemplateId(templateId);
        break;

      case PILLOW:
        setTextResById(R.id.editor_bar_title, R.string.TXT_MAKE_MY_PILLOW);
        if (upsellFragment == null) {
          // McDreamyManager decides dreamy or plain pillow once; the check below sets the id on
          // whichever type was created.
          upsellFragment = McDreamyManager.getInstance().isDreamy() ? new McDreamyFragment() : new PillowFragment();
        }
        if (upsellFragment instanceof McDreamyFragment) {
          ((McDreamyFragment) upsellFragment).setTemplateId(templateId);
        } else {
          ((PillowFragment) upsellFragment).setTemplateId(templateId);
        }

        break;

      case JOURNAL:
        setTextResById(R.id.editor_bar_title, R.string.TXT_MAKE_MY_JOURNAL);
        if (upsellFragment == null) {
          upsellFragment = new JournalFragment();
        }
        ((JournalFragment) upsellFragment).setTemplateId(templateId);
        break;
      case MASK:
        setTextResById(R.id.editor_bar_title, R.string.TXT_PERSONALIZE_MASK);
        // A new mask page receives the template id through its arguments, and an existing one
        // through setTemplateId.
        if (upsellFragment == null) {
          Bundle bundle = new Bundle();
          bundle.putString("templateId", templateId);
          upsellFragment = new MaskFragment();
          upsellFragment.setArguments(bundle);
        } else {
          ((MaskFragment) upsellFragment).setTemplateId(templateId);
        }
        break;
      case DYNAMIC:
        if (upsellFragment == null) {
          upsellFragment = new DynamicFragment();
        }
        // A missing designer entry leaves the title and up arrow as they were set at the top of
        // this method.
        DynamicTemplate templateSelection = (DynamicTemplate) DynamicManager.getInstance().getTemplates().get("designer");
        if (templateSelection != null) {
          if (templateSelection.header.visible) {
            setTextById(R.id.editor_bar_title, templateSelection.header.title);
            if (getSupportActionBar() != null) {
              getSupportActionBar().setDisplayHomeAsUpEnabled((templateSelection.backButton.visible));
            }
          } else {
            getToolbar().setVisibility(View.GONE);
          }
        }
        ((DynamicFragment) upsellFragment).setTemplateId(templateId);
        break;
      default:
        break;
    }

    showFragment(upsellFragment);
  }

  public void showSizeFragment(String templateId) {
    getToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, -16), 0);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // Only DYNAMIC creates a size page, titled from the select_size entry. For other products
    // sizeFragment stays null unless set earlier, and then nothing is shown.
    switch (productType) {
      case DYNAMIC:
        if (sizeFragment == null) {
          sizeFragment = new DynamicSizeFragment();
        }
        DynamicTemplate templateSelection = (DynamicTemplate) DynamicManager.getInstance().getTemplates().get("select_size");
        if (templateSelection != null) {
          if (templateSelection.header.visible) {
            setTextById(R.id.editor_bar_title, templateSelection.header.title);
            if (getSupportActionBar() != null) {
              getSupportActionBar().setDisplayHomeAsUpEnabled((templateSelection.backButton.visible));
            }
          } else {
            getToolbar().setVisibility(View.GONE);
          }
        }
        ((DynamicSizeFragment) sizeFragment).setTemplateId(templateId);
        break;
      default:
        break;
    }

    showFragment(sizeFragment);
  }

  /**
   * Shows the text editor of the current product.
   *
   * @param templateId template design ID for canvasView
   * @param index      canvas content index
   */
  public void showTextEdit(String templateId, int index) {
    // Passes an empty default photo URL; only the mug editor receives that value.
    showTextEdit(templateId, index, "");
  }

  public void showTextEdit(String templateId, int index, String defaultPhotoUrl) {
    // For MASK the title says edit when the mask template or the current caption already has text,
    // and add otherwise. Every other product starts with add, and DYNAMIC may replace it below.
    boolean hasContent = false;
    if (productType == ProductType.MASK) {
      MaskTemplate maskTemplate = MaskTemplateLookup.getMaskTemplate(templateId)
          .getTemplate();
      if (maskTemplate != null) {
        MaskCaption caption = MaskCaptionRepository.getInstance().getCurrentPage().getCaption();
        hasContent = !TextUtils.isEmpty(maskTemplate.text)
            || (caption != null && !TextUtils.isEmpty(caption.getText()));
      }
    } else {
      hasContent = false;
    }
    setTextResById(R.id.editor_bar_title, hasContent ? R.string.TXT_MASK_EDIT_TEXT : R.string.TXT_HC_ADD_TEXT);
    getToolbar().setContentInsetsRelative(ScreenUtils.dipToPixels(this, -16), 0);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    continueButton.setVisibility(View.INVISIBLE);
    // Mug, pillow and journal editors also receive the canvas index, and only the mug editor
    // receives the default photo URL. Mask and dynamic editors receive just the template id.
    switch (productType) {
      case MUG:
        if (textEditFragment == null) {
          textEditFragment = new MugTextEditFragment();
        }

        ((MugTextEditFragment) textEditFragment).setTemplateId(templateId);
        ((MugTextEditFragment) textEditFragment).setIndex(index);
        ((MugTextEditFragment) textEditFragment).setDefaultPhotoUrl(defaultPhotoUrl);
        break;

      case MASK:
        if (textEditFragment == null) {
          textEditFragment = new MaskTextEditFragment();
        }
        ((MaskTextEditFragment) textEditFragment).setTemplateId(templateId);
        break;

      case PILLOW:
        if (textEditFragment == null) {
          textEditFragment = new PillowTextEditFragment();
        }

        ((PillowTextEditFragment) textEditFragment).setTemplateId(templateId);
        ((PillowTextEditFragment) textEditFragment).setIndex(index);
        break;

      case JOURNAL:
        if (textEditFragment == null) {
          textEditFragment = new JournalTextEditFragment();
        }
        ((JournalTextEditFragment) textEditFragment).setTemplateId(templateId);
        ((JournalTextEditFragment) textEditFragment).setIndex(index);
        break;
      case DYNAMIC:

        if (textEditFragment == null) {
          textEditFragment = new DynamicTextEditFragment();
        }

        // With a visible edit_text header, the title is chosen by hasTextContent, which is given
        // the template id as a dynamic item id.
        DynamicTemplate templateSelection = (DynamicTemplate) DynamicManager.getInstance().getTemplates().get("edit_text");
        if (templateSelection != null) {
          if (templateSelection.header.visible) {
            boolean textContent = hasTextContent(templateId);
            String title = getString(textContent ? R.string.TXT_MASK_EDIT_TEXT : R.string.TXT_HC_ADD_TEXT);
            setTextById(R.id.editor_bar_title, title);
            if (getSupportActionBar() != null) {
              getSupportActionBar().setDisplayHomeAsUpEnabled((templateSelection.backButton.visible));
            }
          } else {
            getToolbar().setVisibility(View.GONE);
          }
        }

        ((DynamicTextEditFragment) textEditFragment).setTemplateId(templateId);
        break;
      default:
        break;
    }

    showFragment(textEditFragment);
  }

  /**
   * 是否含有文字
   *
   * @param itemId dynamicItem 的id
   * @return 是还是否
   */
  public boolean hasTextContent(String itemId) {
    // The item must exist in the repository and its group must be found, since neither lookup is
    // checked for null before use.
    DynamicItem currentUsedItem = DynamicItemRepository.getInstance().getItem(itemId);
    DynamicTemplateGroup templateGroup = DynamicManager.getInstance().getTemplateGroup(currentUsedItem.getTemplateId(), currentUsedItem.getStyle());

    // Only the first caption and the first template of the group are checked. For example, an item
    // whose first caption is empty and whose only text is in its second caption returns false,
    // unless the group's first template has text.
    if (currentUsedItem.getCaptions().size() > 0) {
      DynamicCaption dynamicCaption = (DynamicCaption) currentUsedItem.getCaptions().get(0);
      if (dynamicCaption != null && !TextUtils.isEmpty(dynamicCaption.getText())) {
        return true;
      }
    }

    if (templateGroup.getTemplates().size() > 0) {
      MaskTemplate mt = (MaskTemplate) templateGroup.getTemplates().get(0);
      if (mt != null && !TextUtils.isEmpty(mt.text)) {
        return true;
      }
    }
    return false;
  }

  public void onContinue() {
    // For the two app types checked here, the design page's pager view is captured and stored in
    // the cart as the preview bitmap before completion. This needs a design page with a created
    // view; other app types go straight to completion.
    if (AppInfo.getAppName() == AppType.InkCards || AppInfo.getAppName() == AppType.FPCards) {
      Bitmap bitmap = upsellFragment.capture(upsellFragment.getView().findViewById(R.id.pager));
      MDCart.getInstance().setPreviewBitmap(bitmap);
    }

    completeUpsell(timer);
  }

  public void skipUpsell() {
    // Sends a no_thanks event and logs both success and failure. The decline below does not depend
    // on either callback.
    TrackManager.getInstance().track("no_thanks", new RequestCallback() {
      @Override
      public void onSuccess(Object schema) {
        handleResult((JSONObject) schema);
      }

      public void handleResult(JSONObject schema) {
        Logger.d("urlTrackMugs", schema != null ? schema.toString() : "");
      }

      @Override
      public void onFailure(String response) {
        Logger.d("urlTrackMugs", response);

      }

      @Override
      public void onFinish() {

      }
    });
    declineUpsell(timer);
  }

  public void showExitDialog() {
    try {
      // The product type comes from UpsellManager rather than this activity's field. A dynamic
      // deal with at least one dynamic item gets the three-button dialog, and every other case
      // gets the yes/no dialog.
      if (ProductType.DYNAMIC == UpsellManager.getInstance().getProductType() && DynamicItemRepository.getInstance().getItems().size() > 0) {
        showDynamicExitDialog();
      } else {
        AlertDialog dialog = new AlertDialog.Builder(this).a(R.string.TXT_ARE_YOU_SURE).b(R.string.DLG_TEXT_CANCEL_UPSELL).a(R.string.TXT_YES, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Yes removes this product's cart items, and for masks also the mask templates and
            // captions, before skipping the upsell. No only closes the dialog.
            if (productType != null) {
              MDCart.getInstance().removeItems(productType);
            }
            if (ProductType.MASK == productType) {
              MDCart.getInstance().removeTemplates(ProductType.MASK);
              MaskCaptionRepository.getInstance().clear();
            }
            skipUpsell();
          }
        }).b(R.string.TXT_NO, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).b();
        // Colours are applied when the dialog is shown, because the buttons are only available
        // from then on.
        dialog.setOnShowListener(dialogInterface -> tintDialogButtons(dialog, dialogInterface));
        dialog.show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void tintDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
    dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
  }

  public void showDynamicExitDialog() {
    // The selected template's name fills both placeholders of the message, so a selected template
    // must exist.
    String exitMsg = String.format(getString(R.string.TXT_DYNAMIC_EXIT_MSG), DynamicManager.getInstance().getSelectedTemplate().name, DynamicManager.getInstance().getSelectedTemplate().name);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.a(R.string.TXT_ARE_YOU_SURE);
    builder.b(exitMsg);
    // Exit removes the deal's items and skips the upsell, continue only closes the dialog, and
    // checkout runs the same path as the continue button.
    builder.a(R.string.TXT_BUTTON_EXIT, (dialog, which) -> onConfirmExit(dialog, which));
    builder.b(R.string.TXT_MASK_EXIT_CONTINUE, UpsellTemplateActivity::onDismissDialog);
    builder.c(R.string.common_checkout, (dialog, which) -> onCheckoutClicked(dialog, which));
    AlertDialog dialog = builder.b();
    dialog.setOnShowListener(dialogInterface -> tintThreeDialogButtons(dialog, dialogInterface));
    dialog.show();

  }

  private void onConfirmExit(DialogInterface dialog, int which) {
    dialog.dismiss();
    // Items are removed by the deal id here, while the yes/no dialog removes them by product type.
    MDCart.getInstance().removeItems(UpsellManager.getInstance().getDeal().getId());
    skipUpsell();
  }

  /**
   * Static because it uses no activity state; it only closes the dialog.
   */
  private static void onDismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  private void onCheckoutClicked(DialogInterface dialog, int which) {
    dialog.dismiss();
    onContinue();
  }

  /**
   * Same as tintDialogButtons, plus the neutral button used by the three-button dialog.
   */
  private void tintThreeDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
    dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    dialog.getButton(Dialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.colorPrimary));
  }

  // endregion

  @Override
  public void setContinueEnabled(boolean enabled) {
    // Does nothing before setContentView has assigned the button. Disabled uses a grey tint from
    // resources and enabled switches back to white text.
    if (continueButton != null) {
      if (enabled) {
        continueButton.setEnabled(true);
        continueButton.setTextColor(Color.WHITE);
      } else {
        continueButton.setEnabled(false);
        continueButton.setTextColor(ContextCompat.getColor(this, R.color.radio_button_disable_color));
      }
    }
  }

  @Override
  protected void onVisibilityChanged(boolean byUser) {
    super.onVisibilityChanged(byUser);
    // Only the chooser is told about visibility changes, and only once it has been created.
    if (viewPagerFragment != null) {
      viewPagerFragment.notifyVisibilityChanged(byUser);
    }
  }

  public void addPhotosToCart() {
    // For each dynamic item, every photo already in the cart is updated with that item's sku and
    // the value 1. Photos missing from the cart are skipped, and no new cart entry is created.
    Map<String, DynamicItem> items = DynamicItemRepository.getInstance().getItems();
    for (Map.Entry<String, DynamicItem> entry : items.entrySet()) {
      DynamicItem dynamicItem = entry.getValue();
      for (GalnoVio galnoVio : dynamicItem.getPhotos()) {
        MDCart.MDCartItem mdCartItem = MDCart.getInstance().getItem(galnoVio.getId());
        if (mdCartItem != null) {
          mdCartItem.updateSku(dynamicItem.getSku(), 1);
        }
      }
    }
  }

  /**
   * Left empty, so finishing the upsell triggers nothing in this activity.
   */
  @Override
  public void onUpsellFinished() {
  }
}
