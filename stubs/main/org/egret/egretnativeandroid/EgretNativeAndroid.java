// Stand-in for the Egret native engine (egret-native Android runtime). No game page runs here: it keeps the
// interfaces the app registers, lets the game page's side call them (callFromPage), shows a plain root view
// and records every call the app makes to the page.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    /** The engine created last: the game page of a run or a test reaches the app through it. */
    public static EgretNativeAndroid last;

    public final Config config = new Config();
    /** Every call the app made to the page, in order, as "name message". */
    public final List<String> calls = new ArrayList<String>();
    public String url;
    public boolean paused;
    public boolean exited;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<String, INativePlayer.INativeInterface>();
    private final FrameLayout root;
    private final TextView page;

    public EgretNativeAndroid(Context context) {
        root = new FrameLayout(context);
        root.setBackgroundColor(Color.rgb(46, 125, 50));
        page = new TextView(context);
        page.setTextColor(Color.WHITE);
        root.addView(page);
        last = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public boolean initialize(String url) {
        this.url = url;
        page.setText(url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
    }

    public void callExternalInterface(String name, String message) {
        calls.add(name + " " + message);
    }

    /** The game page calls the app's interface; false when the app registered none under that name. */
    public boolean callFromPage(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            return false;
        }
        callback.callback(message);
        return true;
    }
}
