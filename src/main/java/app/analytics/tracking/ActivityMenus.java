/*
 * Shared helpers for activity menus and sign-in navigation. The menu builders add one action item
 * under the id R.id.navigate_next, take a string resource for its title and a drawable resource
 * for its icon, and set its accessibility description from the resulting title.
 * CommangMenuOperation maps a selected item to an action. The navigation helpers start
 * SigninActivity or WebViewActivity with a Bundle of extras and a slide-in transition on the
 * calling activity.
 */
package app.analytics.tracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppLog;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.home.WebViewActivity;
import com.zalrolix.fpuk.R;
import ui.accessibility.AccessibilityUtils;

public final class ActivityMenus {

    public static final Context getCurrentContext() {
        return PurpleRainApp.getLastInstance();
    }

    /**
     * On the last page the item is titled navigate_next with no icon; otherwise it gets an empty
     * title and no icon, so only its id identifies it.
     */
    @SuppressLint("InlinedApi")
    public static final MenuItem CommonMenuCreation(Menu menu, boolean lastPage) {
        MenuItem actionMenuItem = null;

        if (lastPage){
            actionMenuItem = CommonMenuCreation(menu, R.string.navigate_next, -1);
        }else{
            actionMenuItem = CommonMenuCreation(menu, -1, -1);
        }
        return actionMenuItem;
    }

    public static final MenuItem CommonMenuCreation(Menu menu, int menu_title,int menu_icon)
    {
        return CommonMenuCreation(menu, menu_title, menu_icon, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    // showAsActionFlag is not applied; the item is always shown if there is room.
    public static final MenuItem CommonMenuCreation(Menu menu, int menu_title,int menu_icon, int showAsActionFlag)
    {
        MenuItem actionMenuItem = null;
        try {
            // A positive menu_title is used as a string resource id, and zero or -1 takes the
            // empty-title branch. A menu_icon of -1 means no icon; any other value is passed to
            // setIcon as a drawable resource.
            if (menu_title > 0) {
                actionMenuItem = menu.add(Menu.NONE, R.id.navigate_next, Menu.NONE, menu_title);
                if (actionMenuItem != null) {
                    if(menu_icon!=-1){actionMenuItem.setIcon(menu_icon);}
                    actionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }else{
                actionMenuItem = menu.add(Menu.NONE, R.id.navigate_next, Menu.NONE, "");
                if (actionMenuItem != null) {
                    if(menu_icon!=-1){actionMenuItem.setIcon(menu_icon);}
                    actionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
            }

            // The description is built from the item's title, so an item from the empty-title
            // branch gets a description built from an empty string.
            if (actionMenuItem != null) {
                actionMenuItem.setContentDescription(AccessibilityUtils.addButtonForContentDescription(actionMenuItem.getTitle().toString()));
            }
        } catch (Exception e) {
            // A failure is only reported. The method then returns whatever item existed before the
            // failure, possibly null, and an item already added stays in the menu.
            AppLog.sendExceptionToGA(e);
        }
        return actionMenuItem;
    }

    public static void CommonSetActionbarIcon(AppCompatActivity activity) {
    }

    /**
     * Returns true when the item was handled here and false otherwise, so the caller can pass the
     * item on. The home/up item triggers the activity's back handling, and the create-account and
     * login items open SigninActivity through the helpers below.
     */
    public static boolean CommangMenuOperation(Context context, Activity activity, int src, MenuItem menuItem) {
        if(menuItem.getItemId() == android.R.id.home){
            activity.onBackPressed();
            return true;
        }else if (menuItem.getItemId() == R.id.first_launch_CreateAccount_menu) {
            AppLog.log("create account from " + activity.toString());
            CreateAccount(context, activity);
            return true;
        } else if (menuItem.getItemId() == R.id.first_launch_Login_menu) {
            AppLog.log("login from " + activity.toString());
            SignWithEmail(context, activity);
            return true;
        }else if (menuItem.getItemId() == R.id.Invite_Earn) {
            // Invite & Earn is only logged, but it is still reported as handled, so no other
            // handler receives it.
            AppLog.log("invite & Earn from" + activity.toString());
            return true;
        }
        return false;
    }

    public static void CreateAccount(Context context, Activity activity){
        try{
            Bundle bundle = new Bundle();
            // SigninActivity receives SelectPage 0 here. SignWithEmail sends 1 and also sends
            // IsShowNextButton false; otherwise the two helpers build the same intent.
            bundle.putInt("SelectPage", 0);
            Intent intent = new Intent(context, SigninActivity.class);
            intent.putExtras(bundle);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
            // overridePendingTransition affects only the activity it is called on, which is the
            // one passed in, not necessarily the one behind context.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        }catch (Exception e){
            AppLog.sendExceptionToGA(e);
        }

    }
    public static void SignWithEmail(Context context, Activity activity){
        try{
            Bundle params = new Bundle();
            params.putInt("SelectPage", 1);
            params.putBoolean("IsShowNextButton", false);
            Intent intent = new Intent(context, SigninActivity.class);
            intent.putExtras(params);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        }catch (Exception e){
            AppLog.sendExceptionToGA(e);
        }

    }

    /**
     * Unlike the sign-in helpers, this one has no try/catch, so a failing startActivity propagates
     * to the caller. The page content and title travel as the WebData and Title extras, with
     * DoneActionBar set to false.
     */
    public static void StartCommonWebViewActivity(Activity activity, String webData, String title){
        Intent intent=new Intent(activity, WebViewActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Bundle params=new Bundle();
        params.putString("WebData", webData);
        params.putString("Title", title);
        params.putBoolean("DoneActionBar", false);
        intent.putExtras(params);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

}
