/*
 * Draws a truck's travelled route for one work order on a Baidu map, using history from the Baidu
 * trace service. startActivity turns the order's begin time and its dumping time (or now, if not
 * dumped) into second timestamps, and passes them with the truck id as entity name. initView
 * builds one HistoryTrackRequest, and initTrajecttory fills in the time range, correction options
 * and page, then runs the query. Each page's accepted points are appended to mTrackPointList, and
 * the method calls itself for the next page until all points are fetched. drawHistoryTrack then
 * replaces the overlays with start and end markers, a polyline and a direction arrow, and fits the
 * camera to the route.
 */
package com.brironex.xiaogong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.SortType;
import com.baidu.trace.model.TransportMode;
import com.brironex.xiaogong.R;
import com.brironex.xiaogong.base.BaseActivity;
import com.brironex.xiaogong.entity.daystate.DayStateOrderInfo;
import com.brironex.xiaogong.utils.DateTimeUtils;
import com.brironex.xiaogong.utils.MapUtils;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 历史轨迹
 */
public class TrajectoryActivity extends BaseActivity {

    /**
     * 百度鹰眼轨迹服务ID
     */
    private static final long BAIDU_TRACE_SERVICE_ID = 0L;

    /**
     * Seconds since the epoch, as put into the intent by startActivity.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * 轨迹服务请求
     */
    private HistoryTrackRequest mHistoryTrackRequest;
    /**
     * 请求标识
     */
    private AtomicInteger mAtomicInteger = new AtomicInteger();
    /**
     * track 高精服务
     */
    private LBSTraceClient mLBSTraceClient;

    private MapView mapView;
    private BaiduMap map;
    /**
     * 轨迹点集合
     */
    private List<LatLng> mTrackPointList = new ArrayList<>();
    /**
     * Points per page. With a total of 12000 points, pages 1, 2 and 3 are queried, because 12000
     * exceeds 5000 and 10000 but not 15000.
     */
    private static final int PAGE_SIZE = 5000;
    /**
     * 轨迹排序方式 asc（正序）、desc（反序）
     */
    private SortType sortType = SortType.asc;
    /**
     * 百度鹰眼track中创建的实体名称，即手机端唯一标识
     */
    private String mBaiduEntityName = "myTraic";

    /**
     * The 1-based page of the next query; it is incremented before each follow-up request and
     * never reset.
     */
    private int mPageIndex = 1;

    //工单的行驶轨迹：开始时间到倒土时间（秒），未倒土的到当前时间
    public static void startActivity(Context context, DayStateOrderInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, TrajectoryActivity.class);
        // Both ends are divided by 1000, the same as System.currentTimeMillis, so the extras hold
        // seconds.
        intent.putExtra("start_time", DateTimeUtils.parseTime(info.getBegin_time()) / 1000);
        // An empty dumping time means the load has not been dumped yet, so the range runs up to
        // the current moment.
        long end = TextUtils.isEmpty(info.getDumping_time()) ? System.currentTimeMillis() : DateTimeUtils.parseTime(info.getDumping_time());
        intent.putExtra("end_time", end / 1000);
        intent.putExtra("baidu_entity_name", info.getTruck());
        context.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trajectory);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mStartTime = mBundle.getLong("start_time");
            mEndTime = mBundle.getLong("end_time");
            // Replaces the default entity name; getString yields null when the key is absent.
            mBaiduEntityName = mBundle.getString("baidu_entity_name");
        }

        mapView = findViewById(R.id.bmapView);
        map = mapView.getMap();

        mLBSTraceClient = new LBSTraceClient(getApplicationContext());
        // The request id comes from the atomic counter, and this one request object is reused for
        // every page.
        mHistoryTrackRequest = new HistoryTrackRequest(mAtomicInteger.incrementAndGet(), BAIDU_TRACE_SERVICE_ID, mBaiduEntityName);

        initTrajecttory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mapView. onResume ()
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mapView. onPause ()
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mapView.onDestroy()
        mapView.onDestroy();
    }


    /**
     * 请求百度鹰眼历史轨迹
     */
    private void initTrajecttory() {
        // Every option is applied again on each page call with the same values, so successive
        // requests differ only in page index.
        mHistoryTrackRequest.setStartTime(mStartTime);
        mHistoryTrackRequest.setEndTime(mEndTime);

        // 是否返回纠偏后的轨迹
        mHistoryTrackRequest.setProcessed(true);

        ProcessOption processOption = new ProcessOption();
        // 是否需要去噪
        processOption.setNeedDenoise(true);
        // 是否需要抽稀
        processOption.setNeedVacuate(true);
        // 是否需要绑路
        processOption.setNeedMapMatch(true);
        // 精度过滤阈值
        processOption.setRadiusThreshold(100);
        // 去噪的交通方式
        processOption.setTransportMode(TransportMode.driving);

        mHistoryTrackRequest.setProcessOption(processOption);
        // 设置里程填充方式为驾车(当纠偏选项设置为需要绑路时 有效)
        mHistoryTrackRequest.setSupplementMode(SupplementMode.driving);
        // 设置分页索引，从1开始
        mHistoryTrackRequest.setPageIndex(mPageIndex);
        // 设置分页大小
        mHistoryTrackRequest.setPageSize(PAGE_SIZE);


        //发起请求
        mLBSTraceClient.queryHistoryTrack(mHistoryTrackRequest, new OnTrackListener() {
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                super.onHistoryTrackCallback(response);
                //界面已销毁时不再绘制
                if (isDestroyed()) {
                    return;
                }
                // total is compared with the pages already requested below, so it drives the
                // paging as well as the empty check.
                int total = response.getTotal();

                if (response.getStatus() != 0) {
                    ToastUtils.show(response.getMessage());
                } else if (total == 0) {
                    ToastUtils.show("未查询到轨迹");
                } else {
                    List<TrackPoint> points = response.getTrackPoints();
                    if (null != points) {
                        for (TrackPoint trackPoint : points) {
                            // Points that MapUtils.isZeroPoint flags are dropped before they reach
                            // the drawn list.
                            if (!MapUtils.isZeroPoint(trackPoint.getLocation().getLatitude(), trackPoint.getLocation().getLongitude())) {
                                mTrackPointList.add(new LatLng(trackPoint.getLocation().latitude, trackPoint.getLocation().longitude));//经纬度
                            }
                        }
                    }
                }

                //轨迹点总数超过已请求的页数时，翻到下一页继续请求
                if (total > mPageIndex * PAGE_SIZE) {
                    mHistoryTrackRequest.setPageIndex(++mPageIndex);
                    // The next query is issued only after this page has been processed, so points
                    // are appended in page order.
                    initTrajecttory();
                } else {
                    //得到全部经纬度点坐标后，绘制轨迹
                    drawHistoryTrack(mTrackPointList, sortType);

                }
            }
        });
    }


    /**
     * 覆盖物：用于显示轨迹路线的覆盖物
     */
    private Overlay polylineOverlay = null;
    private BitmapDescriptor bmStart = null;
    private BitmapDescriptor bmEnd = null;

    private Marker mMoveMarker = null;
    private BitmapDescriptor bmArrowPoint = null;//箭头标识
    private MapStatus mapStatus = null;

    /**
     * 绘制历史轨迹
     *
     * @param points 轨迹坐标点
     * @param sort   排列顺序（SortType）
     */
    public void drawHistoryTrack(List<LatLng> points, SortType sort) {
        // 绘制新覆盖物前，清空之前的覆盖物
        map.clear();

        // The arrow marker is removed and its reference cleared, so each draw starts without one.
        if (mMoveMarker != null) {
            mMoveMarker.remove();
            mMoveMarker = null;
        }

        // An empty list leaves the map blank and drops the stored polyline reference.
        if (points == null || points.size() == 0) {
            if (polylineOverlay != null) {
                polylineOverlay.remove();
                polylineOverlay = null;
            }
            return;
        }

        bmStart = BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
        bmEnd = BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
        bmArrowPoint = BitmapDescriptorFactory.fromResource(R.mipmap.icon_point);


        // A single point cannot form a line or an arrow, so only the start marker is shown and the
        // camera moves to it at zoom level 18.
        if (points.size() == 1) {
            // 添加起点图标
            MarkerOptions startMarker = new MarkerOptions().position(points.get(0)).icon(bmStart).zIndex(9).draggable(true);
            map.addOverlay(startMarker);
            // 将地图移动到该点
            animateMapStatus(points.get(0), 18);
        } else {
            //通过判断points集合中的点的排列顺序，得到轨迹的起始点
            LatLng startPoint;
            LatLng endPoint;

            // With descending order the list runs from newest to oldest, so the start and end
            // points swap.
            if (sort == SortType.asc) {
                // 升序排列，第一个点和最后一个点分别为 起点和终点
                startPoint = points.get(0);
                endPoint = points.get(points.size() - 1);

            } else {
                // 降序排列，最后一个点和第一个点分别为 起点和终点
                startPoint = points.get(points.size() - 1);
                endPoint = points.get(0);

            }

            // 添加起点图标
            MarkerOptions startMarker = new MarkerOptions().position(startPoint).icon(bmStart).zIndex(9).draggable(true);

            // 添加终点图标
            MarkerOptions endMarker = new MarkerOptions().position(endPoint).icon(bmEnd).zIndex(9).draggable(true);

            //添加路线
            PolylineOptions polyline = new PolylineOptions().width(10).color(Color.BLUE).points(points);

            // 将点添加到地图上
            map.addOverlay(startMarker);
            map.addOverlay(endMarker);
            // Only the polyline overlay is kept in a field, so the empty-list branch can remove it
            // later.
            polylineOverlay = map.addOverlay(polyline);

            //添加箭头
            OverlayOptions arrowOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(bmArrowPoint)
                    .position(points.get(points.size() - 1))
                    .rotate((float) MapUtils.getAngle(points.get(points.size() - 2), points.get(points.size() - 1)));

            mMoveMarker = (Marker) map.addOverlay(arrowOptions);

            // 设置轨迹的显示范围，只画一个点时无效
            animateMapStatus(points);
        }
    }

    /**
     * 移动到指定位置
     *
     * @param point 目标位置
     * @param zoom  缩放级别
     */
    public void animateMapStatus(LatLng point, float zoom) {
        // Only the latest target and zoom are kept in mapStatus.
        mapStatus = new MapStatus.Builder().target(point).zoom(zoom).build();
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    /**
     * 将所画路线全部显示在地图
     *
     * @param points 经纬列表
     */
    public void animateMapStatus(List<LatLng> points) {
        // The guard lets callers pass a null or empty list safely.
        if (null == points || points.isEmpty()) {
            return;

        }

        // The bounds grow to include each point, so the camera fits the smallest box that holds
        // the whole route.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : points) {
            builder.include(latLng);

        }
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());
        map.animateMapStatus(mMapStatusUpdate);

    }

}
