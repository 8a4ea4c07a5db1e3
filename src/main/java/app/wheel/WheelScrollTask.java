/*
 * Scrolls the wheel toward a target offset in steps of a tenth of the remaining distance, asking
 * for a redraw after each step. When at most one unit is left, or a non-looping wheel reaches its
 * first or last item, it cancels the scroll and sends 3000 so the selection is reported.
 */
package app.wheel;

import com.syrovia.view.wheelView.view.WheelView;

import java.util.TimerTask;

public final class WheelScrollTask extends TimerTask {
    private int totalDistance;
    private final WheelView wheelView;
    private int remainingDistance;
    private int step;

    public WheelScrollTask(WheelView wheelView, int total) {
        this.wheelView = wheelView;
        this.totalDistance = total;
        // Integer.MAX_VALUE marks the remaining distance as not yet initialised
        this.remainingDistance = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        if (!(this.remainingDistance != Integer.MAX_VALUE)) {
            this.remainingDistance = this.totalDistance;
        }

        int r = this.remainingDistance;
        // E.g. 50 remaining gives steps 5, 4, 4, 3 and so on; once a tenth truncates to 0 the step
        // becomes 1 or -1, so the scroll still finishes.
        this.step = (int) ((float) r * 0.1F);
        if (this.step == 0) {
            this.step = (r < 0) ? -1 : 1;
        }

        if (Math.abs(this.remainingDistance) <= 1) {
            this.wheelView.cancelScroll();
            this.wheelView.getHandler().sendEmptyMessage(3000);
        } else {
            WheelView __wheelView = this.wheelView;
            float scrollY = __wheelView.getTotalScrollY();
            __wheelView.setTotalScrollY(scrollY + this.step);

            if (!this.wheelView.isLoop()) {
                float itemHeight = this.wheelView.getItemHeight();
                float top = (-this.wheelView.getInitPosition()) * itemHeight;
                float bottom = (-this.wheelView.getInitPosition() + this.wheelView.getItemsCount() - 1) * itemHeight;

                if (!(this.wheelView.getTotalScrollY() <= top)) {
                    if (!(this.wheelView.getTotalScrollY() >= bottom)) {
                        this.wheelView.getHandler().sendEmptyMessage(1000);
                        this.remainingDistance -= this.step;
                        return;
                    }
                }

                // Past an edge the step is undone and the scroll ends there, without covering the
                // full distance.
                this.wheelView.setTotalScrollY(this.wheelView.getTotalScrollY() - this.step);
                this.wheelView.cancelScroll();
                this.wheelView.getHandler().sendEmptyMessage(3000);
                return;
            }

            this.wheelView.getHandler().sendEmptyMessage(1000);
            this.remainingDistance -= this.step;
        }
    }
}
