package dk.melmelix.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.UpdateHost;

public class ProcessLauncherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startsGameWithClassPathAndReplacedPlaceholders() throws Exception {
        File installDir = folder.getRoot();
        LauncherConfig config = new LauncherConfig();
        config.setInstallDir(installDir);
        config.setUsername("Mads");
        UpdateHost host = new UpdateHost(0);
        try {
            Manifest manifest = ManifestParser.read(new URL(host.manifestUrl()));
            UpdaterTest.update(installDir, manifest);
            ProcessLauncher.launch(config, manifest);
        } finally {
            host.stop();
        }

        File record = new File(installDir, "launch-args.txt");
        for (int i = 0; i < 100 && !record.exists(); i++) {
            Thread.sleep(100);
        }
        String text = new String(Files.readAllBytes(record.toPath()), "UTF-8");
        String dir = installDir.getAbsolutePath();
        assertTrue(text.startsWith("cp: " + dir + "/bin/sommerclient.jar\n"));
        assertTrue(text.contains("jvm: -Djava.library.path=" + dir + "/natives\n"));
        assertTrue(text.contains("arg: --username\narg: Mads\n"));
        assertTrue(text.contains("arg: --gameDir\narg: " + dir + "\narg: --assetsDir\narg: " + dir + "/assets\n"));
        assertTrue(text.contains("arg: --uuid\narg: " + config.getUuid() + "\narg: --accessToken\narg: 0\narg: --userType\narg: legacy\n"));
        assertFalse(text.contains("${"));
    }

    @Test
    public void gameWithMuchOutputIsNotBlocked() throws Exception {
        File installDir = folder.newFolder("game");
        LauncherConfig config = new LauncherConfig();
        config.setInstallDir(installDir);
        File classes = new File(ChattyGame.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File file = folder.newFile("manifest.json");
        Files.write(file.toPath(), ("{\"mainClass\": \"" + ChattyGame.class.getName() + "\", \"classPath\": [\""
                + installDir.toPath().relativize(classes.toPath()) + "\"]}").getBytes("UTF-8"));
        ProcessLauncher.launch(config, ManifestParser.read(file.toURI().toURL()));

        File done = new File(installDir, "done.txt");
        for (int i = 0; i < 100 && !done.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.exists());
    }

    /** A game that logs 128 KB, twice what an unread pipe holds, before it gets to its work. */
    public static class ChattyGame {
        public static void main(String[] args) throws Exception {
            char[] line = new char[1023];
            Arrays.fill(line, '.');
            for (int i = 0; i < 128; i++) {
                System.out.println(line);
            }
            new File("done.txt").createNewFile();
        }
    }

    @Test
    public void manifestWithoutMainClassIsRefused() throws Exception {
        File file = folder.newFile("manifest.json");
        Files.write(file.toPath(), "{\"files\": []}".getBytes("UTF-8"));
        Manifest manifest = ManifestParser.read(file.toURI().toURL());
        assertEquals("Manifest mangler mainClass.",
                assertThrows(IllegalStateException.class, () -> ProcessLauncher.launch(new LauncherConfig(), manifest)).getMessage());
    }
}
