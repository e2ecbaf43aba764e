package dk.melmelix.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class LauncherConfigTest {
    @Test
    public void savedSettingsAreLoadedAgain() {
        File installDir = new File("spilmappe").getAbsoluteFile();
        LauncherConfig config = LauncherConfig.load();
        config.setInstallDir(installDir);
        config.setUsername("Mads");
        config.save();

        LauncherConfig loaded = LauncherConfig.load();
        assertEquals("Mads", loaded.getUsername());
        assertEquals(installDir, loaded.getInstallDir());
        assertEquals(config.getUuid(), loaded.getUuid());
        assertTrue(new File(".sommerclient-launcher/launcher.properties").isFile());
    }

    @Test
    public void emptyNameBecomesSommer() {
        LauncherConfig config = new LauncherConfig();
        config.setUsername("Mads");
        config.setUsername("  ");
        assertEquals("Sommer", config.getUsername());
    }

    @Test
    public void onlyChangedNameDropsOnlineSessionAndGetsOwnUuid() {
        LauncherConfig config = new LauncherConfig();
        config.applyAuth(new MinecraftAuthResult("Konto", "kontouuid", "token", "refresh", System.currentTimeMillis() + 60000));
        config.setUsername("Konto");
        assertEquals("mojang", config.getUserType());

        config.setUsername("Anden");
        assertFalse(config.hasOnlineSession());
        assertEquals("legacy", config.getUserType());
        assertEquals("0", config.getAccessToken());
        String uuid = config.getUuid();
        assertNotEquals("kontouuid", uuid);
        config.setUsername("Tredje");
        assertNotEquals(uuid, config.getUuid());
    }
}
