/*
 * A guide row that shows a title and two side-by-side images, taken from the first two entries of
 * images. Tapping either image reports that image's resource id to the listener.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.ViewUtils;
import com.syrovia.view.menu.ActionItem;

import java.util.List;

import app.resource2.ViewIds;
import app.drawable.LayoutRes;

/**
 * 引导页面
 */
public class GuidePageItem extends ActionItem {
    private String title;
    private List images;
    private OnImageSelectListener listener;
    private Context context;

    public GuidePageItem(Context context, String title, List images, OnImageSelectListener listener) {
        super(null, null);
        this.context = context;
        this.title = title;
        this.images = images;
        this.listener = listener;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_guide_item_view, null);
        }
        TextView titleView = convertView.findViewById(ViewIds.guide_title_view);
        titleView.setText(title);
        LinearLayout imageLayout = convertView.findViewById(ViewIds.image_layout);
        //根据图片id大小计算布局的大小
        int screenWidth = ViewUtils.getScreenWidth(context);
        // Each image takes half the screen width minus 48 dp. The height keeps a 750 by 1334 ratio
        // plus 32 dp. For example, a 1080 px screen at density 3 gives a width of 468 and a height
        // of 832 + 96 = 928, with the integer division applied before the padding is added.
        int width = (int) ((screenWidth - (48 * ViewUtils.getDensity(context))) * 0.5);
        int height = (int) (width * 1334 / 750 + (32 * ViewUtils.getDensity(context)));
        ViewGroup.LayoutParams layoutParam = imageLayout.getLayoutParams();
        layoutParam.height = height;
        imageLayout.setLayoutParams(layoutParam);


        ImageView imageView1 = convertView.findViewById(ViewIds.image_first);
        // images must hold at least two Integer drawable resource ids. They are unboxed by the
        // cast, and a shorter list throws.
        imageView1.setBackgroundResource((int) images.get(0));
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes the taps do nothing.
                if (listener != null) {
                    listener.onSelected((int) images.get(0));
                }
            }
        });

        ImageView imageView2 = convertView.findViewById(ViewIds.image_second);
        imageView2.setBackgroundResource((int) images.get(1));
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSelected((int) images.get(1));
                }
            }
        });
        return convertView;
    }

    /**
     * Receives the drawable resource id of the tapped image.
     */
    public interface OnImageSelectListener {
        public void onSelected(int resId);
    }
}
