/*
 * Orders overlay popups. enqueue adds an entry with a fixed priority value and keeps the list
 * sorted ascending. It shows the head only when nothing is current. remove drops a finished entry
 * and shows the new head. currentType records the type on screen, and DEFAULT means none. Every
 * list change happens under the queue lock. Collections.sort is stable, so entries with equal
 * priority keep their insertion order.
 */
package com.peldaria.gamesdk.floatmenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Coordinates the display order of overlay popups between the login flow and
 * the notice/announcement flow. Entries are kept sorted by ascending priority
 * value and the head entry is shown. When a popup finishes, call
 * {@link #remove(PopupType)} to emit the next item.
 */
public class PopupQueue {

    private static final String TAG = "KKMH " + PopupQueue.class.getSimpleName();

    public interface ShowCallback {
        void show();
    }

    public enum PopupType {
        LOGIN, NOTICE, APP_UPDATE, DEFAULT
    }

    private static PopupQueue instance = null;
    /**
     * Static, while the list belongs to the instance. remove does nothing while this is DEFAULT.
     */
    private static PopupType currentType = PopupType.DEFAULT;

    private final List<QueueEntry> queue = new ArrayList<>();

    private PopupQueue() {}

    public static synchronized PopupQueue getInstance() {
        if (instance == null) {
            synchronized (PopupQueue.class) {
                instance = new PopupQueue();
            }
        }
        return instance;
    }

    public void enqueue(PopupType type, ShowCallback callback) {
        synchronized (queue) {
            QueueEntry entry = new QueueEntry(type, priorityOf(type), callback);
            queue.add(entry);
            Collections.sort(queue);
            // A new entry never replaces the one on screen. Even if it sorts to the head, it waits
            // until remove runs.
            if (currentType == PopupType.DEFAULT) {
                showNext();
            }
        }
    }

    public void remove(PopupType type) {
        synchronized (queue) {
            if (currentType == PopupType.DEFAULT) {
                return;
            }
            QueueEntry target = null;
            // Drops only the first entry of the given type, which need not be the head. showNext
            // then calls show on whatever entry is at the head.
            for (QueueEntry entry : queue) {
                if (entry.type == type) {
                    target = entry;
                    break;
                }
            }
            if (target == null) {
                return;
            }
            queue.remove(target);
            Collections.sort(queue);
            showNext();
        }
    }

    private void showNext() {
        synchronized (queue) {
            if (queue.size() == 0) {
                currentType = PopupType.DEFAULT;
                return;
            }
            QueueEntry next = queue.get(0);
            // A head with a null callback leaves currentType unchanged and shows nothing.
            if (next != null && next.callback != null) {
                currentType = next.type;
                // Runs while holding the queue lock. Java monitors are reentrant, so show may
                // call enqueue or remove on the same thread.
                next.callback.show();
            }
        }
    }

    public void clear() {
        synchronized (queue) {
            // Empties the queue without calling show on any entry.
            queue.clear();
            currentType = PopupType.DEFAULT;
        }
    }

    /**
     * Example: LOGIN gives 3, NOTICE gives 2, and APP_UPDATE or DEFAULT gives 1. The ascending
     * sort therefore places a value-1 entry ahead of NOTICE, and NOTICE ahead of LOGIN.
     */
    private int priorityOf(PopupType type) {
        switch (type) {
            case LOGIN:
                return 3;
            case NOTICE:
                return 2;
            default:
                return 1;
        }
    }

    class QueueEntry implements Comparable {
        PopupType type;
        int priority;
        ShowCallback callback;

        public QueueEntry(PopupType type, int priority, ShowCallback callback) {
            this.type = type;
            this.priority = priority;
            this.callback = callback;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof QueueEntry) {
                QueueEntry other = (QueueEntry) obj;
                // Equality uses the type alone, so queue.remove(target) removes the first entry of
                // that type.
                return this.type == other.type;
            }
            return false;
        }

        @Override
        public int compareTo(Object another) {
            // Any argument that is not a QueueEntry compares as equal.
            if (another instanceof QueueEntry) {
                if (this.priority > ((QueueEntry) another).priority) {
                    return 1;
                } else if (this.priority < ((QueueEntry) another).priority) {
                    return -1;
                }
            }
            return 0;
        }
    }
}
