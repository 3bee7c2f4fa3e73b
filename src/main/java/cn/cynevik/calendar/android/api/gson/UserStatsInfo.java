package cn.cynevik.calendar.android.api.gson;

/**
 * The signed-in user's counters shown in the personal center: notes, schedules, to-dos and goals
 * kept for the account, and the days the account has been used.
 */
public class UserStatsInfo {
    private int note_count;
    private int schedule_count;
    private int todo_count;
    private int goal_count;
    private int used_days;

    public int getNoteCount() {
        return note_count;
    }

    public int getScheduleCount() {
        return schedule_count;
    }

    public int getTodoCount() {
        return todo_count;
    }

    public int getGoalCount() {
        return goal_count;
    }

    public int getUsedDays() {
        return used_days;
    }
}
