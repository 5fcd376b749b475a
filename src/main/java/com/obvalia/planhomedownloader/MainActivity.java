/*
 * Fetches a remote configuration of mirror addresses, fills a list of download addresses from it,
 * and pings each mirror to rate how fast it answers. The configuration is loaded only after the
 * storage-permission request ends. The fetched copy goes to handlerConfigData, or the copy saved
 * in SharedPreferences when the fetch or parse fails. handlerConfigData fills downloadUrlList and
 * starts speedTest for every entry of url1 and url2. Each ping callback records its mirror in
 * shared success or failure lists, may overwrite a slot of downloadUrlList, and labels one of four
 * status views. The click handlers read slots 0 to 3 of downloadUrlList by index.
 */
package com.obvalia.planhomedownloader;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.allen.library.utils.SPUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.obvalia.planhomedownloader.bean.ConfigDataBean;
import com.obvalia.planhomedownloader.model.AppModel;
import com.obvalia.planhomedownloader.utils.ApkUtils;
import com.obvalia.planhomedownloader.utils.ClipboardManagerUtils;
import com.obvalia.planhomedownloader.utils.DownLoadApkutils;
import com.obvalia.planhomedownloader.utils.LogUtil;
import com.obvalia.planhomedownloader.utils.OtherUtils;
import com.obvalia.planhomedownloader.utils.PermissionUtil;
import com.obvalia.planhomedownloader.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public class MainActivity extends SupportActivity {
    private static final String TAG = "MainActivity";
    /**
     * Requested once at startup by initPermission; the configuration is loaded only after that
     * request has ended.
     */
    private static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Indexed by the speed category chosen in showUrlSpeedResult: 0 answered within 1000 ms, 1
     * answered slower, 2 failed. Index i here pairs with index i of speedTypeColorRes.
     */
    public static final Integer[] speedTypeNameRes = {R.string.speed_test_info_1, R.string.speed_test_info_2, R.string.speed_test_info_3};
    public static final Integer[] speedTypeColorRes = {R.color.text_color_1, R.color.text_color_2, R.color.text_color_3};

    private Button btRefresh;
    private LoadingView loadingView;
    private TextView tv5;
    private TextView tv9;
    private TextView tv12;
    private TextView tv15;
    private TextView tv6;
    private TextView tv7;
    private TextView tv10;
    private TextView tv13;
    private TextView tv16;
    private TextView tv17;

    /**
     * Slots 0 and 1 come from the first two url1 entries and slots 2 and 3 from url2. The click
     * handlers and speedTest address them by position, so that order must hold.
     */
    List<String> downloadUrlList = new ArrayList<>();
    /**
     * Replaced by the kf value of a configuration when that value is non-empty; tv17 opens it.
     */
    private String kFBaseUrl = "http://203.0.113.10:8080/";
    /**
     * Last configuration passed to handlerConfigData, kept so the refresh button can run the speed
     * test again without a new request.
     */
    private ConfigDataBean configBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the launcher starts this activity while its task already holds other activities, it
        // finishes at once and returns. The existing task is shown instead of a second copy of the
        // screen.
        if (!this.isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            LogUtil.d(TAG, "MainActivity  onCreate  finish");
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBar();
        btRefresh = findViewById(R.id.bt_refresh);
        tv5 = findViewById(R.id.tv_5);
        tv6 = findViewById(R.id.tv_6);
        tv7 = findViewById(R.id.tv_7);
        tv9 = findViewById(R.id.tv_9);
        tv10 = findViewById(R.id.tv_10);
        tv12 = findViewById(R.id.tv_12);
        tv13 = findViewById(R.id.tv_13);
        tv15 = findViewById(R.id.tv_15);
        tv16 = findViewById(R.id.tv_16);
        tv17 = findViewById(R.id.tv_17);
        loadingView = findViewById(R.id.loading_view);
        btRefresh.setOnClickListener(view -> {
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.bt_refresh_anim);
            btRefresh.startAnimation(rotateAnim);
            // The rotation plays on every tap, but a tap that isFastClick reports as too quick is
            // dropped before any state is touched.
            if (OtherUtils.isFastClick(btRefresh.getId())) {
                return;
            }
            tv5.setText("-");
            tv9.setText("-");
            tv12.setText("-");
            tv15.setText("-");
            // Cancels pings still running from the previous round, using the same tags set in
            // speedTest (type 0 and 2), so their late callbacks do not overwrite the reset labels.
            // Nothing is retested if no configuration has been handled yet, because
            // handlerConfigData returns on null.
            RxHttpUtils.cancel("Speed_Test_Tag" + 0);
            RxHttpUtils.cancel("Speed_Test_Tag" + 2);
            handlerConfigData(configBean);
        });
        tv6.setOnClickListener(view -> {
            // Slot 0 holds the first url1 address, or the first url1 mirror that answered its
            // ping.
            if (downloadUrlList.size() == 0) {
                ToastUtils.showLong("下载地址失效，请联系客服1");
                return;
            }
            DownLoadApkutils.downLoadApk(this, downloadUrlList.get(0));
        });
        tv7.setOnClickListener(view -> {
            if (downloadUrlList.size() < 2) {
                ToastUtils.showLong("下载地址失效，请联系客服2");
                return;
            }
            DownLoadApkutils.downLoadApk(this, downloadUrlList.get(1));
        });
        tv10.setOnClickListener(view -> {
            if (downloadUrlList.size() < 3) {
                ToastUtils.showLong("下载地址失效，请联系客服3");
                return;
            }
            // Slots 2 and 3 come from url2 and are copied to the clipboard rather than downloaded.
            ClipboardManagerUtils.getInstance().copyGenerateNumber(this, downloadUrlList.get(2));

        });
        tv13.setOnClickListener(view -> {
            if (downloadUrlList.size() < 4) {
                ToastUtils.showLong("下载地址失效，请联系客服4");
                return;
            }
            ClipboardManagerUtils.getInstance().copyGenerateNumber(this, downloadUrlList.get(3));

        });

        tv16.setOnClickListener(view -> {
            ClipboardManagerUtils.getInstance().copyGenerateNumber(this,
                    "请根据自身网络逐个尝试找到能够访问的线路。\n" +
                            "安卓/电脑下载专用域名： https://www.mirror-b.example \n" +
                            "安卓/电脑下载专用域名： https://mirror-d.example\n" +
                            "安卓/电脑下载专用域名： https://mirror-c.example\n" +
                            "\n" +
                            "苹果下载专用地址①https://mirror-a.example/iosdown/index.html \n" +
                            "苹果下载专用地址②https://mirror-b.example/iosdown/index.html \n" +
                            "苹果下载专用地址③https://mirror-c.example/iosdown/index.html \n" +
                            "苹果下载专用地址④https://www.mirror-d.example/iosdown/index2.html  \n" +
                            "苹果下载专用地址⑤ https://www.mirror-d.example/iosdown/index1.html  \n" +
                            " \n" +
                            "复制浏览器打开");

        });
        tv17.setOnClickListener(view -> {
            // Appends a fixed route and empty query fields to kFBaseUrl and opens it through
            // whichever activity is on top.
            Uri uri = Uri.parse(kFBaseUrl + "#/home?visiter_id=&visiter_name=");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ActivityUtils.getTopActivity().startActivity(intent);
        });
        initPermission();
    }


    /**
     * 设置状态栏
     */
    protected void setStatusBar() {
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.bt_bg_normal));
        // Setting the navigation bar color needs API level 21, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
        }
    }


    public void initPermission() {
        LogUtil.d(TAG, "initPermission 动态权限申请");
        // A plain denial calls initPermission again, so the request repeats until the user grants
        // it or picks "never ask again". Both of those outcomes go on to load the configuration,
        // so loading does not depend on the permission being granted.
        PermissionUtil.requestPermission(this, new PermissionUtil.RequestPermission() {
            @Override
            public void onRequestPermissionSuccess() {
                LogUtil.d(TAG, "initPermission onRequestPermissionComplete");
                onRequestPermissionComplete();
            }

            @Override
            public void onRequestPermissionFailure(Permission permission) {
                LogUtil.d(TAG, "onRequestPermissionFailure " + permission.name);
                initPermission();
            }

            @Override
            public void onRequestPermissionFailureWithAskNeverAgain(Permission permission) {
                LogUtil.d(TAG, "权限申请选择拒绝并且勾选不在询问" + permission.name);
                onRequestPermissionComplete();
            }
        }, permissions);
    }

    private void onRequestPermissionComplete() {
        loadConfigurationData();
    }

    public void loadConfigurationData() {
        LogUtil.d(TAG, "请求配置文件");
        // The loading view stays visible until either callback below hides it.
        loadingView.showLoading();
        AppModel appModel = RxHttpUtils.createApi("app_config", "https://config.example/anzhuo/", AppModel.class);
        appModel.getAppConfigurationVersion().compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onError(String errorMsg) {
                        loadingView.hideLoading();
                        LogUtil.d(TAG, "配置文件 onError = " + errorMsg);
                        // A network failure falls back to the last configuration saved by
                        // onSuccess; only when none can be parsed does the user see a failure
                        // toast.
                        ConfigDataBean configDataBean = ConfigDataBean.objectFromData(SPUtils.get("config_sp_data", ""));
                        if (configDataBean == null) {
                            ToastUtils.showLong("请求配置文件失败");
                        } else {
                            handlerConfigData(configDataBean);
                        }

                    }

                    @Override
                    protected void onSuccess(String string) {
                        loadingView.hideLoading();
                        // The raw body passes through ApkUtils.reverse before being parsed. That
                        // converted text is also what gets stored, so the stored copy needs no
                        // conversion when read back.
                        String configJson = ApkUtils.reverse(string);
                        LogUtil.d(TAG, "配置文件 = " + configJson);
                        ConfigDataBean configDataBean = ConfigDataBean.objectFromData(configJson);
                        // An unparsable body or one without a data section is never stored. The
                        // saved copy is replaced only by a configuration that parsed with data.
                        if (configDataBean == null || configDataBean.getData() == null) {
                            configDataBean = ConfigDataBean.objectFromData(SPUtils.get("config_sp_data", ""));
                            if (configDataBean == null) {
                                ToastUtils.showLong("请求配置文件失败");
                            } else {
                                handlerConfigData(configDataBean);
                            }
                            return;
                        }
                        SPUtils.put("config_sp_data", configJson);
                        handlerConfigData(configDataBean);
                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }
                });
    }

    /**
     * Success and failure lists for the url1 group and the url2 group. All ping callbacks of a
     * group share them, and they are cleared at the start of each round.
     */
    private final List<String> usefullUrl1 = new ArrayList<>();
    private final List<String> usefullUrl2 = new ArrayList<>();
    private final List<String> failedUrl1 = new ArrayList<>();
    private final List<String> failedUrl2 = new ArrayList<>();

    private void handlerConfigData(ConfigDataBean configBean) {
        if (configBean == null) {
            return;
        }
        this.configBean = configBean;
        // Each url1 or url2 entry is a list read as [base address, download path, ping path]. Only
        // the first two entries of each group feed downloadUrlList, as base plus download path. If
        // an entry is too short, the exception is caught and whatever was already added stays.
        ConfigDataBean.DataBean dataBean = configBean.getData();
        List<List<String>> urlList1 = dataBean.getUrl1();
        List<List<String>> urlList2 = dataBean.getUrl2();
        if (urlList1 != null && urlList1.size() > 1) {
            try {
                List<String> url1 = urlList1.get(0);
                downloadUrlList.add(url1.get(0) + url1.get(1));
                List<String> url2 = urlList1.get(1);
                downloadUrlList.add(url2.get(0) + url2.get(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (urlList2 != null && urlList2.size() > 1) {
            try {
                List<String> url1 = urlList2.get(0);
                downloadUrlList.add(url1.get(0) + url1.get(1));
                List<String> url2 = urlList2.get(1);
                downloadUrlList.add(url2.get(0) + url2.get(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String kf = dataBean.getKf();
        if (!TextUtils.isEmpty(kf)) {
            // Later clicks on tv17 use this new base address.
            this.kFBaseUrl = kf;
        }
        usefullUrl1.clear();
        usefullUrl2.clear();
        failedUrl1.clear();
        failedUrl2.clear();
        // The url1 group runs as type 0 and url2 as type 2. type+1 and type+2 then name labels 1
        // and 2 (tv5, tv9) or 3 and 4 (tv12, tv15), and type and type+1 name the matching slots of
        // downloadUrlList.
        for (int i = 0; urlList1 != null && i < urlList1.size(); i++) {
            speedTest(0, i, urlList1.get(i), urlList1.size(), usefullUrl1, failedUrl1);
        }
        for (int i = 0; urlList2 != null && i < urlList2.size(); i++) {
            speedTest(2, i, urlList2.get(i), urlList2.size(), usefullUrl2, failedUrl2);
        }
    }

    /**
     * Pings one mirror and reports into the group's shared lists. urlListSize is the group size,
     * used to tell when every mirror has answered.
     */
    private void speedTest(int type, int number, List<String> urlList, int urlListSize, List<String> usefullUrl, List<String> failedUrl) {
        long startTime = System.currentTimeMillis();
        String baseUrl = urlList.get(0);
        String pingUrl = urlList.get(2);
        String downloadUrlHead = urlList.get(1);
        String downloadUrl = baseUrl + downloadUrlHead;
        String speedUrl = baseUrl + pingUrl;
        LogUtil.d(TAG, "speedUrl = " + speedUrl);
        // The API key includes the ping address and the entry index, so each mirror gets its own
        // API instance.
        AppModel appModel = RxHttpUtils.createApi(speedUrl + number, baseUrl, AppModel.class);
        appModel.ping(pingUrl).compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected String setTag() {
                        // All pings of a group share this tag. The refresh button and the third
                        // success can then cancel the whole group at once.
                        return "Speed_Test_Tag" + type;
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        LogUtil.d(TAG, "speedUrl = " + speedUrl + " onError errorMsg = " + errorMsg);
                        failedUrl.add(baseUrl);
                        // Runs only once the last mirror of the group has answered. If none
                        // succeeded, both labels show failed; if one succeeded, only the second
                        // label does. Example: three mirrors with one success and two failures
                        // reach a total of 3, so label type+2 is marked failed.
                        if ((failedUrl.size() + usefullUrl.size()) == urlListSize) {
                            if (usefullUrl.size() == 0) {
                                showUrlSpeedResult(-1, type + 1);
                                showUrlSpeedResult(-1, type + 2);
                            } else if (usefullUrl.size() == 1) {
                                showUrlSpeedResult(-1, type + 2);
                            }
                        }
                    }

                    @Override
                    protected void onSuccess(String string) {
                        // Measured from just before the request was built to its success callback,
                        // so scheduling time is included.
                        long doTime = System.currentTimeMillis() - startTime;
                        LogUtil.d(TAG, "speedUrl = " + speedUrl + "  onSuccess  time = " + doTime);
                        usefullUrl.add(baseUrl);
                        int currentType = 0;
                        // The first mirror to answer takes label type+1 and slot type, and the
                        // second takes type+2 and slot type+1. Download addresses thus follow
                        // answer order rather than configuration order. Example: the first url2
                        // success (type 2) sets tv12 and slot 2.
                        if (usefullUrl.size() == 1) {
                            currentType = type + 1;
                            if (downloadUrlList.size() > type) downloadUrlList.set(type, downloadUrl);
                        } else if (usefullUrl.size() == 2) {
                            currentType = type + 2;
                            if (downloadUrlList.size() > type + 1) downloadUrlList.set(type + 1, downloadUrl);
                        } else {
                            // Two mirrors per group are all that is shown, so a third success
                            // cancels the pings still running in that group.
                            RxHttpUtils.cancel("Speed_Test_Tag" + type);
                            return;
                        }
                        showUrlSpeedResult(doTime, currentType);
                    }

                    @Override
                    protected boolean isHideToast() {
                        return true;
                    }
                });
    }

    private void showUrlSpeedResult(long doTime, int currentType) {
        int selectTypeSpeed = 0;
        // -1 marks a failure. Example: 1500 ms is over 1000, so it gives index 1, the second text
        // and color; 800 ms gives index 0.
        if (doTime == -1) {
            selectTypeSpeed = 2;
        } else if (doTime > 1000) {
            selectTypeSpeed = 1;
        } else {
            selectTypeSpeed = 0;
        }
        String speedTypeName = getResources().getString(speedTypeNameRes[selectTypeSpeed]);
        int speedTypeColor = getResources().getColor(speedTypeColorRes[selectTypeSpeed]);
        // A currentType outside 1 to 4 picks no view, so nothing changes.
        if (currentType == 1) {
            tv5.setText(speedTypeName);
            tv5.setTextColor(speedTypeColor);
        } else if (currentType == 2) {
            tv9.setText(speedTypeName);
            tv9.setTextColor(speedTypeColor);
        } else if (currentType == 3) {
            tv12.setText(speedTypeName);
            tv12.setTextColor(speedTypeColor);
        } else if (currentType == 4) {
            tv15.setText(speedTypeName);
            tv15.setTextColor(speedTypeColor);
        }
    }


}
