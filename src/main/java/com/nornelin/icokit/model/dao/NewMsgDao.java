/*
 * Shared accessor for DBMsg rows in LoopinDB, created lazily with the same double-checked locking
 * as CountryDao. It stores a notice, fetches the last row of a full listing, updates a row by its
 * id, and empties tb_message with raw SQL. SQL errors are printed and turned into -1 or null, and
 * the delete reports nothing.
 */
package com.nornelin.icokit.model.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbeno.loopinkit.model.bean.DBMsg;
import com.selbeno.loopinkit.model.db.LoopinDB;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class NewMsgDao {
    private volatile static NewMsgDao defaultMsgDao;
    private Dao<DBMsg, Integer> newMsgDaoOpe;
    private LoopinDB loopinDB;

    private NewMsgDao(Context context) {
        try {
            loopinDB = LoopinDB.getInstance(context);
            newMsgDaoOpe = loopinDB.getDao(DBMsg.class);
        } catch (SQLException sE) {
            sE.printStackTrace();
        }
    }

    public static NewMsgDao getInstance(Context context) {
        NewMsgDao defaultInstance = defaultMsgDao;
        if (defaultMsgDao == null) {
            synchronized (NewMsgDao.class) {
                defaultInstance = defaultMsgDao;
                if (defaultMsgDao == null) {
                    defaultMsgDao = defaultInstance = new NewMsgDao(context);
                }
            }
        }
        return defaultInstance;
    }

    public int insertNewMsg(DBMsg userNotice) {
        int status = -1;
        try {
            // Returns the row count ORMLite reports for the insert, or -1 if it threw.
            status = newMsgDaoOpe.create(userNotice);
        } catch (SQLException sE) {
            sE.printStackTrace();
        }
        return status;
    }

    public DBMsg getUserNotice() {
        try {
            List<DBMsg> userNoticeList = newMsgDaoOpe.queryForAll();
            if (userNoticeList != null && userNoticeList.size() > 0) {
                // Loads every row and then reverses the list, so the last row the query returned
                // comes first. For example, rows [a, b, c] give c. No ORDER BY is used, so "last"
                // follows the database's own row order.
                Collections.reverse(userNoticeList);
                return userNoticeList.get(0);
            }
        } catch (SQLException sE) {
            sE.printStackTrace();
        }
        return null;
    }

    public void deleteAllNotice() {
        try {
            // Raw SQL names the table directly, so it must match the table that DBMsg maps to.
            // Every row is removed and no count is checked.
            newMsgDaoOpe.executeRaw("delete from tb_message");
        } catch (SQLException sE) {
            sE.printStackTrace();
        }
    }

    public int updateUserNotice(DBMsg newNotice) {
        int status = -1;
        try {
            // ORMLite matches the row by the id field of newNotice and returns how many rows
            // changed, or -1 on error.
            status = newMsgDaoOpe.update(newNotice);
        } catch (SQLException sE) {
            sE.printStackTrace();
        }
        return status;
    }

}
