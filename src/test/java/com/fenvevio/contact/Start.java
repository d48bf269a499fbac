package com.fenvevio.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvevio.contact.util.RAD;
import com.fenvevio.watch.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: the app as a user starts it, with Robolectric playing the device.
 * It starts the server replacement on stubs/site, registers the billing stand-in and gives
 * the device a position, then launches RadActivity twice, a first start and a later start
 * from a link, following each activity started and printing what each screen shows.
 * Run: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        startServer(new File("stubs/site"));
        registerBilling();
        device(52.52, 13.405);

        System.out.println("== first start");
        run(new Intent(app, RadActivity.class));
        System.out.println("== later start, from the link fenvevio://news");
        run(new Intent(Intent.ACTION_VIEW, Uri.parse("fenvevio://news"), app, RadActivity.class));
    }

    private void run(Intent intent) throws Exception {
        // Read before launching, so the wait below can tell when this start's update has stored a
        // new last_update.
        String lastUpdate = RAD.getInstance(Robolectric.buildActivity(Activity.class).get()).getLastUpdate();
        int shown = ShadowToast.shownToastCount();
        System.out.println("screen RadActivity");
        RadActivity rad = launch(intent);
        // Only a toast shown during this launch is printed, not one left over from an earlier run.
        if (ShadowToast.shownToastCount() > shown)
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(rad).getNextStartedActivity();
        // No activity started means the start failed and there are no tabs to show.
        if (next == null)
            return;

        TabWidget tabs = follow(next);
        idleUntil(() -> !RAD.getInstance(tabs).getLastUpdate().equals(lastUpdate));
        TabHost host = tabs.getTabHost();
        System.out.println("screen TabWidget, start tab " + host.getCurrentTabTag() + ", last_update "
                + RAD.getInstance(tabs).getLastUpdate());
        Drawable logo = actionBarView(tabs).getLogo();
        int[] colors = actionBarColors(tabs);
        // %08X keeps the alpha byte, so each color prints as eight hex digits in ARGB order.
        System.out.printf("  nav bar: logo %dx%d, gradient #%08X to #%08X%n",
                logo.getIntrinsicWidth(), logo.getIntrinsicHeight(), colors[0], colors[1]);
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            // Selecting the tab first makes its activity the current one, so the lookup below
            // finds this tab's WebView.
            host.setCurrentTab(i);
            TextView name = host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
            WebView page = tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.webview);
            // About 300 ms of sleeping between idles gives work on other threads time to post
            // results to the main looper before the page is printed.
            for (int wait = 0; wait < 10; wait++) {
                Thread.sleep(30);
                idleUntil(() -> true);
            }
            System.out.println("  tab " + host.getCurrentTabTag() + " \"" + name.getText() + "\": "
                    + shadowOf(page).getLastLoadedUrl()
                    + (shadowOf(page).getLastEvaluatedJavascript() == null ? ""
                    : ", page told " + shadowOf(page).getLastEvaluatedJavascript()));
        }
    }
}
