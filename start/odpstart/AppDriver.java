/*
 * The start: runs the app in Robolectric as a device would (stand-in servers on 127.0.0.1, the sticky
 * connectivity broadcast, requested syncs run through SyncAdapter.onPerformSync, activities started,
 * finished and given their results, the looper idled) and lets a caller walk a job by steps.
 * Used by AppStart (README's start command) and by the tests.
 */
package odpstart;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsario.odp.beeline.ODPApplication;
import com.evsario.odp.beeline.ODPMainScreen;
import com.evsario.odp.beeline.parus.helpers.ParusApi;
import com.evsario.odp.beeline.sync.SyncAdapter;
import com.evsario.odp.beeline.ui.fragment.ChatFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.odp.OdpServer;
import standin.odp.OdpStandIn;
import standin.parus.ParusServer;
import standin.chat.ChatServer;

import static org.robolectric.Shadows.shadowOf;

public class AppDriver {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** What the app sent outside itself (dial, SMS, browser, share), newest last. */
    public final List<Intent> outside = new ArrayList<>();
    public OdpServer odp;
    public ParusServer parus;
    public ChatServer chat;
    private final List<Object> servers = new ArrayList<>();

    /** Starts the stand-in servers and gives the app what a device gives it. */
    public AppDriver() throws Exception {
        File data = new File(System.getProperty("odp.data", "stubs/data"));
        odp = OdpStandIn.start(OdpServer.PORT, new File(data, "odp"));
        servers.add(odp);
        chat = ChatServer.start(ChatServer.PORT, new File(data, "chat"));
        parus = ParusServer.start(ParusServer.PORT, new File(data, "parus"));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ParusApi.PREFS_HOST_NAME_KEY, "http://127.0.0.1:" + ParusServer.PORT + "/parusapi/").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ChatFragment.PREFS_CHAT_URL_KEY, "http://127.0.0.1:18082/api/bay/nkd/json/").commit();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true); // a phone
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(AppDriver::playable);
        played.clear();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        smsService();
    }

    /** A phone's SMS service: on SDK 35 SmsManager.divideMessage asks it for the subscription, and Robolectric has none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void smsService() throws ClassNotFoundException {
        Class isms = Class.forName("com.android.internal.telephony.ISms");
        Object service = java.lang.reflect.Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] {isms}, (proxy, m, a) ->
                m.getName().equals("asBinder") ? new android.os.Binder() : m.getReturnType() == int.class ? (Object) 0
                        : m.getReturnType() == boolean.class ? (Object) false : null);
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", isms, (android.os.IInterface) service);
    }

    public void close() {
        for (ActivityController<? extends Activity> c : stack) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        stack.clear();
        odp.stop();
        parus.stop();
        chat.stop();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Launches the launcher activity (or the given intent) and lets the app settle. */
    public AppDriver launch(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        if (intent.getComponent() == null) {
            intent.setClass(RuntimeEnvironment.getApplication(), ODPMainScreen.class);
        }
        start(intent, -1);
        return settle();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        Activity top = top();
        String cls = intent.getComponent().getClassName();
        if (top != null && top.getClass().getName().equals(cls) && !top.isFinishing() // a restart starts a new instance
                && (top instanceof ODPMainScreen || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
            stack.get(stack.size() - 1).newIntent(intent);
            return;
        }
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent);
            if (top != null) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(ctl);
            ctl.setup();
            if (top != null) {
                stack.get(stack.size() - 2).stop();
            }
            caller.put(ctl.get(), requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private final java.util.Map<Activity, Integer> caller = new java.util.HashMap<>();

    /** Idles the main looper, follows started and finished activities, and runs requested syncs. */
    public AppDriver settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = false;
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            busy |= followActivities();
            if (top() != null) slideDrawers(top().getWindow().getDecorView());
            busy |= runRequestedSync();
            busy |= receiveTexts();
            busy |= runStartedService();
            if (!shadowOf(Looper.getMainLooper()).isIdle() || workersBusy() || progressShows()) busy = true;
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 700) {
                break;
            }
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        Object sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        if (sms != null && sms != smsSeen) {
            smsSeen = sms;
            org.robolectric.shadows.ShadowSmsManager.TextMultipartParams p = (org.robolectric.shadows.ShadowSmsManager.TextMultipartParams) sms;
            System.out.println("[sms sent] to " + p.getDestinationAddress() + ": " + String.join("", p.getParts()));
        }
        return this;
    }

    private Object smsSeen;

    /** Moves sliding drawers and scrolling pagers on, as drawing frames would on a device (Robolectric does not draw). */
    private static void slideDrawers(View v) {
        if (v instanceof DrawerLayout || v instanceof ViewPager) v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) slideDrawers(((ViewGroup) v).getChildAt(i));
        }
    }

    /** True while a loader's, task's or executor's worker thread is running a job (for example waiting for a reply). */
    private static boolean workersBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            String name = t.getKey().getName();
            if (!name.contains("AsyncTask #") && !name.contains("pool-")) continue;
            boolean idle = false; // an idle worker waits in its pool for the next job
            for (StackTraceElement f : t.getValue()) idle |= f.getMethodName().equals("getTask");
            if (!idle) return true;
        }
        return false;
    }

    /** True while a dialog shows a spinner: a progress bar or a turning picture. */
    private static boolean progressShows() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            List<View> views = new ArrayList<>();
            collect(d.getWindow().getDecorView(), views);
            for (View v : views) if (v instanceof ProgressBar || v.getAnimation() != null && !v.getAnimation().hasEnded()) return true;
        }
        return false;
    }

    private final java.util.ArrayDeque<ShadowActivity.IntentForResult> started = new java.util.ArrayDeque<>();

    private boolean followActivities() {
        boolean moved = false;
        Application app = RuntimeEnvironment.getApplication();
        for (int guard = 0; guard < 20; guard++) {
            Activity top = top();
            Intent next = null;
            int code = -1;
            if (top != null) {
                // Robolectric hands out the newest start first: take them all, then follow the oldest.
                for (ShadowActivity.IntentForResult r; (r = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
                    started.addFirst(r);
                    shadowOf(app).getNextStartedActivity(); // each start is kept in both lists
                }
                ShadowActivity.IntentForResult r = started.pollFirst();
                if (r != null) { next = r.intent; code = r.requestCode; }
            }
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                moved = true;
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next, code);
                } else {
                    outside.add(next);
                    System.out.println("[sent outside] " + describe(next));
                }
                continue;
            }
            if (top != null && top.isFinishing()) {
                moved = true;
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                done.pause().stop().destroy();
                Integer code0 = caller.remove(top);
                if (!stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    if (code0 != null && code0 >= 0) {
                        shadowOf(below.get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    }
                    below.restart().resume();
                }
                continue;
            }
            int i = stack.size() - 2; // an activity under the top that finished (setup after starting the main screen)
            while (i >= 0 && !stack.get(i).get().isFinishing()) i--;
            if (i >= 0) {
                moved = true;
                Activity done = stack.remove(i).destroy().get();
                Integer code0 = caller.remove(done);
                if (i > 0 && code0 != null && code0 >= 0) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                continue;
            }
            break;
        }
        return moved;
    }

    /** Runs a service the app started (startService), as the system would. */
    @SuppressWarnings("unchecked")
    private boolean runStartedService() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (next == null) return false;
        try {
            Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(next.getComponent().getClassName()), next)
                    .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Runs a sync the app asked for, as the system's sync manager would. */
    private boolean runRequestedSync() {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ODPApplication.getCurrentAccount();
        if (account == null) return false;
        String authority = app.getString(tj.beeline.odp.R.string.content_authority);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority, true);
        if (status.syncRequests == 0) return false;
        status.syncRequests = 0; // pending requests are one sync, as the sync manager merges them (cancelSync also zeroes it)
        runSync(account, authority, status.syncExtras == null ? new Bundle() : status.syncExtras);
        return true;
    }

    public void runSync(final Account account, final String authority, final Bundle extras) {
        final SyncAdapter adapter = new SyncAdapter(RuntimeEnvironment.getApplication(), true);
        Thread t = new Thread(() -> adapter.onPerformSync(account, extras, authority, null, new SyncResult()), "sync");
        SyncStatusShadow.changed();
        t.start();
        while (t.isAlive()) {
            ShadowLooper.idleMainLooper();
            try { t.join(20); } catch (InterruptedException e) { break; }
        }
        SyncStatusShadow.changed();
        System.out.println("[sync ran]");
    }

    /** Asks for a sync as the periodic sync would, and runs it. */
    public AppDriver sync() {
        Account account = ODPApplication.getCurrentAccount();
        if (account != null) {
            runSync(account, RuntimeEnvironment.getApplication().getString(tj.beeline.odp.R.string.content_authority), new Bundle());
        }
        return settle();
    }

    /** The device's network goes off or comes back, as the system reports it, with its broadcast. */
    public AppDriver network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if ((!on || network == null) && cm.getActiveNetworkInfo() != null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        return settle();
    }

    private android.net.NetworkInfo network;

    /** The newest code or password a stand-in sent by SMS or mail (what a typed "@code" stands for). */
    public String code;
    private int odpSent = standin.odp.CabinetPages.OUTBOX.size(), parusSent;

    /** The phone receives each SMS a stand-in sent as the system's SMS_RECEIVED broadcast; a mail is only read. */
    private boolean receiveTexts() {
        boolean got = false;
        while (odpSent < standin.odp.CabinetPages.OUTBOX.size()) got |= receive(standin.odp.CabinetPages.OUTBOX.get(odpSent++));
        while (parusSent < parus.outbox.size()) got |= receive(parus.outbox.get(parusSent++));
        return got;
    }

    private boolean receive(String sent) { // "SMS to <number>: <text>" or "Mail to <address>: <text>"
        String text = sent.substring(sent.indexOf(": ") + 2);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:Password|code)\\s*:\\s*(\\S+)").matcher(text);
        if (m.find()) code = m.group(1);
        if (!sent.startsWith("SMS")) return false;
        Application app = RuntimeEnvironment.getApplication();
        byte[] tp = com.android.internal.telephony.gsm.SmsMessage.getDeliverPdu(null, "0", text, System.currentTimeMillis()).encodedMessage;
        byte[] pdu = new byte[tp.length + 1]; // led by an empty service centre address
        System.arraycopy(tp, 0, pdu, 1, tp.length);
        shadowOf(app).grantPermissions(android.Manifest.permission.BROADCAST_SMS); // sent as the system, which holds it
        app.sendBroadcast(new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"), android.Manifest.permission.RECEIVE_SMS);
        shadowOf(app).denyPermissions(android.Manifest.permission.BROADCAST_SMS);
        System.out.println("[sms received] " + sent);
        return true;
    }

    // ---------------------------------------------------------------- looking at the screen

    /** The window a user sees on top: a showing dialog, else the top activity. */
    public View window() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    public List<View> visible() {
        List<View> out = new ArrayList<>();
        collect(window(), out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (g instanceof DrawerLayout && i > 0 && !((DrawerLayout) g).isDrawerOpen(c)) continue;
                if (g instanceof android.widget.FrameLayout && covered(g, i)) continue;
                collect(c, out);
            }
        }
    }

    /** True when a later child of a frame, drawn with a background, hides the whole child i. */
    private static boolean covered(ViewGroup g, int i) {
        View c = g.getChildAt(i);
        for (int j = i + 1; j < g.getChildCount(); j++) {
            View o = g.getChildAt(j);
            if (o.getVisibility() == View.VISIBLE && o.getBackground() != null && o.getWidth() > 0
                    && o.getLeft() <= c.getLeft() && o.getTop() <= c.getTop() && o.getRight() >= c.getRight() && o.getBottom() >= c.getBottom()) return true;
        }
        return false;
    }

    public static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + v.getId();
        }
    }

    /** The texts on the screen, one line per view: [id] text. */
    /** A view on a pager's page that is not the one shown (it is printed once, on its own page). */
    private static boolean offPage(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            View p = (View) c.getParent();
            if (p instanceof android.support.v4.view.ViewPager && p.getWidth() > 0
                    && (c.getRight() <= p.getScrollX() || c.getLeft() >= p.getScrollX() + p.getWidth())) {
                return true;
            }
        }
        return false;
    }

    public String screen() {
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(top().getClass().getSimpleName());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) sb.append(" + dialog");
        sb.append(" ==\n");
        for (View v : visible()) {
            String id = idName(v);
            String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
            if (text.isEmpty() && id.isEmpty()) continue;
            if (text.isEmpty() && !(v instanceof TextView) && !v.isClickable()) continue;
            if (offPage(v)) continue;
            sb.append("  [").append(id).append("] ").append(v.getClass().getSimpleName());
            if (!text.isEmpty()) sb.append(" \"").append(text.replace("\n", " / ")).append('"');
            if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " (checked)" : " (unchecked)");
            if (!v.isEnabled()) sb.append(" (disabled)");
            sb.append('\n');
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("  toast: ").append(toast).append('\n');
        return sb.toString();
    }

    public boolean shows(String text) {
        for (View v : visible()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        }
        return false;
    }

    /** Renders the top window to a PNG (where Robolectric's graphics draw it). */
    public void png(File file) {
        View root = window();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("[no png: " + e + "]");
        }
    }

    // ---------------------------------------------------------------- acting on it

    /**
     * Finds a view a user can reach (shown on its page, not under an open drawer) by id name, else by its
     * exact text, else by a text that contains it; "what#n" finds the n-th of them.
     */
    public View find(String what) {
        boolean nth = what.matches(".+#\\d+");
        int n = nth ? Integer.parseInt(what.substring(what.lastIndexOf('#') + 1)) : 1;
        String w = nth ? what.substring(0, what.lastIndexOf('#')) : what;
        List<View> views = visible();
        views.removeIf(v -> offPage(v) || underDrawer(v));
        List<java.util.function.Predicate<View>> rules = List.of(v -> idName(v).equals(w),
                v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(w),
                v -> v instanceof TextView && ((TextView) v).getText().toString().contains(w),
                v -> v instanceof TextView && String.valueOf(((TextView) v).getHint()).startsWith(w)); // an empty field by its hint
        for (java.util.function.Predicate<View> rule : rules) {
            List<View> found = new ArrayList<>();
            for (View v : views) if (rule.test(v)) found.add(v);
            if (found.size() >= n) return found.get(n - 1);
        }
        throw new IllegalArgumentException("nothing on the screen is \"" + what + "\"\n" + screen());
    }

    /** A view under an open drawer: a user's tap there lands on the drawer. */
    private static boolean underDrawer(View v) {
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (!(c.getParent() instanceof DrawerLayout) || ((ViewGroup) c.getParent()).indexOfChild(c) != 0) continue;
            DrawerLayout d = (DrawerLayout) c.getParent();
            for (int i = 1; i < d.getChildCount(); i++) if (d.isDrawerOpen(d.getChildAt(i))) return true;
        }
        return false;
    }

    /** A finger on the view's middle, held for the given time, as the given ancestor receives it. */
    private static void touch(View on, View v, long holdMs) {
        int[] at = new int[2], of = new int[2];
        on.getLocationInWindow(at);
        v.getLocationInWindow(of);
        float x = of[0] - at[0] + v.getWidth() / 2f, y = of[1] - at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        on.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMs, java.util.concurrent.TimeUnit.MILLISECONDS);
        on.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    public AppDriver tap(String what) {
        View v = find(what);
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) { // a link in the text: tap the link
            Spanned text = (Spanned) ((TextView) v).getText();
            for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().trim().equalsIgnoreCase(what)) {
                    link.onClick(v);
                    return settle();
                }
            }
        }
        for (View p = v; !p.isClickable() && !(p.getParent() instanceof AdapterView) && p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof ViewPager) { // a tap on a pager's page goes to the pager
                touch((View) p.getParent(), v, 0);
                return settle();
            }
        }
        View target = v;
        while (!target.isClickable() && !(target.getParent() instanceof AdapterView) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.isEnabled()) {
            System.out.println("[disabled: " + what + "]"); // a user's tap does nothing on a disabled view
        } else if (target.getParent() instanceof AdapterView && !target.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int pos = list.getPositionForView(target);
            list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
        } else if (!target.isClickable()) {
            v.performClick();
        } else {
            target.performClick();
        }
        return settle();
    }

    /** A long press on the view, by the nearest view that takes one (a list for its rows). */
    public AppDriver press(String what) {
        View v = find(what), target = v;
        while (!target.isLongClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        touch(target, v, 1500);
        return settle();
    }

    /** Swipes the pager found (or holding the view found) to the left (the next page) or right (the previous). */
    public AppDriver swipe(String what, String direction) {
        View pager = find(what);
        while (!(pager instanceof ViewPager)) pager = (View) pager.getParent();
        boolean left = direction.equals("left"); // the finger moves left: the next page comes in
        float y = pager.getHeight() / 2f, x0 = pager.getWidth() * (left ? 0.9f : 0.1f), dx = pager.getWidth() * (left ? -0.1f : 0.1f);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 8; i++) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + dx * i, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, x0 + dx * 8, y, 0));
        return settle();
    }

    public AppDriver type(String what, String text) {
        View v = find(what);
        List<View> inside = new ArrayList<>(); // a control holding a text field: type into the field
        collect(v, inside);
        for (View c : inside) if (c instanceof EditText) { v = c; break; }
        if (!(v instanceof EditText)) throw new IllegalArgumentException(what + " is no text field");
        ((EditText) v).setText(text);
        return settle();
    }

    /** Picks the item whose row shows the text, in the list or spinner found (or held) by the view. */
    public AppDriver select(String what, String text) {
        List<View> inside = new ArrayList<>();
        collect(find(what), inside);
        for (View v : inside) {
            if (!(v instanceof AdapterView)) continue;
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row instanceof TextView && ((TextView) row).getText().toString().trim().equals(text)) {
                    list.setSelection(i);
                    if (!(list instanceof android.widget.AbsSpinner)) list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    return settle();
                }
            }
        }
        throw new IllegalArgumentException("no item " + text + " in " + what + "\n" + screen());
    }

    public AppDriver back() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            d.onBackPressed();
        } else {
            top().onBackPressed();
        }
        return settle();
    }

    /** Picks an item of the activity's popup menu by its title. */
    public AppDriver menu(String title) throws IllegalAccessException {
        for (Class<?> c = top().getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!PopupMenu.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                PopupMenu p = (PopupMenu) f.get(top());
                for (int i = 0; i < p.getMenu().size(); i++) {
                    MenuItem item = p.getMenu().getItem(i);
                    if (item.getTitle().toString().equalsIgnoreCase(title)) {
                        p.getMenu().performIdentifierAction(item.getItemId(), 0);
                        return settle();
                    }
                }
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    /** Sends an intent to the app, as the launcher, a widget or a notification would. */
    public AppDriver intent(String action) {
        Intent i = new Intent(action).setClass(RuntimeEnvironment.getApplication(), ODPMainScreen.class);
        start(i, -1);
        return settle();
    }

    /**
     * Puts a home-screen widget on the launcher ("large", "small", "feed" or "balance"), prints what it
     * shows and, given "name/view id", taps that view; the screen its PendingIntent opens is followed.
     */
    @SuppressWarnings("unchecked")
    public AppDriver widget(String what) throws ClassNotFoundException {
        String[] p = what.split("/");
        Application app = RuntimeEnvironment.getApplication();
        String name = p[0].substring(0, 1).toUpperCase() + p[0].substring(1);
        int layout = app.getResources().getIdentifier(p[0].equals("feed") ? "feed_widget" : "widget_" + p[0], "layout", app.getPackageName());
        org.robolectric.shadows.ShadowAppWidgetManager widgets = shadowOf(android.appwidget.AppWidgetManager.getInstance(app));
        int id = widgets.createWidget((Class<? extends android.appwidget.AppWidgetProvider>)
                Class.forName("com.evsario.odp.beeline.appwidget." + name + "WidgetProvider"), layout);
        settle();
        List<View> views = printWidget(widgets, id, p[0]);
        if (p.length > 1) {
            for (View v : views) if (idName(v).equals(p[1])) v.performClick();
            settle();
            printWidget(widgets, id, p[0]);
        }
        return this;
    }

    private static List<View> printWidget(org.robolectric.shadows.ShadowAppWidgetManager widgets, int id, String name) {
        List<View> views = new ArrayList<>();
        collect(widgets.getViewFor(id), views);
        System.out.println("[widget " + name + "]");
        for (View v : views) {
            String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
            if (!idName(v).isEmpty()) System.out.println("  [" + idName(v) + "] " + v.getClass().getSimpleName() + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        return views;
    }

    /** The audio the device's media player played, newest last. */
    public static final List<String> played = new ArrayList<>();

    /** The device's media player: a sample URL plays as long as the WAV audio its server sends lasts; anything else fails. */
    static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo playable(org.robolectric.shadows.util.DataSource source) {
        try {
            Field f = source.getClass().getDeclaredField("dataSource");
            f.setAccessible(true);
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL((String) f.get(source)).openConnection();
            c.setRequestProperty("Connection", "close"); // no stale kept-alive connection from an earlier fetch
            if (c.getResponseCode() != 200) return null;
            java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(c.getInputStream().readAllBytes()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            if (b.limit() <= 44 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) return null; // "RIFF", "WAVE"
            int ms = (int) ((b.limit() - 44) * 1000L / b.getInt(28));
            System.out.println("[plays] " + f.get(source) + " (" + ms + " ms)");
            played.add((String) f.get(source));
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(ms, 0);
        } catch (Exception e) {
            System.out.println("[cannot play] " + e);
            return null;
        }
    }

    static String describe(Intent i) {
        StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) sb.append(' ').append(i.getData());
        Bundle e = i.getExtras();
        if (e != null) for (String k : e.keySet()) sb.append(' ').append(k).append('=').append(e.get(k));
        return sb.toString();
    }
}
