package dk.melmelix.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.UpdateHost;

public class UpdaterTest {
    private static UpdateHost host;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startHost() throws Exception {
        host = new UpdateHost(0);
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    @Test
    public void downloadsMissingAndChangedFilesAndLeavesCurrentOnes() throws Exception {
        File installDir = folder.newFolder("spil");
        Manifest manifest = ManifestParser.read(new URL(host.manifestUrl()));

        assertTrue(update(installDir, manifest).contains("Downloader: bin/sommerclient.jar"));
        assertMatchesManifest(installDir, manifest);
        assertEquals(Arrays.asList("OK: bin/sommerclient.jar", "OK: options.txt", "Alle filer er opdateret."),
                update(installDir, manifest));

        Files.write(new File(installDir, "options.txt").toPath(), "lang:en_US\n".getBytes("UTF-8"));
        List<String> messages = update(installDir, manifest);
        assertTrue(messages.contains("OK: bin/sommerclient.jar"));
        assertTrue(messages.contains("Downloader: options.txt"));
        assertMatchesManifest(installDir, manifest);
    }

    @Test
    public void refusesWrongHashPathOutsideAndNonObjectManifest() throws Exception {
        File installDir = folder.newFolder("spil");
        String source = write("kilde.txt", "data").toString();

        Manifest wrongHash = ManifestParser.read(write("hash.json",
                "{\"files\": [{\"path\": \"kilde.txt\", \"url\": \"" + source + "\", \"sha256\": \"abc123\"}]}"));
        assertEquals("Hash passer ikke for kilde.txt",
                assertThrows(IllegalStateException.class, () -> update(installDir, wrongHash)).getMessage());

        Manifest outside = ManifestParser.read(write("sti.json",
                "{\"files\": [{\"path\": \"../ude.txt\", \"url\": \"" + source + "\"}]}"));
        assertEquals("Ugyldig sti i manifest: ../ude.txt",
                assertThrows(IllegalStateException.class, () -> update(installDir, outside)).getMessage());
        assertFalse(new File(folder.getRoot(), "ude.txt").exists());

        URL list = write("liste.json", "[{\"files\": []}]");
        assertEquals("Manifest er ikke et JSON object.",
                assertThrows(IllegalArgumentException.class, () -> ManifestParser.read(list)).getMessage());
    }

    private URL write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.toURI().toURL();
    }

    static List<String> update(File installDir, Manifest manifest) throws Exception {
        List<String> messages = new ArrayList<String>();
        new Updater(installDir, manifest).update(new ProgressListener() {
            @Override
            public void onProgress(String message, int percent) {
                if (messages.isEmpty() || !messages.get(messages.size() - 1).equals(message)) {
                    messages.add(message);
                }
            }
        });
        return messages;
    }

    private static void assertMatchesManifest(File installDir, Manifest manifest) throws Exception {
        for (ManifestFile file : manifest.getFiles()) {
            assertEquals(file.getSha256(), HashUtil.sha256(new File(installDir, file.getPath())));
        }
    }
}
