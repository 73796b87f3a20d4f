/*
 * Eagerly created singleton that keeps a list of login-state listeners and calls them when told
 * to. Registration ignores null and duplicates. Every list access, including the notification
 * loops, holds the list's own lock.
 */
package com.peldaria.gamesdk.floatmenu;

import java.util.ArrayList;
import java.util.List;

public class LoginStateManager {

    private static final LoginStateManager instance = new LoginStateManager();

    private final List<LoginStateListener> listeners = new ArrayList<>();

    private LoginStateManager() {
    }

    public static LoginStateManager getInstance() {
        return instance;
    }

    public interface LoginStateListener {
        void onStateChanged(LoginState loginState);
    }

    public enum LoginState {
        LOGGED_OUT,         // Not logged in
        ACCOUNT_LOGGED_IN,  // Logged in
        DEVICE_LOGGED_IN,   // Guest logged in
        BOUND,
    }

    public void addListener(LoginStateListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (listeners) {
            // Duplicates are found with equals, so a listener is stored at most once and called
            // once per notification.
            if (listeners.contains(listener)) {
                return;
            }

            listeners.add(listener);
        }
    }

    public void removeListener(LoginStateListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                return;
            }

            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Calls the given listener only if it is registered; an unregistered one is silently skipped.
     */
    public void notifyListener(LoginStateListener listener, LoginState loginState) {
        synchronized (listeners) {
            for (LoginStateListener registered : listeners) {
                if (registered.equals(listener)) {
                    registered.onStateChanged(loginState);
                }
            }
        }
    }

    /**
     * Listeners run in registration order while the lock is held. They must not add or remove
     * listeners from inside onStateChanged, because that would change the list during iteration.
     */
    public void notifyAllListeners(LoginState loginState) {
        synchronized (listeners) {
            for (LoginStateListener listener : listeners) {
                listener.onStateChanged(loginState);
            }
        }
    }
}
