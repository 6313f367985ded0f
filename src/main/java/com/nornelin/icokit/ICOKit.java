package com.nornelin.icokit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornelin.icokit.config.Constant;
import com.nornelin.icokit.model.dao.CountryDao;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.nornelin.icokit.presenter.RedDotPresenter;
import com.nornelin.icokit.view.activity.ICOMainActivity;
import com.nornelin.icokit.view.interfaces.RedDotListener;
import com.selbeno.loopinkit.model.bean.DBCountry;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the community kit; a game calls init once (after Loopin's init), startICO to open
 * the community and stopICO when it ends.
 */
public class ICOKit {

    /**
     * Volatile so double-checked locking never hands out a half-built instance.
     */
    private static volatile ICOKit instance;
    /**
     * The activity given to init, kept for the network and storage code and to start the screens.
     */
    private static Context mContext;
    private RedDotPresenter redDotPresenter;

    public static ICOKit getInstance() {
        if (instance == null) {
            synchronized (ICOKit.class) {
                if (instance == null) {
                    instance = new ICOKit();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the activity, asks the red-dot count for the listener and brings the H5 bundle dist.zip
     * into Constant.bundlePath, the app's private folder, where it is unpacked. The first time it fills the local country table
     * that the region and country pickers read.
     */
    public void init(Activity activity, RedDotListener redDotListener) {
        // Set first, so getContext() is no longer null for the calls below.
        mContext = activity;
        initCountries(activity);
        redDotPresenter = new RedDotPresenter(redDotListener);
        redDotPresenter.getUserNotice();
        ICOKitHttpMethod.getInstance().saveFile(activity, "dist.zip", Constant.bundlePath(activity), "dist.zip");
    }

    private void initCountries(Context context) {
        CountryDao countryDao = CountryDao.getInstance(context);
        // Filled only when the table is empty, so calling init again adds no duplicate rows.
        if (countryDao.getCountries().isEmpty()) {
            String[] ids = context.getResources().getStringArray(R.array.loopin_country_ids);
            String[] names = context.getResources().getStringArray(R.array.loopin_country_names);
            List<DBCountry> countries = new ArrayList<>();
            // ids and names are read in parallel. If names has fewer entries than ids, this
            // throws.
            for (int i = 0; i < ids.length; i++) {
                // Every row gets the same flag name.
                countries.add(new DBCountry(ids[i], names[i], "loopin_country_flag"));
            }
            countryDao.insert(countries);
        }
    }

    /**
     * Opens the community main screen.
     */
    public void startICO() {
        // NEW_TASK lets the screen start even when the stored context is not an activity. Before
        // init, mContext is null.
        Intent intent = new Intent(mContext, ICOMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Stops the red-dot request started by init.
     */
    public void stopICO() {
        // Does nothing if init has not run.
        if (redDotPresenter != null) {
            redDotPresenter.unSub();
        }
    }

    /**
     * Returns null until init has run.
     */
    public static Context getContext() {
        return mContext;
    }
}
