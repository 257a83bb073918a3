// Stand-in for the Baidu Location SDK (not served by any registry here): hands on to android.location.LocationManager.
// start() delivers (main thread) the last known GPS (else network) fix, again every scanSpan ms when
// scanSpan >= 1000, until stop(); no fix or no ACCESS_FINE_LOCATION gives TypeCriteriaException.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = currentLocation();
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mOption.mScanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mHandler.removeCallbacks(mDeliver);
        mHandler.post(mDeliver);
    }

    public void stop() {
        mHandler.removeCallbacks(mDeliver);
    }

    private BDLocation currentLocation() {
        BDLocation result = new BDLocation();
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return result;
        }
        result.mLocType = BDLocation.TypeGpsLocation;
        result.mLatitude = location.getLatitude();
        result.mLongitude = location.getLongitude();
        result.mRadius = location.getAccuracy();
        result.mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime()));
        return result;
    }
}
