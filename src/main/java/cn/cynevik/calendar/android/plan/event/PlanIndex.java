/*
 * Holds one int index set in the constructor and exposed through getIndex.
 */
package cn.cynevik.calendar.android.plan.event;

public final class PlanIndex {
    private int index;

    public PlanIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
