/*
 * SQLite helper, through ORMLite, for the SDK's database file Loopin.db at schema version 1. On
 * first creation it makes the tables for users, GP records, messages and countries. The DAO
 * classes obtain ORMLite Daos from it through getDao, which caches one Dao per entity, and
 * getInstance keeps one shared helper so every DAO works on the same connection source.
 */
package com.selbeno.loopinkit.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selbeno.loopinkit.model.bean.DBCountry;
import com.selbeno.loopinkit.model.bean.DBMsg;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.bean.GPInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * sdk中使用的数据库类，存储用户登录信息、消息信息等
 */
public class LoopinDB extends OrmLiteSqliteOpenHelper {
	
	/**
	 * Cache keyed by the entity's simple class name, e.g. "DBUser"; access is serialized by getDao
	 * being synchronized.
	 */
	private Map<String, Dao> daos = new HashMap<String, Dao>();
	
	private static volatile LoopinDB defaultDB;

	private static final int VERSIONCODE = 1;
	private static final String DB = "Loopin.db";

	public LoopinDB(Context context) {
		super(context, DB, null, VERSIONCODE);
	}

	/**
	 * The first Context given is the one used; later ones are ignored.
	 */
	public static LoopinDB getInstance(Context context) {
		LoopinDB instance = defaultDB;
		if (defaultDB == null) {
			synchronized (LoopinDB.class) {
				instance = defaultDB;
				if (defaultDB == null) {
					instance = new LoopinDB(context);
					defaultDB = instance;
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		createTable(connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
	}

	private void createTable(ConnectionSource connectionSource) {
		// All four tables share one try, so if one creation throws, the tables after it are not
		// created.
		try {
			TableUtils.createTable(connectionSource, DBUser.class);
			TableUtils.createTable(connectionSource, GPInfo.class);
			TableUtils.createTable(connectionSource, DBMsg.class);
			TableUtils.createTable(connectionSource, DBCountry.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;
		String className = clazz.getSimpleName();
		// Checked before super.getDao so repeated calls for the same class return the one cached
		// Dao.
		if (daos.containsKey(className)) {
			dao = daos.get(className);
		}
		if (dao == null) {
			dao = super.getDao(clazz);
			daos.put(className, dao);
		}
		return dao;
	}

	@Override
	public void close() {
		for (String key : daos.keySet()) {
			Dao dao = daos.get(key);
		}
		super.close();
	}
}
