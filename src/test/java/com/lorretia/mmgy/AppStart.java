package com.lorretia.mmgy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.lorretia.mmgy.server.WeChatWebApi;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README "Start"), not a test: the app as Android runs it, driven by lines on stdin. Run by ./start
 * through JUnitCore (surefire doesn't pass stdin).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Dialog> dialogs = new ArrayList<>();
    private Application app;
    private EgretNativeAndroid engine;
    private int calls;
    private int toasts;
    private int said;

    /** The server stand-in on loopback (SDK server and WeChat's web API); the settings point at it. */
    @BeforeClass
    public static void server() {
        WeChatWebApi.start();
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
        if (w[0].equals("tap") && w.length > 1) {
            find(line.substring(4)).performClick();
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

    private void say(String line) {
        System.out.println(line);
        said++;
    }

    /** The dialog in front, if one shows. */
    private Dialog dialog() {
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View front() {
        Dialog dialog = dialog();
        return (dialog != null ? dialog.getWindow() : stack.get(stack.size() - 1).get().getWindow()).getDecorView();
    }

    /** A view in front by its id name (the app's or android's), else by its text. */
    private View find(String name) {
        View root = front();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        id = id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            for (View f : found) {
                v = v == null || ((TextView) f).getText().toString().equals(name) ? f : v;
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
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; busy = true) {
                Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, i).create().startCommand(0, 1);
                say("service started: " + cls.getSimpleName());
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
            say("permission asked (no answer): "
                    + Arrays.toString(intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            return;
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
