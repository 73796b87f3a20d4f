package com.lorretia.mmgy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.cyvetec.comic.SsoLoginActivity;
import com.lorretia.mmgy.server.WeChatWebApi;
import com.peldaria.gamesdk.server.SdkServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README "Start"), not a test: the app as Android runs it, driven by lines on stdin. Run by ./start
 * through JUnitCore (surefire doesn't pass stdin).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppStart.Phone.class)
public class AppStart {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Dialog> dialogs = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<WebView, String> pages = new HashMap<>();
    private Map<Integer, String> notices = new HashMap<>();
    private Application app;
    private Activity asking;
    private String[] asked;
    private PopupMenu menu;
    private EgretNativeAndroid engine;
    private int calls;
    private int toasts;
    private int said;

    /** The server stand-in on loopback (SDK server and WeChat's web API); the settings point at it. */
    @BeforeClass
    public static void server() {
        WeChatWebApi.start();
    }

    /** The app on a phone: the device has its id (ANDROID_ID) before the app starts. */
    public static class Phone extends MmgyApplication {
        @Override
        public void onCreate() {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                    String.format("%016x", new SecureRandom().nextLong()));
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread stdin = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("\u0004");
        });
        stdin.setDaemon(true);
        stdin.start();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long clock = System.currentTimeMillis();
        long quiet = clock;
        for (int seen = said; !stack.isEmpty(); ) {
            // the next line is taken once the app has been quiet for a second, as if typed
            String line = clock - quiet < 1000 ? null : lines.poll(20, TimeUnit.MILLISECONDS);
            if ("\u0004".equals(line)) {
                break;
            }
            Thread.sleep(line == null ? 20 : 0);
            if (line != null && !line.trim().isEmpty()) {
                say("> " + line);
                try {
                    command(line.trim());
                    print();
                } catch (Exception e) {
                    say("error: " + e);
                }
            }
            // the main looper runs in real time: what is due by now runs, network replies included
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            settle();
            if (said != seen) {
                seen = said;
                quiet = now;
            }
        }
        say(stack.isEmpty() ? "app closed" : "end of input");
    }

    private void command(String line) throws Exception {
        String[] w = line.split(" ", 3);
        Activity top = stack.get(stack.size() - 1).get();
        Dialog dialog = dialog();
        MenuItem item = w[0].equals("tap") && w.length > 1 ? item(line.substring(4)) : null;
        if (w.length > 2 && w[1].equals("notification") && (w[0].equals("tap") || w[0].equals("swipe"))) {
            notification(w[2], w[0].equals("tap"));
        } else if (item != null) {
            // the popup menu closes as its item is picked
            menu.dismiss();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        } else if (w[0].equals("tap") && w.length > 1) {
            find(line.substring(4)).performClick();
        } else if ((line.equals("allow") || line.equals("deny")) && asked != null) {
            // the system's permission dialog answers the asking screen
            int[] results = new int[asked.length];
            if (line.equals("allow")) {
                shadowOf(app).grantPermissions(asked);
            } else {
                shadowOf(app).denyPermissions(asked);
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked, results);
            asked = null;
        } else if (w[0].equals("server") && w.length > 2) {
            server(w[1], w[2].split(" "));
        } else if (line.equals("install companion")) {
            SsoLoginActivity.install(app);
            say("installed: " + SsoLoginActivity.PACKAGE);
        } else if (w[0].equals("network") && w.length == 2 && w[1].matches("none|wifi|mobile")) {
            int type = w[1].equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(w[1].equals("none") ? null
                    : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            say("network: " + w[1]);
        } else if (w[0].equals("type") && w.length > 2) {
            ((TextView) find(w[1])).setText(w[2]);
        } else if (line.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (w[0].equals("shot") && w.length > 1) {
            View v = front();
            if (v.getWidth() == 0) {
                v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, 720, 1280);
            }
            Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream(line.substring(5))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("shot: " + line.substring(5) + " " + shot.getWidth() + "x" + shot.getHeight());
        } else if (engine == null || !engine.callFromPage(w[0], line.substring(w[0].length()).trim())) {
            say("no interface " + w[0]);
        }
    }

    /** The server operator's changes, through the server stand-in's hooks. */
    private void server(String what, String[] args) {
        if (what.equals("notice") && args.length > 1) {
            SdkServer.get().addNotice("notice-" + said, args[0], String.join(" ", Arrays.copyOfRange(args, 1, args.length)), 0);
        } else if (what.equals("update") && args.length == 2) {
            byte[] file = new byte[Integer.parseInt(args[1])];
            new SecureRandom().nextBytes(file);
            SdkServer.get().setUpdate(Integer.parseInt(args[0]), file, "新版本 " + args[0]);
        } else if (what.equals("realname") && args.length == 2) {
            SdkServer.get().setRealNameConfig(args[0].equals("force"),
                    Arrays.stream(args[1].split(",")).mapToInt(Integer::parseInt).toArray());
        } else {
            throw new IllegalArgumentException("server notice|update|realname: " + what);
        }
        say("server: " + what + " set");
    }

    /** Taps (content intent) or swipes away (delete intent) the notification with this title, as the system does. */
    private void notification(String title, boolean tap) throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                PendingIntent intent = tap ? n.contentIntent : n.deleteIntent;
                if (!tap || (n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted.getTag(), posted.getId());
                }
                if (intent != null) {
                    intent.send();
                }
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + title);
    }

    /** The item of the popup menu in front with this title, if one shows. */
    private MenuItem item(String title) {
        for (int i = 0; menu != null && shadowOf(menu).isShowing() && i < menu.getMenu().size(); i++) {
            if (title.equals(String.valueOf(menu.getMenu().getItem(i).getTitle()))) {
                return menu.getMenu().getItem(i);
            }
        }
        return null;
    }

    private void say(String line) {
        System.out.println(line);
        said++;
    }

    /** The dialog in front, if one shows on the screen in front. */
    private Dialog dialog() {
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && owner == stack.get(stack.size() - 1).get()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View front() {
        Dialog dialog = dialog();
        return (dialog != null ? dialog.getWindow() : stack.get(stack.size() - 1).get().getWindow()).getDecorView();
    }

    /** A view in front by its id name (the app's or android's), else by its text or content description. */
    private View find(String name) {
        View root = front();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        id = id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            for (View f : found) {
                boolean exact = name.equals(String.valueOf(f.getContentDescription()))
                        || f instanceof TextView && ((TextView) f).getText().toString().equals(name);
                v = v == null || exact ? f : v;
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + name + " in front");
        }
        return v;
    }

    /** Runs what the app asked for until nothing more happens, printing what the user and the page would see. */
    private void settle() throws Exception {
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            List<Intent> started = new ArrayList<>(); // Robolectric hands the latest first
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
                started.add(0, i);
            }
            for (Intent i : started) {
                launch(i);
            }
            // a started service lives on, taking each start, until it is stopped
            for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; busy = true) {
                ServiceController<? extends Service> stopped = services.remove(i.getComponent().getClassName());
                if (stopped != null) {
                    stopped.destroy();
                    say("service stopped: " + stopped.get().getClass().getSimpleName());
                }
            }
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; busy = true) {
                Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = services.get(cls.getName());
                if (service == null) {
                    services.put(cls.getName(), service = Robolectric.buildService(cls, i).create());
                    say("service started: " + cls.getSimpleName());
                }
                service.withIntent(i).startCommand(0, 1);
            }
            for (int n = stack.size() - 1; n >= 0; n--) {
                ActivityController<? extends Activity> c = stack.get(n);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    busy = true;
                    stack.remove(n);
                    boolean top = n == stack.size();
                    if (top) {
                        c.pause();
                    }
                    if (top && n > 0) {
                        stack.get(n - 1).restart().resume();
                    }
                    if (!c.get().isDestroyed()) {
                        c.stop().destroy();
                    }
                    say("screen closed: " + c.get().getClass().getSimpleName());
                }
            }
            print();
        }
    }

    private void launch(Intent intent) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            asking = stack.get(stack.size() - 1).get();
            asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            say("permission asked (allow / deny): " + Arrays.toString(asked));
            return;
        }
        ResolveInfo resolved = intent.getComponent() != null ? null
                : app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved != null) {
            intent = new Intent(intent).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        if (intent.getComponent() == null) {
            say("no screen here for " + intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (Exception notInManifest) {
            // launched the standard way
        }
        for (int n = stack.size() - 1; n >= 0 && mode != ActivityInfo.LAUNCH_MULTIPLE; n--) {
            if (stack.get(n).get().getClass() == cls && (mode != ActivityInfo.LAUNCH_SINGLE_TOP || n == stack.size() - 1)) {
                for (int above = stack.size() - 1; above > n; above--) {
                    stack.get(above).get().finish();
                }
                stack.get(n).newIntent(intent);
                say("screen brought back: " + cls.getSimpleName());
                return;
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) {
            below.stop();
        }
        say("screen opened: " + cls.getSimpleName());
        if (EgretNativeAndroid.last != null && EgretNativeAndroid.last != engine) {
            engine = EgretNativeAndroid.last;
            calls = 0;
        }
    }

    private void print() {
        for (; engine != null && calls < engine.calls.size(); calls++) {
            say("page <- " + engine.calls.get(calls));
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            say("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!dialogs.contains(d)) {
                dialogs.add(d);
                StringBuilder texts = new StringBuilder();
                texts(d.getWindow().getDecorView(), texts);
                say("dialog: " + d.getClass().getSimpleName() + texts);
            }
        }
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && popup != menu && shadowOf(popup).isShowing()) {
            menu = popup;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.getMenu().size(); i++) {
                items.append(" | ").append(menu.getMenu().getItem(i).getTitle());
            }
            say("popup menu:" + items);
        }
        // notifications: posted, changed (title or text, not each progress step), gone
        Map<Integer, String> posted = new HashMap<>();
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            String text = n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE, "") + " |"
                    + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT, "");
            posted.put(n.getId(), text);
            if (!text.equals(notices.get(n.getId()))) {
                say("notification: " + text);
            }
        }
        for (Map.Entry<Integer, String> n : notices.entrySet()) {
            if (!posted.containsKey(n.getKey())) {
                say("notification gone: " + n.getValue());
            }
        }
        notices = posted;
        if (!stack.isEmpty()) {
            pages(stack.get(stack.size() - 1).get().getWindow().getDecorView());
        }
    }

    /** Prints the address each web view loads: Robolectric draws no web page. */
    private void pages(View v) {
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null
                && !shadowOf((WebView) v).getLastLoadedUrl().equals(pages.get(v))) {
            pages.put((WebView) v, shadowOf((WebView) v).getLastLoadedUrl());
            say("web page: " + pages.get(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            pages(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            out.append(" | ").append(((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
