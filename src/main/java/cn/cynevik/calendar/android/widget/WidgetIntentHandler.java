package cn.cynevik.calendar.android.widget;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.plan.activity.PlanDetailActivity2;
import cn.cynevik.calendar.android.plan.entity.Plan;
import cn.cynevik.calendar.android.plan.util.SoundPlayer;
import cn.cynevik.calendar.android.reminder.activity.ReminderDetailActivity;

/**
 * Acts on a click that came from an app widget, told apart by its "wm_from" extra: a to-do row's
 * check box toggles the to-do done (with the done sound when the widget has sound on) and refreshes
 * the to-do widgets; a to-do row opens the to-do; a reminder card or row opens the reminder.
 * Used by AppWidgetClickHandlerActivity (list rows) and the main screen (widget launches).
 */
public final class WidgetIntentHandler {

    private WidgetIntentHandler() {
    }

    public static void handle(Context context, Intent intent) {
        String from = intent == null ? null : intent.getStringExtra("wm_from");
        if (from == null) {
            return;
        }
        long id = intent.getLongExtra("id", 0L);
        switch (from) {
            case "from_todo_toggle_done":
                toggleDone(context, id, intent.getBooleanExtra("play_sound", false));
                break;
            case "from_todo":
                if (id > 0) PlanDetailActivity2.start(context, id);
                break;
            case "from_reminder_card":
            case "from_reminder2":
                if (id > 0) ReminderDetailActivity.start(context, id);
                break;
            default:
                break;
        }
    }

    private static void toggleDone(Context context, long planId, boolean playSound) {
        PlanEntityDao dao = WMApplication.getInstance().getDaoSession().getPlanEntityDao();
        Plan plan = dao.load(planId);
        if (plan == null) {
            return;
        }
        boolean done = !plan.getDone();
        plan.setDone(done);
        plan.setCompleteTime(done ? new Date() : null);
        dao.update(plan);
        if (playSound) {
            if (done) SoundPlayer.getInstance().playDone();
            else SoundPlayer.getInstance().playCancel();
        }
        context.sendBroadcast(AppWidgetHelper.createUpdateIntent(context, WMTodoAppWidgetProvider.class));
        context.sendBroadcast(AppWidgetHelper.createUpdateIntent(context, WMTodoGrade4AppWidgetProvider.class));
    }
}
