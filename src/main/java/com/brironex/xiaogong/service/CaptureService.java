package com.brironex.xiaogong.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;

import com.brironex.xiaogong.entity.EventInfo;
import com.brironex.xiaogong.fragment.digger.HomePageDiggerFragment;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.Commander;
import com.brironex.xiaogong.utils.DataPool;
import com.brironex.xiaogong.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * 挖机拍照服务：无界面拍一张照片，通知挖机首页显示，并上传装车照片
 */
public class CaptureService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String diggerId = intent.getStringExtra("digger_id");
        final Camera camera = Camera.open();
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    camera.release();
                    DataPool.setDiggerPhotoData(data);
                    sendBroadcast(new Intent(HomePageDiggerFragment.ACTION_INTENT_FILTER_TAKE_PHOTO));
                    Commander.getInstance().diggerCount(diggerId, "1", data, new HttpResponseCallback<String>() {
                        @Override
                        public void onResponse(int code, String photoUrl) {
                            Logger.i("CaptureService--diggerCount code:" + code + ",photo_url:" + photoUrl);
                            if (code == 0) {
                                EventBus.getDefault().post(new EventInfo(0, 0));
                            }
                            stopSelf();
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera.release();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
