/*
 * Works out which property-editor groups to offer for the current label selection and turns them
 * into a grouped menu adapter. The public constructor collects the selection and then calls
 * initialize, which dispatches on the runtime type of the first control. Each type-specific
 * builder appends EditorContext groups to the shared groups list in a fixed order: content or
 * style groups first, then font, layout, and a final common group. When several controls are
 * selected, a secondary planner is built for each of the other controls, and this planner is
 * pruned down to controller classes that every planner also offers. After construction, buildMenu,
 * findStepDyn, removeGroup and applyLevel read or change that same groups list.
 */
package layout;

import android.text.TextUtils;
import android.util.Log;

import com.syrovia.common.ReflectUtils;
import com.syrovia.common.ValueProvider;
import com.syrovia.editor.label.control.ArcTextControl;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ItemsAdapter;

import editor.BasePropertyController;
import editor.EditorContext;
import propgroup.GroupStep;

import arcshape.ArcShapeProperty;
import arcprop.ArcRadiusProperty;
import arcprop.ArcAngleProperty;
import barcodesize.BarcodeSizeProperty;
import barcodeprop.BarcodeTextProperty;
import barcodeprop.BarcodeTextModeProperty;
import barcodeprop.BarcodeGuardProperty;
import lineprop.LineStyleProperty;
import lineprop.DashStyleProperty;
import logoprop.ImageBitmapProperty;
import rectprop.RectangleStyleProperty;
import rectprop.CornerProperty;
import rectprop.RoundCornerProperty;
import rectprop.RoundRectProperty;
import tableprop.TableSizeProperty;
import tableprop.RowCountProperty;
import tableprop.RowHeightProperty;
import tableprop.ColumnWidthProperty;
import tableprop.ColumnCountProperty;

import ui.props.WidthEditor;
import ui.props.XEditor;
import ui.props.YEditor;
import commonprop.LockEditor;
import commonprop.TextEditor;
import commonprop.LayoutEditor;
import commonprop.StyleEditor;
import commonprop.PrintEditor;
import commonprop.CommonEditor;
import commonprop.TextLayoutEditor;
import commonprop.BorderEditor;

import editor.label.property.ContentTypeProperty;
import editor.label.property.DegreeOffsetProperty;
import editor.label.property.ScanActionProperty;
import editor.label.property.VerticalDisplayProperty;

import editor.label.menu.DateDisplayMenu;
import editor.label.menu.DateOffsetMenu;
import editor.label.menu.HourOffsetMenu;
import editor.label.menu.MinuteOffsetMenu;
import editor.label.menu.SecondOffsetMenu;
import editor.label.menu.TimeDisplayMenu;

import app.editor.props.CharSpaceProperty;
import app.editor.props.FontSizeProperty;
import app.editor.props.FontNameProperty;
import app.editor.props.LineSpaceProperty;
import app.editor.props.LineSpaceValueProperty;
import app.editor.props.AutoReturnProperty;
import app.editor.props.AutoHeightProperty;

import app.labelprop.DataColumnProp;
import app.labelprop.ContentTypeProp;
import app.labelprop.ImagePickProp;
import app.labelprop.TileProp;
import app.labelprop.ColorModeProp;
import app.labelprop.ThresholdProp;

import app.serial.TagList;

import editor.menu.code.CodeShapeMenuItem;
import editor.menu.code.CodeTypeMenuItem;
import editor.menu.code.EccLevelMenuItem;
import editor.menu.code.ZoneSizeMenuItem;

import listener.DataListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ControlGroupPlanner implements GroupStep {
    /**
     * Fails with InvalidParameterException before any groups are built when activity is null,
     * listener is null, or the listener has no document. It also fails once the controls are
     * gathered if the selection is empty or its first entry is null.
     */
    public ControlGroupPlanner(CmActivity activity, DataListener listener) {
        this.activity = activity;
        // The negated "!= null" test is true exactly when getDocument() returns null, so a
        // document is required.
        if (this.activity == null || listener == null || !(listener.getDocument() != null)) {
            throw new InvalidParameterException();
        }
        this.controls = new ArrayList();
        this.groups = new ArrayList();
        TagList tagList = listener.getDocument().getTagList();
        // A missing or empty tag list falls back to the listener's single control. That control is
        // the only entry that can be null here, and the null check below catches it.
        if (tagList == null || tagList.isEmpty()) {
            this.controls.add(listener.getControl());
        } else {
            Iterator it = tagList.iterator();
            while (it.hasNext()) {
                Object tag = it.next();
                // Tags that are not BaseControl are skipped, and instanceof is false for null
                // tags. A tag list holding no controls therefore leaves the list empty, and the
                // check below throws.
                if (tag instanceof BaseControl) {
                    this.controls.add((BaseControl) tag);
                }
            }
        }
        if (this.controls.size() == 0 || this.controls.get(0) == null) {
            throw new InvalidParameterException();
        }
        // Runs last, so dispatch and pruning see a fully populated, validated controls list.
        initialize();
    }

    /**
     * The order of the instanceof tests decides which builder handles a control that matches
     * several types. For example, a DateTimeControl is handled by buildRichTextGroups before the
     * TextControl test is reached. Image, barcode, QR and text controls whose parent is neither a
     * TableControl nor a LabelControl get no groups. So does any control outside the listed types,
     * which leaves groups empty.
     */
    protected void dispatchControl(BaseControl control) {
        if (control instanceof ContentControl) {
            if (control instanceof LogoControl) {
                buildContentGroups((LogoControl) control);
            } else if (control instanceof ImageControl) {
                if (control.getParent() instanceof TableControl) {
                    buildImageTableGroups((ImageControl) control);
                } else if (control.getParent() instanceof LabelControl) {
                    buildImageLabelGroups((ImageControl) control);
                }
            } else if (control instanceof ArcTextControl) {
                buildArcTextGroups((ArcTextControl) control);
            } else if (control instanceof BarcodeControl) {
                if (control.getParent() instanceof TableControl) {
                    buildBarcodeTableGroups((BarcodeControl) control);
                } else if (control.getParent() instanceof LabelControl) {
                    buildBarcodeLabelGroups((BarcodeControl) control);
                }
            } else if (control instanceof QRCodeControl) {
                if (control.getParent() instanceof TableControl) {
                    buildQRCodeTableGroups((QRCodeControl) control);
                } else if (control.getParent() instanceof LabelControl) {
                    buildQRCodeLabelGroups((QRCodeControl) control);
                }
            } else if (control instanceof DateTimeControl) {
                buildRichTextGroups((DateTimeControl) control);
            } else if (control instanceof TextControl) {
                if (control.getParent() instanceof TableControl) {
                    buildTextTableGroups((TextControl) control);
                } else if (control.getParent() instanceof LabelControl) {
                    buildTextLabelGroups((TextControl) control);
                }
            }
        } else if (control instanceof TableControl) {
            buildTableGroups((TableControl) control);
        } else if (control instanceof LineControl) {
            buildLineGroups((LineControl) control);
        } else if (control instanceof RectangleControl) {
            buildRectangleGroups((RectangleControl) control);
        }
    }

    private void buildArcTextGroups(ArcTextControl arcTextControl) {
        EditorContext contentGroup = newGroup();
        new ContentTypeProperty(this.activity, contentGroup);
        new ScanActionProperty(contentGroup);
        // Only Degree and Excel add a follow-up editor; every other content type leaves just the
        // two editors above. As a Java enum switch, a null content type would throw
        // NullPointerException.
        switch (arcTextControl.getContentType()) {
            case Degree:
                new DegreeOffsetProperty(this.activity, contentGroup);
                break;
            case Excel:
                new DataColumnProp(this.activity, contentGroup);
                break;
        }
        addGroup(contentGroup);
        EditorContext shapeGroup = newGroup();
        new ArcShapeProperty(shapeGroup);
        addGroup(shapeGroup);
        EditorContext radiusGroup = newGroup();
        new ArcRadiusProperty(this.activity, radiusGroup);
        addGroup(radiusGroup);
        EditorContext fontGroup = newGroup();
        new FontNameProperty(fontGroup);
        new FontSizeProperty(fontGroup);
        new ArcAngleProperty(fontGroup);
        addGroup(fontGroup);
        EditorContext layoutGroup = newGroup();
        // The lock editor is offered only when isFlagSet0x100 returns false; the position and size
        // editors are added regardless.
        if (!arcTextControl.isFlagSet0x100()) {
            new LockEditor(layoutGroup);
        }
        new XEditor(this.activity, layoutGroup);
        new YEditor(this.activity, layoutGroup);
        new WidthEditor(this.activity, layoutGroup);
        new LayoutEditor(this.activity, layoutGroup);
        addGroup(layoutGroup);
        // Arc text passes true, so its final group also carries the border editor.
        addFinalGroups(true);
    }

    /**
     * First builds the full label set, then removes the whole group holding XEditor. For a default
     * barcode that is the layout group, so the Y, width and layout editors go with it. The later
     * LockEditor lookup then finds nothing unless a LockEditor sits in some other group.
     */
    private void buildBarcodeTableGroups(BarcodeControl barcodeControl) {
        buildBarcodeLabelGroups(barcodeControl);
        BasePropertyController xEditor = findStepDyn(XEditor.class);
        if (xEditor != null) {
            removeGroup(xEditor.context);
        }
        BasePropertyController lockEditor = findStepDyn(LockEditor.class);
        if (lockEditor != null) {
            removeGroup(lockEditor.context);
        }
    }

    /**
     * Same content-group pattern as the arc text builder, except that ScanActionProperty is
     * created after the content-type switch. The code group always gets a size editor, and its
     * text editor varies with the barcode symbology.
     */
    private void buildBarcodeLabelGroups(BarcodeControl barcodeControl) {
        EditorContext contentGroup = newGroup();
        new ContentTypeProperty(this.activity, contentGroup);
        switch (barcodeControl.getContentType()) {
            case Degree:
                new DegreeOffsetProperty(this.activity, contentGroup);
                break;
            case Excel:
                new DataColumnProp(this.activity, contentGroup);
                break;
        }
        new ScanActionProperty(contentGroup);
        addGroup(contentGroup);
        EditorContext codeGroup = newGroup();
        new BarcodeSizeProperty(codeGroup);
        switch (barcodeControl.getBarcodeType()) {
            case CODABAR:
            case CODE39:
                new BarcodeTextProperty(codeGroup);
                // For CODABAR and CODE39 the text-mode editor appears only when getTextMode() is
                // non-zero. With text mode 0 the group holds just the size and text editors.
                if (barcodeControl.getTextMode() != 0) {
                    new BarcodeTextModeProperty(codeGroup);
                    break;
                }
                break;
            case UPCA:
            case UPCE:
            case EAN13:
            case EAN8:
            case ISBN:
                // The UPC, EAN and ISBN types hand BarcodeTextProperty a list holding the single
                // value 1 as its hidden text modes; all other types use the plain constructor.
                ArrayList hiddenTextModes = new ArrayList();
                hiddenTextModes.add(1);
                new BarcodeTextProperty(codeGroup, hiddenTextModes);
                break;
            default:
                new BarcodeTextProperty(codeGroup);
                break;
        }
        addGroup(codeGroup);
        // The whole font group is created only when text mode is non-zero. With text mode 0, the
        // barcode offers no font, size or guard editors at all.
        if (barcodeControl.getTextMode() != 0) {
            EditorContext fontGroup = newGroup();
            new FontNameProperty(fontGroup);
            new FontSizeProperty(fontGroup);
            new TextEditor(fontGroup);
            new BarcodeGuardProperty(fontGroup);
            addGroup(fontGroup);
        }
        EditorContext layoutGroup = newGroup();
        if (!barcodeControl.isFlagSet0x100()) {
            new LockEditor(layoutGroup);
        }
        new XEditor(this.activity, layoutGroup);
        new YEditor(this.activity, layoutGroup);
        new WidthEditor(this.activity, layoutGroup);
        new LayoutEditor(this.activity, layoutGroup);
        addGroup(layoutGroup);
        addFinalGroups(false);
    }

    private void buildRichTextGroups(DateTimeControl dateTimeControl) {
        EditorContext displayGroup = newGroup();
        new DateDisplayMenu(displayGroup);
        new TimeDisplayMenu(displayGroup);
        // TextUtils.isEmpty is true for both null and "". So a control without a date format gets
        // no date offset menu, and one without a time format gets none of the hour, minute or
        // second menus.
        if (!TextUtils.isEmpty(dateTimeControl.getDateFormat())) {
            new DateOffsetMenu(this.activity, displayGroup);
        }
        if (!TextUtils.isEmpty(dateTimeControl.getTimeFormat())) {
            new HourOffsetMenu(this.activity, displayGroup);
            new MinuteOffsetMenu(this.activity, displayGroup);
            new SecondOffsetMenu(this.activity, displayGroup);
        }
        addGroup(displayGroup);
        EditorContext fontGroup = newGroup();
        new FontNameProperty(fontGroup);
        new FontSizeProperty(fontGroup);
        new TextEditor(fontGroup);
        new StyleEditor(fontGroup);
        addGroup(fontGroup);
        EditorContext layoutGroup = newGroup();
        if (!dateTimeControl.isFlagSet0x100()) {
            new LockEditor(layoutGroup);
        }
        new XEditor(this.activity, layoutGroup);
        new YEditor(this.activity, layoutGroup);
        // Vertical sideways text gets only the width editor, and vertical upright text gets only
        // the layout editor. Horizontal text gets both; the same rule appears in
        // buildTextLabelGroups.
        if (dateTimeControl.isVerDisplay()) {
            if (dateTimeControl.isSideways()) {
                new WidthEditor(this.activity, layoutGroup);
            } else {
                new LayoutEditor(this.activity, layoutGroup);
            }
        } else {
            new WidthEditor(this.activity, layoutGroup);
            new LayoutEditor(this.activity, layoutGroup);
        }
        addGroup(layoutGroup);
        addFinalGroups(true);
    }

    private void buildImageTableGroups(ImageControl imageControl) {
        buildImageLabelGroups(imageControl);
        BasePropertyController xEditor = findStepDyn(XEditor.class);
        if (xEditor != null) {
            removeGroup(xEditor.context);
        }
        BasePropertyController lockEditor = findStepDyn(LockEditor.class);
        if (lockEditor != null) {
            removeGroup(lockEditor.context);
        }
    }

    /**
     * Uses ContentTypeProp rather than ContentTypeProperty. Excel content swaps the image picker
     * for a data-column picker, so exactly one of the two is ever offered.
     */
    private void buildImageLabelGroups(ImageControl imageControl) {
        EditorContext contentGroup = newGroup();
        new ContentTypeProp(this.activity, contentGroup);
        if (imageControl.getContentType() == ContentControl.ContentType.Excel) {
            new DataColumnProp(this.activity, contentGroup);
        } else {
            new ImagePickProp(contentGroup);
        }
        addGroup(contentGroup);
        EditorContext imageGroup = newGroup();
        new TileProp(imageGroup);
        new ColorModeProp(imageGroup);
        // The threshold editor appears for every colour mode except Original, so switching modes
        // changes the editor list only after the groups are rebuilt.
        if (imageControl.getColorMode() != ImageControl.ColorMode.Original) {
            new ThresholdProp(this.activity, imageGroup);
        }
        addGroup(imageGroup);
        EditorContext layoutGroup = newGroup();
        if (!imageControl.isFlagSet0x100()) {
            new LockEditor(layoutGroup);
        }
        new XEditor(this.activity, layoutGroup);
        new YEditor(this.activity, layoutGroup);
        new WidthEditor(this.activity, layoutGroup);
        new LayoutEditor(this.activity, layoutGroup);
        addGroup(layoutGroup);
        // Images, logos, lines, rectangles, tables and barcodes pass false and get no border
        // editor.
        addFinalGroups(false);
    }

    private void buildLineGroups(LineControl lineControl) {
        EditorContext styleGroup = newGroup();
        new LineStyleProperty(styleGroup);
        // Only the Dash line type adds the dash-style editor; every other line type keeps just
        // LineStyleProperty in the style group.
        switch (lineControl.getLineType()) {
            case Dash:
                new DashStyleProperty(this.activity, styleGroup);
                break;
        }
        addGroup(styleGroup);
        EditorContext layoutGroup = newGroup();
        if (!lineControl.isFlagSet0x100()) {
            new LockEditor(layoutGroup);
        }
        new XEditor(this.activity, layoutGroup);
        new YEditor(this.activity, layoutGroup);
        new WidthEditor(this.activity, layoutGroup);
        new LayoutEditor(this.activity, layoutGroup);
        addGroup(layoutGroup);
        addFinalGroups(false);
    }

    /**
     * Logo controls skip the content-type choice entirely and go straight to a bitmap property.
     * The image and layout groups match buildImageLabelGroups.
     */
    private void buildContentGroups(LogoControl logoControl) {
        EditorContext contentGroup = newGroup();
        new ImageBitmapProperty(contentGroup);
        addGroup(contentGroup);
        EditorContext imageGroup = newGroup();
        new TileProp(imageGroup);
        new ColorModeProp(imageGroup);
        if (logoControl.getColorMode() != ImageControl.ColorMode.Original) {
            new ThresholdProp(this.activity, imageGroup);
        }
        addGroup(imageGroup);
        EditorContext layoutGroup = newGroup();
        if (!logoControl.isFlagSet0x100()) {
            new LockEditor(layoutGroup);
        }
        new XEditor(this.activity, layoutGroup);
        new YEditor(this.activity, layoutGroup);
        new WidthEditor(this.activity, layoutGroup);
        new LayoutEditor(this.activity, layoutGroup);
        addGroup(layoutGroup);
        addFinalGroups(false);
    }

    private void buildQRCodeTableGroups(QRCodeControl qrCodeControl) {
        buildQRCodeLabelGroups(qrCodeControl);
        BasePropertyController xEditor = findStepDyn(XEditor.class);
        if (xEditor != null) {
            removeGroup(xEditor.context);
        }
        BasePropertyController lockEditor = findStepDyn(LockEditor.class);
        if (lockEditor != null) {
            removeGroup(lockEditor.context);
        }
    }

    /**
     * The code group always starts with the code-type menu. QRCode adds the ECC-level and
     * zone-size items, DataMatrix adds the shape item, and any other code type gets only the type
     * menu.
     */
    private void buildQRCodeLabelGroups(QRCodeControl qrCodeControl) {
        EditorContext contentGroup = newGroup();
        new ContentTypeProperty(this.activity, contentGroup);
        switch (qrCodeControl.getContentType()) {
            case Degree:
                new DegreeOffsetProperty(this.activity, contentGroup);
                break;
            case Excel:
                new DataColumnProp(this.activity, contentGroup);
                break;
        }
        new ScanActionProperty(contentGroup);
        addGroup(contentGroup);
        EditorContext codeGroup = newGroup();
        new CodeTypeMenuItem(codeGroup);
        if (qrCodeControl.getCodeType() == QRCodeControl.CodeType.QRCode) {
            new EccLevelMenuItem(codeGroup);
            new ZoneSizeMenuItem(codeGroup);
        }
        if (qrCodeControl.getCodeType() == QRCodeControl.CodeType.DataMatrix) {
            new CodeShapeMenuItem(codeGroup);
        }
        addGroup(codeGroup);
        EditorContext layoutGroup = newGroup();
        if (!qrCodeControl.isFlagSet0x100()) {
            new LockEditor(layoutGroup);
        }
        new XEditor(this.activity, layoutGroup);
        new YEditor(this.activity, layoutGroup);
        new WidthEditor(this.activity, layoutGroup);
        new LayoutEditor(this.activity, layoutGroup);
        addGroup(layoutGroup);
        addFinalGroups(true);
    }

    private void buildRectangleGroups(RectangleControl rectangleControl) {
        EditorContext styleGroup = newGroup();
        new RectangleStyleProperty(styleGroup);
        new CornerProperty(styleGroup);
        new RoundCornerProperty(this.activity, styleGroup);
        // Only RoundRectangle adds RoundRectProperty; the other three style editors are present
        // for every rectangle type.
        switch (rectangleControl.getRectangleType()) {
            case RoundRectangle:
                new RoundRectProperty(this.activity, styleGroup);
                break;
        }
        addGroup(styleGroup);
        EditorContext layoutGroup = newGroup();
        if (!rectangleControl.isFlagSet0x100()) {
            new LockEditor(layoutGroup);
        }
        new XEditor(this.activity, layoutGroup);
        new YEditor(this.activity, layoutGroup);
        new WidthEditor(this.activity, layoutGroup);
        new LayoutEditor(this.activity, layoutGroup);
        addGroup(layoutGroup);
        addFinalGroups(false);
    }

    private void buildTableGroups(TableControl tableControl) {
        EditorContext sizeGroup = newGroup();
        new TableSizeProperty(this.activity, sizeGroup);
        addGroup(sizeGroup);
        EditorContext rowGroup = newGroup();
        new RowCountProperty(this.activity, rowGroup);
        // A single-row table gets only the row-count editor; a row count of 2 or more also adds
        // the row-height editor.
        if (tableControl.getRowCount() > 1) {
            new RowHeightProperty(rowGroup);
        }
        addGroup(rowGroup);
        EditorContext columnGroup = newGroup();
        new ColumnWidthProperty(this.activity, columnGroup);
        new ColumnCountProperty(columnGroup);
        addGroup(columnGroup);
        EditorContext layoutGroup = newGroup();
        // Unlike the other builders, tables always get the lock editor, with no isFlagSet0x100
        // check.
        new LockEditor(layoutGroup);
        new XEditor(this.activity, layoutGroup);
        new YEditor(this.activity, layoutGroup);
        new WidthEditor(this.activity, layoutGroup);
        new LayoutEditor(this.activity, layoutGroup);
        addGroup(layoutGroup);
        addFinalGroups(false);
    }

    /**
     * After the label build, groups are content, spacing, font, layout and final. Removing
     * XEditor's context drops the layout group, leaving content, spacing, font and final for a
     * text cell inside a table.
     */
    private void buildTextTableGroups(TextControl textControl) {
        buildTextLabelGroups(textControl);
        BasePropertyController xEditor = findStepDyn(XEditor.class);
        if (xEditor != null) {
            removeGroup(xEditor.context);
        }
        BasePropertyController lockEditor = findStepDyn(LockEditor.class);
        if (lockEditor != null) {
            removeGroup(lockEditor.context);
        }
    }

    private void buildTextLabelGroups(TextControl textControl) {
        EditorContext contentGroup = newGroup();
        new ContentTypeProperty(this.activity, contentGroup);
        switch (textControl.getContentType()) {
            case Degree:
                new DegreeOffsetProperty(this.activity, contentGroup);
                break;
            case Excel:
                new DataColumnProp(this.activity, contentGroup);
                break;
        }
        new ScanActionProperty(contentGroup);
        addGroup(contentGroup);
        EditorContext spacingGroup = newGroup();
        // Character spacing is hidden for horizontally stretched text. Line spacing is offered
        // when text is vertical or not vertically stretched. For example, horizontal text
        // stretched both ways gets neither spacing editor, and its spacing group still holds the
        // vertical-display and auto-return editors.
        if (textControl.getHorAlignment() != BaseControl.HorizontalAlignment.Stretch) {
            new CharSpaceProperty(this.activity, spacingGroup);
        }
        if (textControl.isVerDisplay() || textControl.getVerAlignment() != BaseControl.VerticalAlignment.Stretch) {
            new LineSpaceProperty(this.activity, spacingGroup);
            // instanceof is false for a null value provider, so the extra line-space value editor
            // needs a non-null ValueProvider.
            if (textControl.getValueProvider() instanceof ValueProvider) {
                new LineSpaceValueProperty(this.activity, spacingGroup);
            }
        }
        if (!(textControl instanceof ArcTextControl) && !(textControl instanceof DateTimeControl)) {
            new VerticalDisplayProperty(spacingGroup);
        }
        new AutoReturnProperty(spacingGroup);
        // Auto height is offered only when isChildLocked() returns false.
        if (!textControl.isChildLocked()) {
            new AutoHeightProperty(spacingGroup);
        }
        addGroup(spacingGroup);
        EditorContext fontGroup = newGroup();
        new FontNameProperty(fontGroup);
        new FontSizeProperty(fontGroup);
        new TextEditor(fontGroup);
        new StyleEditor(fontGroup);
        // TextLayoutEditor appears only for horizontal text. Vertical text relies on the
        // layout-group branch below instead.
        if (!textControl.isVerDisplay()) {
            new TextLayoutEditor(fontGroup);
        }
        addGroup(fontGroup);
        EditorContext layoutGroup = newGroup();
        if (!textControl.isFlagSet0x100()) {
            new LockEditor(layoutGroup);
        }
        new XEditor(this.activity, layoutGroup);
        new YEditor(this.activity, layoutGroup);
        if (textControl.isVerDisplay()) {
            if (textControl.isSideways()) {
                new WidthEditor(this.activity, layoutGroup);
            } else {
                new LayoutEditor(this.activity, layoutGroup);
            }
        } else {
            new WidthEditor(this.activity, layoutGroup);
            new LayoutEditor(this.activity, layoutGroup);
        }
        addGroup(layoutGroup);
        addFinalGroups(true);
    }

    /**
     * Removes a whole group, with every controller in it, from the list that buildMenu and
     * findStepDyn walk.
     */
    public void removeGroup(EditorContext editorContext) {
        this.groups.remove(editorContext);
    }

    /**
     * Each group is built over this planner's controls list. In a secondary planner that list
     * starts with the control being dispatched.
     */
    public EditorContext newGroup() {
        return new EditorContext(this.controls);
    }

    /**
     * PrintEditor is added only when the new group's config reports isSupported() as false.
     * CommonEditor is always added, and BorderEditor is added only when withBorder is true.
     */
    protected void addFinalGroups(boolean withBorder) {
        EditorContext group = newGroup();
        if (!group.getConfig().isSupported()) {
            new PrintEditor(group);
        }
        new CommonEditor(group);
        if (withBorder) {
            new BorderEditor(group);
        }
        addGroup(group);
    }

    public void addGroup(EditorContext editorContext) {
        // A null group, or one whose controllers list is still empty, is silently dropped. That
        // lets builders create groups whose contents depend on conditions without checking the
        // result.
        if (editorContext != null && !editorContext.controllers.isEmpty()) {
            this.groups.add(editorContext);
        }
    }

    /**
     * Matches by exact runtime class, so a subclass of cls is not found. Returns the first match
     * in group order, and null when nothing matches. The table builders rely on the returned
     * controller's context field to locate the group to remove.
     */
    public BasePropertyController findStepDyn(Class cls) {
        Iterator it = this.groups.iterator();
        while (it.hasNext()) {
            for (BasePropertyController basePropertyController : (List<BasePropertyController>) ((EditorContext) it.next()).controllers) {
                if (basePropertyController.getClass() == cls) {
                    return basePropertyController;
                }
            }
        }
        return null;
    }

    /**
     * Emits one menu section per non-empty group, in list order, with one item per controller.
     * createIcon is called on each controller in turn only until a group icon is set. That icon is
     * stored on the group, so later calls reuse it.
     */
    public ItemsAdapter buildMenu() {
        ItemsBuilder itemsBuilder = new ItemsBuilder();
        for (EditorContext editorContext : (List<EditorContext>) this.groups) {
            if (!editorContext.controllers.isEmpty()) {
                itemsBuilder.beginGroup(editorContext.groupName);
                for (BasePropertyController basePropertyController : (List<BasePropertyController>) editorContext.controllers) {
                    itemsBuilder.add(basePropertyController.createItem());
                    if (editorContext.groupIcon == null) {
                        editorContext.groupIcon = basePropertyController.createIcon();
                    }
                }
                itemsBuilder.endGroup(editorContext.groupIcon);
            }
        }
        return itemsBuilder.build();
    }

    // Keeps only the controllers whose class the other planner offers as well.
    protected void retainSharedSteps(ControlGroupPlanner other) {
        // The map serves as a set of controller classes found anywhere in the other planner.
        // Position does not matter, so a controller survives even if the other planner keeps its
        // class in a different group.
        HashMap sharedClasses = new HashMap();
        Iterator it = other.groups.iterator();
        while (it.hasNext()) {
            for (BasePropertyController basePropertyController : (List<BasePropertyController>) ((EditorContext) it.next()).controllers) {
                sharedClasses.put(basePropertyController.getClass(), Boolean.TRUE);
            }
        }
        // Both loops run backwards so that removing index j or i never skips the following
        // element. For example, with controllers [A, B, C] and only B shared, j = 2 removes C and
        // j = 0 removes A, leaving [B].
        for (int i = this.groups.size() - 1; i >= 0; i--) {
            EditorContext group = (EditorContext) this.groups.get(i);
            for (int j = group.controllers.size() - 1; j >= 0; j--) {
                if (!sharedClasses.containsKey(group.controllers.get(j).getClass())) {
                    group.controllers.remove(j);
                }
            }
            // A group left with no controllers is removed, so buildMenu never sees an empty
            // section from pruning.
            if (group.controllers.size() == 0) {
                this.groups.remove(i);
            }
        }
    }

    /**
     * Overrides the level of every current group, including the level 2 set by initialize.
     */
    public void applyLevel(int level) {
        for (EditorContext editorContext : (List<EditorContext>) this.groups) {
            editorContext.setLevel(level);
        }
    }

    /**
     * With three controls, groups are built for controls[0], then a planner for controls[2] and
     * one for controls[1] each prune this one. Secondary planners use the protected constructor,
     * which never calls initialize, so there is no recursion. Only this planner's groups get level
     * 2.
     */
    protected void initialize() {
        dispatchControl((BaseControl) this.controls.get(0));
        if (this.controls.size() > 1) {
            for (int i = this.controls.size() - 1; i >= 1; i--) {
                retainSharedSteps(new ControlGroupPlanner(this.activity, this.controls, (BaseControl) this.controls.get(i)));
            }
            // The result of this lookup is not used here, and it has no effect on groups.
            resolveBuilder(this.controls, false, this);
        }
        for (EditorContext editorContext : (List<EditorContext>) this.groups) {
            editorContext.setLevel(2);
        }
    }

    /**
     * Needs no listener and does no validation. It copies the selection and removes the first
     * entry equal to baseControl before reinserting it at index 0. Groups built by dispatchControl
     * then wrap a list that leads with the control being planned.
     */
    protected ControlGroupPlanner(CmActivity activity, List controls, BaseControl baseControl) {
        this.activity = activity;
        this.controls = new ArrayList();
        this.controls.addAll(controls);
        this.controls.remove(baseControl);
        this.controls.add(0, baseControl);
        this.groups = new ArrayList();
        dispatchControl(baseControl);
    }

    /**
     * Looks up a builder for the selection's common class only when the list is non-null and
     * non-empty. The found builder is not returned, and the method returns false in every case.
     */
    public static boolean resolveBuilder(List list, boolean z, GroupStep groupStep) {
        if (list != null && !list.isEmpty()) {
            findPropGroupBuilder(commonSuperclass(list));
        }
        return false;
    }

    // Narrows to the most specific class shared by all non-null items, or Object.
    public static Class commonSuperclass(List list) {
        if (list != null && !list.isEmpty()) {
            Class common = null;
            for (Object item : list) {
                if (item == null) {
                    continue;
                }
                // The first non-null item seeds the candidate class. Each later item climbs the
                // candidate's superclasses until ReflectUtils.isSubclassOf accepts the item's
                // class.
                Class itemClass = item.getClass();
                if (common != null) {
                    while (common != null && !ReflectUtils.isSubclassOf(itemClass, common)) {
                        common = common.getSuperclass();
                    }
                } else {
                    common = itemClass;
                }
                // getSuperclass() returns null above Object, so an exhausted climb stops the scan,
                // and the method falls back to Object.class. A list of only nulls ends the same
                // way.
                if (common == null) {
                    break;
                }
            }
            if (common == null) {
                return Object.class;
            }
            return common;
        }
        return Object.class;
    }

    // Walks up the class hierarchy looking for a registered builder.
    public static PropGroupBuilder findPropGroupBuilder(Class cls) {
        if (cls == null) {
            return null;
        }
        // Holding the cache lock for the whole walk keeps the lookup consistent with any other
        // code that synchronizes on the same map.
        synchronized (builderCache) {
            // Follows only the superclass chain, so builders registered for interfaces are never
            // found. The nearest registered ancestor wins, starting with cls itself.
            for (Class type = cls; type != null; type = type.getSuperclass()) {
                if (builderCache.containsKey(type)) {
                    return (PropGroupBuilder) builderCache.get(type);
                }
            }
            Log.e("", "getPropGroupListBuilder() failed! " + cls);
            return null;
        }
    }

    /**
     * Keyed by Class with PropGroupBuilder values, and read under its own monitor in
     * findPropGroupBuilder.
     */
    private static final HashMap builderCache = new HashMap();
    public CmActivity activity;
    /**
     * The selection the groups edit; entry 0 is the control whose type chooses the builder.
     */
    public final List controls;
    /**
     * Ordered EditorContext groups; this order is the section order of the built menu.
     */
    public final List groups;

    public static abstract class PropGroupBuilder {
    }
}
