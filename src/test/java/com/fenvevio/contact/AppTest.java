package com.fenvevio.contact;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TabHost;
import android.widget.Toolbar;

import com.fenvevio.contact.util.RAD;
import com.fenvevio.watch.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import play.BillingStandIn;
import server.AppServer;

/**
 * What the start and the tests share: shadows that let the real TabHost run its tab
 * activities, the server replacement, the billing stand-in and the device's position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class, AppTest.RealTabActivity.class,
        AppTest.RealParent.class,         AppTest.NoSandboxActivity.class})
public abstract class AppTest {

    // With no overrides here, the framework's own TabHost code runs instead of Robolectric's
    // replacement.
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealParent {
    }

    /** Robolectric's activity shadow keeps a parent of its own: a tab's activity asks for the real one. */
    @Implements(Activity.class)
    public static class RealParent extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSandboxActivity {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected AppServer server;
    protected BillingStandIn billing;

    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void stopAll() {
        for (ActivityController<?> activity : started)
            activity.destroy();
        if (server != null)
            server.stop();
    }

    /** Starts an activity as the system would; the end of the test destroys it. */
    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        started.add(activity);
        return activity;
    }

    /** A copy of stubs/site that a test may change. */
    protected File copySite() throws IOException {
        Path site = new File("stubs/site").toPath();
        Path copy = temp.newFolder("site").toPath();
        // Files.walk yields each folder before its contents, so folders exist before their files
        // are copied. The root itself is skipped.
        try (Stream<Path> files = Files.walk(site)) {
            for (Path file : (Iterable<Path>) files::iterator)
                if (!file.equals(site))
                    Files.copy(file, copy.resolve(site.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        return copy.toFile();
    }

    protected AppServer startServer(File site) throws IOException {
        // The server answers at the app's api_url and serves the given site.
        server = new AppServer(site, app.getString(R.string.api_url));
        return server;
    }

    /** Registers the billing stand-in for Play's bind intent, as the device would. */
    protected BillingStandIn registerBilling() {
        billing = new BillingStandIn(app);
        // From here on, IabHelper.startSetup binds to BillingStandIn.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingStandIn.BIND,
                new ComponentName("com.android.vending", "BillingStandIn"), billing);
        return billing;
    }

    /** The device's part: its id (the app is never granted phone state), and a position it knows (it reports the next ones through simulate). */
    protected LocationManager device(double latitude, double longitude) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(latitude, longitude));
        return manager;
    }

    protected static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Runs the main looper until done holds, while background tasks go on. */
    protected static void idleUntil(BooleanSupplier done) {
        // Gives up after 500 rounds with a 20 ms sleep each, about ten seconds plus the idle time.
        for (int i = 0; i < 500; i++) {
            // Runs posted main-thread work, such as onPostExecute. The sleep gives background
            // AsyncTasks time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Starts RadActivity and runs it until it starts the next activity or shows a toast. */
    protected static RadActivity launch(Intent intent) {
        // Counted before the start, so only a toast from this launch ends the wait. This activity
        // is not destroyed by stopAll.
        int shown = ShadowToast.shownToastCount();
        RadActivity rad = Robolectric.buildActivity(RadActivity.class, intent).setup().get();
        idleUntil(() -> shadowOf(rad).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > shown);
        return rad;
    }

    /** Starts the activity that an intent names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        // The intent must name a component.
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).get();
    }

    /** The setup that a first start saves: stubs/site's config.json in RAD, its files in the files folder. */
    protected void saveSetup() throws Exception {
        File site = new File("stubs/site");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(site, "config.json").toPath())));
        RAD rad = RAD.getInstance(Robolectric.buildActivity(Activity.class).get());
        rad.setTabs(config.getJSONObject("tabbar").getJSONArray("tabs"));
        rad.setTabBackground(config.getJSONObject("tabbar").getJSONArray("background"));
        rad.setNavBar(config.getJSONObject("navbar"));
        rad.setLastSetupVersion(31);
        // Files from the three folders land flat in the files folder. A name found in two of them
        // makes the copy throw FileAlreadyExistsException.
        for (String folder : new String[]{"pages", "icons", "preload"})
            for (File file : new File(site, folder).listFiles())
                Files.copy(file.toPath(), new File(app.getFilesDir(), file.getName()).toPath());
        Files.copy(new File(site, "logo.png").toPath(), new File(app.getFilesDir(), "logo.png").toPath());
    }

    /** The view that shows the action bar. */
    protected static Toolbar actionBarView(Activity activity) {
        return (Toolbar) activity.getWindow().getDecorView()
                .findViewById(activity.getResources().getIdentifier("action_bar", "id", "android"));
    }

    /** The colours of the action bar's background. */
    protected static int[] actionBarColors(Activity activity) {
        // The background is set on the Toolbar's parent. It is the GradientDrawable that
        // showNavBar builds.
        GradientDrawable background = ReflectionHelpers.getField(actionBarView(activity).getParent(), "mBackground");
        return background.getColors();
    }
}
