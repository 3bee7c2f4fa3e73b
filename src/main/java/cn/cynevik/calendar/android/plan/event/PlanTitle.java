package cn.cynevik.calendar.android.plan.event;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PlanTitle {

    private final String title;

    /**
     * Passes mask 1, so the title defaults to the empty string, not null.
     */
    public PlanTitle() {
        this(null, 1, null);
    }

    public PlanTitle(String name) {
        this.title = name;
    }

    // Kotlin default-argument constructor: bit 1 of the mask selects the default ""
    public PlanTitle(String name, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : name);
    }

}
