/*
 * Switches between two location fragments, with index 0 showing DiggerLocationFragment and index 1
 * DumpSiteLocationFragment, inside the container R.id.fl. Fragments are created on first selection
 * and afterwards only hidden or shown, so each keeps its state. Two text tabs call setTab with
 * their index, and the back icon finishes the activity.
 */
package com.brironex.xiaogong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseActivity;
import com.brironex.xiaogong.fragment.digger.DiggerLocationFragment;
import com.brironex.xiaogong.fragment.overseer.DumpSiteLocationFragment;

public class LocationDumpsiteActivity extends BaseActivity {
    private ImageView mIvBack;
    private TextView mTvDiggerLocation;
    private TextView mTvDumpSiteLocation;
    private FragmentManager mFragmentManager;
    private DiggerLocationFragment mDiggerLocationFragment;
    private DumpSiteLocationFragment mDumpSiteLocationFragment;
    /**
     * Starts at -1 so the first setTab(0) in initView is never skipped as a repeat.
     */
    private int currentIndex = -1;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_dumpsite);
        mFragmentManager = getSupportFragmentManager();
        // Called before findViews; setTab only uses the fragment manager, so the views are not
        // needed yet.
        setTab(0);
        findViews();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setAdapter() {
    }

    private void findViews() {
        mIvBack = findViewById(R.id.iv_back);
        mTvDiggerLocation = findViewById(R.id.tv_digger_location);
        mTvDumpSiteLocation = findViewById(R.id.tv_dumpSite_location);
    }

    private void setListener() {
        preventRepeateClick(mIvBack, mOnClickListener);
        preventRepeateClick(mTvDiggerLocation, mOnClickListener);
        preventRepeateClick(mTvDumpSiteLocation, mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mIvBack) {
                finish();
            } else if (v == mTvDiggerLocation) {
                setTab(0);
            } else if (v == mTvDumpSiteLocation) {
                setTab(1);
            }
        }
    };


    /**
     * Repeated taps on the current tab return early. The index is stored before the transaction is
     * built, and only 0 and 1 add or show a fragment; any other value just hides both.
     */
    private void setTab(int index) {
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hiddenFragment(transaction);
        switch (index) {
            case 0:
                if (mDiggerLocationFragment == null) {
                    mDiggerLocationFragment = new DiggerLocationFragment();
                    transaction.add(R.id.fl, mDiggerLocationFragment);
                } else {
                    transaction.show(mDiggerLocationFragment);
                }
                break;
            case 1:
                if (mDumpSiteLocationFragment == null) {
                    mDumpSiteLocationFragment = new DumpSiteLocationFragment();
                    transaction.add(R.id.fl, mDumpSiteLocationFragment);
                } else {
                    transaction.show(mDumpSiteLocationFragment);
                }
                break;
            default:
                break;
        }
        // A plain commit, run right away by executePendingTransactions so the switch is done
        // before setTab returns.
        transaction.commit();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * Hides both fragments that exist; the caller then adds or shows the one that should be
     * visible.
     */
    private void hiddenFragment(FragmentTransaction transaction) {
        if (mDumpSiteLocationFragment != null) {
            transaction.hide(mDumpSiteLocationFragment);
        }
        if (mDiggerLocationFragment != null) {
            transaction.hide(mDiggerLocationFragment);
        }
    }
}
