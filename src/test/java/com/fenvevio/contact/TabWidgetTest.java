/*
 * Starts TabWidget on a saved setup and checks each tab: its name, its two-state icon, its
 * gradient background and the page its WebView loads. Local pages load from the app's files and
 * the remote page loads from its URL. The tests also check the action bar colours and logo, and
 * that tapping the current tab reloads its own page.
 */
package com.fenvevio.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvevio.watch.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

public class TabWidgetTest extends AppTest {

    @Before
    public void savedSetup() throws Exception {
        saveSetup();
        registerBilling();
    }

    /**
     * A null start tab leaves TabWidget on its first tab, home.
     */
    private TabWidget tabs(String startTab) {
        return start(TabWidget.class, new Intent(app, TabWidget.class).putExtra(TabWidget.KEY_START_TAB, startTab)).get();
    }

    private String file(String name) {
        return Uri.fromFile(new File(app.getFilesDir(), name)).toString();
    }

    @Test
    public void eachSavedTabShowsItsNameIconsBackgroundAndPage() {
        TabWidget tabs = tabs("news");
        TabHost host = tabs.getTabHost();
        assertEquals("news", host.getCurrentTabTag());
        assertEquals(3, host.getTabWidget().getTabCount());

        String[] names = {"Home", "News", "Web"};
        // Home and News resolve to file URIs in the app's files dir, while Web keeps its remote
        // URL.
        String[] pages = {file("home.html"), file("news.html"), "http://localhost:8765/app/pages/about.html"};
        for (int i = 0; i < 3; i++) {
            View tab = host.getTabWidget().getChildTabViewAt(i);
            assertEquals(names[i], ((TextView) tab.findViewById(android.R.id.title)).getText().toString());
            StateListDrawable icon = (StateListDrawable) ((ImageView) tab.findViewById(android.R.id.icon)).getDrawable();
            // One drawable serves each of the two states, normal and selected, and both must hold
            // a loaded bitmap.
            assertEquals(2, icon.getStateCount());
            assertNotNull(((BitmapDrawable) icon.getStateDrawable(0)).getBitmap());
            assertNotNull(((BitmapDrawable) icon.getStateDrawable(1)).getBitmap());
            assertArrayEquals(new int[]{0xFFFAFAFA, 0xFFE0E0E0}, ((GradientDrawable) tab.getBackground()).getColors());

            host.setCurrentTab(i);
            WebViewActivity page = (WebViewActivity) tabs.getLocalActivityManager().getCurrentActivity();
            WebView web = page.findViewById(R.id.webview);
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
            View loading = page.findViewById(R.id.loading);
            // Robolectric's WebView loads nothing, so the client callbacks are called by hand to
            // check that the loading view shows from page start until page finish.
            shadowOf(web).getWebViewClient().onPageStarted(web, pages[i], null);
            assertEquals(View.VISIBLE, loading.getVisibility());
            shadowOf(web).getWebViewClient().onPageFinished(web, pages[i]);
            assertEquals(View.GONE, loading.getVisibility());
        }

        // The action bar gets its own two-colour gradient, darker than the tab gradient, and a
        // 64-pixel-wide logo.
        assertArrayEquals(new int[]{0xFF1E88E5, 0xFF0D47A1}, actionBarColors(tabs));
        assertEquals(64, actionBarView(tabs).getLogo().getIntrinsicWidth());
    }

    @Test
    public void tappingTheCurrentTabAgainBringsBackItsPage() {
        TabWidget tabs = tabs(null);
        TabHost host = tabs.getTabHost();
        WebView web = tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.webview);
        // The WebView is first moved off its page, so the reload below can be seen.
        web.loadUrl("http://localhost:8765/app/pages/about.html");

        // An ACTION_UP at 0,0 stands for a tap on the tab that is already selected; the tab must
        // not change, but its WebView must go back to home.html.
        host.getCurrentTabView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        assertEquals("home", host.getCurrentTabTag());
        assertEquals(file("home.html"), shadowOf(web).getLastLoadedUrl());
    }
}
