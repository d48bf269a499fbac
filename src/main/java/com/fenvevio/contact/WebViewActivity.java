/*
 * Shows one tab's page in a WebView and, when RAD enables in-app purchases, connects that page to
 * billing. onCreate turns the tab_page extra into a URL, styles the action bar from RAD's nav bar,
 * creates the IAP helper with this activity as its listener, exposes the Billing bridge to
 * JavaScript as IAP, and then loads the page. The page calls into Billing, which hands each
 * request to IAP on the UI thread. Results come back through the listener callbacks, which update
 * the purchases map and call a JavaScript function of the same name on the page. consume relies on
 * that map to find what the page owns.
 */
package com.fenvevio.contact;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenvevio.contact.billing.Inventory;
import com.fenvevio.contact.billing.Purchase;
import com.fenvevio.contact.util.IAP;
import com.fenvevio.contact.util.RAD;
import com.fenvevio.watch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WebViewActivity extends Activity implements
        TabWidget.OnTabReselectListener, IAP.InAppPurchaseListener {

    private WebView webView;
    private View loading;
    private String url;
    private IAP iap;
    /**
     * Owned purchases keyed by SKU, filled from the inventory and from successful purchases or
     * subscriptions, and removed per SKU on consume; a later purchase of the same SKU replaces the
     * earlier entry.
     */
    private final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        RAD rad = RAD.getInstance(this);

        String page = getIntent().getStringExtra("tab_page");
        // A value with no "http" anywhere is taken as a file name in the app's files folder and
        // made into a file URI, so "home.html" becomes the files folder path plus /home.html. A
        // value containing http anywhere, even in the middle, is loaded as given.
        if (page.indexOf("http") == -1)
            url = Uri.fromFile(new File(getFilesDir(), page)).toString();
        else url = page;

        loading = findViewById(R.id.loading);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Local pages are loaded by file URI, so the WebView needs file access to open them.
        webView.getSettings().setAllowFileAccess(true);
        // The loading view is shown when any page starts and hidden when it finishes, including
        // the reloads done on tab reselect.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });

        showNavBar(rad.getNavBar());

        if (rad.isInAppPurchaseEnabled()) {
            // The helper is created, and the bridge added, only when RAD enables purchases;
            // otherwise iap stays null, and onActivityResult and onDestroy check for that.
            iap = IAP.getInstance(this, getString(R.string.billing_key));
            // The interface is added before loadUrl so the page has the IAP object from its first
            // load.
            webView.addJavascriptInterface(new Billing(), "IAP");
        }

        webView.loadUrl(url);
    }

    private void showNavBar(RAD.NavBar navBar) {
        // A tab's activity runs as a child of the tab host activity, whose action bar is the one
        // on screen, so the parent's bar is styled. If there is no nav bar or no action bar,
        // nothing is changed.
        ActionBar actionBar = (isChild() ? getParent() : this).getActionBar();
        if (navBar == null || actionBar == null)
            return;

        actionBar.setBackgroundDrawable(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, navBar.backgroundGradient));
        // The nav bar names the logo file, which is read from the app's files folder.
        Bitmap logo = BitmapFactory.decodeFile(getFilesDir() + "/" + navBar.logo);
        actionBar.setLogo(new BitmapDrawable(getResources(), logo));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onTabReselect() {
        // Reselecting the current tab reloads the URL worked out in onCreate, which returns the
        // page to its start.
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that the billing helper does not claim, or every result when purchases are off,
        // go to the default handling.
        if (iap == null || !iap.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (iap != null)
            iap.destroy();
        super.onDestroy();
    }

    private void callPage(String function, String argument) {
        // Builds a call such as onPurchaseSuccess({...}) from the function name and an argument
        // that must already be a JavaScript expression, such as JSON, an array or a quoted string.
        // The returned value is ignored.
        webView.evaluateJavascript(function + "(" + argument + ")", null);
    }

    @Override
    public void onGotInventorySuccess(Inventory inventory) {
        ArrayList<String> owned = new ArrayList<String>();
        for (Purchase purchase : inventory.getAllPurchases()) {
            purchases.put(purchase.getSku(), purchase);
            owned.add(purchase.getOriginalJson());
        }
        // The page receives an array of the purchases' original JSON. Two owned items give
        // onGotInventorySuccess([{...},{...}]), and none give onGotInventorySuccess([]).
        callPage("onGotInventorySuccess", "[" + TextUtils.join(",", owned) + "]");
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
        callPage("onPurchaseSuccess", purchase.getOriginalJson());
    }

    @Override
    public void onSubscribeSuccess(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
        callPage("onSubscribeSuccess", purchase.getOriginalJson());
    }

    @Override
    public void onConsumeSuccess(Purchase purchase) {
        // Once the SKU is removed, a second consume of it fails with the not-owned error until the
        // item is bought again.
        purchases.remove(purchase.getSku());
        callPage("onConsumeSuccess", purchase.getOriginalJson());
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        // JSONObject.quote wraps the message as a string literal, so quotes inside it cannot break
        // the call; the same text is also shown as a long toast.
        callPage("onError", JSONObject.quote(errorMessage));
    }

    /** What the page calls as IAP.purchase(sku, payload), IAP.subscribe(sku, payload) and IAP.consume(sku). */
    class Billing {

        /**
         * JavaScript interface methods are called on a WebView background thread, so each method
         * moves its work onto the UI thread.
         */
        @JavascriptInterface
        public void purchase(final String sku, final String developerPayload) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iap.purchase(sku, developerPayload);
                }
            });
        }

        @JavascriptInterface
        public void subscribe(final String sku, final String developerPayload) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iap.subscribe(sku, developerPayload);
                }
            });
        }

        @JavascriptInterface
        public void consume(final String sku) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An SKU that was never reported as owned, or was already consumed, goes
                    // through onError, so the message reaches both a toast and the page.
                    Purchase purchase = purchases.get(sku);
                    if (purchase == null)
                        onError("Error while consuming: " + sku + " is not owned");
                    else iap.consume(purchase);
                }
            });
        }
    }
}
