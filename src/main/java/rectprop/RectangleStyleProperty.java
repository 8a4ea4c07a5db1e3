/*
 * Offers the rectangle shape as a choice among the RectangleType values, labelled Rectangle,
 * Round, Ellipse and Circle. ControlChoiceProperty calls get to show the current shape of a
 * rectangle control and set to apply the chosen one.
 */
package rectprop;

import com.syrovia.editor.label.control.*;

import app.resource2.StringIds;
import editor.ControlChoiceProperty;
import editor.EditorContext;

/**
 * Shape of a rectangle element.
 */
public class RectangleStyleProperty extends ControlChoiceProperty<RectangleControl, RectangleControl.RectangleType> {
    public RectangleStyleProperty(EditorContext context) {
        super(context, RectangleControl.class, RectangleControl.RectangleType.class, StringIds.DzLabelEditor_label_figure_shape, "Rectangle;Round;Ellipse;Circle");
    }

    @Override
    protected RectangleControl.RectangleType get(RectangleControl control) {
        return control.getRectangleType();
    }

    @Override
    protected void set(RectangleControl control, RectangleControl.RectangleType value) {
        control.setRectangleType(value);
    }
}
