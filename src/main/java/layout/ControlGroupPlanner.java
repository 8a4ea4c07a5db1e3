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
     * Throws InvalidParameterException unless the activity, the listener and the listener's
     * document are all non-null. When the document's tag list is null or empty, the listener's own
     * control is the only one edited. Otherwise every BaseControl in the tag list is taken, and
     * all other entries are skipped.
     */
    public ControlGroupPlanner(CmActivity activity2, DataListener listener) {
        this.activity = activity2;
        if (this.activity == null || listener == null || !(listener.getDocument() != null)) {
            throw new InvalidParameterException();
        }
        this.controls = new ArrayList();
        this.groups = new ArrayList();
        TagList tagList = listener.getDocument().getTagList();
        if (tagList == null || tagList.isEmpty()) {
            this.controls.add(listener.getControl());
        } else {
            Iterator it = tagList.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof BaseControl) {
                    this.controls.add((BaseControl) obj);
                }
            }
        }
        // This also fires when a non-empty tag list holds no BaseControl at all, or when the
        // listener's control is null. initialize() depends on index 0 being a real control.
        if (this.controls.size() == 0 || this.controls.get(0) == null) {
            throw new InvalidParameterException();
        }
        initialize();
    }

    /**
     * More specific types are tested before types they may extend. Reordering the branches could
     * send a control to a more general builder. Image, barcode, QR code and text controls get
     * groups only when their parent is a TableControl or a LabelControl. A control that matches no
     * branch leaves the group list empty.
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
        EditorContext newGroup = newGroup();
        new ContentTypeProperty(this.activity, newGroup);
        new ScanActionProperty(newGroup);
        // Content types other than Degree and Excel add no extra editor to this group.
        switch (arcTextControl.getContentType()) {
            case Degree:
                new DegreeOffsetProperty(this.activity, newGroup);
                break;
            case Excel:
                new DataColumnProp(this.activity, newGroup);
                break;
        }
        addGroup(newGroup);
        EditorContext newGroup2 = newGroup();
        new ArcShapeProperty(newGroup2);
        addGroup(newGroup2);
        EditorContext newGroup3 = newGroup();
        new ArcRadiusProperty(this.activity, newGroup3);
        addGroup(newGroup3);
        EditorContext newGroup4 = newGroup();
        new FontNameProperty(newGroup4);
        new FontSizeProperty(newGroup4);
        new ArcAngleProperty(newGroup4);
        addGroup(newGroup4);
        EditorContext newGroup5 = newGroup();
        if (!arcTextControl.isFlagSet0x100()) {
            new LockEditor(newGroup5);
        }
        new XEditor(this.activity, newGroup5);
        new YEditor(this.activity, newGroup5);
        new WidthEditor(this.activity, newGroup5);
        new LayoutEditor(this.activity, newGroup5);
        addGroup(newGroup5);
        addFinalGroups(true);
    }

    private void buildBarcodeTableGroups(BarcodeControl barcodeControl) {
        // The table variant reuses the label groups, then drops the whole group holding XEditor
        // and the one holding LockEditor, so the Y, width and layout editors in that group go too.
        // Both editors sit in one group, so the second lookup normally finds nothing. The null
        // checks cover that, and they also cover a control whose 0x100 flag kept LockEditor out.
        buildBarcodeLabelGroups(barcodeControl);
        BasePropertyController findStepDyn = findStepDyn(XEditor.class);
        if (findStepDyn != null) {
            removeGroup(findStepDyn.context);
        }
        BasePropertyController findStepDyn2 = findStepDyn(LockEditor.class);
        if (findStepDyn2 != null) {
            removeGroup(findStepDyn2.context);
        }
    }

    private void buildBarcodeLabelGroups(BarcodeControl barcodeControl) {
        EditorContext newGroup = newGroup();
        new ContentTypeProperty(this.activity, newGroup);
        switch (barcodeControl.getContentType()) {
            case Degree:
                new DegreeOffsetProperty(this.activity, newGroup);
                break;
            case Excel:
                new DataColumnProp(this.activity, newGroup);
                break;
        }
        new ScanActionProperty(newGroup);
        addGroup(newGroup);
        EditorContext newGroup2 = newGroup();
        new BarcodeSizeProperty(newGroup2);
        switch (barcodeControl.getBarcodeType()) {
            case CODABAR:
            case CODE39:
                new BarcodeTextProperty(newGroup2);
                // For CODABAR and CODE39, the text-mode editor appears only when the text mode is
                // non-zero.
                if (barcodeControl.getTextMode() != 0) {
                    new BarcodeTextModeProperty(newGroup2);
                    break;
                }
                break;
            case UPCA:
            case UPCE:
            case EAN13:
            case EAN8:
            case ISBN:
                // These barcode types pass a one-element list holding 1 to BarcodeTextProperty.
                // Every other type uses its plain constructor.
                ArrayList arrayList = new ArrayList();
                arrayList.add(1);
                new BarcodeTextProperty(newGroup2, arrayList);
                break;
            default:
                new BarcodeTextProperty(newGroup2);
                break;
        }
        addGroup(newGroup2);
        // The font, text and guard editors are offered only when the barcode shows text, meaning a
        // non-zero text mode.
        if (barcodeControl.getTextMode() != 0) {
            EditorContext newGroup3 = newGroup();
            new FontNameProperty(newGroup3);
            new FontSizeProperty(newGroup3);
            new TextEditor(newGroup3);
            new BarcodeGuardProperty(newGroup3);
            addGroup(newGroup3);
        }
        EditorContext newGroup4 = newGroup();
        if (!barcodeControl.isFlagSet0x100()) {
            new LockEditor(newGroup4);
        }
        new XEditor(this.activity, newGroup4);
        new YEditor(this.activity, newGroup4);
        new WidthEditor(this.activity, newGroup4);
        new LayoutEditor(this.activity, newGroup4);
        addGroup(newGroup4);
        addFinalGroups(false);
    }

    private void buildRichTextGroups(DateTimeControl dateTimeControl) {
        EditorContext newGroup = newGroup();
        new DateDisplayMenu(newGroup);
        new TimeDisplayMenu(newGroup);
        // TextUtils.isEmpty treats null as empty, so with no date format the date offset is not
        // offered. The same holds for the time format and the hour, minute and second offsets
        // below.
        if (!TextUtils.isEmpty(dateTimeControl.getDateFormat())) {
            new DateOffsetMenu(this.activity, newGroup);
        }
        if (!TextUtils.isEmpty(dateTimeControl.getTimeFormat())) {
            new HourOffsetMenu(this.activity, newGroup);
            new MinuteOffsetMenu(this.activity, newGroup);
            new SecondOffsetMenu(this.activity, newGroup);
        }
        addGroup(newGroup);
        EditorContext newGroup2 = newGroup();
        new FontNameProperty(newGroup2);
        new FontSizeProperty(newGroup2);
        new TextEditor(newGroup2);
        new StyleEditor(newGroup2);
        addGroup(newGroup2);
        EditorContext newGroup3 = newGroup();
        if (!dateTimeControl.isFlagSet0x100()) {
            new LockEditor(newGroup3);
        }
        new XEditor(this.activity, newGroup3);
        new YEditor(this.activity, newGroup3);
        // Sideways vertical text gets only a width editor, and upright vertical text gets only a
        // layout editor. Horizontal text gets both.
        if (dateTimeControl.isVerDisplay()) {
            // Same size rule as for date-time controls: sideways vertical text keeps width,
            // upright vertical text keeps layout.
            if (dateTimeControl.isSideways()) {
                new WidthEditor(this.activity, newGroup3);
            } else {
                new LayoutEditor(this.activity, newGroup3);
            }
        } else {
            new WidthEditor(this.activity, newGroup3);
            new LayoutEditor(this.activity, newGroup3);
        }
        addGroup(newGroup3);
        addFinalGroups(true);
    }

    private void buildImageTableGroups(ImageControl imageControl) {
        buildImageLabelGroups(imageControl);
        BasePropertyController findStepDyn = findStepDyn(XEditor.class);
        if (findStepDyn != null) {
            removeGroup(findStepDyn.context);
        }
        BasePropertyController findStepDyn2 = findStepDyn(LockEditor.class);
        if (findStepDyn2 != null) {
            removeGroup(findStepDyn2.context);
        }
    }

    private void buildImageLabelGroups(ImageControl imageControl) {
        EditorContext newGroup = newGroup();
        new ContentTypeProp(this.activity, newGroup);
        // An Excel-sourced image picks a data column instead of an image file.
        if (imageControl.getContentType() == ContentControl.ContentType.Excel) {
            new DataColumnProp(this.activity, newGroup);
        } else {
            new ImagePickProp(newGroup);
        }
        addGroup(newGroup);
        EditorContext newGroup2 = newGroup();
        new TileProp(newGroup2);
        new ColorModeProp(newGroup2);
        // The threshold applies only when the color mode is not Original. The logo builder uses
        // the same rule.
        if (imageControl.getColorMode() != ImageControl.ColorMode.Original) {
            new ThresholdProp(this.activity, newGroup2);
        }
        addGroup(newGroup2);
        EditorContext newGroup3 = newGroup();
        if (!imageControl.isFlagSet0x100()) {
            new LockEditor(newGroup3);
        }
        new XEditor(this.activity, newGroup3);
        new YEditor(this.activity, newGroup3);
        new WidthEditor(this.activity, newGroup3);
        new LayoutEditor(this.activity, newGroup3);
        addGroup(newGroup3);
        addFinalGroups(false);
    }

    private void buildLineGroups(LineControl lineControl) {
        EditorContext newGroup = newGroup();
        new LineStyleProperty(newGroup);
        // Only the Dash line type adds the dash style editor.
        switch (lineControl.getLineType()) {
            case Dash:
                new DashStyleProperty(this.activity, newGroup);
                break;
        }
        addGroup(newGroup);
        EditorContext newGroup2 = newGroup();
        if (!lineControl.isFlagSet0x100()) {
            new LockEditor(newGroup2);
        }
        new XEditor(this.activity, newGroup2);
        new YEditor(this.activity, newGroup2);
        new WidthEditor(this.activity, newGroup2);
        new LayoutEditor(this.activity, newGroup2);
        addGroup(newGroup2);
        addFinalGroups(false);
    }

    private void buildContentGroups(LogoControl logoControl) {
        EditorContext newGroup = newGroup();
        new ImageBitmapProperty(newGroup);
        addGroup(newGroup);
        EditorContext newGroup2 = newGroup();
        new TileProp(newGroup2);
        new ColorModeProp(newGroup2);
        if (logoControl.getColorMode() != ImageControl.ColorMode.Original) {
            new ThresholdProp(this.activity, newGroup2);
        }
        addGroup(newGroup2);
        EditorContext newGroup3 = newGroup();
        if (!logoControl.isFlagSet0x100()) {
            new LockEditor(newGroup3);
        }
        new XEditor(this.activity, newGroup3);
        new YEditor(this.activity, newGroup3);
        new WidthEditor(this.activity, newGroup3);
        new LayoutEditor(this.activity, newGroup3);
        addGroup(newGroup3);
        addFinalGroups(false);
    }

    private void buildQRCodeTableGroups(QRCodeControl qRCodeControl) {
        buildQRCodeLabelGroups(qRCodeControl);
        BasePropertyController findStepDyn = findStepDyn(XEditor.class);
        if (findStepDyn != null) {
            removeGroup(findStepDyn.context);
        }
        BasePropertyController findStepDyn2 = findStepDyn(LockEditor.class);
        if (findStepDyn2 != null) {
            removeGroup(findStepDyn2.context);
        }
    }

    private void buildQRCodeLabelGroups(QRCodeControl qRCodeControl) {
        EditorContext newGroup = newGroup();
        new ContentTypeProperty(this.activity, newGroup);
        switch (qRCodeControl.getContentType()) {
            case Degree:
                new DegreeOffsetProperty(this.activity, newGroup);
                break;
            case Excel:
                new DataColumnProp(this.activity, newGroup);
                break;
        }
        new ScanActionProperty(newGroup);
        addGroup(newGroup);
        EditorContext newGroup2 = newGroup();
        new CodeTypeMenuItem(newGroup2);
        // ECC level and zone size apply to QRCode only, and code shape applies to DataMatrix only.
        // Other code types show just the type menu.
        if (qRCodeControl.getCodeType() == QRCodeControl.CodeType.QRCode) {
            new EccLevelMenuItem(newGroup2);
            new ZoneSizeMenuItem(newGroup2);
        }
        if (qRCodeControl.getCodeType() == QRCodeControl.CodeType.DataMatrix) {
            new CodeShapeMenuItem(newGroup2);
        }
        addGroup(newGroup2);
        EditorContext newGroup3 = newGroup();
        if (!qRCodeControl.isFlagSet0x100()) {
            new LockEditor(newGroup3);
        }
        new XEditor(this.activity, newGroup3);
        new YEditor(this.activity, newGroup3);
        new WidthEditor(this.activity, newGroup3);
        new LayoutEditor(this.activity, newGroup3);
        addGroup(newGroup3);
        addFinalGroups(true);
    }

    private void buildRectangleGroups(RectangleControl rectangleControl) {
        EditorContext newGroup = newGroup();
        new RectangleStyleProperty(newGroup);
        new CornerProperty(newGroup);
        new RoundCornerProperty(this.activity, newGroup);
        // Only RoundRectangle adds RoundRectProperty. Other rectangle types leave the first group
        // without it.
        switch (rectangleControl.getRectangleType()) {
            case RoundRectangle:
                new RoundRectProperty(this.activity, newGroup);
                break;
        }
        addGroup(newGroup);
        EditorContext newGroup2 = newGroup();
        if (!rectangleControl.isFlagSet0x100()) {
            new LockEditor(newGroup2);
        }
        new XEditor(this.activity, newGroup2);
        new YEditor(this.activity, newGroup2);
        new WidthEditor(this.activity, newGroup2);
        new LayoutEditor(this.activity, newGroup2);
        addGroup(newGroup2);
        addFinalGroups(false);
    }

    private void buildTableGroups(TableControl tableControl) {
        EditorContext newGroup = newGroup();
        new TableSizeProperty(this.activity, newGroup);
        addGroup(newGroup);
        EditorContext newGroup2 = newGroup();
        new RowCountProperty(this.activity, newGroup2);
        // Row height is offered only when the table has more than one row.
        if (tableControl.getRowCount() > 1) {
            new RowHeightProperty(newGroup2);
        }
        addGroup(newGroup2);
        EditorContext newGroup3 = newGroup();
        new ColumnWidthProperty(this.activity, newGroup3);
        // ColumnCountProperty is offered only when the table has more than one column.
        if (tableControl.getColumnCount() > 1) {
            new ColumnCountProperty(newGroup3);
        }
        addGroup(newGroup3);
        EditorContext newGroup4 = newGroup();
        // Tables always get LockEditor. Other builders skip it when the 0x100 flag is set.
        new LockEditor(newGroup4);
        new XEditor(this.activity, newGroup4);
        new YEditor(this.activity, newGroup4);
        new WidthEditor(this.activity, newGroup4);
        new LayoutEditor(this.activity, newGroup4);
        addGroup(newGroup4);
        addFinalGroups(false);
    }

    private void buildTextTableGroups(TextControl textControl) {
        buildTextLabelGroups(textControl);
        BasePropertyController findStepDyn = findStepDyn(XEditor.class);
        if (findStepDyn != null) {
            removeGroup(findStepDyn.context);
        }
        BasePropertyController findStepDyn2 = findStepDyn(LockEditor.class);
        if (findStepDyn2 != null) {
            removeGroup(findStepDyn2.context);
        }
    }

    private void buildTextLabelGroups(TextControl textControl) {
        EditorContext newGroup = newGroup();
        new ContentTypeProperty(this.activity, newGroup);
        switch (textControl.getContentType()) {
            case Degree:
                new DegreeOffsetProperty(this.activity, newGroup);
                break;
            case Excel:
                new DataColumnProp(this.activity, newGroup);
                break;
        }
        new ScanActionProperty(newGroup);
        addGroup(newGroup);
        EditorContext newGroup2 = newGroup();
        // Character spacing is hidden when the text is stretched horizontally.
        if (textControl.getHorAlignment() != BaseControl.HorizontalAlignment.Stretch) {
            new CharSpaceProperty(this.activity, newGroup2);
        }
        // Line spacing is shown for vertical text, or when the vertical alignment is not Stretch.
        // The value editor also needs a ValueProvider, and instanceof is false for a null
        // provider.
        if (textControl.isVerDisplay() || textControl.getVerAlignment() != BaseControl.VerticalAlignment.Stretch) {
            new LineSpaceProperty(this.activity, newGroup2);
            if (textControl.getValueProvider() instanceof ValueProvider) {
                new LineSpaceValueProperty(this.activity, newGroup2);
            }
        }
        // Arc text and date-time controls never get the vertical-display toggle from this builder.
        if (!(textControl instanceof ArcTextControl) && !(textControl instanceof DateTimeControl)) {
            new VerticalDisplayProperty(newGroup2);
        }
        new AutoReturnProperty(newGroup2);
        // Auto height is withheld while the control's children are locked.
        if (!textControl.isChildLocked()) {
            new AutoHeightProperty(newGroup2);
        }
        addGroup(newGroup2);
        EditorContext newGroup3 = newGroup();
        new FontNameProperty(newGroup3);
        new FontSizeProperty(newGroup3);
        new TextEditor(newGroup3);
        new StyleEditor(newGroup3);
        // The text layout editor is offered for horizontal text only.
        if (!textControl.isVerDisplay()) {
            new TextLayoutEditor(newGroup3);
        }
        addGroup(newGroup3);
        EditorContext newGroup4 = newGroup();
        if (!textControl.isFlagSet0x100()) {
            new LockEditor(newGroup4);
        }
        new XEditor(this.activity, newGroup4);
        new YEditor(this.activity, newGroup4);
        if (textControl.isVerDisplay()) {
            if (textControl.isSideways()) {
                new WidthEditor(this.activity, newGroup4);
            } else {
                new LayoutEditor(this.activity, newGroup4);
            }
        } else {
            new WidthEditor(this.activity, newGroup4);
            new LayoutEditor(this.activity, newGroup4);
        }
        addGroup(newGroup4);
        addFinalGroups(true);
    }

    public void removeGroup(EditorContext editorContext) {
        this.groups.remove(editorContext);
    }

    /**
     * Every group is built over this planner's own control list. For a secondary planner, that
     * list has its chosen control first.
     */
    public EditorContext newGroup() {
        return new EditorContext(this.controls);
    }

    /**
     * The flag adds BorderEditor. The text, arc text, date-time and QR code builders pass true.
     * The barcode, image, logo, line, rectangle and table builders pass false. PrintEditor is
     * added only when the group's config reports isSupported() as false.
     */
    protected void addFinalGroups(boolean z) {
        EditorContext newGroup = newGroup();
        if (!newGroup.getConfig().isSupported()) {
            new PrintEditor(newGroup);
        }
        new CommonEditor(newGroup);
        if (z) {
            new BorderEditor(newGroup);
        }
        addGroup(newGroup);
    }

    public void addGroup(EditorContext editorContext) {
        // Null or empty groups are ignored, so builders can call this without first checking
        // whether any controller was added.
        if (editorContext != null && !editorContext.controllers.isEmpty()) {
            this.groups.add(editorContext);
        }
    }

    /**
     * Matches the exact runtime class, not subclasses. Returns the first hit in group order, then
     * controller order, or null when no group holds one.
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

    public ItemsAdapter buildMenu() {
        ItemsBuilder itemsBuilder = new ItemsBuilder();
        for (EditorContext editorContext : (List<EditorContext>) this.groups) {
            if (!editorContext.controllers.isEmpty()) {
                itemsBuilder.beginGroup(editorContext.groupName);
                for (BasePropertyController basePropertyController : (List<BasePropertyController>) editorContext.controllers) {
                    itemsBuilder.add(basePropertyController.createItem());
                    // The group icon comes from the first controller that returns a non-null icon.
                    // It is stored on the context, so later calls to buildMenu keep it and do not
                    // ask the controllers again.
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
    protected void retainSharedSteps(ControlGroupPlanner controlGroupPlanner) {
        // Only the key's presence is checked later, so the Boolean value has no meaning. Matching
        // is by exact runtime class, so a subclass of a shared controller class does not count as
        // shared.
        HashMap hashMap = new HashMap();
        Iterator it = controlGroupPlanner.groups.iterator();
        while (it.hasNext()) {
            for (BasePropertyController basePropertyController : (List<BasePropertyController>) ((EditorContext) it.next()).controllers) {
                hashMap.put(basePropertyController.getClass(), Boolean.TRUE);
            }
        }
        // Both loops run backwards, so removing by index does not shift entries that have not yet
        // been checked.
        for (int size = this.groups.size() - 1; size >= 0; size--) {
            EditorContext editorContext2 = (EditorContext) this.groups.get(size);
            for (int size2 = editorContext2.controllers.size() - 1; size2 >= 0; size2--) {
                if (!hashMap.containsKey(editorContext2.controllers.get(size2).getClass())) {
                    editorContext2.controllers.remove(size2);
                }
            }
            // A group that has lost all its controllers is dropped entirely.
            if (editorContext2.controllers.size() == 0) {
                this.groups.remove(size);
            }
        }
    }

    /**
     * Sets the same level on every group. initialize() applies level 2.
     */
    public void applyLevel(int i) {
        for (EditorContext editorContext : (List<EditorContext>) this.groups) {
            editorContext.setLevel(i);
        }
    }

    /**
     * Groups are built from the first control only. Each later control then gets its own planner,
     * and this planner keeps only the controller classes that planner also offers. For a
     * multi-selection, the menu ends up with the editors every selected control has in common.
     */
    protected void initialize() {
        dispatchControl((BaseControl) this.controls.get(0));
        if (this.controls.size() > 1) {
            for (int size = this.controls.size() - 1; size >= 1; size--) {
                // This uses the protected constructor, which builds groups but never calls
                // initialize(), so planners do not nest further. The loop stops at index 1,
                // because index 0 already shaped this planner.
                retainSharedSteps(new ControlGroupPlanner(this.activity, this.controls, (BaseControl) this.controls.get(size)));
            }
            resolveBuilder(this.controls, false, this);
        }
        for (EditorContext editorContext : (List<EditorContext>) this.groups) {
            editorContext.setLevel(2);
        }
    }

    /**
     * Holds the same members as the full selection, with baseControl moved to index 0, so each
     * EditorContext from newGroup() sees it first. List.remove drops only the first equal element,
     * so a duplicate entry stays in its old place. No argument checks are made here.
     */
    protected ControlGroupPlanner(CmActivity activity2, List list, BaseControl baseControl) {
        this.activity = activity2;
        this.controls = new ArrayList();
        this.controls.addAll(list);
        this.controls.remove(baseControl);
        this.controls.add(0, baseControl);
        this.groups = new ArrayList();
        dispatchControl(baseControl);
    }

    public static boolean resolveBuilder(List list, boolean z, GroupStep groupStep) {
        // A null or empty list skips the builder lookup.
        if (list != null && !list.isEmpty()) {
            Class commonSuperclass = commonSuperclass(list);
            findPropGroupBuilder(commonSuperclass);
        }
        return false;
    }

    // Narrows to the most specific class shared by all non-null items, or Object.
    public static Class commonSuperclass(List list) {
        // Null items are skipped. A null list, an empty list or a list of only nulls yields
        // Object.class.
        Class<Object> cls2 = Object.class;
        if (list != null && !list.isEmpty()) {
            Class cls = null;
            for (Object obj3 : list) {
                if (obj3 == null) {
                    continue;
                }
                Class itemClass = obj3.getClass();
                if (cls != null) {
                    // The candidate climbs its superclass chain until the current item passes
                    // ReflectUtils.isSubclassOf against it. Once the chain runs out, the loop
                    // stops and Object.class is returned.
                    while (cls != null && !ReflectUtils.isSubclassOf(itemClass, cls)) {
                        cls = cls.getSuperclass();
                    }
                } else {
                    cls = itemClass;
                }
                if (cls == null) {
                    break;
                }
            }
            if (cls == null) {
                return cls2;
            }
            return cls;
        }
        return cls2;
    }

    // Walks up the class hierarchy looking for a registered builder.
    public static PropGroupBuilder findPropGroupBuilder(Class cls) {
        // A null class returns null without taking the cache lock.
        if (cls == null) {
            return null;
        }
        // The cache is static and shared by every planner, so lookups hold its lock. The search
        // runs from the given class up through each superclass in turn.
        synchronized (builderCache) {
            for (Class cls2 = cls; cls2 != null; cls2 = cls2.getSuperclass()) {
                if (builderCache.containsKey(cls2)) {
                    return (PropGroupBuilder) builderCache.get(cls2);
                }
            }
            // Reached only when no class in the hierarchy has a cache entry.
            Log.e("", "getPropGroupListBuilder() failed! " + cls);
            return null;
        }
    }

    private static final HashMap builderCache = new HashMap();
    public CmActivity activity;
    public final List controls;
    public final List groups;

    public static abstract class PropGroupBuilder {
    }
}
