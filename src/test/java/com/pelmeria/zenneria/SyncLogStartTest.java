package com.pelmeria.zenneria;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** I5: a log.zip left from before is uploaded to the backend and deleted when the table map starts. */
@RunWith(RobolectricTestRunner.class)
public class SyncLogStartTest {
    @Test
    public void logZipLeftBeforeStartIsUploadedAndDeleted() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "posimage/log/log.zip");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), new byte[]{'P', 'K', 5, 6});
        AppRun.toMain();
        assertTrue("uploaded and deleted", AppRun.idleUntil(() -> SyncTest.uploaded("upload_log.php").contains("work_pos")
                && !log.exists(), 20000));
    }
}
