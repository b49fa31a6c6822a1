/*
 * Robolectric tests of the KG view helpers on a fresh Activity: looking up colors, strings,
 * drawables and ids by name, showing KGHintView and KGLoadingView as windows through
 * KGWindowManager, and closing windows by group and identifier. setUp builds the Activity, makes
 * it Unity's current Activity and initialises KGTools with it. It then settles pending work before
 * taking the content view, which the hint test expects to be the dialog's parent. Each test drives
 * the views with clicks and key events and then reads the window manager's state.
 */
package com.lorlabex.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.common.view.impl.KGLoadingImpl;
import com.lorlabex.testing.UnityMessages;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * TOOLS-4: resources by name, the hint dialog and the spinner as KG windows, window groups.
 */
@RunWith(RobolectricTestRunner.class)
public class KGWindowsTest {

    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so its content view exists
        // before KGTools.init and getActivityContentView use it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        KGTools.init(activity);
        // Lets work queued by init run before the content view is read, so the view taken here is
        // the one later windows attach to.
        UnityMessages.settle();
        content = KGTools.getActivityContentView(activity);
    }

    @Test
    public void resourcesByNameFallBackWhenMissing() {
        // A color resource that exists returns its stored value. The lines after it show each
        // lookup's fallback for a missing name: 0 for colors and ids, an empty string, and a
        // GradientDrawable instead of null.
        assertEquals(0x96000000, UIUtil.getColor(activity, "kg_tools__transparent_150"));
        assertEquals(0, UIUtil.getColor(activity, "no_such_color"));
        assertEquals("", UIUtil.getString(activity, "no_such_string"));
        assertTrue(UIUtil.getDrawable(activity, "no_such_drawable") instanceof GradientDrawable);
        assertEquals(0, UIUtil.getId(activity, "no_such_id"));
    }

    @Test
    public void hintDialogShowsAsAWindowAndItsButtonsCallTheirListeners() {
        List<String> clicks = new ArrayList<>();
        // The builder sets texts, both listeners, group and window id before show(). The second
        // listener closes through the window it is handed, while the first only records the click.
        KGHintView.create().setTitleText("Note").setMessage("Could not load the page.")
                .setFirstBtnText("Retry").setFirstBtnClickListener((w, v) -> clicks.add("retry"))
                .setSecondBtnText("Close").setSecondBtnClickListener((w, v) -> w.closeCurrentWindow())
                .setWindowGroupId("help").setWindowId("hint").show();
        // The lookup is by class, so it returns the instance the builder just showed, attached to
        // the content view taken in setUp.
        KGHintView hint = KGWindowManager.getNativeWindow(KGHintView.class);
        assertSame(content, hint.getParent());
        // Only the sign is checked: converting 100 for this display gives a nonzero size.
        assertTrue(hint.realSize(100) > 0);
        assertEquals("Note", hint.tv_title.getText().toString());
        assertEquals("Could not load the page.", hint.tv_message.getText().toString());

        // BACK is sent while the dialog is not cancelable; the assertSame below shows the window
        // is still registered after it.
        hint.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // not cancelable
        // The first button's listener only records the click and does not close anything, so the
        // same window is still found afterwards.
        hint.tv_first.performClick();
        assertEquals(List.of("retry"), clicks);
        assertSame(hint, KGWindowManager.getNativeWindow(KGHintView.class));

        // closeCurrentWindow detaches the view from the content view and drops its registration,
        // as both null checks show.
        hint.tv_second.performClick();
        assertNull(hint.getParent());
        assertNull(KGWindowManager.getNativeWindow(KGHintView.class));
    }

    @Test
    public void spinnerShowsEmbeddedAndAsAWindowClosedByGroupAndId() {
        // create(0) gives the embedded KGLoadingImpl: two children, the first an ImageView with a
        // drawable set.
        KGLoading loading = KGLoading.create(0);
        assertTrue(loading instanceof KGLoadingImpl);
        assertEquals(2, loading.getChildCount());
        assertNotNull(((ImageView) loading.getChildAt(0)).getDrawable());

        // Both windows use the identifier "loading" but sit in different groups. After both are
        // shown, the class lookup returns the one shown last.
        KGLoadingView window = KGLoadingView.create(0);
        window.setWindowGroup("privacy");
        window.setWindowIdentifier("loading");
        KGTools.showKGView(window);
        KGLoadingView other = KGLoadingView.create(1);
        other.setWindowGroup("share");
        other.setWindowIdentifier("loading");
        KGTools.showKGView(other);
        assertSame(other, KGWindowManager.getNativeWindow(KGLoadingView.class));

        // Closing needs group and id to match together. ("privacy", "other") matches nothing, and
        // ("share", "loading") closes only the second window, so the first is found again.
        KGWindowManager.closeWindow("privacy", "other");
        KGWindowManager.closeWindow("share", "loading");
        assertSame(window, KGWindowManager.getNativeWindow(KGLoadingView.class));
        // BACK closes this cancelable spinner, which leaves no KGLoadingView registered.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // cancelable
        assertNull(KGWindowManager.getNativeWindow(KGLoadingView.class));
    }
}
