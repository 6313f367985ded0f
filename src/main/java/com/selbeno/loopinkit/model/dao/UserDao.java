/*
 * Keeps logged-in user records (DBUser) in LoopinDB's tb_user table through an ORMLite Dao, as a
 * lazily created singleton built from Loopin.getContext(). HttpFunc reads the current user through
 * getUser and writes it back with updateUser after each reply. SQL errors are printed and turned
 * into -1 or null results.
 */
package com.selbeno.loopinkit.model.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.db.LoopinDB;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * 管理登录用户
 */
public class UserDao {
	
	private static volatile UserDao defaultUserDao;
	
	private Dao<DBUser,Integer> userDaoOpe;
	
	private LoopinDB loopinDB;
	
	private UserDao(Context context){
		try {
			loopinDB = LoopinDB.getInstance(context);
			userDaoOpe = loopinDB.getDao(DBUser.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static UserDao getInstance(){
		UserDao instance = defaultUserDao;
		if(defaultUserDao == null){
			synchronized (UserDao.class) {
				instance = defaultUserDao;
				if(defaultUserDao == null){
					// Uses the SDK's stored context, so Loopin.getContext() must return a context
					// before the first call.
					instance = new UserDao(Loopin.getContext());
					defaultUserDao = instance;
				}
			}
		}
		return instance;
	}
	
	/**
	 * 插入一条数据
	 */
	public int insertUser(DBUser dbUser){
		int status = -1;
		try {
			status = userDaoOpe.create(dbUser);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * 查询UserInfos，返回最后一条数据
	 */
	public DBUser getUser(){
		List<DBUser> dbUsers = null;
		try {
			dbUsers = userDaoOpe.queryForAll();
			if(dbUsers != null && dbUsers.size() > 0){
				// Reversing the whole list makes index 0 the last row queryForAll returned, so
				// with rows A, B, C the result is C.
				Collections.reverse(dbUsers);//倒序排列
				return dbUsers.get(0);
			}else{
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 删除全部用户信息
	 */
	public void deleteAllUser(){
		try {
			// The table is cleared with raw SQL run as an update, so no cursor is left open.
			userDaoOpe.updateRaw("delete from tb_user");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新某条数据
	 */
	public int updateUser(DBUser dbUser){
		int status = -1;
		try {
			// ORMLite's update matches the row by the object's id field; the result is the number
			// of rows changed.
			status = userDaoOpe.update(dbUser);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}

}
