package com.selbeno.loopinkit.view.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the community kit's page fragments: lazyLoad runs when the page becomes visible.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            lazyLoad();
        }
    }
}
