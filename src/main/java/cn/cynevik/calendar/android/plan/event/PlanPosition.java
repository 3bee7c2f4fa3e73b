/*
 * Immutable holder of one int position, set once and read through getPosition.
 */
package cn.cynevik.calendar.android.plan.event;

public final class PlanPosition {

    private final int position;

    public PlanPosition(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }
}
