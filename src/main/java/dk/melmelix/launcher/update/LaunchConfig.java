/*
 * Holds how the game process is started: main class, class path entries, JVM arguments and game
 * arguments. The constructor copies each list into its own ArrayList and the getters return
 * read-only views, so later changes to the caller's lists do not reach it. A null list makes the
 * constructor throw.
 */
package dk.melmelix.launcher.update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LaunchConfig {
    private final String mainClass;
    private final List<String> classPath;
    private final List<String> jvmArgs;
    private final List<String> gameArgs;

    public LaunchConfig(String mainClass, List<String> classPath, List<String> jvmArgs, List<String> gameArgs) {
        this.mainClass = mainClass;
        this.classPath = new ArrayList<String>(classPath);
        this.jvmArgs = new ArrayList<String>(jvmArgs);
        this.gameArgs = new ArrayList<String>(gameArgs);
    }

    public String getMainClass() {
        return mainClass;
    }

    public List<String> getClassPath() {
        return Collections.unmodifiableList(classPath);
    }

    public List<String> getJvmArgs() {
        return Collections.unmodifiableList(jvmArgs);
    }

    public List<String> getGameArgs() {
        return Collections.unmodifiableList(gameArgs);
    }
}
