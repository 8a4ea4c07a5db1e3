package com.syrovia.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.syrovia.common.IntValue;
import com.syrovia.common.Logger2;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.StringResourceIds;
import com.syrovia.common.StringUtils;

public abstract class ViewUtils {
	public static final Logger2 LOG = Logger2.forName("DzView");

	/**
	 * 空的View OnClickListener，不执行任何操作。
	 */
	public static View.OnClickListener EMPTY_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// NOP
		}
	};

	/**
	 * 在指定View的子View列表中查找指定类型的View
	 * @param view 指定View以及其子View列表
	 * @param viewClass 指定要查找的View类型
	 * @param recursive 查找范围是否包含整个子View树
	 * @return 指定View的子View中由指定类型的View
	 */
	public static View findChildOfType(View view, Class viewClass, boolean recursive) {
		// Only the children are tested, never the view itself. A non-ViewGroup has no children, so
		// it gives null. The search is depth-first: a direct child that matches wins over its own
		// descendants, and an earlier sibling's whole subtree is searched before any later
		// sibling.
		if (view == null || viewClass == null || !(view instanceof ViewGroup)) {
			return null;
		}

		ViewGroup viewGroup = (ViewGroup) view;
		for (int i = 0, sz = viewGroup.getChildCount(); i < sz; i++) {
			View v = viewGroup.getChildAt(i);
			if (v == null) {
				continue;
			}

			// isAssignableFrom lets subclasses and implementers of viewClass match too.
			if (viewClass.isAssignableFrom(v.getClass())) {
				return v;
			}

			if (recursive) {
				v = findChildOfType(v, viewClass, true);
				if (v != null) {
					return v;
				}
			}
		}

		return null;
	}

	/**
	 * 查找指定View为根的整个View树中的指定类型View
	 * @param view 指定起始View
	 * @param viewClass 指定要查找的View类型
	 * @return 指定View树中的指定类型的View
	 */
	public static View findViewOfType(View view, Class viewClass) {
		return findSelfOrChildOfType(view, viewClass, true);
	}

	/**
	 * 判断指定View是否是指定类型，如果不是则递归查询指定View树中是否包含指定类型的View
	 * @param view 指定View
	 * @param viewClass 指定要查找的View类型
	 * @param recursive 指定如果View不是指定类型，是否递归查询其整个子View树
	 * @return 指定View是否是指定类型，或述该View树中包含的指定类型的View
	 */
	public static View findSelfOrChildOfType(View view, Class viewClass, boolean recursive) {
		if (view == null || viewClass == null) {
			return null;
		}

		if (viewClass.isAssignableFrom(view.getClass())) {
			return view;
		}

		return findChildOfType(view, viewClass, recursive);
	}

	/**
	 * 在Activity中查询指定资源Id的View，避免调用未初始化的findViewById()方法抛出异常使应用崩溃。
	 * @param activity 指定Activity
	 * @param id 指定资源Id
	 * @return 资源Id对应的View对象
	 */
	public static View findActivityViewById(Activity activity, int id) {
		if (activity == null) {
			return null;
		}

		try {
			return activity.findViewById(id);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 从指定View的View树中查询指定Id的子View，避免调用未初始化的findViewById()方法抛出异常使应用崩溃。
	 * @param view 指定View
	 * @param id 指定资源Id
	 * @return 资源Id对应的View对象
	 */
	public static View findViewByIdSafe(View view, int id) {
		if (view == null) {
			return null;
		}

		try {
			return view.findViewById(id);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 查询指定Activity的根View
	 * @param activity 指定Activity
	 * @return Activity的根View
	 */
	public static View getContentView(Activity activity) {
		if (activity == null) {
			return null;
		}

		try {
			// Returns the first child of the android.R.id.content frame. It is null when the frame
			// has no children. A missing or non-ViewGroup frame throws, which is caught and turned
			// into null.
			ViewGroup vContent = (ViewGroup) activity.findViewById(android.R.id.content);
			return vContent.getChildAt(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 查询指定View的根View
	 * @param view 指定View
	 * @return View的根View
	 */
	public static View getContentViewOf(View view) {
		if (view == null) {
			return null;
		}

		try {
			// findViewById only searches downward, so this finds the content frame only when the
			// given view contains it, such as a decor view.
			ViewGroup vContent = (ViewGroup) view.findViewById(android.R.id.content);
			return vContent.getChildAt(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 查询指定Activity的根容器View
	 * @param activity 指定Activity
	 * @return Activity的根容器View
	 */
	public static View getContentRoot(Activity activity) {
		if (activity == null) {
			return null;
		}

		try {
			return (ViewGroup) activity.findViewById(android.R.id.content);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取指定显示内容对应的Drawable对象。<br>
	 * 显示内容可以是资源Id（可以带IntValue后缀，则忽略该后缀）、Drawable对象、Bitmap对象。
	 * @param view 显示内容使用的View
	 * @param content 指定显示内容
	 * @return 显示内容对应的Drawable对象
	 */
	public static Drawable getViewDrawable(View view, Object content) {
		if (view == null) {
			return null;
		} else if (content == null) {
			return null;
		}

		Drawable drawable = null;
		try {
			// An IntValue is unwrapped first, so its int then goes through the resource-id branch.
			if (content instanceof IntValue) {
				content = ((IntValue) content).value;
			}

			if (content instanceof Integer) {
				int resId = (Integer) content;
				// Ids of zero or below give no drawable instead of an exception.
				if (resId > 0) {
					drawable = ResourcesCompat.getDrawable(view.getResources(), resId, null);
				}
			} else if (content instanceof Drawable) {
				drawable = (Drawable) content;
			} else if (content instanceof Bitmap) {
				drawable = new BitmapDrawable(view.getResources(), (Bitmap) content);
			}
		} catch (Throwable e) {
			LOG.errorFormat("", "DzView.getViewDrawable(.., ..) failed for %s", e.toString());
		}

		if (drawable != null) {
			// TextView.setCompoundDrawables draws using the drawable's existing bounds. Without
			// this, a resource or Bitmap drawable has empty bounds and does not show. A Drawable
			// that is passed in has its bounds overwritten here.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}

		return drawable;
	}

	// 占位值，用于仍然记录手动设置为空、即不使用内部默认对应的View内容
	protected static Object nullToPlaceholder(Object value) {
		return (value == null) ? NULL_VALUE : value;
	}

	/**
	 * Only compared by identity, and getViewDrawable turns it into no drawable.
	 */
	public static final Object NULL_VALUE = new Object();

	/**
	 * 判断指定触发事件是否发生在指定View里面
	 * @param view 指定View
	 * @param event 指定触发事件
	 * @return 指定触发事件是否发生在指定View里面
	 */
	public static boolean isTouchInside(View view, MotionEvent event) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];

		// The view's position is in screen coordinates, so the event's X/Y must be in the same
		// space. Points exactly on an edge count as inside. A null view or event throws.
		return (event.getX() < left || event.getX() > (left + view.getWidth()) || event.getY() < top || event.getY() > (top + view.getHeight())) ? false : true;
	}

	/**
	 * 将指定View从其父View中移除。
	 * @param view 指定View
	 * @return 是否成功将指定View移出父View
	 */
	public static boolean removeFromParent(View view) {
		if (view == null) {
			return false;
		}

		ViewParent pa = view.getParent();
		// A detached view has a null parent. A window's root view has a parent that is not a
		// ViewGroup. Both cases return false.
		if (!(pa instanceof ViewGroup)) {
			return false;
		}

		ViewGroup vg = (ViewGroup) pa;
		vg.removeView(view);
		return true;
	}

	/**
	 * 设置指定TextView显示指定的左侧图片对象
	 * @param view 指定TextView
	 * @param drawable 指定左侧图片对象
	 * @return 是否设置了非空的图片对象，或TextView的文本非空
	 */
	public static boolean setCompoundDrawables(TextView view, Object drawable) {
		return setCompoundDrawablesAll(view, drawable, null, null, null);
	}

	/**
	 * 设置TextView的左、上、右、下显示图片
	 * @param view 指定的TextView
	 * @param drawableLeft 设置显示在TextView左侧的图片。可以用M个内容：
	 *                        <ul>
	 *                        <li>&#32;- ResId：图片资源Id；</li>
	 *                        <li>&#32;- IntValue：包含资源Id的IntValue对象；</li>
	 *                        <li>&#32;- Drawable：Drawable图片对象；</li>
	 *                        <li>&#32;- Bitmap：Bitmap图片对象。</li>
	 *                        </ul>
	 * @param drawableTop   设置显示在TextView顶部的图片。用法同drawableLeft
	 * @param drawableRight 设置显示在TextView右侧的图片。用法同drawableLeft
	 * @param drawableBottom 设置显示在TextView底部的图片。用法同drawableLeft
	 * @return 是否设置了非空的图片对象，或TextView的文本非空
	 */
	public static boolean setCompoundDrawablesAll(TextView view, Object drawableLeft, Object drawableTop, Object drawableRight, Object drawableBottom) {
		if (view == null) {
			return false;
		}

		Drawable left = getViewDrawable(view, drawableLeft);
		Drawable top = getViewDrawable(view, drawableTop);
		Drawable right = getViewDrawable(view, drawableRight);
		Drawable bottom = getViewDrawable(view, drawableBottom);
		view.setCompoundDrawables(left, top, right, bottom);
		// True when the view has something to show: any drawable, or non-empty text.
		return (left != null || top != null || right != null || bottom != null || !TextUtils.isEmpty(view.getText()));
	}

	/**
	 * 设置指定ImageView显示指定的图片对象
	 * @param view 指定ImageView
	 * @param drawable 指定的图片对象
	 * @return 是否成功设置图片对象
	 */
	public static boolean setImageContent(ImageView view, Object drawable) {
		if (view == null) {
			return false;
		}

		drawable = nullToPlaceholder(drawable);
		// The tag caches the last content object. Calling again with equal content skips reloading
		// and returns whether an image is currently shown.
		if (ObjectUtils.equalsNullSafe(view.getTag(StringResourceIds.DzCommon_setTagKey_content), drawable)) {
			return (view.getDrawable() != null);
		}

		// The tag is stored before loading. A content that fails to load is therefore not retried
		// until a different content is passed.
		view.setTag(StringResourceIds.DzCommon_setTagKey_content, drawable);
		drawable = getViewDrawable(view, drawable);
		view.setImageDrawable((Drawable) drawable);
		return (drawable != null);
	}

	/**
	 * 设置指定TextView显示指定的文本内容
	 * @param view 指定TextView
	 * @param content 指定的文本内容
	 * @return 是否成功设置了非空的文本内容
	 */
	public static boolean setTextContent(TextView view, Object content) {
		if (view == null) {
			return false;
		}

		Object tag = nullToPlaceholder(content);
		// Same caching as setImageContent. With unchanged content, text that was put on the view
		// some other way is left as it is.
		if (!ObjectUtils.equalsNullSafe(view.getTag(StringResourceIds.DzCommon_setTagKey_content), tag)) {
			view.setTag(StringResourceIds.DzCommon_setTagKey_content, tag);

			String text = StringUtils.nullToEmpty(ResourceStrings.getText(content));
			// setText is skipped when the text is equal, which avoids a needless relayout.
			if (!StringUtils.equalsNullSafe(view.getText(), text)) {
				view.setText(text);
			}
		}

		return !TextUtils.isEmpty(view.getText());
	}

	/**
	 * 设置指定TextView显示指定的文本及左侧图片对象
	 * @param view 指定TextView
	 * @param content 指定的文本内容
	 * @param drawable 指定左侧图片对象
	 * @return 是否设置了非空的图片对象，或TextView的文本非空
	 */
	public static boolean setTextAndDrawable(TextView view, Object content, Object drawable) {
		return setTextAndDrawables(view, content, drawable, null, null, null);
	}

	/**
	 * 设置TextView的显示内容和左、上、右、下显示图片
	 * @param view 指定的TextView
	 * @param content 指定的文本内容
	 * @param drawableLeft 设置显示在TextView左侧的图片。可以用M个内容：
	 *                        <ul>
	 *                        <li>&#32;- ResId：图片资源Id；</li>
	 *                        <li>&#32;- IntValue：包含资源Id的IntValue对象；</li>
	 *                        <li>&#32;- Drawable：Drawable图片对象；</li>
	 *                        <li>&#32;- Bitmap：Bitmap图片对象。</li>
	 *                        </ul>
	 * @param drawableTop   设置显示在TextView顶部的图片。用法同drawableLeft
	 * @param drawableRight 设置显示在TextView右侧的图片。用法同drawableLeft
	 * @param drawableBottom 设置显示在TextView底部的图片。用法同drawableLeft
	 * @return 是否设置了非空的图片对象，或TextView的文本非空
	 */
	public static boolean setTextAndDrawables(TextView view, Object content, Object drawableLeft, Object drawableTop, Object drawableRight, Object drawableBottom) {
		if (view == null) {
			return false;
		}

		// Text is applied first, so the non-empty text check in setCompoundDrawablesAll sees the
		// new text.
		setTextContent(view, content);
		return setCompoundDrawablesAll(view, drawableLeft, drawableTop, drawableRight, drawableBottom);
	}
}
