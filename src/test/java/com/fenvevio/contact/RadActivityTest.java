/*
 * Drives RadActivity against the local server on stubs/site and checks what each start sends and
 * writes to the app's files. A first start without a saved setup requests setup, downloads what it
 * names, starts TabWidget and then runs an update. A later start sends only an update with the
 * saved timestamp and opens the tab a link names. Each failure, from no server to a missing file,
 * must end in its own toast and start no tabs.
 */
package com.fenvevio.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvevio.contact.util.RAD;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class RadActivityTest extends AppTest {

    private byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            // An unreadable or missing file gives null, so Arrays.equals in a wait loop keeps
            // polling instead of throwing.
            return null;
        }
    }

    @Test
    @Config(qualifiers = "ar-rEG") // a locale with its own digits
    public void firstStartSetsUpDownloadsEverythingAndShowsTheTabs() throws Exception {
        device(10.5, 20.25);
        startServer(new File("stubs/site"));

        RadActivity rad = launch(new Intent(app, RadActivity.class));

        assertEquals(TabWidget.class.getName(), shadowOf(rad).getNextStartedActivity().getComponent().getClassName());
        String setup = server.requests.get(0);
        // Under a locale with its own digits, the version and resolution must still go out in
        // ASCII digits. lat_long is sent empty in this setup request.
        for (String sent : new String[]{"setup device_id=a1b2c3d4e5f60718&", "&dpi=", "&lat_long=&", "&resolution=320x470&",
                "&os=Android&", "&os_version=", "&device=", "&version=1.3.0&", "&backgrond_check=true ", "User-Agent: RAD/1.3.0"})
            assertTrue(setup, setup.contains(sent));
        // home.html is not in this list; it arrives only with the update that follows.
        for (String name : new String[]{"home.png", "home_selected.png", "news.html", "news.png", "news_selected.png",
                "web.png", "web_selected.png", "logo.png", "style.css"})
            assertTrue(name, new File(app.getFilesDir(), name).isFile());
        // the update that follows (timestamp 0) downloads all ten files again: setup, 10, update, 10
        byte[] style = read(new File("stubs/site/preload/style.css"));
        // style.css is compared byte for byte because the update writes it a second time.
        idleUntil(() -> server.requests.size() == 22 && Arrays.equals(style, read(new File(app.getFilesDir(), "style.css"))));
        assertArrayEquals(read(new File("stubs/site/pages/home.html")), read(new File(app.getFilesDir(), "home.html")));
        // The web tab's page is an http URL, which the server's list of named files skips, so it
        // is never downloaded.
        assertFalse(new File(app.getFilesDir(), "about.html").exists());
        assertEquals(3, RAD.getInstance(rad).getTabs().length);
    }

    @Test
    public void laterStartUpdatesAndOpensTheLinkedTab() throws Exception {
        saveSetup();
        File site = copySite();
        // The timestamp is five seconds ahead of now, so only files stamped later count as
        // changed.
        String lastUpdate = String.valueOf(System.currentTimeMillis() / 1000 + 5);
        RAD.getInstance(Robolectric.buildActivity(Activity.class).get()).setLastUpdate(lastUpdate);
        File news = new File(site, "pages/news.html");
        Files.write(news.toPath(), "<p>Changed</p>".getBytes());
        // With lastUpdate T, the modification time is (T+5)*1000 ms, which the server reads as T+5
        // seconds, greater than T. So news.html is the one file listed for update.
        news.setLastModified((Long.parseLong(lastUpdate) + 5) * 1000);
        // A named file the site no longer holds goes into the update's delete list, and the app
        // must remove its local copy.
        Files.delete(new File(site, "preload/style.css").toPath());
        startServer(site);

        RadActivity rad = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fenvevio://news"), app, RadActivity.class));

        assertEquals("news", shadowOf(rad).getNextStartedActivity().getStringExtra(TabWidget.KEY_START_TAB));
        File downloaded = new File(app.getFilesDir(), "news.html");
        idleUntil(() -> "<p>Changed</p>".equals(new String(read(downloaded))));
        assertTrue(server.requests.get(0), server.requests.get(0).contains("&timestamp=" + lastUpdate + " "));
        assertFalse(new File(app.getFilesDir(), "style.css").exists());
        assertTrue(new File(app.getFilesDir(), "home.html").exists());
        // Since the setup is already saved, only two requests are expected: the update and the
        // download of news.html.
        assertEquals(2, server.requests.size());
        // The future timestamp is replaced by the server's current time, which is earlier but
        // still positive.
        assertNotEquals(lastUpdate, RAD.getInstance(rad).getLastUpdate());
        assertTrue(Long.parseLong(RAD.getInstance(rad).getLastUpdate()) > 0);
    }

    @Test
    public void failedRequestsAndDownloadsEndInTheirToasts() throws Exception {
        // No server is started here, so this launch's request fails and its toast is checked.
        RadActivity rad = launch(new Intent(app, RadActivity.class));
        assertEquals("Internal server error", ShadowToast.getTextOfLatestToast());

        File site = copySite();
        File config = new File(site, "config.json");
        byte[] setup = read(config);
        startServer(site);
        // The server sends config.json as it is, so an HTML body reaches the app as the setup
        // answer.
        Files.write(config.toPath(), "<html></html>".getBytes());
        launch(new Intent(app, RadActivity.class));
        assertEquals("Invalid JSON response", ShadowToast.getTextOfLatestToast());

        // {} parses as JSON but holds no tabs, so the failure moves from parsing to setting up the
        // tabs.
        Files.write(config.toPath(), "{}".getBytes());
        launch(new Intent(app, RadActivity.class));
        assertEquals("Unable to initialize tabs", ShadowToast.getTextOfLatestToast());

        Files.write(config.toPath(), setup);
        Files.delete(new File(site, "icons/web.png").toPath());
        rad = launch(new Intent(app, RadActivity.class));
        // The toast carries the status text and the full URL of the icon that got a 404.
        assertEquals("Not Found: http://127.0.0.1:8765/app/icons/web.png", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rad).getNextStartedActivity());

        // once the file is back, the next start sets up again
        Files.copy(new File("stubs/site/icons/web.png").toPath(), new File(site, "icons/web.png").toPath());
        // Marks where this launch's requests begin, so its first one can be checked to be a new
        // setup.
        int sent = server.requests.size();
        rad = launch(new Intent(app, RadActivity.class));
        assertTrue(server.requests.get(sent), server.requests.get(sent).startsWith("setup "));
        assertEquals(TabWidget.class.getName(), shadowOf(rad).getNextStartedActivity().getComponent().getClassName());
    }
}
