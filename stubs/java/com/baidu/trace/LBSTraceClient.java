// Stand-in for the Baidu Trace (Yingyan) SDK (not served by any registry here): answers history track queries from a JSON file
// (system property "trace.data", default "stubs/trace/tracks.json" relative to the working dir):
// { "<entity name>": [ {"time": "yyyy-MM-dd HH:mm:ss" (local time), "latitude": .., "longitude": ..}, .. ], .. }
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LBSTraceClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
    }

    public void queryHistoryTrack(HistoryTrackRequest request, final OnTrackListener listener) {
        final HistoryTrackResponse response = answer(request);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHistoryTrackCallback(response);
            }
        });
    }

    private HistoryTrackResponse answer(HistoryTrackRequest request) {
        List<TrackPoint> matching = new ArrayList<>();
        try {
            String path = System.getProperty("trace.data", "stubs/trace/tracks.json");
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            JSONArray points = data.optJSONArray(String.valueOf(request.getEntityName()));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            for (int i = 0; points != null && i < points.length(); i++) {
                JSONObject point = points.getJSONObject(i);
                long time = format.parse(point.getString("time")).getTime() / 1000;
                if (time >= request.getStartTime() && time <= request.getEndTime()) {
                    matching.add(new TrackPoint(new LatLng(point.getDouble("latitude"), point.getDouble("longitude")), time));
                }
            }
        } catch (Exception e) {
            return new HistoryTrackResponse(1, "轨迹数据读取失败: " + e, 0, new ArrayList<TrackPoint>());
        }
        Collections.sort(matching, new Comparator<TrackPoint>() {
            @Override
            public int compare(TrackPoint a, TrackPoint b) {
                return Long.compare(a.getLocTime(), b.getLocTime());
            }
        });
        int from = Math.min(matching.size(), Math.max(0, request.getPageIndex() - 1) * request.getPageSize());
        int to = Math.min(matching.size(), from + request.getPageSize());
        return new HistoryTrackResponse(0, "成功", matching.size(), new ArrayList<>(matching.subList(from, to)));
    }
}
