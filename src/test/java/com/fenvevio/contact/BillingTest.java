/*
 * Robolectric tests of in-app billing as the page sees it. With the setup saved and the billing
 * service registered, they open the tab host, take the first tab's WebViewActivity and call its
 * IAP bridge directly, as the page would. Each test waits on the last JavaScript run in the
 * WebView, which is how WebViewActivity reports billing results. The purchase screen is played by
 * sending the stored intent sender and feeding the intent it started back as the activity result.
 */
package com.fenvevio.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;

import com.fenvevio.watch.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTest {
    private TabWidget tabs;
    private WebViewActivity page;
    private WebView web;

    @Before
    public void openTheHomeTab() throws Exception {
        // The setup is saved before the tab host starts, so its tabs and nav bar come from the
        // stub site's config.
        saveSetup();
        // The billing service is registered before the tab host starts, so the bind made while the
        // page starts finds it.
        registerBilling();
        tabs = start(TabWidget.class, new Intent(app, TabWidget.class)).get();
        openPage();
    }

    private void openPage() {
        page = (WebViewActivity) tabs.getLocalActivityManager().getCurrentActivity();
        web = page.findViewById(R.id.webview);
        // Waiting for the inventory call shows that billing setup and the query both finished
        // before a test uses the bridge.
        toldPage("onGotInventorySuccess(");
    }

    private WebViewActivity.Billing bridge() {
        return (WebViewActivity.Billing) shadowOf(web).getJavascriptInterface("IAP");
    }

    private String toldPage(String call) {
        // Polls until the last script run starts with the given call; String.valueOf turns null
        // into text, so startsWith cannot fail before any script has run.
        idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(call));
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Plays Play's purchase screen: sends the buy intent and returns what it carries as the result. */
    private void payOnPurchaseScreen(int resultCode) {
        ShadowActivity.IntentSenderRequest request = shadowOf(page).getLastIntentSenderRequest();
        // Sending runs the buy intent, which the app records as its next started activity. That
        // intent is then handed back as the result data, carrying the response code and purchase
        // data.
        request.send();
        shadowOf(page).callOnActivityResult(request.requestCode, resultCode, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void setUpListsNothingOwnedAndAnUnpaidPurchaseEndsInTheErrorToast() {
        assertEquals("onGotInventorySuccess([])", shadowOf(web).getLastEvaluatedJavascript());

        bridge().purchase("coins", "shop");

        // The expected text is getResponseDesc's text for code 1, prefixed with the purchase
        // error; the same message appears as a toast.
        assertEquals("onError(\"Error purchasing: User canceled\")", toldPage("onError("));
        assertEquals("Error purchasing: User canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchaseThenConsumeReachThePage() {
        billing.markPaid("coins");
        bridge().purchase("coins", "shop");
        payOnPurchaseScreen(Activity.RESULT_OK);
        String bought = toldPage("onPurchaseSuccess(");
        assertTrue(bought, bought.contains("\"productId\":\"coins\"") && bought.contains("\"developerPayload\":\"shop\""));

        // The first consume finds coins in the purchases map. The second finds it removed and
        // fails before any billing call.
        bridge().consume("coins");
        assertTrue(toldPage("onConsumeSuccess(").contains("\"productId\":\"coins\""));
        bridge().consume("coins");
        assertEquals("Error while consuming: coins is not owned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriptionReachesThePageAndIsOwnedAtTheNextSetUp() {
        billing.markPaid("monthly");
        bridge().subscribe("monthly", "shop");
        payOnPurchaseScreen(Activity.RESULT_OK);
        assertTrue(toldPage("onSubscribeSuccess(").contains("\"productId\":\"monthly\""));

        TabHost host = tabs.getTabHost();
        // Switching away and back brings a new setup of the first tab's page, which queries the
        // inventory again and now lists the subscription.
        host.setCurrentTab(1);
        host.setCurrentTab(0);
        openPage();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"productId\":\"monthly\""));
    }

    @Test
    public void cancelledPurchaseStaysSilent() {
        billing.markPaid("coins");
        bridge().purchase("coins", "shop");
        payOnPurchaseScreen(Activity.RESULT_CANCELED);
        // A single idle pass runs any pending callbacks before the checks that none of them
        // reached the page or showed a toast.
        idleUntil(() -> true);

        assertEquals("onGotInventorySuccess([])", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
