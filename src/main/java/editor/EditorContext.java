package editor;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;

import java.util.ArrayList;
import java.util.List;

import content.LoadedImage;
import listener.RibbonListener;

/**
 * One group of the parameter panel: the controls being edited and the property controllers
 * (each adds itself) that show and change them.
 */
public class EditorContext {
    /**
     * Whether the panel's configuration already covers an option; not supported means the planner
     * offers the "print this element" switch in the group.
     */
    public static class Config {
        public boolean isSupported() {
            return false;
        }
    }

    public final List<BasePropertyController> controllers = new ArrayList<>();
    public final List<BaseControl> controls;
    public Object groupName;
    public Object groupIcon;
    protected final Config config = new Config();

    public EditorContext(List<BaseControl> controls) {
        this.controls = controls;
    }

    public EditorContext(LabelControl label) {
        this.controls = new ArrayList<>();
        this.controls.add(label);
    }

    /**
     * Refreshes every controller from its controls; flags say what changed.
     */
    public void setLevel(int flags) {
        for (BasePropertyController c : controllers) {
            c.refreshValue(flags);
        }
    }

    public Config getConfig() {
        return config;
    }

    public RibbonListener getStyleManager() {
        return controls.isEmpty() ? null : controls.get(0).getStyleManager();
    }

    public LoadedImage loadThumbnail(String path) {
        return controls.isEmpty() ? null : controls.get(0).loadThumbnail(path);
    }
}
