package anim;

import android.view.Gravity;

import com.syrovia.view.AnimationResIds;

/**
 * Show and hide animations of an AlertView by where its content sits: a sheet at the bottom
 * slides, a centred alert fades.
 */
public class AnimationFactory {

    public static int getAnimationResource(int gravity, boolean in) {
        if (gravity == Gravity.BOTTOM)
            return in ? AnimationResIds.slide_in_bottom : AnimationResIds.slide_out_bottom;
        return in ? AnimationResIds.fade_in_center : AnimationResIds.fade_out_center;
    }
}
