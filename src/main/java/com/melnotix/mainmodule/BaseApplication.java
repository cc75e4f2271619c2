/*
 * Sets up the app's process-wide services at start-up and then acts as a shared holder, reached
 * through getInstance, for map search objects, the local database, the server data manager and
 * region lookup tables. attachBaseContext runs first: it installs multidex and attaches a
 * keep-alive client that spans two extra processes. onCreate then sets up routing, toasts, Fresco
 * and push, and hands over to initAppForMainProcess when the process name matches. Bugly crash
 * reporting and Umeng analytics follow in every process. On the main path, initData parses a
 * bundled area-code file on an IO thread and publishes three lookup maps. initLocation then starts
 * periodic location fixes that are stored through Utility, and the database and server manager are
 * built last.
 */
package com.melnotix.mainmodule;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.melnotix.mainmodule.R;
import com.melnotix.mainmodule.common.ComParams;
import com.melnotix.mainmodule.common.ElementComParams;
import com.melnotix.mainmodule.common.listener.DataCallback;
import com.melnotix.mainmodule.common.listener.NetConnectListener;
import com.melnotix.mainmodule.common.listener.ProgressDialogListener;
import com.melnotix.mainmodule.common.manage.ServerDataManager;
import com.melnotix.mainmodule.helper.MyCrashHandler;
import com.melnotix.mainmodule.helper.RealtimePlayHelper;
import com.melnotix.mainmodule.response.AreaCodeParserBean;
import com.melnotix.mainmodule.response.ElementParserBean;
import com.melnotix.mainmodule.response.EventBusBundle;
import com.melnotix.mainmodule.response.EventBusCode;
import com.melnotix.mainmodule.response.OrderDetailParserBean;
import com.melnotix.mainmodule.response.RecommendVo;
import com.melnotix.mainmodule.response.RequestBean;
import com.melnotix.mainmodule.service.ProcessReceiver1;
import com.melnotix.mainmodule.service.ProcessReceiver2;
import com.melnotix.mainmodule.service.ProcessService;
import com.melnotix.mainmodule.service.ProcessService2;
import com.melnotix.mainmodule.utils.ImagePipelineConfigFactory;
import com.melnotix.mainmodule.utils.ToastUtils;
import com.melnotix.mainmodule.utils.Utility;
import com.melnotix.mainmodule.utils.loggerUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.EventBus;

/**
 * Application object for every process of the app. The steps in onCreate before the process check
 * run in every process. Map, location, database and server setup run only in the process named
 * com.melnotix; elsewhere those fields stay null.
 */
public class BaseApplication extends Application {
    /**
     * Log tag shared by the push callbacks and the location throttle messages.
     */
    private final String TAG = "BaseApplication";

    /**
     * Assigned in onCreate, so getInstance returns null until the framework has called onCreate in
     * this process.
     */
    private static BaseApplication instance;

    /**
     * Static access point for code that holds no Context.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Assigned twice in the main process. initLocation first sets it with null listeners, then
     * initAppForMainProcess replaces it with one that has empty progress and network listeners.
     * uploadLocation and getOrderInfoNew use whichever was assigned last.
     */
    private ServerDataManager serverDataManager;


    //从assets中读取的城市信息
    public AreaCodeParserBean areaCodeBean;

    //包含每个地区的位置和城市码的map
    public Map<String, int[]> areaCodeMap;
    //包含每个地区的名字和城市码的map
    public Map<String, String> areaCodeNameMap;
    //包含每个地区的全名
    public Map<String, String> areaCodeFullNameMap;

    //百度
    private LocationClient mLocationClient;
    /**
     * This mode and the coordinate type below are read only by initLocation when it builds the
     * LocationClientOption.
     */
    protected final LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    protected final String tempcoor = "bd09ll";
    /**
     * The four search objects are created once, after SDKInitializer.initialize, and shared
     * app-wide through getInstance.
     */
    public GeoCoder mGeoSearch;
    public RoutePlanSearch mPlanSearch;
    public SuggestionSearch mSugSearch;
    public PoiSearch mPoiSearch;

    /**
     * Opened in initAppForMainProcess with version 5. getOrderInfoNew finds and updates
     * RecommendVo rows through it.
     */
    public FinalDb db;//数据库

    //保活
    private DaemonClient mDaemonClient;

    /**
     * Routing, toasts and Fresco are set up before the process check, so they are usable in the
     * keep-alive processes as well.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Set before every other step, so code reached from the init calls can already use
        // getInstance.
        instance = this;

        // -------------- 路由初始化 -----
        initRouter();

        //*************吐司初始化***************
        initToast();

        //--------------  fresco 初始化
        initFresco();


        // Push registration is asynchronous and its callback only logs, so start-up does not wait
        // for it.
        initCloudChannel(this);

        //只在主进程中初始化
        String processName = getProcessName(this, android.os.Process.myPid());
        // The comparison is exact, so the keep-alive processes named com.melnotix:process1 and
        // com.melnotix:process2 fail it and skip the main-process setup.
        if (processName != null && processName.equals("com.melnotix")) {
           initAppForMainProcess();
        }

        //腾讯异常上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //友盟
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(com.umeng.analytics.MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);

    }

    /***
     * 主进程的初始化
     */
    private void initAppForMainProcess() {
        // A single try covers every step, so an exception in an early step leaves every later
        // field, such as db and serverDataManager, unassigned.
        try {
            //UIL 初始化
            initImageLoader(this);

            // Creates the RealtimePlayHelper singleton with the application context; the returned
            // instance is not kept here.
            RealtimePlayHelper.getInstance(getApplicationContext());

            //*****************初始化地图***********************
            /**
             * 使用地图sdk前需要先初始化
             */
            SDKInitializer.initialize(this);
            // initLocation and both requestLocation overloads dereference this client, so none of
            // them may run before it is created.
            mLocationClient = new LocationClient(this);
            mGeoSearch = GeoCoder.newInstance();
            mPlanSearch = RoutePlanSearch.newInstance();
            mSugSearch = SuggestionSearch.newInstance();
            mPoiSearch = PoiSearch.newInstance();

            // Resets the SP_MAIN_IN_PHONE flag to false on each main-process start.
            Utility.saveBooleanToLightDB(getApplicationContext(), "SP_MAIN_IN_PHONE", false);


            // Returns at once. The area-code maps are filled later on an IO thread, so readers may
            // see null fields shortly after start-up.
            initData();

            // Must follow the creation of mLocationClient above, because it configures and starts
            // that client.
            initLocation();


            // Version 5 is passed. When the stored database is older, the listener below receives
            // the old and new version numbers.
            db = FinalDb.create(this, "zhenhaoyundriver.db", true, 5, new FinalDb.DbUpdateListener() {
                // Adds the same four columns to recommend_table whatever oldVersion is. If a
                // column already exists, execSQL throws, the catch prints it, and the remaining
                // statements are skipped.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion,
                                      int newVersion) {

                    try {
                        // The parameter db shadows the FinalDb field, so this check and the
                        // statements act on the SQLiteDatabase passed in.
                        if (db != null) {
                            loggerUtils.I("wshy", "数据库更新啦");
                            db.execSQL("alter table recommend_table add column objectid string");
                            db.execSQL("alter table recommend_table add column msg string");
                            db.execSQL("alter table recommend_table add column title string");
                            db.execSQL("alter table recommend_table add column message_phone string");
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });

            //会到服务器请求信息的工具
            serverDataManager = new ServerDataManager(this, getResources().getString(R.string.host_url),
                    new ProgressDialogListener() {
                        @Override
                        public void show(String msg) {

                        }

                        @Override
                        public void dismiss() {

                        }
                    },
                    new NetConnectListener(this) {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });


        } catch (Exception e) {
            // Exceptions from any main-process step are printed and swallowed, so onCreate still
            // goes on to the crash reporter and analytics setup.
            e.printStackTrace();
        }

    }


    /***
     * 初始化阿里云推送
     */
    private void initCloudChannel(Context applicationContext) {
        // init must come before getCloudPushService. register then reports back through the
        // callback.
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
                // The device id is read from the service only after registration has succeeded.
                Log.d(TAG, "init cloudchannel success  " + pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // A failure is only logged; nothing here retries registration.
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });

        //创建通知渠道
        createNotificationChannel();
    }

    /****
     * 阿里云推送创建通知渠道
     * ***/
    private void createNotificationChannel() {
        // 创建NotificationChannel，只有在API>=26的时候才能使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String id = "aliyunchannel";
            String description = "tongzhi";
            // IMPORTANCE_HIGH lets notifications in this channel make sound and show as heads-up.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            //通知渠道的名字
            String default_name = "zhenhaoyunchannel";
            // Notifications posted with channel id aliyunchannel use this channel. default_name is
            // the label the system settings show for it.
            NotificationChannel mChannel = new NotificationChannel(id, default_name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            // Android reads this array as alternating off and on durations in milliseconds: wait
            // 100, vibrate 200, wait 300, vibrate 400, and so on.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Calling this again on later starts with the same id does not create a second
            // channel.
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /***
     * 初始化数据信息
     */
    public void initData() {


        // Because of subscribeOn, the emitter body runs on an IO thread. Because of observeOn,
        // onSuccess and onError are delivered on the main thread.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                InputStream open = null;
                try {
                    open = getAssets().open("areacode.txt");
                    //得到数据的大小
                    int length = open.available();
                    // The buffer is sized from available() and filled by a single read call, then
                    // decoded as UTF-8.
                    byte[] buffer = new byte[length];
                    open.read(buffer);   //读取数据
                    String result = new String(buffer, "UTF-8");
                    // Text that passes Utility.isNotNull is parsed with Gson into
                    // AreaCodeParserBean; any other text fails the single.
                    if (Utility.isNotNull(result)) {
                        AreaCodeParserBean areaCodeParserBean = new Gson().fromJson(result, AreaCodeParserBean.class);

                        BaseApplication appContext = (BaseApplication) BaseApplication.this.getApplicationContext();
                        // areaCodeBean is set at once, before the maps, so for a moment the bean
                        // is present while the three maps are still null.
                        appContext.areaCodeBean = areaCodeParserBean;
                        // The maps are built locally and published only after the whole tree is
                        // walked. Readers therefore see either null or a complete map, never a
                        // partly filled one.
                        Map<String, int[]> tempAreaCodeMap = new HashMap<>();
                        Map<String, String> tempAreaCodeNameMap = new HashMap<>();
                        Map<String, String> tempAreaCodeFullNameMap = new HashMap<>();

                        for (int i = 0; i < areaCodeParserBean.getProvinces().size(); i++) {
                            // Each code maps to its path of indexes into the parsed tree. For
                            // example, a province at index 2 maps to {2}, its first city to {2,
                            // 0}, and the fourth area of that city to {2, 0, 3}.
                            int[] codeIndex = {i};
                            String provinceCode = areaCodeParserBean.getProvinces().get(i).getCode();
                            tempAreaCodeMap.put(provinceCode, codeIndex);
                            String provincecode = areaCodeParserBean.getProvinces().get(i).getCode();
                            String provincename = areaCodeParserBean.getProvinces().get(i).getName();
                            tempAreaCodeNameMap.put(provincecode, provincename);
                            // A province's full name is just its own name; cities and areas append
                            // to it below.
                            tempAreaCodeFullNameMap.put(provincecode, provincename);


                            // A province with a null or empty city list gets only its own three
                            // entries.
                            if ((areaCodeParserBean.getProvinces().get(i).getCities() != null) &&
                                    (areaCodeParserBean.getProvinces().get(i).getCities().size() > 0)) {


                                for (int j = 0; j < areaCodeParserBean.getProvinces().get(i).getCities().size(); j++) {
                                    int[] codeIndex1 = {i, j};
                                    String cityCode = areaCodeParserBean.getProvinces().get(i).getCities().get(j).getCode();
                                    tempAreaCodeMap.put(cityCode, codeIndex1);

                                    String citycode = areaCodeParserBean.getProvinces().get(i).getCities().get(j).getCode();
                                    String cityname = areaCodeParserBean.getProvinces().get(i).getCities().get(j).getName();
                                    tempAreaCodeNameMap.put(citycode, cityname);
                                    //"市辖区"和"县"不计入全名
                                    boolean shiXiaName = "市辖区".equals(cityname);
                                    boolean xianname = "县".equals(cityname);
                                    // Example: province "P" and city "C" give "PC". A city named
                                    // 市辖区 or 县 adds nothing, so its full name stays "P".
                                    String fullname = tempAreaCodeFullNameMap.get(provincecode) + (shiXiaName || xianname ? "" : cityname);
                                    tempAreaCodeFullNameMap.put(citycode, fullname);

                                    if ((areaCodeParserBean.getProvinces().get(i).getCities().get(j).getAreas() != null) &&
                                            (areaCodeParserBean.getProvinces().get(i).getCities().get(j).getAreas().size() > 0)) {


                                        for (int k = 0; k < areaCodeParserBean.getProvinces().get(i).getCities().get(j).getAreas().size(); k++) {
                                            int[] codeIndex2 = {i, j, k};

                                            String areacode = areaCodeParserBean.getProvinces().get(i).getCities().get(j).getAreas().get(k).getCode();
                                            String areaname = areaCodeParserBean.getProvinces().get(i).getCities().get(j).getAreas().get(k).getName();
                                            tempAreaCodeNameMap.put(areacode, areaname);


                                            // Each area appends its name to its city's full name.
                                            // City "PC" with area "A" gives "PCA"; under a city
                                            // named 县 the same area gives "PA".
                                            String fullareaname = tempAreaCodeFullNameMap.get(citycode) + areaname;
                                            tempAreaCodeFullNameMap.put(areacode, fullareaname);

                                            // A code that appears more than once in the file
                                            // overwrites its earlier entry in all three maps, so
                                            // the last occurrence wins.
                                            tempAreaCodeMap.put(areacode, codeIndex2);

                                        }

                                    }
                                }


                            }


                        }

                        // Each field is replaced by a complete map in a single assignment.
                        BaseApplication.this.areaCodeMap = tempAreaCodeMap;

                        BaseApplication.this.areaCodeNameMap = tempAreaCodeNameMap;

                        BaseApplication.this.areaCodeFullNameMap = tempAreaCodeFullNameMap;

                        // The observer only logs this value.
                        e.onSuccess("success");

                    } else {
                        e.onError(new Throwable("读取城市列表数据失败"));
                    }
                } catch (Exception exception) {
                    loggerUtils.E("areaCode", exception);
                    // Any exception, such as a missing asset or a Gson parse failure, is logged
                    // with its cause and then fails the single with the same message as the
                    // empty-text case.
                    e.onError(new Throwable("读取城市列表数据失败"));
                } finally {
                    // The stream is closed whether or not parsing succeeded; a failure to close is
                    // only logged.
                    try {
                        if (open != null) {
                            open.close();
                        }
                    } catch (Exception exx) {
                        loggerUtils.E("BaseApplication", exx);
                    }

                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String s) {
                loggerUtils.I("onSuccess", "获取城市列表成功");
            }

            @Override
            public void onError(Throwable e) {
                // Errors end in a log entry only. The three maps stay null unless initData is
                // called again.
                loggerUtils.I("onError", e.toString());

            }
        });


    }

    /***
     * *************百度地图定位初始化****************
     */
    BDLocationListener locationListener = new BDLocationListener() {

        // Each fix, including the periodic ones from the scan span, overwrites the current
        // location stored through Utility. Nothing here uploads it.
        @Override
        public void onReceiveLocation(BDLocation location) {
            Utility.setCurrentLocation(getApplicationContext(), location);

        }

        @Override
        public void onConnectHotSpotMessage(String arg0, int arg1) {

        }
    };

    /***
     * 定位初始化并开始定位
     */
    public void initLocation() {

        serverDataManager = new ServerDataManager(this, getResources().getString(R.string.host_url),
                null, null);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        // A periodic fix every 60 seconds.
        option.setScanSpan(ComParams.LOCATION_SPAN_NORMAL);
        // Address lookup is requested so each BDLocation delivered to the listener carries address
        // fields.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);

        // The listener is registered before start, so the first fix already reaches it.
        mLocationClient.registerLocationListener(locationListener); // 注册监听函数

        long currentTimeLong = new Date().getTime();

        // Stamps the request time that requestLocation(boolean) compares against to throttle
        // refreshes.
        Utility.saveLongToLightDB(this, "SP_MAIN_LAST_REQUEST_TIME", currentTimeLong);

        mLocationClient.start();// 定位SDK start是打开定位SDK

    }

    /***
     * 重新定位
     */
    public void requestLocation(boolean isForce) {
        // The stored location is cleared first, even when the request is refused below, so readers
        // get null until a new fix arrives.
        Utility.setCurrentLocation(getApplicationContext(), null);
        // The default of -1 means no stamp was ever saved; any value of 0 or below lets the
        // request through.
        long lastRequestTimeLong = Utility.getLongFromLightDB(this, "SP_MAIN_LAST_REQUEST_TIME", -1);
        long currentTimeLong = new Date().getTime();
        //若距离上次刷新时间超过设定时间，则允许刷新
        if (isForce || (lastRequestTimeLong <= 0) || ((currentTimeLong - lastRequestTimeLong) >= ComParams.MIN_REQUEST_TIME)) {
            // Example: the last stamp is 10000 ms and now is 40000 ms, not forced, so 30000 ms
            // have passed. The request proceeds only if MIN_REQUEST_TIME is 30000 or less;
            // otherwise the else branch logs 30 seconds.
            Log.i(TAG, "Request location fauseUpdate:" + isForce);
            // The new stamp is saved before asking, so the throttle window starts from this
            // request.
            Utility.saveLongToLightDB(this, "SP_MAIN_LAST_REQUEST_TIME", currentTimeLong);
            //重新请求定位
            if (mLocationClient.isStarted()) {
                // A started client is asked for a fresh fix; a stopped one is started again with
                // the options set in initLocation.
                mLocationClient.requestLocation();
            } else {
                mLocationClient.start();
            }
        } else {
            // Integer division shows the elapsed time in whole seconds.
            Log.i(TAG, "Request location refused in time " + ((currentTimeLong - lastRequestTimeLong) / 1000) + "秒");
        }

    }

    /**
     * Unthrottled variant: it neither clears the stored location nor reads or updates the request
     * stamp.
     */
    public void requestLocation() {
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }

    /***
     * 将定位数据上传至服务器
     *
     * @param location
     */
    private void uploadLocation(BDLocation location) {
        try {
            // Sends lat and lng as a JSON POST body to profile/location without encryption. No
            // parse class is set, so only the status code is checked.
            final RequestBean requestBean = new RequestBean();
            LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
            paramsMap.put("lat", location.getLatitude());
            paramsMap.put("lng", location.getLongitude());

            requestBean.setRequestDataMap(paramsMap);
            requestBean.setContext(this);
            requestBean.setRequestUrl("profile/location");
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_POST_JSON);

            serverDataManager.getDataFromServer(requestBean, new DataCallback<ElementParserBean>() {
                @Override
                public void processData(int statusCode, ElementParserBean result, String response) {
                    // Any status other than 200 is ignored, and exceptions are only logged; there
                    // is no retry.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        Log.i(TAG, "upload driver location success! ");
                    }
                }
            }, true);
        } catch (Exception e) {
            loggerUtils.E("BaseApplication", e);
        }
    }


    /*****
     * 获取订单信息
     *
     * **/
    public void getOrderInfoNew(final String id) {

        try {
            // Requests order/offer with the id parameter through getDataFromServerHttpGet and
            // parses the reply into OrderDetailParserBean.
            final RequestBean requestBean = new RequestBean();
            LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
            paramsMap.put("id", id);


            requestBean.setRequestDataMap(paramsMap);
            requestBean.setContext(this);
            requestBean.setRequestUrl("order/offer");
            requestBean.setParseClass(OrderDetailParserBean.class);
            requestBean.setNeedEncrypting(false);
            requestBean.setHttpType(ElementComParams.HTTP_TYPE_GET_LINE);

            serverDataManager.getDataFromServerHttpGet(requestBean, new DataCallback<OrderDetailParserBean>() {
                @Override
                public void processData(int statusCode, OrderDetailParserBean parserBean, String json) {
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        if (parserBean != null) {

                            // If the account is null or its name is empty, the database step is
                            // skipped.
                            if (Utility.getAccountInfo(getApplicationContext()) != null && !"".equals(Utility.getAccountInfo(getApplicationContext()).getAccountName())) {

                                // Rows must match both the account name and the order id. Both
                                // values pass through escapeSqlValue because they sit inside
                                // quotes in the where clause.
                                List<RecommendVo> list = db.findAllByWhere(RecommendVo.class, "phone='" + escapeSqlValue(Utility.getAccountInfo(getApplicationContext()).getAccountName()) + "' and objectid='" + escapeSqlValue(id) + "'");
                                loggerUtils.I("wshy", "MyApplication  vos : " + list);
                                if (list != null && list.size() > 0) {
                                    // Only the first matching row gets the raw response JSON, and
                                    // the event is posted only when such a row existed.
                                    RecommendVo vo = list.get(0);
                                    vo.setJson(json); //新的json字符串
                                    db.update(vo);  //更新db
                                    // The event is posted after db.update, so subscribers to
                                    // Order_Change_Code that read the row see the new json.
                                    EventBus.getDefault().post(new EventBusBundle(EventBusCode.getInstance().Order_Change_Code));
                                }

                            }


                        }
                    }
                }
            }, true);
        } catch (Exception e) {
            // Exceptions while building or sending the request are printed and otherwise ignored.
            e.printStackTrace();
        }


    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSqlValue(String value) {
        // Doubling each single quote keeps the value inside the SQL string literal. For example,
        // O'Neil becomes O''Neil, and null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /***
     *
     * 路由器初始化
     */
    public void initRouter() {
        // Runs first among onCreate's steps and in every process, so routing is available wherever
        // the app runs.
        ARouter.init(this);
    }

    /***
     * 崩溃信息处理
     */
    public void initCrash() {
        // 获取CrashHandler实例
        MyCrashHandler crashHandler = MyCrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init( getApplicationContext() );
        // 设置处理全局异常
        Thread.setDefaultUncaughtExceptionHandler( crashHandler );
    }

    /**
     * 初始化fresco
     */
    private void initFresco() {
        // Fresco is given the pipeline config from ImagePipelineConfigFactory rather than its
        // defaults.
        Fresco.initialize(this, ImagePipelineConfigFactory.getImagePipelineConfig(this));
    }


    /****
     * 保活配置
     *
     * */
    @Override
    protected void attachBaseContext(Context base) {
        // The base context has to be attached before MultiDex.install and the daemon client use
        // it.
        super.attachBaseContext(base);
        // Installing multidex here, before onCreate, lets classes in secondary dex files load
        // during the rest of start-up.
        MultiDex.install(base);

        try {
            // Any exception while building or attaching the daemon client is printed, and start-up
            // continues without it.
            mDaemonClient = new DaemonClient(createDaemonConfigurations());
            // attachBaseContext runs in every process, including the two daemon processes
            // configured below.
            mDaemonClient.onAttachBaseContext(base); //保活开始生效
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 保活
     *
     * @return
     */
    private DaemonConfigurations createDaemonConfigurations() {

        try {

            // Each entry pairs a process name made from this package and a suffix with a service
            // and a receiver, given by canonical class name. These processes do not match
            // com.melnotix, so they skip the main-process setup.
            DaemonConfigurations.DaemonConfiguration configration1 = new DaemonConfigurations.DaemonConfiguration(
                    "com.melnotix:process1",
                    ProcessService.class.getCanonicalName(),
                    ProcessReceiver1.class.getCanonicalName());
            DaemonConfigurations.DaemonConfiguration configration2 = new DaemonConfigurations.DaemonConfiguration(
                    "com.melnotix:process2",
                    ProcessService2.class.getCanonicalName(),
                    ProcessReceiver2.class.getCanonicalName());
            // All of the listener's callbacks are empty, so daemon events have no effect in this
            // class.
            DaemonConfigurations.DaemonListener listener = new MyDaemonListener();

            return new DaemonConfigurations(configration1, configration2, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the configurations threw.
        return null;


    }

    class MyDaemonListener implements DaemonConfigurations.DaemonListener {
        @Override
        public void onPersistentStart(Context context) {
        }

        @Override
        public void onDaemonAssistantStart(Context context) {
        }

        @Override
        public void onWatchDaemonDaed() {
        }
    }


    /***
     * 初始化图片加载库
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        // Load threads run at NORM_PRIORITY - 2 (priority 3), and disk cache files are named by
        // MD5. Only one decoded size per image is kept in memory, and the most recently queued
        // task is processed first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    /**
     * 获取指定pid对应的进程名
     *
     * @param cxt
     * @param pid
     * @return
     */
    public static String getProcessName(Context cxt, int pid) {

        // Scans the running app processes for the pid. It returns null when the system gives no
        // list or no entry matches, and onCreate treats null as not the main process.
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    //吐司初始化

    private void initToast() {
        // Creates the ToastUtils singleton with the application context, so it holds that context
        // rather than an activity.
        ToastUtils.getInstance(getApplicationContext());//吐司初始化
    }

}
