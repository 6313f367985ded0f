/*
 * Stores and looks up Google Play payment records (GPInfo) in the shared LoopinDB through an
 * ORMLite Dao taken from LoopinDB's cache. One process-wide instance is created lazily by
 * getInstance. Every method catches SQLException, prints it, and signals failure through its
 * return value instead of throwing.
 */
package com.selbeno.loopinkit.model.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbeno.loopinkit.model.bean.GPInfo;
import com.selbeno.loopinkit.model.db.LoopinDB;

import java.sql.SQLException;
import java.util.List;

/**
 * 管理GooglePlay支付信息
 */
public class GPDao {
	
	/**
	 * Created once; the Context passed to any later getInstance call is ignored.
	 */
	private static volatile GPDao defaultGPDao;
	
	private Dao<GPInfo,Integer> gpDaoOpe;
	
	private LoopinDB loopinDB;
	
	private GPDao(Context context){
		try {
			loopinDB = LoopinDB.getInstance(context);
			gpDaoOpe = loopinDB.getDao(GPInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static GPDao getInstance(Context context){
		GPDao instance = defaultGPDao;
		if(defaultGPDao == null){
			synchronized (GPDao.class) {
				instance = defaultGPDao;
				if(defaultGPDao == null){
					instance = new GPDao(context);
					defaultGPDao = instance;
				}
			}
		}
		return instance;
	}
	
	/**
	 * 插入一条数据
	 */
	public int insertInfo(GPInfo gpInfo){
		// Stays -1 on SQLException; otherwise holds the row count from ORMLite's create, 1 for one
		// inserted row.
		int status = -1;
		try {
			status = gpDaoOpe.create(gpInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * 获取信息
	 */
	public List<GPInfo> getInfos(){
		List<GPInfo> gpinfos = null;
		try {
			gpinfos = gpDaoOpe.queryForAll();
			// An empty table yields null, the same as a query error, so callers need only a null
			// check.
			if(gpinfos != null && gpinfos.size() > 0){
				return gpinfos;
			}else{
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return gpinfos;
	}
	
	/**
	 * 通过订单id查询
	 */
	public GPInfo queryByKey(String gpId){
		GPInfo gpInfo = null;
		try {
			List<GPInfo> gpinfos = gpDaoOpe
								   .queryBuilder()
								   .where()
								   .eq("gp_id", gpId)
								   .query();
			if(gpinfos != null && gpinfos.size() > 0){
				// When several rows share a gp_id, only the first one the query returns is used.
				gpInfo = gpinfos.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return gpInfo;
	}
	
	/**
	 * 删除某条数据
	 */
	public int deleteInfo(String gpId){
		int status = -1;
		// Looked up first because delete needs the entity; an unknown gpId leaves status at -1
		// without touching the database.
		GPInfo gpInfo = queryByKey(gpId);
		if(gpInfo != null){
			try {
				status = gpDaoOpe.delete(gpInfo);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	

}
