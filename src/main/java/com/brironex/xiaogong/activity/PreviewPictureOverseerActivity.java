/*
 * Shows a work-order picture from the "photo_url" extra and, when an "order_id" extra is present,
 * lets the viewer confirm that order with the server. initView reads both extras, then initViews
 * decides whether the confirm icon is shown and starts the Glide load, and setListener wires both
 * icons to one listener. Tapping confirm sends the id through Commander.confirmOrder. The activity
 * closes on status 0 and otherwise stays open with a failure toast.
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
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.Logger;
import com.brironex.xiaogong.utils.UIUtils;

/**
 * 预览工单图片，监管者可在此确认工单
 */
public class PreviewPictureOverseerActivity extends BaseActivity {
    private ImageView mIvBack;
    private ImageView mIvSure;
    private ImageView mIvPicture;
    private String mPhotoUrl;
    /**
     * Null or empty means there is nothing to confirm, so the confirm icon is hidden and
     * confirmOrder returns early.
     */
    private String mOrderId;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preview_picture_overseer);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mPhotoUrl = mBundle.getString("photo_url");
            mOrderId = mBundle.getString("order_id");
        }
        initViews();
        setListener();
    }

    private void initViews() {
        mIvBack = findViewById(R.id.iv_back);
        mIvSure = findViewById(R.id.iv_sure);

        mIvPicture = findViewById(R.id.iv_picture);

        // Visibility follows the extra, so the confirm action is offered only when an order id was
        // passed in.
        if (TextUtils.isEmpty(mOrderId)) {
            mIvSure.setVisibility(View.GONE);
        } else {
            mIvSure.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mPhotoUrl)) {
            RequestOptions options = new RequestOptions();
            // The image is decoded at 350 by 600 dp in pixels, with the same drawable used as
            // placeholder and error image.
            options.override(UIUtils.dip2px(350), UIUtils.dip2px(600))
                    .error(R.drawable.swipe_card_icon_nomal)
                    .placeholder(R.drawable.swipe_card_icon_nomal);
            Glide.with(mActivity)
                    .load(mPhotoUrl)
                    .apply(options)
                    .into(mIvPicture);
        } else {
            // An empty address is only logged, and the image view gets no Glide request.
            Logger.e("图片路径异常 --- mPhotoUrl:" + mPhotoUrl);
        }
    }

    private void setListener() {
        preventRepeateClick(mIvBack, mListener);
        preventRepeateClick(mIvSure, mListener);
    }


    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mIvBack) {
                finish();
            } else if (view == mIvSure) {
                confirmOrder();
            }
        }
    };

    /**
     * 监管者确认工单操作
     */
    private void confirmOrder() {
        // This guard repeats the visibility rule, so no request is sent without an id.
        if (TextUtils.isEmpty(mOrderId)) {
            return;
        }
        Commander.getInstance().confirmOrder(mOrderId, new HttpResponseCallback() {
            @Override
            public void onResponse(int status, Object t) {
                // Only status 0 counts as success; any other value keeps the screen open so the
                // user can tap confirm again.
                if (status == 0) {
                    finish();
                } else {
                    UIUtils.showToast("操作失败!");
                }
            }
        });
    }
}
