/*
 * Robolectric tests for the static JniShare bridge. They check that the main activity registers
 * itself and reports the package name, and that UnZipFileFromAssets extracts pack.zip into a
 * folder, skips files already there and counts and names what it writes. They also check that
 * SDK_GameLogAction builds the analytics properties for each overload, and that exitGameProcess
 * finishes the activity, kills only the expected process and exits with status 0. A fresh AppEntry
 * is set up before each test, and the TemporaryFolder rule gives each test a new empty folder.
 */
package rallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class JniShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppEntry activity;

    @Before
    public void createMainActivity() {
        // setup() runs create, start and resume, and AppEntry.onCreate stores itself in
        // JniShare.activity, which the first test checks.
        activity = Robolectric.buildActivity(AppEntry.class).setup().get();
    }

    @Test
    public void mainActivityAnswersPackageName() {
        assertSame(activity, JniShare.activity);
        assertEquals("rallarel.game", JniShare.GetPackageName());
    }

    @Test
    public void unZipWritesFoldersAndFilesAndNamesTheLast() throws IOException {
        File out = new File(tmp.getRoot(), "out");
        // curUnZipFileNum is static and no test resets it, so it is read before the call and
        // compared as a difference: the two files in pack.zip raise it by 2.
        int before = JniShare.curUnZipFileNum;
        JniShare.UnZipFileFromAssets("pack.zip", out.getPath());
        // The nested entry also needs res/ created under out, and out itself does not exist before
        // the call.
        assertEquals("inner", read(new File(out, "res/inner.txt")));
        assertEquals("top", read(new File(out, "top.txt")));
        assertEquals(before + 2, JniShare.curUnZipFileNum);
        // GetCurUnZipFileName reports the last file written, here top.txt.
        assertEquals("top.txt", JniShare.GetCurUnZipFileName());
    }

    @Test
    public void unZipLeavesExistingFilesUntouched() throws IOException {
        // top.txt already holds other content, so only res/inner.txt is written: the count rises
        // by 1 and that name stays current.
        File top = new File(tmp.getRoot(), "top.txt");
        Files.write(top.toPath(), "mine".getBytes());
        int before = JniShare.curUnZipFileNum;
        JniShare.UnZipFileFromAssets("pack.zip", tmp.getRoot().getPath());
        assertEquals("mine", read(top));
        assertEquals(before + 1, JniShare.curUnZipFileNum);
        assertEquals("res/inner.txt", JniShare.GetCurUnZipFileName());
    }

    @Test
    public void unZipCompletesAFileThatAnEarlierRunBrokeOffMidway() throws IOException {
        // The first run must throw, and the second run into the same folder must still end with
        // the full top.txt, whatever the failed run left there.
        try {
            JniShare.UnZipFileFromAssets("broken.zip", tmp.getRoot().getPath());
            fail();
        } catch (IOException expected) {
        }
        JniShare.UnZipFileFromAssets("pack.zip", tmp.getRoot().getPath());
        assertEquals("top", read(new File(tmp.getRoot(), "top.txt")));
    }

    @Test(expected = IOException.class)
    public void unZipOfMissingAssetThrows() throws IOException {
        JniShare.UnZipFileFromAssets("missing.zip", tmp.getRoot().getPath());
    }

    @Test
    public void gameLogActionTracksEachOverloadsProperties() {
        // Clearing first means the list holds only the three events logged below.
        ShadowLog.clear();
        // In the expected lines, a two-string call tracks its property as true, an int call tracks
        // the number and a three-string call tracks the third string as the value. The last
        // argument chooses the app id the event is logged under.
        JniShare.SDK_GameLogAction("login", "first", "app1");
        JniShare.SDK_GameLogAction("level", "reached", 3, "app1");
        JniShare.SDK_GameLogAction("shop", "item", "sword", "app2");
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingAnalyticsSDK")) {
            events.add(item.msg);
        }
        assertEquals(Arrays.asList("app1 login {\"first\":true}", "app1 level {\"reached\":3}",
                "app2 shop {\"item\":\"sword\"}"), events);
    }

    @Test
    public void exitGameProcessFinishesKillsOwnProcessesAndExits() {
        String pkg = activity.getPackageName();
        // Of these four process entries, the test expects only pid 101 to be killed: not another
        // app, not the ":push" process and not the entry with pid 0.
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
                process(pkg, 101), process("other.app", 102), process(pkg + ":push", 103), process(pkg, 0)));
        final List<Integer> exits = new ArrayList<>();
        SecurityManager old = System.getSecurityManager();
        // checkExit records the status and throws so that System.exit cannot end the test JVM, and
        // the empty checkPermission lets every other check pass, including putting the old manager
        // back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            JniShare.exitGameProcess(activity);
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(101));
        assertFalse(ShadowProcess.wasKilled(102));
        assertFalse(ShadowProcess.wasKilled(103));
        assertFalse(ShadowProcess.wasKilled(0));
        // System.exit must have been reached exactly once, with status 0.
        assertEquals(Arrays.asList(0), exits);
    }

    private static RunningAppProcessInfo process(String name, int pid) {
        RunningAppProcessInfo info = new RunningAppProcessInfo();
        info.processName = name;
        info.pid = pid;
        return info;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
