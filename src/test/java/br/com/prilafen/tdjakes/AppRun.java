/*
 * Test helpers that drive the app under Robolectric the way a device would. start installs the
 * manifest's providers and services once per application, then builds and sets up an explicit
 * activity and records it. idle advances the main looper by one frame and draws every recorded
 * activity that is still alive. waitFor repeats idle, with short real-time sleeps, until a
 * condition holds. The text helpers walk the visible view tree in order, and click finds a view by
 * its exact text before clicking it or its list row.
 */
package br.com.prilafen.tdjakes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.app.Service;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app as Android would: launcher intents from the manifest, the main looper and background tasks. */
public class AppRun {

    public static List<Intent> launcherIntents() {
        // Asks for every activity in this app's package that answers MAIN with LAUNCHER; the list
        // is empty when the manifest declares none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<Intent> intents = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            // The copy of main keeps the action, category and package and adds the component,
            // which start needs in order to load the class.
            intents.add(new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return intents;
    }

    /**
     * Creates the content providers the manifest declares, as Android does before the first
     * activity, and lets bindService reach the manifest's services.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void installProviders() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
        // installed remembers the application this last ran for. Repeated start calls within one
        // test install only once, while a new application object in the next test runs the install
        // again.
        if (installed == RuntimeEnvironment.getApplication()) return;
        installed = RuntimeEnvironment.getApplication();
        // Android grants the manifest's normal permissions at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.FOREGROUND_SERVICE);
        // FileProvider keeps its paths in a static cache; each test has its own app folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it is opened with setAccessible before its map is read and
        // cleared.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // A manifest with no providers leaves providers null, hence the empty array; each provider
        // is created with its own ProviderInfo so it is set up under its declared authority.
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
        }
        for (ServiceInfo service : info.services) {
            ComponentName name = new ComponentName(service.packageName, service.name);
            Service instance = (Service) Robolectric.buildService((Class) Class.forName(service.name)).create().get();
            // Each service is created and asked for a binder directly; when onBind returns null,
            // nothing is registered for that component.
            IBinder binder = instance.onBind(new Intent().setComponent(name));
            if (binder != null) shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, binder);
        }
    }

    private static Object installed;

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // Install errors are wrapped unchecked, so callers only have to declare
        // ClassNotFoundException.
        try {
            installProviders();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The intent must name a component; an implicit intent fails here with a
        // NullPointerException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the lifecycle through resume and makes the activity visible before it is
        // recorded for drawing.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller.get());
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one started last, waiting up to five seconds for it. */
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // A one-slot array lets the lambda keep the intent it polls, since getNextStartedActivity
        // takes the intent off the queue. If the wait gives up, the slot stays null and start
        // fails on it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /**
     * Activities opened through start; each idle draws them until they are destroyed.
     */
    private static final List<Activity> started = new ArrayList<>();

    /**
     * Runs what the main looper has due, with a frame's time passing so that views are laid out,
     * and draws the started activities' windows (scrolling views move on when drawn).
     */
    public static void idle() {
        // Moves the paused main looper clock on by 20 ms and runs every task due by then,
        // including delayed posts that fall inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // A 1×1 bitmap is enough to run the draw pass; nothing drawn is inspected.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Iterating over a copy lets destroyed activities be removed from started during the loop
        // without a ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(started)) {
            if (activity.isDestroyed()) started.remove(activity);
            else activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Idles the main looper until the condition holds, for up to thirty seconds of real time (a cold first test loads slowly). */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 30000);
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The limit is on the wall clock while the looper advances 20 ms per round. With the 20 ms
        // sleep, a 5000 ms limit allows at most about 250 rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            // The condition is checked only after an idle, so even one that is already true costs
            // a frame.
            if (condition.getAsBoolean()) return true;
            try {
                // The sleep gives real background threads time to finish work that the next idle
                // then picks up on the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure, the same as a timeout.
                return false;
            }
        }
        return false;
    }

    /** Every shown TextView of the activity's window. */
    public static List<TextView> textViews(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        return views;
    }

    private static void collect(View view, List<TextView> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are left out, and so are those with no on-screen area, for which
        // getGlobalVisibleRect is false.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect())) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            // A parent comes before its children and children go in index order, so the list
            // follows the layout's tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Clicks the shown view whose text is the given one (or its nearest clickable parent), then idles. */
    public static void click(Activity activity, String text) {
        // The result is ignored: if the text never shows, the null check below reports the
        // screen's text instead.
        waitFor(() -> find(activity, text) != null);
        // A few extra frames let pending posts and layout run before the view is looked up again,
        // since the first match may have been replaced.
        for (int i = 0; i < 5; i++) idle();
        View view = find(activity, text);
        if (view == null) throw new AssertionError("no view shows \"" + text + "\" in:\n" + visibleText(activity));
        // Climbs from the text view toward the nearest ancestor with a click listener. Reaching an
        // AdapterView first means the view sits in a list row, so the row is clicked as an item
        // with its position and id.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        // If no ancestor has a listener, the climb stops at the root view and the root is clicked.
        view.performClick();
        idle();
    }

    public static TextView find(Activity activity, String text) {
        for (TextView view : textViews(activity)) {
            // Matching is exact on the whole text, and the first view in tree order wins.
            if (view.getText().toString().equals(text)) return view;
        }
        return null;
    }

    /** The text of every shown TextView of the activity's window, one per line. */
    public static String visibleText(Activity activity) {
        StringBuilder out = new StringBuilder();
        // Every text is followed by a newline, so the result is empty when nothing is shown and
        // otherwise ends with a newline.
        for (TextView view : textViews(activity)) out.append(view.getText()).append('\n');
        return out.toString();
    }
}
