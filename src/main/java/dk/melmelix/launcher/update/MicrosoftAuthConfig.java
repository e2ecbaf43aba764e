package dk.melmelix.launcher.update;

public class MicrosoftAuthConfig {
    // Skift denne til din Azure app/client id fra Microsoft.
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
}
