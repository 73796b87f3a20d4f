package com.cyvetec.library.downloader.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;

public final class Algorithms {
    private Algorithms() {
    }

    /**
     * Removes the references to item from refs, and the cleared ones with them. A null refs is left alone.
     */
    public static <T> void removeWeakReference(Collection<WeakReference<T>> refs, T item) {
        if (refs == null) {
            return;
        }
        Iterator<WeakReference<T>> it = refs.iterator();
        while (it.hasNext()) {
            WeakReference<T> ref = it.next();
            T referent = ref.get();
            if (referent == null || referent.equals(item)) {
                refs.remove(ref);
            }
        }
    }
}
