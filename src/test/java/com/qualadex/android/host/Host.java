package com.qualadex.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.apptimize.ApptimizeVar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.sync.SyncContentAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The host's part of what Android does and Robolectric only records: it opens the activities the app starts and
 * hands their results back, runs the sync adapter for a requested sync, the job service for a scheduled job and
 * the receiver of a due alarm. Shared by the start (StartApp) and the tests.
 */
public final class Host {
    public static final String AUTHORITY = "com.qualadex.dearbornstatespecific.provider.DatabaseProvider";
    private static final String ACCOUNT_TYPE = "com.qualadex.dearbornstatespecific.sync.content";

    private static final class Entry {
        /** Null for an activity of a stack that is created only when the user goes back to it. */
        ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;
        final Intent intent;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Map<Account, Integer> syncsRun = new HashMap<>();
    private final Map<Account, Bundle> extrasRun = new HashMap<>();
    private final Set<Account> autoSyncing = new HashSet<>();
    private final Set<JobInfo> jobsRun = new HashSet<>();
    private final Map<JobInfo, Long> jobsSeen = new HashMap<>();

    public Host() {
        // Each test starts the app in a new process: the singletons an earlier test's start left behind are gone
        // (Analytics is started again by App.onCreate; the purchase data's helper is made again below, as App.onCreate
        // makes it).
        try {
            for (String name : new String[]{"model.App", "network.NetworkClient", "RateLimitHelper", "HKHelper", "AssetFactory", "TransitionHelper", "PurchaseOrderHelper", "model.FlashcardStatus", "model.CategoryStatus"}) {
                for (java.lang.reflect.Field field : Class.forName("com.qualadex.android." + name).getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PurchaseOrderHelper.getInstance(app);
        // A task an earlier test's app left running (a loader on the shared pool) ends, as its process would have.
        for (long end = System.currentTimeMillis() + 30_000; appWorking() && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        // Android creates every provider the manifest declares when the process starts; Robolectric only on first use,
        // with the context of the caller: one such a task asked for after its test is made again for this app.
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority)) {
                    if (client.getLocalContentProvider().getContext().getApplicationContext() != app) {
                        ContentProvider fresh = Class.forName(provider.name).asSubclass(ContentProvider.class).getDeclaredConstructor().newInstance();
                        fresh.attachInfo(app, provider);
                        ShadowContentResolver.registerProviderInternal(provider.authority, fresh);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity an intent names, as the launcher or the system would. */
    public Activity launch(Intent intent) {
        open(intent, null, -1, true);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** Lets the app run until nothing is left for the host to do for a while. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60_000;
        while (System.currentTimeMillis() - quietSince < 1_500 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = step();
            // A result that another thread handed the main thread meanwhile is work too.
            if (acted || appWorking() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            if (!acted) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Whether another thread is running the app's code or its messaging SDK's (a loader, a network call, a task), or a
     * request that OkHttp makes for a suspended call of the SDK, whose result the main thread will get.
     */
    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if ((frame.getClassName().startsWith("com.qualadex.android.") || frame.getClassName().startsWith("com.fentetec.") || frame.getClassName().equals("okhttp3.RealCall$AsyncCall")) && !frame.getClassName().startsWith(Host.class.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean step() {
        Entry top = stack.peek();
        if (top != null && top.controller.get().isFinishing()) {
            finish(stack.pop());
            return true;
        }
        ShadowActivity.IntentForResult started = nextStartedActivity();
        if (started != null) {
            // Starts made together (an activity stack, as PendingIntent.getActivities sends it) in the order made, as
            // Android delivers them: the top one created and shown, the ones below created when the user goes back;
            // each started for a result keeps the activity that started it as its caller.
            List<ShadowActivity.IntentForResult> below = new ArrayList<>();
            for (ShadowActivity.IntentForResult lower = nextStartedActivity(); lower != null; lower = nextStartedActivity()) {
                below.add(0, lower);
            }
            for (ShadowActivity.IntentForResult lower : below) {
                open(lower.intent, top, lower.requestCode, false);
            }
            open(started.intent, top, started.requestCode, true);
            return true;
        }
        // A sync runs on the sync manager's own thread and, fetching over the network, ends after the app's work under
        // way (a loader, a task) has handed its result on: the host runs it once that work is done.
        return (!appWorking() && runRequestedSyncs()) | runScheduledJobs() | deliverDueAlarms();
    }

    /**
     * The next activity the app started (Robolectric keeps each start in two lists: one is taken, the other dropped).
     */
    private ShadowActivity.IntentForResult nextStartedActivity() {
        try {
            Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
            next.setAccessible(true);
            ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) next.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()));
            if (started != null) {
                shadowOf(app).getNextStartedActivity();
            }
            return started;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void open(Intent intent, Entry caller, int requestCode, boolean shown) {
        if (!stack.contains(caller)) {
            // None, or ended by a start made before this one together with it.
            caller = null;
        } else if (caller == stack.peek()) {
            caller.controller.pause().stop();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // A new task in place of the old one: the activities below end, and none of them gets a result.
            while (!stack.isEmpty()) {
                Entry ended = stack.pop();
                if (ended.controller != null) {
                    ended.controller.destroy();
                }
            }
            caller = null;
        }
        Entry entry = new Entry(null, caller, requestCode, intent);
        if (shown) {
            entry.controller = build(entry).setup();
        }
        stack.push(entry);
    }

    private ActivityController<? extends Activity> build(Entry entry) {
        Intent intent = entry.intent;
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (entry.caller != null && entry.requestCode >= 0) {
            shadowOf(controller.get()).setCallingActivity(entry.caller.controller.get().getComponentName());
        }
        return controller;
    }

    private void finish(Entry done) {
        Activity activity = done.controller.get();
        Entry back = stack.peek();
        done.controller.pause().stop().destroy();
        if (back != null && back.controller == null) {
            back.controller = build(back).setup();
        } else if (back != null) {
            if (done.caller == back && done.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(back.controller.get()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            back.controller.restart().start().resume();
        }
    }

    /**
     * Runs the sync adapter for each sync the app requested and the host has not run yet; turning automatic sync
     * on requests one too, as Android's sync manager does.
     */
    public boolean runRequestedSyncs() {
        boolean ran = false;
        for (Account account : AccountManager.get(app).getAccountsByType(ACCOUNT_TYPE)) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
            int done = syncsRun.getOrDefault(account, 0);
            boolean autoSyncTurnedOn = status != null && status.syncAutomatically && autoSyncing.add(account);
            if (status != null && !status.syncAutomatically) {
                autoSyncing.remove(account);
            }
            // Robolectric's cancelSync sets the count of requests back to 0; a request after it still brings its own extras
            boolean requested = status != null && (status.syncRequests > done || status.syncRequests > 0 && status.syncExtras != extrasRun.get(account));
            if (status != null && (requested || autoSyncTurnedOn)) {
                syncsRun.put(account, status.syncRequests);
                extrasRun.put(account, status.syncExtras);
                Bundle extras = requested && status.syncExtras != null ? status.syncExtras : new Bundle();
                try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(AUTHORITY)) {
                    new SyncContentAdapter(app, true).onPerformSync(account, extras, AUTHORITY, client, new SyncResult());
                }
                ran = true;
            }
        }
        return ran;
    }

    /** Runs each scheduled job once, when it is due (its minimum latency past). */
    public boolean runScheduledJobs() {
        boolean ran = false;
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : new ArrayList<>(scheduler.getAllPendingJobs())) {
            long due = jobsSeen.computeIfAbsent(job, seen -> System.currentTimeMillis()) + job.getMinLatencyMillis();
            if (System.currentTimeMillis() >= due && jobsRun.add(job)) {
                runJob(job);
                ran = true;
            }
        }
        return ran;
    }

    public void runJob(JobInfo job) {
        try {
            JobService service = Robolectric.setupService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class));
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers every alarm that is due now. */
    public boolean deliverDueAlarms() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        boolean fired = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
                fired = true;
            }
        }
        return fired;
    }

    /** Starts the app from its launcher icon. */
    public Activity launchApp() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Signs in from the Welcome screen of a fresh start as a person would, and returns the screen reached. */
    public Activity signIn(String email, String password) {
        Activity welcome = launchApp();
        click(welcome, R.id.log_in);
        Activity screen = top();
        type(screen, R.id.email, email);
        type(screen, R.id.password, password);
        click(screen, R.id.log_in);
        return top();
    }

    /** Presses back on the screen on top and lets the app run. */
    public Activity back() {
        top().onBackPressed();
        settle();
        return top();
    }

    /**
     * A new account, onboarded, signed in on a fresh install and on the home screen (past what the app opens above it).
     */
    public Activity signedInHome(String firstName) {
        String[] account = newAccount(firstName);
        onboard(account[0], account[1]);
        signIn(account[0], account[1]);
        return backToHome();
    }

    /** Leaves the app and starts it again, on its home screen. */
    public Activity restart() {
        leaveApp();
        launchApp();
        return backToHome();
    }

    /** Presses back until the home screen is on top (past what the app opens above it). */
    public Activity backToHome() {
        for (int i = 0; !(top() instanceof HomeWidgetActivity); i++) {
            if (i == 10 || top() == null) {
                throw new AssertionError("home screen not reached: " + top());
            }
            back();
        }
        return top();
    }

    /** Presses back until the app has no screen left. */
    public void leaveApp() {
        for (int i = 0; top() != null; i++) {
            if (i == 20) {
                throw new AssertionError("the app does not end: " + top());
            }
            back();
        }
    }

    /** An account made on the server, as one made on another device or the web. */
    public static String[] newAccount(String firstName) {
        String email = firstName.toLowerCase() + "-" + UUID.randomUUID() + "@example.com";
        String password = "secret-" + UUID.randomUUID();
        try {
            request("POST", "https://registration.example/api/v3/registrations", null, new JSONObject().put("user", new JSONObject()
                    .put("first_name", firstName).put("email", email).put("password", password)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new String[]{email, password};
    }

    /**
     * What the onboarding questionnaire leaves on the server when answered on another device: the seed's "student"
     * classification and the app's receipt for the free purchase order of that classification (id 1).
     */
    public static void onboard(String email, String password) {
        String[] auth = auth(email, password);
        try {
            request("PUT", "https://backend.example/api/v3/user", auth, new JSONObject().put("user", new JSONObject().put("classification", "student")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        receipt(auth, 1);
    }

    /** Signs in on the server as another device would; answers the user's {email, token}. */
    public static String[] auth(String email, String password) {
        try {
            return new String[]{email, request("POST", "https://service.example/api/v3/sessions", null,
                    new JSONObject().put("user", new JSONObject().put("email", email).put("password", password))).getString("authentication_token")};
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the app's receipt for a purchase order bought now on the server, as a purchase on another device does. */
    public static void receipt(String[] auth, int purchaseOrderId) {
        try {
            request("POST", "https://sync-service.example/api/v3/purchase_receipts", auth, new JSONObject().put("purchase_receipts", new JSONArray().put(new JSONObject()
                    .put("purchase_order_id", purchaseOrderId).put("platform", "android").put("platform_receipt", UUID.randomUUID().toString())
                    .put("payment_method", "unknown").put("purchased_at", System.currentTimeMillis()))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets an Apptimize variable as an experiment would (the stand-in runs none, so each answers its default). */
    public static void setApptimizeVariable(String name, Object value) {
        try {
            java.lang.reflect.Field variable = ApptimizeHelper.class.getDeclaredField(name);
            variable.setAccessible(true);
            java.lang.reflect.Field defaultValue = ApptimizeVar.class.getDeclaredField("mDefaultValue");
            defaultValue.setAccessible(true);
            defaultValue.set(variable.get(null), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request to the stand-in server, as the signed-in user {email, token} if given; answers its JSON object. */
    public static JSONObject request(String method, String url, String[] auth, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            if (auth != null) {
                connection.setRequestProperty("X-User-Email", auth[0]);
                connection.setRequestProperty("X-User-Token", auth[1]);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new IllegalStateException(method + " " + url + " failed: " + connection.getResponseCode());
            }
            String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            return reply.startsWith("{") ? new JSONObject(reply) : new JSONObject().put("records", new JSONArray(reply));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the visible view with this id on the screen and lets the app run. */
    public void click(Activity screen, int id) {
        View view = find(screen.getWindow().getDecorView(), id);
        if (view == null) {
            throw new AssertionError("no visible view " + screen.getResources().getResourceEntryName(id) + " on " + screen.getClass().getSimpleName());
        }
        view.performClick();
        settle();
    }

    /**
     * Clicks the visible view that shows this text on the screen (where a finger lands: the nearest view around it that
     * takes taps), once it shows, and lets the app run.
     */
    public void clickText(Activity screen, String text) {
        View view = findText(screen.getWindow().getDecorView(), text);
        for (int i = 0; view == null && i < 5; i++) {
            settle();
            view = findText(screen.getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no visible view showing \"" + text + "\" on " + screen.getClass().getSimpleName() + ": " + visibleTexts(screen.getWindow().getDecorView()));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The visible text view showing this text, searching the last added views first. */
    public static View findText(View view, String text) {
        if (!seen(view)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
    }

    public void type(Activity screen, int id, String text) {
        TextView view = (TextView) find(screen.getWindow().getDecorView(), id);
        if (view == null) {
            throw new AssertionError("no visible view " + screen.getResources().getResourceEntryName(id) + " on " + screen.getClass().getSimpleName());
        }
        view.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible view with this id, searching the last added views first (the fragment on top). */
    public static View find(View view, int id) {
        if (!seen(view)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.getId() == id ? view : null;
    }

    /**
     * Whether a person sees the view: shown, and not wholly beside the part of its parent on screen (a pager's other
     * pages).
     */
    private static boolean seen(View view) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        return view.isShown() && (parent == null || parent.getWidth() == 0 || view.getWidth() == 0
                || view.getRight() > parent.getScrollX() && view.getLeft() < parent.getScrollX() + parent.getWidth());
    }

    /** The texts a person sees on the screen, top to bottom. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!seen(view)) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    {
        // Android's sync manager answers whether a requested sync still waits to run (ContentResolver.isSyncPending);
        // Robolectric has none to ask, so the host answers from the syncs it has not run yet.
        try {
            Class<?> service = Class.forName("android.content.IContentService");
            Object syncManager = java.lang.reflect.Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
                if (!method.getName().startsWith("isSyncPending")) {
                    throw new UnsupportedOperationException(method.getName());
                }
                ShadowContentResolver.Status status = ShadowContentResolver.getStatus((Account) args[0], (String) args[1]);
                return status != null && status.syncRequests > syncsRun.getOrDefault((Account) args[0], 0);
            });
            java.lang.reflect.Field field = android.content.ContentResolver.class.getDeclaredField("sContentService");
            field.setAccessible(true);
            field.set(null, syncManager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
