/*
 * Robolectric tests of DebugActivity. The API URL typed into the field, or the fixed one set by
 * the comfi button, is saved in RAD, and the start button then starts RadActivity. An empty field
 * shows a toast asking for the URL, and nothing is saved or started.
 */
package com.fenvevio.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenvevio.contact.util.RAD;
import com.fenvevio.watch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void typedOrPresetUrlIsSavedAndStartsTheApp() {
        DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
        ((EditText) debug.findViewById(R.id.api_url)).setText("http://typed.example/api/");
        // Clicking start saves the field's text as RAD's API URL before starting the next
        // activity.
        debug.findViewById(R.id.start).performClick();

        assertEquals("http://typed.example/api/", RAD.getInstance(debug).getApiUrl());
        Intent started = shadowOf(debug).getNextStartedActivity();
        assertEquals(RadActivity.class.getName(), started.getComponent().getClassName());

        // A fresh activity checks the comfi button on its own, with no typed text; its URL
        // replaces the one saved before.
        debug = Robolectric.setupActivity(DebugActivity.class);
        debug.findViewById(R.id.comfi).performClick();
        assertEquals("http://www.alpha-site.example/api/rtr/", RAD.getInstance(debug).getApiUrl());
    }

    @Test
    public void emptyFieldAsksForTheUrl() {
        DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
        debug.findViewById(R.id.start).performClick();

        assertEquals("Enter API URL", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(debug).getNextStartedActivity());
        // With nothing saved, RAD's getter still returns null.
        assertNull(RAD.getInstance(debug).getApiUrl());
    }
}
