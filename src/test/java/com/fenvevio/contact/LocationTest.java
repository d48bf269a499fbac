/*
 * Checks that the position RAD keeps follows location updates while TabWidget runs and goes out as
 * lat_long in the next request. The value has eight decimals and a dot even under a locale with a
 * decimal comma, and it stops changing once the tabs are paused.
 */
package com.fenvevio.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import com.fenvevio.contact.util.RAD;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class LocationTest extends AppTest {

    @Test
    @Config(qualifiers = "de-rDE") // a locale with a decimal comma
    public void devicePositionReachesTheNextRequestUntilPaused() throws Exception {
        saveSetup();
        registerBilling();
        startServer(new File("stubs/site"));
        LocationManager manager = device(48.8566, 2.3522);

        ActivityController<TabWidget> tabs = start(TabWidget.class, new Intent(app, TabWidget.class));
        RAD rad = RAD.getInstance(tabs.get());
        // A last update five seconds ahead of now means the server's update lists no file as
        // changed, because it lists only files modified after that timestamp.
        rad.setLastUpdate(String.valueOf(System.currentTimeMillis() / 1000 + 5));
        // The German locale would write 48,8566, so this checks the dot and the eight decimals.
        assertEquals("48.85660000,2.35220000", rad.getLocationLatLong());

        shadowOf(manager).simulateLocation(location(40.7128, -74.006));
        idleUntil(() -> rad.getLocationLatLong().equals("40.71280000,-74.00600000"));

        launch(new Intent(app, RadActivity.class));
        // The first request after launch must carry the newest position, not the one the device
        // started with.
        idleUntil(() -> !server.requests.isEmpty());
        assertTrue(server.requests.get(0), server.requests.get(0).contains("&lat_long=40.71280000,-74.00600000&"));

        tabs.pause();
        // Pausing the tabs must remove every listener, so the fix at 1,1 below has no one to
        // reach.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        shadowOf(manager).simulateLocation(location(1, 1));
        idleUntil(() -> true);
        // A fresh RAD instance still reads the New York position, so the fix sent after pausing
        // was neither heard nor saved.
        assertEquals("40.71280000,-74.00600000", RAD.getInstance(tabs.get()).getLocationLatLong());
    }
}
