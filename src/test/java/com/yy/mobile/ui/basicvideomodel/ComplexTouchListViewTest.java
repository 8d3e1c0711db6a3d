/*
 * Robolectric tests for how ComplexTouchListView divides one touch stream between itself and the
 * view placed behind it in mView. setUp stacks a 50-row list over a view that records every action
 * it gets. send and drag push synthetic events through the list's dispatchTouchEvent. Each test
 * then checks which actions reached the view behind, whether the list scrolled, and the useTouch
 * flag.
 */
package com.yy.mobile.ui.basicvideomodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComplexTouchListViewTest {

    private ComplexTouchListView list;
    /**
     * Actions the view behind received, in order.
     */
    private final List<Integer> behind = new ArrayList<>();
    private final List<Integer> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records each action and returns true, so it accepts whatever stream the list hands it.
        View video = new View(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                behind.add(ev.getAction());
                return true;
            }
        };
        list = new ComplexTouchListView(activity);
        // Fifty rows give the list room to scroll, so both its top and bottom edges can be
        // reached.
        String[] items = new String[50];
        for (int i = 0; i < items.length; i++) {
            items[i] = "item " + i;
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        list.mView = video;
        // The list is added second, so it sits on top and gets the touches first.
        FrameLayout root = new FrameLayout(activity);
        root.addView(video);
        root.addView(list);
        activity.setContentView(root);
        // Runs pending layout so the list has rows before any event arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean send(int action, float y) {
        MotionEvent ev = MotionEvent.obtain(0, 0, action, 100, y, 0);
        boolean handled = list.dispatchTouchEvent(ev);
        ev.recycle();
        // Advances the paused main looper by a second, so work the event posted runs before the
        // next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return handled;
    }

    /** A drag from y=200 to toY, lifted at toY; returns what the list said of its first MOVE. */
    private boolean drag(float toY) {
        send(MotionEvent.ACTION_DOWN, 200);
        // The first MOVE lands halfway: drag(300) moves to 250 and then 300, and drag(20) moves to
        // 110 and then 20.
        boolean handled = send(MotionEvent.ACTION_MOVE, (200 + toY) / 2);
        send(MotionEvent.ACTION_MOVE, toY);
        send(MotionEvent.ACTION_UP, toY);
        return handled;
    }

    @Test
    public void dragAtEitherEdgeGoesToTheViewBehind() {
        assertFalse(drag(300));
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP), behind);
        assertFalse(list.useTouch);
        assertFalse(list.canScrollVertically(-1));

        // Jumps to the last row so the bottom edge is tested with an upward drag from 200 to 100.
        list.setSelection(49);
        shadowOf(Looper.getMainLooper()).idle();
        behind.clear();
        assertFalse(drag(100));
        assertEquals(4, behind.size());
        assertTrue(list.canScrollVertically(-1));
    }

    @Test
    public void dragThatTheListCanScrollStaysWithTheList() {
        assertTrue(drag(20));
        assertTrue(behind.isEmpty());
        assertTrue(list.canScrollVertically(-1));
    }

    @Test
    public void tapClicksTheItemAndEndsTheHandoff() {
        send(MotionEvent.ACTION_DOWN, 10);
        // A 50 px downward move at the top starts the handoff. The UP at 12 then stays with the
        // list, which clicks row 0 and is not forwarded.
        send(MotionEvent.ACTION_MOVE, 60);
        assertTrue(list.useTouch);
        send(MotionEvent.ACTION_UP, 12);
        assertFalse(list.useTouch);
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE), behind);
        assertEquals(List.of(0), clicked);
    }

    @Test
    public void preDispatchListenerCanConsumeOrPassEvents() {
        List<Integer> seen = new ArrayList<>();
        // List.add returns true: this listener consumes every event it sees.
        list.setPreDispatchTouchEventListener(ev -> seen.add(ev.getAction()));
        drag(20);
        assertEquals(4, seen.size());
        // The consuming listener kept every event from the list, so it has not scrolled.
        assertFalse(list.canScrollVertically(-1));

        list.setPreDispatchTouchEventListener(ev -> false);
        drag(20);
        assertTrue(list.canScrollVertically(-1));
    }

    @Test
    public void dragAtTheEdgeWithNoViewBehindStaysWithTheList() {
        // With no view behind, the edge drag has to stay with the list.
        list.mView = null;
        assertTrue(drag(300));
        assertFalse(list.useTouch);
        assertTrue(behind.isEmpty());
    }
}
