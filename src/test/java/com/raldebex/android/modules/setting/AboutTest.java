package com.raldebex.android.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.webview.WebViewActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = AboutTest.Downloads.class)
public class AboutTest extends SettingTestCase {
    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void showsTheVersionOffersANewerOneAndOpensTheAgreementAndQa() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        signIn(phone, "secret1");
        settings(R.id.RelativeLayout_AboutRaldeBex, AboutRaldeBexActivity.class);
        assertEquals("v1.0.1", app.<TextView>view(R.id.TextVersionName).getText().toString());
        app.click(R.id.Linerlayout_Version_Update);
        app.waitFor("the answer", 5000, () -> "已是最新版本!".equals(ShadowToast.getTextOfLatestToast()));

        api("stub/version", "version", "3");
        app.click(R.id.Linerlayout_Version_Update);
        app.waitFor("the offer", 5000, () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了已知问题", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.step();
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager.ShadowRequest asked = Shadow.extract(Downloads.asked);
        assertEquals("http://app.example/download/app.apk", asked.getUri().toString());
        File apk = new File(asked.getDestination().getPath());
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        Downloads.done = true;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[] {7}));
        app.step();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(apk.getPath(), open.getData().getPath());
        assertEquals(APK, open.getType());

        assertEquals("http://app.example/share/index.html#content.html?label=agreement", page(R.id.Txt_Services_Agreement));
        assertEquals("http://app.example/share/index.html#help.html", page(R.id.Linerlayout_QA));
    }

    private String page(int entry) {
        open(entry, WebViewActivity.class);
        String url = shadowOf(app.<WebView>view(R.id.wv_main)).getLastLoadedUrl();
        back(AboutRaldeBexActivity.class);
        return url;
    }

    /** The phone's download service: it takes one request, which the test finishes. */
    @Implements(DownloadManager.class)
    public static class Downloads {
        static DownloadManager.Request asked;
        static boolean done;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            asked = request;
            return 7;
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "status", "local_filename", "media_type"});
            if (asked != null) {
                ShadowDownloadManager.ShadowRequest r = Shadow.extract(asked);
                c.addRow(new Object[] {7, done ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING,
                        r.getDestination().getPath(), r.getMimeType()});
            }
            return c;
        }
    }
}
