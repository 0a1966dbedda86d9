/*
 * Runs the app's jobs under Robolectric and checks what each leaves behind. Startup state comes
 * from the manifest's MainApplication. The Adjust callbacks run against a statically mocked SDK,
 * whose captured config lets the test fire attribution changes by hand. AttributionState's static
 * fields are shared between the attribution, referrer and share code: the share tests set
 * referrerText and referrerLink themselves, and the shares read them. The file shares go through
 * FileProvider, and each chooser's inner intent is checked for package, type and content Uri.
 */
package app;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.SdkTestCase;
import ai.solsavia.analyse.code.CrashReporter;
import ai.solsavia.analyse.code.DeviceIdsHolder;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.share.facebook.FacebookShare;
import app.share.whatsapp.WhatsAppShare;
import app.tracking.adjust.AdjustHelper;
import app.tracking.adjust.AttributionState;
import galvizo.galvizo.galvizo.NetworkUtils;
import galvizo.galvizo.galvizo.StorageUtils;

public class AppJobsTest extends SdkTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartRunsBothInits() throws Exception {
        // Robolectric builds the manifest's Application before each test, so startup work has
        // already run here.
        assertTrue(app instanceof MainApplication);
        // Before any Adjust callback, the attribution JSON already reads Organic.
        assertEquals("Organic", new JSONObject(AttributionState.attributionJson).getString("af_status"));
        assertEquals("YOUR_SOLSAVIA_APP_KEY", DeviceIdsHolder.InstanceHolder.instance.getAppKey());
        assertSame(CrashReporter.InstanceHolder.instance, Thread.getDefaultUncaughtExceptionHandler());
        // queued, from SdkTestCase, reads events of one name waiting in the queue; startup queued
        // a third-party event with key1=value1.
        assertEquals("value1", queued("em_third_party").get(0).getJSONObject("properties").getString("key1"));
    }

    private static AdjustAttribution attribution(String network, String clickLabel) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = network;
        attribution.campaign = "spring";
        attribution.adgroup = "g";
        attribution.creative = "c";
        attribution.clickLabel = clickLabel;
        // What the SDK gives when the server sends none.
        attribution.fbInstallReferrer = "";
        return attribution;
    }

    @Test
    public void adjustAttributionIsKeptAndSynced() throws Exception {
        ArgumentCaptor<AdjustConfig> config = ArgumentCaptor.forClass(AdjustConfig.class);
        // Mocking Adjust statically keeps the real SDK from starting and lets the config passed to
        // onCreate be captured.
        try (MockedStatic<Adjust> adjust = Mockito.mockStatic(Adjust.class)) {
            AdjustHelper.initAdjust(app);
            adjust.verify(() -> Adjust.onCreate(config.capture()));
            adjust.verify(() -> Adjust.getGoogleAdId(any(), any()));
        }
        // Status stays "0" until a callback arrives.
        assertEquals("0", AttributionState.attributionStatus);

        // Firing the listener by hand stands in for Adjust's server answer. A non-Organic network
        // sets status "1", maps campaign to af_campaign, stores the click label as referrerCode
        // and queues a conversion with source_type 2.
        config.getValue().onAttributionChangedListener.onAttributionChanged(attribution("Facebook", "ref-7"));
        assertTrue(AttributionState.attributionReceived);
        assertEquals("1", AttributionState.attributionStatus);
        JSONObject json = new JSONObject(AttributionState.attributionJson);
        assertEquals("Non-Organic", json.getString("af_status"));
        assertEquals("spring", json.getString("af_campaign"));
        assertEquals("ref-7", StorageUtils.getPref(app, "referrer_file", "referrerCode"));
        assertEquals(2, queued("em_conversion").get(0).getJSONObject("properties").getInt("source_type"));

        // A later Organic callback switches status back to "0" and overwrites the stored referrer
        // code.
        config.getValue().onAttributionChangedListener.onAttributionChanged(attribution("Organic", "ref-8"));
        assertEquals("0", AttributionState.attributionStatus);
        assertEquals("Organic", new JSONObject(AttributionState.attributionJson).getString("af_status"));
        assertEquals("ref-8", StorageUtils.getPref(app, "referrer_file", "referrerCode"));
    }

    @Test
    public void adjustEventCarriesCallbackAndPartnerParameters() throws Exception {
        ArgumentCaptor<AdjustEvent> event = ArgumentCaptor.forClass(AdjustEvent.class);
        try (MockedStatic<Adjust> adjust = Mockito.mockStatic(Adjust.class)) {
            // Only the first call reaches Adjust.trackEvent; empty and null parameter strings send
            // nothing, which the single verify and the size of 1 confirm.
            AdjustHelper.trackEvent("abc123", "{\"5oyo2f\":\"gold\",\"level\":\"4\",\"note\":\"\"}");
            AdjustHelper.trackEvent("abc123", "");
            AdjustHelper.trackEvent("abc123", null);
            adjust.verify(() -> Adjust.trackEvent(event.capture()));
        }
        assertEquals(1, event.getAllValues().size());
        // Of the three JSON keys, only 5oyo2f goes to partner parameters; the callback map has two
        // entries, one of them level.
        assertEquals(2, event.getValue().callbackParameters.size());
        assertEquals("4", event.getValue().callbackParameters.get("level"));
        assertEquals(Collections.singletonMap("5oyo2f", "gold"), event.getValue().partnerParameters);
    }

    @Test
    public void referrerLinkIsBuiltAndCopied() throws Exception {
        AdjustHelper.handleReferrerLink("{\"linkText\":\"Join me\",\"domain\":\"d\",\"prefix\":\"/p\","
                + "\"redirect\":\"x\",\"referrerCode\":\"c\",\"referrerId\":\"9\"}", "9");
        // The link is domain + prefix + "?redirect=" + redirect + "&label=" + referrerCode.
        assertEquals("d/p?redirect=x&label=c", AttributionState.referrerLink);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds linkText, a newline, then the link.
        assertEquals("Join me\nd/p?redirect=x&label=c", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // JSON lacking the link fields throws instead of building a partial link.
        assertThrows(JSONException.class, () -> AdjustHelper.handleReferrerLink("{\"linkText\":\"t\"}", "9"));
    }

    private File sharedFile() throws Exception {
        // FileProvider keeps the files folder of the first app it served; each test's app has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is static, so without clearing it the FileProvider would resolve paths against an
        // earlier test's files folder.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File file = new File(app.getFilesDir(), "shot.png");
        // createNewFile returns false if the file already exists, so a leftover file fails here.
        assertTrue(file.createNewFile());
        return file;
    }

    /**
     * Unwraps a chooser's target intent and checks that its stream is a content Uri from the app's
     * FileProvider authority.
     */
    private static Uri streamOf(Intent chooser, String packageName) {
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(packageName, target.getPackage());
        assertEquals("image/*", target.getType());
        Object stream = target.getExtras().get(Intent.EXTRA_STREAM);
        // EXTRA_STREAM may be a single Uri or a list of them, so either form is accepted and the
        // first Uri is taken.
        Uri uri = (Uri) (stream instanceof List ? ((List<?>) stream).get(0) : stream);
        assertEquals("content", uri.getScheme());
        assertEquals("app.galvizo.FileProvider", uri.getAuthority());
        return uri;
    }

    @Test
    public void whatsAppShareStartsTheChooserWhenOneResolves() throws Exception {
        AttributionState.referrerText = "Join me";
        AttributionState.referrerLink = "d/p";
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ShadowActivity shadow = shadowOf(activity);
        File file = sharedFile();

        WhatsAppShare.getInstance().shareToWhatsApp(activity, file);
        // With nothing in the package manager to resolve ACTION_CHOOSER, the WhatsApp share starts
        // no activity.
        assertNull(shadow.getNextStartedActivityForResult());

        ComponentName chooser = new ComponentName("android", "ChooserActivity");
        // The DEFAULT category is needed for the chooser intent to resolve to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        WhatsAppShare.getInstance().shareToWhatsApp(activity, file);

        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The WhatsApp chooser is started for result with request code 2, and its text is
        // referrerText + "\n" + referrerLink.
        assertEquals(2, started.requestCode);
        Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me\nd/p", target.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(streamOf(started.intent, "com.whatsapp").getPath().endsWith("shot.png"));
    }

    @Test
    public void facebookShareStartsTheChooser() throws Exception {
        AttributionState.referrerText = "Join me";
        AttributionState.referrerLink = "d/p";
        // FacebookShare takes its activity from a static field, not from an argument.
        FacebookShare.activity = Robolectric.buildActivity(Activity.class).create().get();
        FacebookShare.getInstance().shareToFacebook(sharedFile());

        // The Facebook share uses plain startActivity, and the share text travels as the chooser's
        // title.
        Intent started = shadowOf(FacebookShare.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals("Join me\nd/p", started.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        streamOf(started, "com.facebook.katana");
    }

    @Test
    public void prefsRoundTrip() {
        StorageUtils.savePrefs(app, "game", Collections.singletonMap("coins", "12"));
        assertEquals("12", StorageUtils.getPref(app, "game", "coins"));
        // A missing key reads as an empty string, not null.
        assertEquals("", StorageUtils.getPref(app, "game", "missing"));
    }

    @Test
    public void networkConnectedOnlyWithAConnectedVpn() {
        // Robolectric's default network state does not count as connected.
        assertFalse(NetworkUtils.isNetworkConnected(app));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 17 is ConnectivityManager.TYPE_VPN; registering it as connected makes the check pass.
        shadowOf(connectivity).setNetworkInfo(17, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                17, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isNetworkConnected(app));
    }
}
