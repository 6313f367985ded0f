/*
 * Shows a list of products passed in by Intent, along with the details of one of them. init reads
 * the serialized product list and a context string and fills NewPayMethodAdapter. When the list
 * has items, it opens CommodityFragment on the first product in the container view and posts that
 * product onto RxBus. Tapping a row marks it selected in the adapter and posts that row's product
 * onto RxBus, without opening a new fragment. A purchase result that arrives with request code
 * 1001 and RESULT_OK is wrapped as a GPPayload and also posted onto RxBus.
 */
package com.selbeno.loopinkit.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.model.bean.GPPayload;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.adapter.NewPayMethodAdapter;
import com.selbeno.loopinkit.view.fragment.CommodityFragment;

import java.util.List;

public class CommodityActivity extends BaseActivity {

    public ImageButton ibClose;
    public LinearLayout llFragment;

    private CommodityFragment mCommodityFragment;
    FragmentManager fragmentManager;
    /**
     * Resource id of the fragment container, kept so toFragment replaces into the same view that
     * llFragment holds.
     */
    private int ll_bg_id;

    public ListView mListView;
    NewPayMethodAdapter mNewPayMethodAdapter;

    List<Commodities> mProductList;
    private String mContextStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(mContext, "loopin_activity_commodity"));
        init();
    }

    private void init() {
        // Null when the caller sent no list; the click handler and the startup block below both
        // test for that.
        mProductList = (List<Commodities>) getIntent().getSerializableExtra("mProductList");
        mContextStr = getIntent().getStringExtra("contextStr");
        mListView = (ListView) findViewById(ResourceUtils.getId(mContext, "loopin_lv_pay_method"));
        ibClose = (ImageButton) findViewById(ResourceUtils.getId(mContext, "loopin_ib_toolbar"));
        ll_bg_id = ResourceUtils.getId(mContext, "loopin_ll_fragment");
        llFragment = (LinearLayout) findViewById(ll_bg_id);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mNewPayMethodAdapter = new NewPayMethodAdapter(this);
        mListView.setAdapter(mNewPayMethodAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mNewPayMethodAdapter.setSelectedItem(position);
                if (mProductList != null) {
                    // Row positions match list indices because the adapter was handed this same
                    // list, so tapping row 2 posts mProductList.get(2).
                    RxBus.getInstance().post(mProductList.get(position));
                }
            }
        });
        fragmentManager = getSupportFragmentManager();
        // An empty or missing list leaves the screen with no rows and no fragment.
        if (mProductList != null && mProductList.size() > 0) {
            mNewPayMethodAdapter.notifyDataChanged(mProductList);
            mCommodityFragment = new CommodityFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", mProductList.get(0));
            bundle.putString("contextStr", mContextStr);
            mCommodityFragment.setArguments(bundle);
            // Announces the first product as the current choice, as a tap on row 0 would post it.
            RxBus.getInstance().post(mProductList.get(0));
            // The product name is the fragment tag, so two products with the same name share one
            // tag in toFragment.
            toFragment(mCommodityFragment, mProductList.get(0).getName());
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK forwards anything; any other result for request code 1001 is ignored
        // here.
        if (requestCode == 1001) {
            data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {

                ToastUtil.getInstance(mContext).showToast("google pay success");
                GPPayload gpPayload = new GPPayload(purchaseData, dataSignature);
                RxBus.getInstance().post(gpPayload);
            }
        }
    }

    /**
     * Adds a fresh CommodityFragment with no container view, registered only under the given tag.
     */
    private void turnToMore(String name) {
        CommodityFragment myCommodityFragment = new CommodityFragment();
        getSupportFragmentManager().beginTransaction().add(myCommodityFragment, name).commit();

    }


    private void toFragment(Fragment toFragment, String tag) {
        // A fragment already registered under the tag is shown; otherwise the container's content
        // is replaced. For a first product named "Gems", nothing has that tag yet, so the replace
        // branch runs.
        if (fragmentManager.findFragmentByTag(tag) != null) {
            fragmentManager.beginTransaction().show(toFragment).commit();
        } else {
            fragmentManager.beginTransaction().replace(ll_bg_id, toFragment, tag).commit();
        }
    }
}
