/*
 * Builds and starts the game's Java process from the manifest's launch settings and the saved
 * config. The command is the java command, the JVM arguments, -cp with the class path, the main
 * class and the game arguments, with placeholders filled in from the config. The process runs in
 * the install folder, and this method returns without waiting for it.
 */
package dk.melmelix.launcher.update;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessLauncher {
    public static void launch(LauncherConfig config, Manifest manifest) throws Exception {
        LaunchConfig launchConfig = manifest.getLaunchConfig();
        if (launchConfig.getMainClass().trim().isEmpty()) {
            throw new IllegalStateException("Manifest mangler mainClass.");
        }

        List<String> command = new ArrayList<String>();
        command.add(config.getJavaPath());

        for (String arg : launchConfig.getJvmArgs()) {
            command.add(replace(arg, config));
        }

        command.add("-cp");
        command.add(buildClassPath(config.getInstallDir(), launchConfig.getClassPath()));
        command.add(launchConfig.getMainClass());

        for (String arg : launchConfig.getGameArgs()) {
            command.add(replace(arg, config));
        }

        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(config.getInstallDir());
        // The game writes to the launcher's own console; unread pipes would fill and stop it.
        builder.inheritIO();
        builder.start();
    }

    /**
     * Resolves each '/'-separated entry under the install folder and joins the entries with the
     * platform separator. On Windows with install folder C:\g, ["libs/a.jar", "c.jar"] gives
     * C:\g\libs\a.jar;C:\g\c.jar.
     */
    private static String buildClassPath(File installDir, List<String> classPath) {
        StringBuilder text = new StringBuilder();
        for (String entry : classPath) {
            if (text.length() > 0) {
                text.append(File.pathSeparatorChar);
            }
            text.append(new File(installDir, entry.replace('/', File.separatorChar)).getAbsolutePath());
        }
        return text.toString();
    }

    /**
     * Substitutions run in sequence, so text inserted for one placeholder is scanned by the later
     * ones. gameDir also maps to the install folder.
     */
    private static String replace(String value, LauncherConfig config) {
        String installPath = config.getInstallDir().getAbsolutePath();
        return value
                .replace("${installDir}", installPath)
                .replace("${gameDir}", installPath)
                .replace("${assetsDir}", new File(config.getInstallDir(), "assets").getAbsolutePath())
                .replace("${username}", config.getUsername())
                .replace("${uuid}", config.getUuid())
                .replace("${accessToken}", config.getAccessToken())
                .replace("${userType}", config.getUserType());
    }
}
