package cn.cynevik.calendar.android.schedule.callback;

import java.util.ArrayList;
import java.util.List;

import cn.cynevik.assistant.android.main.WMApplication;
import cn.cynevik.calendar.android.core.Account;
import cn.cynevik.calendar.android.dao.DaoSession;
import cn.cynevik.calendar.android.dao.PlanCategoryDao;
import cn.cynevik.calendar.android.dao.PlanEntityDao;
import cn.cynevik.calendar.android.plan.entity.PlanCategory;
import io.reactivex.Single;

/**
 * The plan list of ScheduleListViewModel: the account's to-do categories that hold plans due from
 * start to end (milliseconds), each with the count of those plans; archived plans count only when
 * hidden ones are asked for. The day-marking options (lunar, holiday, birthday, subscription) are
 * the schedule list's and mark no to-do.
 */
public class ScheduleLoader {

    public Single<List<PlanCategory>> load(final long start, final long end, final boolean includeHidden, boolean showLunar,
                                           boolean showHoliday, boolean showBirthday, boolean showSubscribe) {
        return Single.fromCallable(() -> {
            DaoSession session = WMApplication.getInstance().getDaoSession();
            String sid = Account.getCurrentSid();
            List<PlanCategory> result = new ArrayList<>();
            for (PlanCategory category : session.getPlanCategoryDao().queryBuilder()
                    .where(PlanCategoryDao.Properties.Sid.eq(sid)).list()) {
                long count = includeHidden
                        ? session.getPlanEntityDao().queryBuilder().where(PlanEntityDao.Properties.CategoryId.eq(category.getId()),
                        PlanEntityDao.Properties.NotifyTime.between(start, end)).count()
                        : session.getPlanEntityDao().queryBuilder().where(PlanEntityDao.Properties.CategoryId.eq(category.getId()),
                        PlanEntityDao.Properties.NotifyTime.between(start, end), PlanEntityDao.Properties.Filed.eq(false)).count();
                if (count > 0) {
                    category.setPlanCount((int) count);
                    result.add(category);
                }
            }
            return result;
        });
    }
}
