/*
 * Robolectric tests that run MainActivity against one MockWebServer that answers for every host.
 * An interceptor sends each request to the server, and a map keyed by path picks each reply, with
 * 404 when there is no entry. Helpers build the config (served reversed, while the saved copy is
 * checked in plain form), set per-line ping delays and codes, launch the activity, and idle the
 * main looper until the line labels stop reading "-". Each test checks one flow: permission
 * handling, config loading and fallback, speed ratings, refresh, download, copy, mirror and
 * customer-service taps.
 */
package com.obvalia.planhomedownloader;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.utils.SPUtils;
import com.blankj.utilcode.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * WRITE is the one permission the app asks for. CONFIG_FILE is the path the dispatcher sees
     * for the config fetch, because the interceptor rewrites only scheme, host and port.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE, CONFIG_FILE = "/anzhuo/config.txt";
    /**
     * url1 holds lines a and b, and url2 holds c and d. Each row comes from line(), so its ping
     * path is /<name>/ping and its apk link ends in /<name>/<name>.apk. The kf value feeds the
     * customer-service test.
     */
    private static final String CONFIG = "{\"data\":{\"kf\":\"https://kf.example/\",\"url1\":[" + line("a") + ","
            + line("b") + "],\"url2\":[" + line("c") + "," + line("d") + "]}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * The map is concurrent because MockWebServer dispatches on its own threads while tests change
     * answers mid-run.
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        Utils.init(app); // utilcodex keeps the first test's Application
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Unknown paths get 404, so a test that serves nothing sees every request fail.
                return answers.getOrDefault(request.getPath(), new MockResponse().setResponseCode(404));
            }
        });
        server.start();
        // the server plays every host: config.example and the lines
        RxHttpUtils.getInstance().config().setOkClient(new OkHttpClient.Builder().addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme("http").host(server.getHostName()).port(server.getPort()).build()).build())).build());
    }

    @After
    public void tearDown() throws Exception {
        // JUnit builds a new test object for each test, so every test has its own server; shutting
        // it down frees its port.
        server.shutdown();
    }

    private static String line(String name) {
        return "[\"https://" + name + ".example/" + name + "/\",\"" + name + ".apk\",\"ping\"]";
    }

    private void answer(String path, int code, long delayMs) {
        // Only the headers are delayed, so the app sees the status code after delayMs; with code
        // 404 the ping fails after that delay.
        answers.put(path, new MockResponse().setResponseCode(code).setHeadersDelay(delayMs, MILLISECONDS));
    }

    private void answerConfig(String config) {
        // The body is sent reversed. A plain body stored straight into answers, as one test does,
        // gives the app text it cannot read.
        answers.put(CONFIG_FILE, new MockResponse().setBody(new StringBuilder(config).reverse().toString()));
    }

    /** Lines a and c answer first, b and d later. */
    private void serveConfig() {
        // With WRITE already granted, RxPermissions reports it as granted and no permission
        // request is shown.
        shadowOf(app).grantPermissions(WRITE);
        answerConfig(CONFIG);
        answer("/a/ping", 200, 0);
        answer("/b/ping", 200, 200);
        answer("/c/ping", 200, 0);
        answer("/d/ping", 200, 200);
    }

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private MainActivity launchTested() throws InterruptedException {
        MainActivity activity = launch();
        // tv_9 and tv_15 are the labels of lines b and d, the 200 ms answers in serveConfig, so
        // waiting for both normally means the faster lines are rated too.
        waitFor(() -> tested(activity, R.id.tv_9) && tested(activity, R.id.tv_15));
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the final assert fails. Idling the
        // main looper each round runs the results the app posts to the main thread, which
        // Robolectric's paused looper would otherwise hold back.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean tested(Activity activity, int label) {
        // A label reads "-" until its line is rated, so any other text means that line's test has
        // finished.
        return !((TextView) activity.findViewById(label)).getText().toString().equals("-");
    }

    private void assertSpeed(Activity activity, int label, int speedType) {
        TextView view = activity.findViewById(label);
        // speedType indexes MainActivity's parallel name and color arrays; both the text and its
        // color must match.
        assertEquals(app.getString(MainActivity.speedTypeNameRes[speedType]), view.getText().toString());
        assertEquals(app.getColor(MainActivity.speedTypeColorRes[speedType]), view.getCurrentTextColor());
    }

    private static String toast() {
        // Reads the latest toast's message text; it throws if no toast was shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private String clip() {
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private ShadowRequest download() {
        // Request 0 is the first one the app enqueued in this test.
        return shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0));
    }

    private static void answerPermission(Activity activity, int result, boolean rationale) {
        // The rationale flag must be set before the result arrives, because the permission
        // fragment reads it while handling the result.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, rationale);
        // Robolectric records a permission request as an activity started for result. Answering
        // that intent with the names and grant codes delivers onRequestPermissionsResult.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{WRITE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void startShowsTheScreenAndLoadsTheConfig() throws Exception {
        serveConfig();
        MainActivity activity = launch();
        // The status bar must carry the app's normal button color.
        assertEquals(app.getColor(R.color.bt_bg_normal), activity.getWindow().getStatusBarColor());
        // takeRequest blocks until a request arrives, so this proves the config was the first
        // thing fetched.
        assertEquals(CONFIG_FILE, server.takeRequest().getPath());
        waitFor(() -> activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        // The saved copy is the decoded config, not the reversed body the server sent.
        assertEquals(CONFIG, SPUtils.get("config_sp_data", ""));
    }

    @Test
    public void permissionIsAskedUntilGrantedOrDeniedForGood() throws Exception {
        MainActivity activity = launch();
        // A denial that Android may still explain must not start the fetch. The app then asks
        // again, and the next answerPermission call answers that second request.
        answerPermission(activity, PERMISSION_DENIED, true);
        assertEquals(0, server.getRequestCount());
        answerPermission(activity, PERMISSION_GRANTED, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_view).getVisibility());
        assertEquals(CONFIG_FILE, server.takeRequest(5, SECONDS).getPath());
        // A fresh activity asks again. A denial without rationale, meaning never ask again, still
        // lets the config fetch go ahead.
        answerPermission(launch(), PERMISSION_DENIED, false);
        assertEquals(CONFIG_FILE, server.takeRequest(5, SECONDS).getPath());
    }

    @Test
    public void failedOrBadConfigFallsBackToTheSavedOne() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        MainActivity none = launch();
        // Nothing answers the config path, so the 404 must end in the config-failure toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请求配置文件失败", toast());
        // With no config at all, the download tap must show the download-address error toast.
        none.findViewById(R.id.tv_6).performClick();
        assertEquals("下载地址失效，请联系客服1", toast());
        // With a config saved earlier, both an unreadable body and a failed request must fall back
        // to it; line a getting rated shows the fallback worked.
        SPUtils.put("config_sp_data", CONFIG);
        answer("/a/ping", 200, 0);
        answers.put(CONFIG_FILE, new MockResponse().setBody("no config"));
        MainActivity badBody = launch();
        waitFor(() -> tested(badBody, R.id.tv_5));
        answers.remove(CONFIG_FILE);
        MainActivity failed = launch();
        waitFor(() -> tested(failed, R.id.tv_5));
    }

    @Test
    public void speedTestRatesTheLinesAndKeepsTheAnsweringOnes() throws Exception {
        serveConfig();
        // Line a now fails with 404 after 400 ms and c answers only after 1100 ms, while b and d
        // keep their 200 ms answers.
        answer("/a/ping", 404, 400);
        answer("/c/ping", 200, 1100);
        MainActivity activity = launchTested();
        // The failed a and the slow c both rate as type 0, while b and d get ratings 2 and 1.
        assertSpeed(activity, R.id.tv_5, 0);
        assertSpeed(activity, R.id.tv_9, 2);
        assertSpeed(activity, R.id.tv_12, 0);
        assertSpeed(activity, R.id.tv_15, 1);
        // With a failed, the first download button now fetches b's apk, so lines that did not
        // answer are dropped from the list.
        activity.findViewById(R.id.tv_6).performClick();
        assertEquals("https://b.example/b/b.apk", download().getUri().toString());
        // A config with a single url1 line and no url2 or kf must still be tested.
        answerConfig("{\"data\":{\"url1\":[" + line("b") + "]}}");
        MainActivity one = launch();
        waitFor(() -> tested(one, R.id.tv_5));
    }

    @Test
    public void refreshCancelsAndRetestsButNotOnAFastSecondClick() throws Exception {
        serveConfig();
        // On the first launch, c answers after 500 ms.
        answer("/c/ping", 200, 500);
        MainActivity activity = launch();
        waitFor(() -> tested(activity, R.id.tv_12));
        answer("/c/ping", 404, 1000); // the running test of c still gets its 200
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        View refresh = activity.findViewById(R.id.bt_refresh);
        refresh.performClick();
        // Right after the click, the refresh button animates and the labels are back to "-",
        // including a, which had already been rated.
        assertTrue(refresh.getAnimation() != null && !tested(activity, R.id.tv_5) && !tested(activity, R.id.tv_15));
        waitFor(() -> tested(activity, R.id.tv_15));
        assertSpeed(activity, R.id.tv_15, 2);
        // The second click comes at the same clock time, inside the one-second fast-click window,
        // so it must leave d's rating unchanged.
        refresh.performClick();
        assertSpeed(activity, R.id.tv_15, 2);
    }

    @Test
    public void downloadTapEnqueuesTheLineApkInDownloads() throws Exception {
        serveConfig();
        launchTested().findViewById(R.id.tv_6).performClick();
        // The file goes to the public Downloads folder under the line's apk name.
        assertTrue(download().getDestination().toString().endsWith("/Download/a.apk"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, download().getNotificationVisibility());
    }

    @Test
    public void copyTapPutsTheLineUrlOnTheClipboard() throws Exception {
        serveConfig();
        launchTested().findViewById(R.id.tv_10).performClick();
        // tv_10 copies the apk link of c, the first url2 line.
        assertEquals("https://c.example/c/c.apk", clip());
        assertEquals("已复制", toast());
    }

    @Test
    public void mirrorTapCopiesTheMirrorList() {
        // No config or permission is served here, so the mirror list must be available without any
        // config.
        launch().findViewById(R.id.tv_16).performClick();
        assertTrue(clip().contains("https://mirror-a.example/iosdown/index.html"));
    }

    @Test
    public void customerServiceTapOpensTheConfigKf() throws Exception {
        serveConfig();
        launchTested().findViewById(R.id.tv_17).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The kf link opens in a viewer, with the home route and empty visitor fields appended.
        assertEquals("https://kf.example/#/home?visiter_id=&visiter_name=", intent.getDataString());
    }
}
