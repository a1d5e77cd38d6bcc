package com.raldebex.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.raldebex.android.AppTestCase;
import com.raldebex.android.GlobalApplication;

import common.android.lib.http.internal.Response;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A file the app uploads (upload, multipart) comes back byte for byte (download). */
public class FileActionsTest extends AppTestCase {
    @Test
    public void anUploadedFileDownloadsUnchanged() throws Exception {
        String phone = newPhone();
        newUser(phone, "secret1", "张三");
        signIn(phone, "secret1");
        HttpKit kit = GlobalApplication.getHttpKit();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] bytes = new byte[5000];
        new java.util.Random(7).nextBytes(bytes);
        File up = new File(dir, "up.jpg");
        Files.write(up.toPath(), bytes);

        Response uploaded = call(() -> kit.uploadAvtar(up.getPath()));
        String id = new JSONObject(uploaded.getJsonValue()).getJSONObject("re_result").getString("id");
        File down = new File(dir, "down.jpg");
        assertEquals(0, call(() -> kit.downloadMessageAttachment("m1", id, down.getPath())).getResultCode());
        assertArrayEquals(bytes, Files.readAllBytes(down.toPath()));
    }
}
