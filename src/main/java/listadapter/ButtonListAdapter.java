package listadapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovia.common.ColorResources;
import com.syrovia.view.DimenIds;

import java.util.List;

import app.drawable.LayoutRes;
import app.resource2.DrawableResources;
import app.resource2.ViewIds;

/**
 * Buttons of an AlertView shown as a list: destructive titles in their colour, the others in the
 * layout's colour unless a colour is given, and the last button closing the box at the bottom.
 */
public class ButtonListAdapter extends BaseAdapter {

    private final List titles;
    private final List destructiveTitles;
    /**
     * The first button keeps a line above it when a title or message stands over the list.
     */
    private final boolean firstItemMarginTop;

    public ButtonListAdapter(List titles, List destructiveTitles, boolean firstItemMarginTop) {
        this.titles = titles;
        this.destructiveTitles = destructiveTitles;
        this.firstItemMarginTop = firstItemMarginTop;
    }

    /**
     * Text colour of destructive buttons; null for the default one.
     */
    protected Integer getDestructiveColor() {
        return null;
    }

    /**
     * Text colour of the other buttons; null for the layout's.
     */
    protected Integer getOtherColor() {
        return null;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_alertbutton, parent, false);
            // The layout's text colours, restored on a recycled row.
            view.setTag(((TextView) view.findViewById(ViewIds.tvAlert)).getTextColors());
        }
        TextView tvAlert = (TextView) view.findViewById(ViewIds.tvAlert);
        String title = (String) titles.get(position);
        tvAlert.setText(title);

        if (destructiveTitles != null && destructiveTitles.contains(title)) {
            Integer color = getDestructiveColor();
            tvAlert.setTextColor(color == null ? view.getResources().getColor(ColorResources.textColor_alert_button_destructive) : color);
        } else {
            Integer color = getOtherColor();
            if (color == null)
                tvAlert.setTextColor((ColorStateList) view.getTag());
            else
                tvAlert.setTextColor(color);
        }

        if (position == getCount() - 1)
            tvAlert.setBackgroundResource(DrawableResources.bg_alertbutton_bottom);
        else
            tvAlert.setBackgroundColor(view.getResources().getColor(ColorResources.DZ_WHITE_COLOR));

        int lineTop = position == 0 && firstItemMarginTop ? view.getResources().getDimensionPixelSize(DimenIds.size_divier) : 0;
        view.setPadding(view.getPaddingLeft(), lineTop, view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }
}
