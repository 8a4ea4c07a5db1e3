/*
 * Sends synthetic touch events to a LabelView laid out at 800 × 600 with one text control. It
 * checks selection by tap, moving by drag as a single undo step, resizing by a handle, dragging
 * from just inside an edge, and a tap after a cancelled drag. Label millimetres are mapped to view
 * pixels by centring the label in the view. After each gesture the main looper is idled, so that
 * posted work runs before the asserts.
 */
package com.syrovia.editor.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelParams;
import com.syrovia.editor.label.view.LabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LabelViewTouchTest {
    /**
     * Set by showText, which must therefore run before touch or drag.
     */
    private LabelView view;

    /**
     * A single-pointer event whose down time and event time are both now. After dispatch it is
     * recycled back to the MotionEvent pool.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private TextControl showText() {
        view = new LabelView(RuntimeEnvironment.getApplication());
        LabelControl label = view.getLabelControl();
        TextControl text = (TextControl) label.createControl("Text");
        text.setContent("Drag me");
        text.setX(2f);
        text.setY(2f);
        label.addChild(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        // The view is measured, laid out and drawn once off screen before any touch is sent.
        view.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
        return text;
    }

    /** Drags from the label point (x, y) mm by (dx, dy) mm in five steps of 1 mm or more (past the touch slop). */
    private void drag(float x, float y, float dx, float dy) {
        LabelParams p = view.getLabelControl().getManager();
        // The label is centred, so the offset is half the spare width plus the point's own
        // distance. This is converted with mmToViewLength.
        float vx = (800 - p.mmToViewLength(view.getLabelControl().getLabelWidth())) / 2 + p.mmToViewLength(x);
        float vy = (600 - p.mmToViewLength(view.getLabelControl().getLabelHeight())) / 2 + p.mmToViewLength(y);
        touch(MotionEvent.ACTION_DOWN, vx, vy);
        // Six events are sent. Moves 1 to 5 each add a fifth of the distance, and the sixth is the
        // UP at the full distance, because min(i, 5) is 5. With dx = 5 mm the moves land at 1, 2,
        // 3, 4 and 5 mm.
        for (int i = 1; i <= 6; i++) {
            touch(i <= 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, vx + p.mmToViewLength(dx * Math.min(i, 5) / 5), vy + p.mmToViewLength(dy * Math.min(i, 5) / 5));
        }
        // Idling for 500 ms runs delayed main-thread tasks, so tap and drag handling finishes
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aHandleDragResizesAndADragFromNearTheEdgeMovesFromWhereTheFingerWentDown() {
        TextControl text = showText();
        // Selecting first puts handles on the text, and the drag below starts on the middle of its
        // right edge.
        view.getSelectionManager().selectControl(text);
        float width = text.getWidth();

        drag(text.getX() + width, text.getY() + text.getHeight() / 2, 5f, 0f);
        // The 5 mm drag widens the text within 0.2 mm and leaves X at 2 mm.
        assertEquals(width + 5f, text.getWidth(), 0.2f);
        assertEquals(2f, text.getX(), 0.01f);

        // From just below the top edge, upward.
        drag(text.getX() + 5f, text.getY() + 0.2f, 0f, -5f);
        assertEquals(2f, text.getX(), 0.01f);
        // Y goes from 2 to -3 mm: the whole 5 mm counts from the point where the finger went down,
        // and nothing is lost to touch slop.
        assertEquals(-3f, text.getY(), 0.2f);
    }

    @Test
    public void tapSelectsAControlAndDragMovesItAsOneUndoStep() {
        TextControl text = showText();
        LabelControl label = view.getLabelControl();

        // The text's centre in view pixels (the label is centred in the view).
        LabelParams p = label.getManager();
        float left = (800 - p.mmToViewLength(label.getLabelWidth())) / 2;
        float top = (600 - p.mmToViewLength(label.getLabelHeight())) / 2;
        // The point is a third of the way across and halfway down the text.
        float x = left + p.mmToViewLength(text.getX() + text.getWidth() / 3);
        float y = top + p.mmToViewLength(text.getY() + text.getHeight() / 2);

        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, view.getSelectedItems().size());
        assertSame(text, view.getSelectedItems().get(0));

        // Drag 10 mm to the right.
        float dx = p.mmToViewLength(10f);
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x + dx * i / 5, y);
        }
        touch(MotionEvent.ACTION_UP, x + dx, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Starting from X = 2 mm, a 10 mm drag gives about 12 mm; the range 9 to 13 allows for
        // rounding and slop.
        assertTrue("moved to " + text.getX(), text.getX() > 9f && text.getX() < 13f);

        assertTrue(view.undo());
        // One undo puts X back to 2 mm, so the whole drag was recorded as one step.
        assertEquals(2f, text.getX(), 0.01f);
    }

    @Test
    public void aDragCancelledByTheParentLetsTheNextTapSelect() {
        TextControl text = showText();
        LabelParams p = view.getLabelControl().getManager();
        float x = (800 - p.mmToViewLength(view.getLabelControl().getLabelWidth())) / 2 + p.mmToViewLength(text.getX() + 1f);
        float y = (600 - p.mmToViewLength(view.getLabelControl().getLabelHeight())) / 2 + p.mmToViewLength(text.getY() + text.getHeight() / 2);

        // A parent takes over the touch stream mid-drag, so the drag ends with a cancel.
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x + p.mmToViewLength(2f) * i, y);
        }
        // Five moves of 2 mm each reach 10 mm, and the gesture then ends in CANCEL rather than UP.
        touch(MotionEvent.ACTION_CANCEL, x + p.mmToViewLength(10f), y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, view.getSelectedItems().size());
        // The tap after the cancel must still select the text.
        assertSame(text, view.getSelectedItems().get(0));
    }
}
