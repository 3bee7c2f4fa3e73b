package cn.cynevik.caldav;

import java.util.List;

import cn.cynevik.caldav.entity.CalAccount;
import cn.cynevik.caldav.entity.dao.CalAccountDao;

/** The stored CalDAV accounts of one client: an account is its name on its server. */
public class CalAccountManager {
    private final CalAccountDao dao;

    CalAccountManager(CalAccountDao dao) {
        this.dao = dao;
    }

    /** The stored, not deleted account with this name on this server, or null. */
    public CalAccount findAccount(String account, String server) {
        List<CalAccount> list = dao.queryBuilder()
                .where(CalAccountDao.Properties.Account.eq(account),
                        CalAccountDao.Properties.Server.eq(server),
                        CalAccountDao.Properties.Deleted.eq(false))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the new password of the account; false when no such account is stored. */
    public boolean updatePassword(String account, String server, String password) {
        CalAccount found = findAccount(account, server);
        if (found == null) return false;
        found.setPassword(password);
        dao.update(found);
        return true;
    }
}
