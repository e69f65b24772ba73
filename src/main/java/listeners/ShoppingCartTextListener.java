/*
 * Handles two callbacks for the cart fragment. As a BooleanResultCallback, a true result builds a
 * Google Pay request from the cart total and the locale currency, and a false result dismisses the
 * progress dialog. As a LiveText link listener, it tags the link with the client id and locale,
 * then shows it in a CartDialogWithTitle or opens it through an ACTION_VIEW intent, depending on
 * the link type.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;
import com.alnoro.wrenda.commonlibrary.view.LiveText;

import java.math.BigDecimal;

import account.ApiUrls;
import app.analytics.tracking.LocaleHelper;
import app.ui3.LoadingDialogs;
import googlepay.GooglePayDefaultState;
import jalvafen.BooleanResultCallback;
import flags.BaseFlag;

public final class ShoppingCartTextListener implements LiveText.LinkClickListener, BooleanResultCallback {
   public final ShoppingCartFragment fragment;

   public ShoppingCartTextListener(ShoppingCartFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onResult(boolean result) {
      if (result) {
         // Hands the cart's grand total and currency on to the payment request
         BaseFlag request = new GooglePayDefaultState();
         // String.valueOf gives the float's short form, so 12.99F becomes exactly 12.99 rather
         // than the longer binary expansion that new BigDecimal(double) would produce.
         request.amount = new BigDecimal(String.valueOf(this.fragment.cartSummary.grandtotal));
         request.currencyCode = LocaleHelper.getCurrencyCode();
         this.fragment.paymentHandler.requestPayment(request);
      } else {
         try {
            // Any exception during dismissal is printed and swallowed, so a false result never
            // throws to the caller.
            LoadingDialogs.dismissProgress(this.fragment.getActivity());
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public final void onLinkClicked(String link, LiveText.LinkType linkType) {
      String linkAddress;
      // The separator depends on whether a query string already exists. For example, "page"
      // becomes "page?_app=…" while "page?id=3" becomes "page?id=3&_app=…"; both then gain
      // "&_language=".
      if (link.contains("?")) {
         linkAddress = link + "&_app=" + ApiUrls.getClientID() + "&_language=" + LocaleHelper.getLocaleString();
      } else {
         linkAddress = link + "?_app=" + ApiUrls.getClientID() + "&_language=" + LocaleHelper.getLocaleString();
      }
      // Link types other than TYPE_PO and TYPE_WEB are ignored after the address is built.
      if (linkType == LiveText.LinkType.TYPE_PO) {
         CartDialogWithTitle dialog = new CartDialogWithTitle(this.fragment.getActivity(), linkAddress);
         dialog.setCancelable(true);
         dialog.show();
      } else if (linkType == LiveText.LinkType.TYPE_WEB) {
         Intent intent = new Intent(Intent.ACTION_VIEW);
         intent.setData(Uri.parse(linkAddress));
         this.fragment.startActivity(intent);
      }

   }
}
