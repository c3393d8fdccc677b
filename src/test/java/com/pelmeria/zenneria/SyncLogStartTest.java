package com.pelmeria.zenneria;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** I5: the app's log.txt (no logcat runs under the host) is zipped, uploaded and the zip deleted when the table map starts. */
@RunWith(RobolectricTestRunner.class)
public class SyncLogStartTest {
    @Test
    public void logTxtIsZippedUploadedAndZipDeletedAtStart() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "posimage/log/log.zip");
        log.getParentFile().mkdirs();
        Files.writeString(new File(log.getParentFile(), "log.txt").toPath(), "12-17 10:00:00.000 I/PHPDB: started\n");
        AppRun.toMain();
        assertTrue("uploaded and deleted", AppRun.idleUntil(() -> SyncTest.uploaded("upload_log.php").contains("work_pos")
                && !log.exists(), 20000));
    }
}
