package dk.melmelix.launcher.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

import stubs.AuthHost;

public class MicrosoftAuthServiceTest {
    private static final ProgressListener IGNORE = new ProgressListener() {
        @Override
        public void onProgress(String message, int percent) {
        }
    };

    private AuthHost host;

    private MicrosoftAuthService start(long codeLifetime) throws Exception {
        host = new AuthHost(0, "Spiller", codeLifetime);
        System.setProperty("sommerclient.authUrl", host.url());
        return new MicrosoftAuthService();
    }

    @After
    public void stop() {
        host.stop();
        System.clearProperty("sommerclient.authUrl");
    }

    @Test
    public void confirmedCodeGivesSavedOnlineSession() throws Exception {
        MicrosoftAuthService auth = start(60);
        MicrosoftAuthService.DeviceCodeResponse code = auth.requestDeviceCode();
        new URL(code.getVerificationUri() + "?code=" + code.getUserCode()).openStream().close();

        LauncherConfig config = new LauncherConfig();
        config.applyAuth(auth.loginWithDeviceCode(code, IGNORE));
        config.save();

        LauncherConfig loaded = LauncherConfig.load();
        assertEquals("Spiller", loaded.getUsername());
        assertEquals("mojang", loaded.getUserType());
        assertEquals(config.getAccessToken(), loaded.getAccessToken());
        assertEquals(32, loaded.getUuid().length());
    }

    @Test
    public void unconfirmedCodeExpiresAndLeavesConfigOffline() throws Exception {
        MicrosoftAuthService auth = start(2);
        MicrosoftAuthService.DeviceCodeResponse code = auth.requestDeviceCode();

        LauncherConfig config = new LauncherConfig();
        IOException error = assertThrows(IOException.class, () -> config.applyAuth(auth.loginWithDeviceCode(code, IGNORE)));
        assertEquals("Microsoft koden er udløbet.", error.getMessage());
        assertFalse(config.hasOnlineSession());
    }
}
