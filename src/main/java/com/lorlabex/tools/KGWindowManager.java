package com.lorlabex.tools;

import com.lorlabex.tools.widget.KGViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The KG windows on screen, in the order they were shown. A window leaves the list when it is
 * detached, whatever removed it.
 */
public final class KGWindowManager {

    private static final List<KGViewGroup> WINDOWS = new CopyOnWriteArrayList<>();

    static void add(KGViewGroup window) {
        WINDOWS.add(window);
    }

    public static void remove(KGViewGroup window) {
        WINDOWS.remove(window);
    }

    /**
     * The newest open window that is an instance of cls, or null.
     */
    public static <T> T getNativeWindow(Class<T> cls) {
        for (int i = WINDOWS.size() - 1; i >= 0; i--) {
            KGViewGroup window = WINDOWS.get(i);
            if (cls.isInstance(window)) {
                return cls.cast(window);
            }
        }
        return null;
    }

    public static void closeWindow(String groupId, String windowId) {
        for (KGViewGroup window : new ArrayList<>(WINDOWS)) {
            if (Objects.equals(groupId, window.getWindowGroup()) && Objects.equals(windowId, window.getWindowIdentifier())) {
                window.closeCurrentWindow();
            }
        }
    }

    public static void closeWindowsByGroup(String groupId) {
        for (KGViewGroup window : new ArrayList<>(WINDOWS)) {
            if (Objects.equals(groupId, window.getWindowGroup())) {
                window.closeCurrentWindow();
            }
        }
    }
}
