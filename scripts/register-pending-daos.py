#!/usr/bin/env python3
"""Registers in DaoMaster/DaoSession the DAOs whose entities still wait in src/pending (their
entities reach WMApplication, so the DAOs can only be registered when those files enter the build).
Run from the checkout's root, at the step that brings them in; entries already registered are
skipped. Each entry: DAO class, entity class (fully qualified), field name."""
import re
import sys

PENDING = [
    ("PlanEntityDao", "cn.cynevik.calendar.android.plan.entity.Plan", "planEntityDao"),
    ("PlanCategoryDao", "cn.cynevik.calendar.android.plan.entity.PlanCategory", "planCategoryDao"),
    ("RemindEntityDao", "cn.cynevik.calendar.android.reminder.model.Reminder", "remindEntityDao"),
    ("ScheduleEntityDao", "cn.cynevik.calendar.android.schedule.model.Schedule", "scheduleEntityDao"),
    ("LocalFestivalEntityDao", "cn.cynevik.calendar.android.calendar.model2.ReminderRecord", "localFestivalEntityDao"),
]
root = (sys.argv[1] if len(sys.argv) > 1 else ".") + "/src/main/java/cn/cynevik/calendar/android/dao/"


def after(text, anchor, addition):
    if anchor not in text:
        sys.exit("anchor not found: " + anchor.strip())
    return text.replace(anchor, anchor + addition, 1)


master = open(root + "DaoMaster.java").read()
session = open(root + "DaoSession.java").read()
for dao, entity, field in PENDING:
    if dao + ".class" in master:
        continue
    cfg = field + "Config"
    master = after(master, "        FestivalEntityDao.createTable(db, ifNotExists);\n",
                   "        %s.createTable(db, ifNotExists);\n" % dao)
    master = after(master, "        FestivalEntityDao.dropTable(db, ifExists);\n",
                   "        %s.dropTable(db, ifExists);\n" % dao)
    master = after(master, "        registerDaoClass(FestivalEntityDao.class);\n",
                   "        registerDaoClass(%s.class);\n" % dao)
    session = after(session, "    private final DaoConfig festivalEntityDaoConfig;\n",
                    "    private final DaoConfig %s;\n" % cfg)
    session = after(session, "    private final FestivalEntityDao festivalEntityDao;\n",
                    "    private final %s %s;\n" % (dao, field))
    festival = re.search(r"        registerDao\(\w+\.class, festivalEntityDao\);\n", session).group(0)
    session = after(session, festival,
                    "\n        {0} = daoConfigMap.get({1}.class).clone();\n"
                    "        {0}.initIdentityScope(type);\n"
                    "        {2} = new {1}({0}, this);\n"
                    "        registerDao({3}.class, {2});\n".format(cfg, dao, field, entity))
    session = after(session, "        festivalEntityDaoConfig.clearIdentityScope();\n",
                    "        %s.clearIdentityScope();\n" % cfg)
    session = after(session, "    public FestivalEntityDao getFestivalEntityDao() {\n        return festivalEntityDao;\n    }\n",
                    "\n    public %s get%s() {\n        return %s;\n    }\n" % (dao, dao, field))
open(root + "DaoMaster.java", "w").write(master)
open(root + "DaoSession.java", "w").write(session)
