/*
 * A row that, when tapped, asks the host of the first selected logo control to pick a logo. It
 * then loads the picked file and sets the logo's content from the label's file name and the loaded
 * image's file name.
 */
package logoprop;

import android.view.View;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.view.menu.ValueItem;

import app.resource2.StringIds;
import content.LoadedImage;
import editing.ControlEditor;
import editor.BasePropertyController;
import editor.EditorContext;
import listener.RibbonListener;

/**
 * Replaces the picture of a logo element with one picked from the host's logo list.
 */
public class ImageBitmapProperty extends BasePropertyController {
    public ImageBitmapProperty(EditorContext context) {
        super(context);
        item = new ValueItem(StringIds.wd_choose_logo, null, null, true) {
            @Override
            public void onClick(View view) {
                // Only the first logo control in the context is changed. Without a logo or a host,
                // the tap does nothing.
                LogoControl logo = (LogoControl) findControl(LogoControl.class);
                RibbonListener host = logo == null ? null : logo.getStyleManager();
                if (host == null) {
                    return;
                }
                host.pickLogo(logo, new ControlEditor.ValueCallback() {
                    @Override
                    public void onValue(Object sender, Object value) {
                        // The picked value is passed to loadImageFile as a string; a null value or
                        // a null image leaves the logo unchanged.
                        LoadedImage image = value == null ? null : logo.loadImageFile(value.toString());
                        if (image != null) {
                            // The content is the label file's base name with image.fileName
                            // appended directly, with no separator.
                            logo.setContent(FileUtils.getBaseName(logo.getDocument().getFileName()) + image.fileName);
                        }
                    }

                    // Cancelling leaves the logo as it was.
                    @Override
                    public void onCancel(Object sender) {
                    }
                });
            }
        };
    }
}
