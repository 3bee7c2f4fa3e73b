/*
 * Immutable event carrying a tag and force and notify flags, of which only notify has a getter.
 * The Companion builds an event and posts it on the default greenrobot EventBus, and both the mask
 * constructor and postWithDefaults swap in the defaults "", true and true for masked arguments.
 */
package cn.cynevik.calendar.android.plan.event;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PlanRefreshEvent {

    public static final Companion Companion = new Companion(null);

    private final boolean force;

    private final boolean notify;

    private final String tag;

    public PlanRefreshEvent() {
        // Mask 7 sets all three bits, so this yields tag "", force true and notify true, not the
        // null and false written here.
        this(null, false, false, 7, null);
    }

    public PlanRefreshEvent(String tag, boolean force, boolean notify) {
        this.tag = tag;
        this.force = force;
        this.notify = notify;
    }

    // Kotlin default-argument constructor: mask bits 1, 2 and 4 select the defaults "", true and true
    public PlanRefreshEvent(String tag, boolean force, boolean notify, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : tag, (mask & 2) != 0 ? true : force, (mask & 4) != 0 ? true : notify);
    }

    public final boolean isNotify() {
        return notify;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Applies the same mask rules before posting; for example mask 4 keeps the given tag and
         * force but posts notify true.
         */
        public static void postWithDefaults(Companion companion, String tag, boolean force, boolean notify, int mask, Object marker) {
            if ((mask & 1) != 0) {
                tag = "";
            }
            if ((mask & 2) != 0) {
                force = true;
            }
            if ((mask & 4) != 0) {
                notify = true;
            }
            companion.post(tag, force, notify);
        }

        public final void post(String tag, boolean force, boolean notify) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new PlanRefreshEvent(tag, force, notify));
        }
    }
}
