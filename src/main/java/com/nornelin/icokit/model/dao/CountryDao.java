/*
 * Lazily builds one process-wide wrapper around an ORMLite Dao for DBCountry rows, taken from the
 * LoopinDB helper. It offers bulk insert, a full listing and lookup by country_id. Each method
 * catches SQLException, prints it and returns a fallback instead of propagating it: -1, an empty
 * list or null.
 */
package com.nornelin.icokit.model.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbeno.loopinkit.model.bean.DBCountry;
import com.selbeno.loopinkit.model.db.LoopinDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CountryDao {
    /**
     * Volatile so that, under the double-checked locking below, other threads never see a
     * half-built instance.
     */
    private volatile static CountryDao defaultCountryDao;
    private Dao<DBCountry, Integer> countryDaoOpe;
    private LoopinDB loopinDB;

    private CountryDao(Context context) {
        try {
            loopinDB = LoopinDB.getInstance(context);
            countryDaoOpe = loopinDB.getDao(DBCountry.class);
        } catch (SQLException sE) {
            sE.printStackTrace();
        }
    }

    /**
     * Checks once without the lock and again inside it, so only one instance is ever built. Only
     * the first caller's context is used, and later contexts are ignored.
     */
    public static CountryDao getInstance(Context context) {
        CountryDao defaultInstance = defaultCountryDao;
        if (defaultCountryDao == null) {
            synchronized (CountryDao.class) {
                defaultInstance = defaultCountryDao;
                if (defaultCountryDao == null) {
                    defaultCountryDao = defaultInstance = new CountryDao(context);
                }
            }
        }
        return defaultInstance;
    }

    public int insert(List<DBCountry> countries) {
        int status = -1;
        try {
            // ORMLite's create on a collection returns the number of rows inserted, so -1 marks a
            // failure.
            status = countryDaoOpe.create(countries);
        } catch (SQLException sE) {
            sE.printStackTrace();
        }
        return status;
    }

    public List<DBCountry> getCountries() {
        List<DBCountry> countries = new ArrayList<>();
        try {
            countries = countryDaoOpe.queryForAll();
        } catch (SQLException sE) {
            sE.printStackTrace();
        }
        return countries;
    }

    public DBCountry getCountry(String phoneArea) {
        DBCountry country = null;
        try {
            // Compares phoneArea with the country_id column. If two rows share the same id, only
            // the first one returned is kept, and no match yields null.
            List<DBCountry> countries = countryDaoOpe.queryBuilder().where().eq("country_id", phoneArea).query();
            if (countries != null && countries.size() > 0) {
                country = countries.get(0);
            }
        } catch (SQLException sE) {
            sE.printStackTrace();
        }
        return country;
    }

}
