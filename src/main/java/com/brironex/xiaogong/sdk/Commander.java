/*
 * Single entry point of the SDK: a lazily created singleton that holds one reference to each
 * manager proxy and forwards every other public method to the matching proxy with its arguments
 * unchanged. Network calls take an HttpResponseCallback and return whatever int the proxy returns,
 * while the outcome itself arrives later through the callback. The MQTT methods return nothing and
 * pass binding, connecting and listener handling straight to the MQTT proxy, three of them logging
 * first. Callers reach it only through getInstance, and the proxy references never change once the
 * private constructor has run.
 */
package com.brironex.xiaogong.sdk;

import com.brironex.xiaogong.entity.Agent;
import com.brironex.xiaogong.entity.DiggerPosition;
import com.brironex.xiaogong.entity.DriverStatisticInfo;
import com.brironex.xiaogong.entity.Equip;
import com.brironex.xiaogong.entity.OrderInfo;
import com.brironex.xiaogong.entity.TruckInfo;
import com.brironex.xiaogong.entity.UndecidedOrderInfo;
import com.brironex.xiaogong.entity.daystate.DayRecordInfo;
import com.brironex.xiaogong.entity.userInfo.UserInfo;
import com.brironex.xiaogong.retrofit.HttpResponseCallback;
import com.brironex.xiaogong.sdk.manager.CalculateManagerProxy;
import com.brironex.xiaogong.sdk.manager.DiggerManagerProxy;
import com.brironex.xiaogong.sdk.manager.DumpSoilManagerProxy;
import com.brironex.xiaogong.sdk.manager.EquipManagerProxy;
import com.brironex.xiaogong.sdk.manager.MQTTManagerProxy;
import com.brironex.xiaogong.sdk.manager.OrderManagerProxy;
import com.brironex.xiaogong.sdk.manager.OrverseerManagerProxy;
import com.brironex.xiaogong.sdk.manager.TestManagerProxy;
import com.brironex.xiaogong.sdk.manager.TruckManagerProxy;
import com.brironex.xiaogong.sdk.manager.UserManagerProxy;
import com.brironex.xiaogong.sdk.mqtt.MQTTReciveListener;
import com.brironex.xiaogong.utils.Logger;

import java.util.List;

public class Commander {

    /**
     * Volatile so that a thread reading a non-null value in the unlocked check of getInstance also
     * sees the fields set by the constructor.
     */
    private static volatile Commander mInstance = null;
    private TestManagerProxy mTestManager;
    private UserManagerProxy mUserManagerProxy;
    private EquipManagerProxy mEquipManagerProxy;
    private DumpSoilManagerProxy mDumpSoilManagerProxy;
    private TruckManagerProxy mTruckManagerProxy;
    private OrderManagerProxy mOrderManagerProxy;
    private CalculateManagerProxy mCalculateManagerProxy;
    private DiggerManagerProxy mDiggerManagerProxy;
    private OrverseerManagerProxy mOrverSeerManagerProxy;
    private MQTTManagerProxy mqttManagerProxy;

    /**
     * Asks each proxy class for its instance once and keeps the reference, so later calls skip the
     * proxies' own getInstance lookups.
     */
    private Commander() {
        mTestManager = TestManagerProxy.getInstance();
        mUserManagerProxy = UserManagerProxy.getInstance();
        mEquipManagerProxy = EquipManagerProxy.getInstance();
        mDumpSoilManagerProxy = DumpSoilManagerProxy.getInstance();
        mTruckManagerProxy = TruckManagerProxy.getInstance();
        mOrderManagerProxy = OrderManagerProxy.getInstance();
        mCalculateManagerProxy = CalculateManagerProxy.getInstance();
        mDiggerManagerProxy = DiggerManagerProxy.getInstance();
        mOrverSeerManagerProxy = OrverseerManagerProxy.getInstance();
        mqttManagerProxy = MQTTManagerProxy.getInstance();
    }

    /**
     * The outer null check keeps calls after creation lock-free, and the inner check stops two
     * threads that both saw null from each building a Commander.
     */
    public static Commander getInstance() {
        if (mInstance == null) {
            synchronized (Commander.class) {
                if (mInstance == null) {
                    mInstance = new Commander();
                }
            }
        }
        return mInstance;
    }

    /**
     * 登陆
     *
     * @param name
     * @param pwd
     * @param callback
     * @return
     */
    public int login(String name, String pwd, HttpResponseCallback<String> callback) {
        // The login result is delivered to the callback as a String, and the int returned here is
        // the user proxy's own immediate result.
        return mUserManagerProxy.login(name, pwd, callback);
    }

    /**
     * 获取TOKEN
     */
    public String getToken() {
        // Unlike the other user calls, this returns its value directly and takes no callback.
        return mUserManagerProxy.getToken();
    }

    /**
     * 登出
     *
     * @param callback
     * @return
     */
    public int logout(HttpResponseCallback callback) {
        return mUserManagerProxy.logout(callback);
    }

    /***
     * 获取用户信息
     *
     * @param callback
     * @return
     */
    public int getUserInfo(HttpResponseCallback<UserInfo> callback) {
        return mUserManagerProxy.getUserInfo(callback);
    }

    /***
     * 获取代理列表
     *
     * @param callback
     * @return
     */
    public int getAgents(HttpResponseCallback<List<Agent>> callback) {
        return mUserManagerProxy.getAgents(callback);
    }

    /***
     * 修改密码
     *
     * @param passwd
     * @param callback
     * @return
     */
    public int modifyPasswd(String passwd, HttpResponseCallback callback) {
        return mUserManagerProxy.modifyPasswd(passwd, callback);
    }

    public int getEquips(String siteId, int equipType, HttpResponseCallback<List<Equip>> callback) {
        // The equipment type is passed through as a plain int, and the SDK layer does no checking
        // or mapping of it.
        return mEquipManagerProxy.getEquips(siteId, equipType, callback);
    }

    /**
     * @param dsId     倒土点ID
     * @param lon
     * @param lat
     * @param callback
     * @return
     */
    public int setdspos(String dsId, double lon, double lat, HttpResponseCallback callback) {
        // Coordinates are doubles here, whereas dumpingSiteComplete and setdiggerpos take them as
        // strings, so callers must format them for those two.
        return mDumpSoilManagerProxy.setdspos(dsId, lon, lat, callback);
    }

    public int getDumpingSites(String siteId, HttpResponseCallback callback) {
        return mDumpSoilManagerProxy.getDumpingSites(siteId, callback);
    }

    public int selectExcavator(String equipId, HttpResponseCallback callback) {
        // Selects by equipment id, while autoSelectExcavator below selects by an RF id. Both go to
        // the equip proxy.
        return mEquipManagerProxy.selectExcavator(equipId, callback);
    }

    public int autoSelectExcavator(String rfId, HttpResponseCallback callback) {
        return mEquipManagerProxy.autoSelectExcavator(rfId, callback);
    }

    public int diggerDone(String orderID, HttpResponseCallback callback) {
        return mDiggerManagerProxy.diggerDone(orderID, callback);
    }

    public int dumpingSiteComplete(String orderID, String dsId, String longitude, String latitude,
                                   HttpResponseCallback callback) {
        // Longitude and latitude travel as strings, not as the doubles used by setdspos.
        return mDumpSoilManagerProxy.dumpingSiteComplete(orderID, dsId, longitude, latitude,
                callback);
    }

    public int myState(String siteId, HttpResponseCallback<DriverStatisticInfo> callback) {
        // Driver statistics come from the truck proxy and are typed as DriverStatisticInfo in the
        // callback.
        return mTruckManagerProxy.myState(siteId, callback);
    }

    public int setDistance(String distance, String orderId, HttpResponseCallback callback) {
        // The distance is passed as a String, so any number formatting is the caller's
        // responsibility.
        return mTruckManagerProxy.setDistance(distance, orderId, callback);
    }

    public int getOrderInfo(String orderId, HttpResponseCallback<OrderInfo> callback) {
        return mOrderManagerProxy.getOrderInfo(orderId, callback);
    }

    public int getCurOrders(String siteId, HttpResponseCallback<List<UndecidedOrderInfo>> callback) {
        return mOrderManagerProxy.getCurOrders(siteId, callback);
    }

    public int delorder(String orderId, HttpResponseCallback callback) {
        return mOrderManagerProxy.delorder(orderId, callback);
    }

    public int truckConfirm(String orderId, HttpResponseCallback callback) {
        // Both order-confirmation calls go to the truck proxy, not to the order proxy that fetches
        // and deletes orders.
        return mTruckManagerProxy.truckConfirm(orderId, callback);
    }

    public int confirmOrder(String orderId, HttpResponseCallback callback) {
        return mTruckManagerProxy.confirmOrder(orderId, callback);
    }

    public int monthState(String siteId, String month, HttpResponseCallback callback){
        // The calculation proxy calls back with -1 and returns -1 at once when siteId, month or
        // the stored ticket is empty. Otherwise it returns 0 after sending the request.
        return mCalculateManagerProxy.monthState(siteId, month ,callback);
    }

    public int dayState(String siteId, String orderDate, int limit,int offset, HttpResponseCallback callback){
        // The same empty checks apply to siteId and orderDate. limit and offset page the results
        // and are sent without range checks.
        return mCalculateManagerProxy.dayState(siteId, orderDate ,limit, offset,callback);
    }

    public int dayState(String siteId, String orderDate, String userId, int limit,int offset,
                               HttpResponseCallback callback){
        // userId is not among the values checked for emptiness, so an empty userId is still sent
        // to the server.
        return mCalculateManagerProxy.dayState(siteId, orderDate, userId ,limit, offset,callback);
    }

    public int multiconfirm(List<String> orderIds, HttpResponseCallback callback){
        // A null or empty list is rejected with -1 before any request is built.
        return mCalculateManagerProxy.multiconfirm(orderIds ,callback);
    }

    public int overSeerDayState(String siteId, String statDay,String roleId,  HttpResponseCallback callback){
        // Goes to the overseer proxy's dayState rather than the calculation proxy's overloads,
        // which share the name.
        return mOrverSeerManagerProxy.dayState(siteId, statDay ,roleId,callback);
    }

    public void bindMQTTService() {
        Logger.i("bindMQTTService --- ");
        // Only logs and delegates. The caller decides when to bind relative to connectMQTT.
        mqttManagerProxy.bindService();
    }

    public void connectMQTT() {
        Logger.i("connectMQTT --- ");
        mqttManagerProxy.connect();
    }

    public void disConnect() {
        // Unlike bindMQTTService and connectMQTT, this delegates without logging.
        mqttManagerProxy.disConnect();
    }

    public void addListener(MQTTReciveListener listener) {
        mqttManagerProxy.addListener(listener);
    }

    public void removeListener(MQTTReciveListener listener) {
        // Logs the listener's toString so that additions and removals can be matched in the log.
        Logger.i("removeListener,listener:" + listener);
        mqttManagerProxy.removeListener(listener);
    }

    public int getRFInfo(String rfID, HttpResponseCallback<TruckInfo> callback){
        // The RF id lookup resolves to a TruckInfo through the truck proxy.
        return mTruckManagerProxy.getRFInfo(rfID, callback);
    }

    public int getdiggerpos(String equipId, HttpResponseCallback<DiggerPosition> callback){
        return mDiggerManagerProxy.getdiggerpos(equipId, callback);
    }

    public int setdiggerpos(String equipId, String lon, String lat, HttpResponseCallback callback){
        return mDiggerManagerProxy.setdiggerpos(equipId, lon, lat,callback);
    }

    public int diggerCount(String diggerId, String photoType, byte[] data, HttpResponseCallback<String> callback){
        // The photo is handed over as raw bytes together with its photoType label, and the result
        // arrives as a String.
        return mDiggerManagerProxy.diggerCount(diggerId, photoType,data ,callback);
    }

    public int diggerdaystat(String statMonth, HttpResponseCallback callback){
        // diggerdaystat and dayStat both send a statMonth to the digger proxy. This one passes the
        // proxy's int back to the caller.
        return mDiggerManagerProxy.diggerdaystat(statMonth,callback);
    }

    public void dayStat(String statMonth, HttpResponseCallback callback){
        // Returns nothing, so the caller learns the outcome only through the callback.
        mDiggerManagerProxy.dayStat(statMonth, callback);
    }

    public int diggerdayrecords(String day, int limit, int offset, HttpResponseCallback<DayRecordInfo> callback){
        // Paged by limit and offset, with results typed as DayRecordInfo.
        return mDiggerManagerProxy.diggerdayrecords(day, limit, offset,callback);
    }

    public int dayorders(String day, int limit, int offset, HttpResponseCallback callback){
        return mDiggerManagerProxy.dayorders(day, limit, offset, callback);
    }

    public int diggeruserdaystat(String statDay, HttpResponseCallback callback){
        // Per-user digger statistics for a single day come from the overseer proxy, not the digger
        // proxy.
        return mOrverSeerManagerProxy.diggeruserdaystat(statDay, callback);
    }
}
