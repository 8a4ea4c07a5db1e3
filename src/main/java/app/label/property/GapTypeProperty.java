/*
 * Offers a drop-down of gap types, limited to the names listed in a string resource, and maps
 * between rows and GapType ordinals. buildGapTypeNames fills indexByType while it builds the
 * visible list. The selection callback uses that map to turn a row into a GapType, and
 * refreshValue uses it in reverse to pick the row for the label's current type. When the resource
 * lists no names, the full list is shown and each row equals its ordinal.
 */
package app.label.property;

import android.view.View;

import editor.BasePropertyController;
import editor.EditorContext;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;
import com.syrovia.view.menu.SeparateItem;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ResourceStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resource2.StringIds;
import com.syrovia.view.DialogResIds;

/**
 * 标签离缝类型属性类
 */
public class GapTypeProperty extends BasePropertyController {

    /**
     * Keys are row positions in the shown list and values are GapType ordinals. The map stays
     * empty when the resource lists no types.
     */
    Map indexByType = new HashMap();
    public GapTypeProperty(EditorContext aControlHelper) {
        super(aControlHelper);

        List gapTypeNames = buildGapTypeNames();
        // Row 0 is only the starting value; refreshValue selects the row that matches the label.
        item = new SeparateValueItem(Integer.valueOf(StringIds.dzp_label_gaptype), 0, gapTypeNames) {
            @Override
            protected void onChanged(View aThisItemView, int oldValue, int newValue, OnChangeType bySelect) {
                if (oldValue == newValue) return;
                // 设置所有控件的离缝类型
                for (BaseControl c : (List<BaseControl>) GapTypeProperty.this.getControls()) {
                    if (!(c instanceof LabelControl)) continue;
                    // Example: if the resource lists two types with ordinals 2 and 0, row 1 maps
                    // to ordinal 0. When a key is missing, the row itself is used as the ordinal.
                    Integer mappedIndex = (Integer) indexByType.get(newValue);
                    int selectedIndex = mappedIndex != null ? mappedIndex : newValue;
                    ((LabelControl) c).setGapType(LabelControl.GapType.values()[selectedIndex]);
                }
            }
        };
    }

    private List buildGapTypeNames() {
        List gapTypeNames = ResourceStrings.getStringList(DialogResIds.GapType, 1);
        // 标签可支持的离缝类型
        String[] gapTypeStrs = StringUtils.split(ResourceStrings.getString(StringIds.DzCommon_shown_label_gap_type));
        List gaptypes = new ArrayList();
        if (gapTypeStrs != null && gapTypeStrs.length > 0) {
            for (int i=0; i<gapTypeStrs.length; i++) {
                String gapTypeStr = gapTypeStrs[i];
                if (StringUtils.isEmpty(gapTypeStr)) continue;
                // GapType.valueOf throws on a name that is not a GapType constant, so every
                // non-empty entry must match a constant exactly. The display name is taken from
                // the full list at that ordinal.
                int gapTypeIndex = (LabelControl.GapType.valueOf(gapTypeStr)).ordinal();
                gaptypes.add(gapTypeNames.get(gapTypeIndex));
                int selectIndex = gaptypes.size() - 1;
                indexByType.put(selectIndex,gapTypeIndex);
            }
            gapTypeNames=gaptypes;
        }
        return gapTypeNames;
    }

    @Override
    public void refreshValue(int aV) {
        int gaptype = ((LabelControl) findControl(LabelControl.class)).getGapType().ordinal();

        // When the label's current type is not offered, the label is switched to the first
        // configured type and that type's row is selected.
        if(!indexByType.isEmpty() && !indexByType.containsValue(gaptype)){
            // 当前离缝类型不在可选列表中时，改用列表中的第一个类型
            String defaultTypeStr = StringUtils.split(ResourceStrings.getString(StringIds.DzCommon_shown_label_gap_type))[0];
            for (Object entry:indexByType.entrySet()){
                int value = ((Map.Entry<Integer,Integer>) entry).getValue();
                LabelControl.GapType other = LabelControl.GapType.values()[value];
                if(StringUtils.equalsNullSafe(other.name(),defaultTypeStr)){
                    ((LabelControl) findControl(LabelControl.class)).setGapType(other);
                    gaptype=((Map.Entry<Integer,Integer>) entry).getKey();
                }
            }
        }else{
            // Otherwise the loop turns the ordinal into its row. With an empty map nothing
            // matches, and the ordinal is used directly as the row.
            for (Object entry:indexByType.entrySet()){
                Integer key = ((Map.Entry<Integer,Integer>) entry).getKey();
                Integer value = ((Map.Entry<Integer,Integer>) entry).getValue();
                if (value == gaptype) {
                    gaptype = key;
                    break;
                }
            }
        }

        ((SeparateItem) item).setSelectedIndex(gaptype);


    }



}
