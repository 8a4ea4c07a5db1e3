package app.labelprop;

import android.net.Uri;
import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.menu.ValueItem;

import app.resource2.StringIds;
import editing.ControlEditor;
import content.LoadedImage;

import java.util.List;

public class ImagePickProp extends BasePropertyController {
    public ImagePickProp(EditorContext context) {
        super(context);
        item = new ValueItem(null, StringIds.DzLabelEditor_propHeaderHint_image, StringIds.wd_choose_image, true) {
            @Override
            public void onClick(View v) {
                getEditorContext().getStyleManager().pickImageFor(getControl(), new ControlEditor.ValueCallback() {
                    @Override
                    public void onValue(Object sender, Object value) {
                        // The host hands back the picked image's Uri (a path is taken too); other
                        // values, and files that do not load, are ignored.
                        if (value instanceof String || value instanceof Uri) {
                            LoadedImage info = value instanceof Uri ? getControl().loadImage((Uri) value) : getEditorContext().loadThumbnail((String) value);
                            if (info != null) {
                                for (BaseControl ct : (List<BaseControl>) getControls()) {
                                    if (ct instanceof ImageControl) {
                                        // The name is the document's file stem followed by the
                                        // image's file name (relative to the label folder). It is
                                        // set on every selected ImageControl.
                                        String fileName = FileUtils.getBaseName(ct.getDocument().getFileName()) + info.fileName;
                                        ((ImageControl) ct).setImagePath(fileName);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel(Object sender) {

                    }

                });
            }
        };
    }

    /**
     * There is no state to show. The item only acts on clicks.
     */
    @Override
    public void refreshValue(int changeMode) {
    }
}
