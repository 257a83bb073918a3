/*
 * Shows one picture whose address arrives in the "photo_url" extra, loaded with Glide into the
 * image view, and closes when the back icon is tapped. initView reads the extra before initViews
 * runs, so the load sees the address. With no extras or an empty address, no Glide request is
 * made.
 */
package com.brironex.xiaogong.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseActivity;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.UIUtils;

public class PreviewPictureActivity extends BaseActivity {

    private ImageView mIvBack;
    private ImageView mIvSure;
    private ImageView mIvPicture;

    /**
     * Null when the intent has no extras or no "photo_url" key; initViews checks for null or empty
     * before loading.
     */
    private String mPhotoUrl;


    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preview_picture);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mPhotoUrl = mBundle.getString("photo_url");
        }
        initViews();
        setListener();
    }

    private void initViews() {
        mIvBack = findViewById(R.id.iv_back);
        mIvSure = findViewById(R.id.iv_sure);

        mIvPicture = findViewById(R.id.iv_picture);
        Logger.i("photo_url:" + mPhotoUrl);
        if (!TextUtils.isEmpty(mPhotoUrl)) {
            RequestOptions options = new RequestOptions();
            // Glide decodes the image at 350 by 600 dp converted to pixels, and uses the same
            // drawable while loading and when loading fails.
            options.override(UIUtils.dip2px(350), UIUtils.dip2px(600))
                    .error(R.drawable.swipe_card_icon_nomal)
                    .placeholder(R.drawable.swipe_card_icon_nomal);
            Glide.with(mActivity)
                    .load(mPhotoUrl)
                    .apply(options)
                    .into(mIvPicture);
        }
    }

    private void setListener() {
        // Both icons share mListener, which tells them apart by comparing view references.
        preventRepeateClick(mIvBack, mListener);
        preventRepeateClick(mIvSure, mListener);
    }


    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Identity comparison against the stored views decides the action; the back icon
            // finishes the activity.
            if (view == mIvBack) {
                finish();
            }
        }
    };

}
