/*
 * Runs label edits through a LabelView's undo history. Each beginChange and endChange pair records
 * the changes between them as one step. The steps are then undone and redone to check that every
 * property changed inside a step reverts together.
 */
package com.syrovia.editor.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabelEditUndoTest {

    @Test
    public void editsOnTheCanvasAreUndoneAndRedoneStepByStep() {
        LabelView view = new LabelView(RuntimeEnvironment.getApplication());
        LabelControl label = view.getLabelControl();
        assertFalse(view.canUndo());

        TextControl text = (TextControl) label.createControl("Text");
        // Adding the child and setting its content fall in one step, so one undo removes both.
        view.beginChange();
        label.addChild(text);
        text.setContent("A");
        view.endChange();

        view.beginChange();
        text.setContent("B");
        text.setX(5f);
        view.endChange();
        // The view is marked dirty once a change has been recorded.
        assertTrue(view.getDirty());

        // One undo reverts the whole second step: both the content and X go back.
        assertTrue(view.undo());
        assertEquals("A", text.getContent());
        assertEquals(0f, text.getX(), 0.001f);
        assertTrue(view.redo());
        assertEquals("B", text.getContent());
        assertEquals(5f, text.getX(), 0.001f);

        view.undo();
        // The second undo removes the added child, which empties the label and leaves no step to
        // undo.
        view.undo();
        assertEquals(0, label.getChildCount());
        assertFalse(view.canUndo());
        // Redo brings back the same child with the content it had when the first step ended.
        view.redo();
        assertEquals(1, label.getChildCount());
        assertEquals("A", ((TextControl) label.getChild(0)).getContent());
    }
}
