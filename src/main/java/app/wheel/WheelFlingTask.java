/*
 * Runs one step of a wheel fling per call: it moves the wheel's scroll offset by a decaying
 * velocity and asks the handler to redraw. When the velocity is spent it hands over to a smooth
 * scroll via message 2000. For a non-looping wheel it stops at the first or last item.
 */
package app.wheel;

import com.syrovia.view.wheelView.view.WheelView;

import java.util.TimerTask;

public final class WheelFlingTask extends TimerTask {
    private final WheelView wheelView;
    private float velocity;
    private final float initialVelocity;

    public WheelFlingTask(WheelView wheelView, float initialVelocity) {
        this.wheelView = wheelView;
        this.initialVelocity = initialVelocity;
        // Integer.MAX_VALUE marks the velocity as not yet initialised
        this.velocity = 2.147483647E9F;
    }

    @Override
    public final void run() {
        if (!(this.velocity != 2.147483647E9F)) {
            // The first run caps the speed at 2000 either way, e.g. -3500 becomes -2000.
            float absV = Math.abs(this.initialVelocity);
            if (absV > 2000F) {
                this.velocity = this.initialVelocity > 0.0F ? 2000F : -2000F;
            } else {
                this.velocity = this.initialVelocity;
            }
        }

        if (Math.abs(this.velocity) >= 0.0F && Math.abs(this.velocity) <= 20F) {
            this.wheelView.cancelScroll();
            this.wheelView.getHandler().sendEmptyMessage(2000);
            return;
        }

        // Each step moves velocity/100 truncated, e.g. 2000 moves 20 units; the velocity then
        // loses 20, so a fling from 2000 stops after 99 steps.
        int i = (int) (this.velocity / 100F);
        WheelView __wheelView = this.wheelView;
        float scrollY = __wheelView.getTotalScrollY();
        __wheelView.setTotalScrollY(scrollY - i);

        if (!this.wheelView.isLoop()) {
            float itemHeight = this.wheelView.getItemHeight();
            float top = (-this.wheelView.getInitPosition()) * itemHeight;
            float bottom = (-this.wheelView.getInitPosition() + this.wheelView.getItemsCount() - 1) * itemHeight;

            // Within a quarter item of an edge, that edge moves to where the offset stood before
            // this step, so the clamp below applies at once.
            if ((double) (this.wheelView.getTotalScrollY() - itemHeight * 0.25D) < top) {
                top = this.wheelView.getTotalScrollY() + i;
            } else if ((double) (this.wheelView.getTotalScrollY() + itemHeight * 0.25D) > bottom) {
                bottom = this.wheelView.getTotalScrollY() + i;
            }

            if (this.wheelView.getTotalScrollY() <= top) {
                // 40 drops to 20 below, so the next run sees a velocity of 20 and ends the fling.
                this.velocity = 40F;
                this.wheelView.setTotalScrollY((int) top);
            } else if (this.wheelView.getTotalScrollY() >= bottom) {
                this.wheelView.setTotalScrollY((int) bottom);
                this.velocity = -40F;
            }
        }

        if (this.velocity < 0.0F) {
            this.velocity += 20F;
        } else {
            this.velocity -= 20F;
        }

        this.wheelView.getHandler().sendEmptyMessage(1000);
    }
}
