/*
 * Checks the default XEP and plugin paths that Options derives from the user.name and user.home
 * system properties, restoring both afterwards because they are shared by the whole JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void defaultPathsOnSlashPlatform() {
        // Skips rather than fails where the separator is not a slash.
        assumeTrue(File.separator.equals("/"));
        String name = System.getProperty("user.name");
        String home = System.getProperty("user.home");
        try {
            System.setProperty("user.home", "/home/someone");
            // For root the XEP path is the fixed /usr/local/RenderX/XEP, while other users get XEP
            // under their home; the plugin path is home/.jedit/jars in both cases.
            System.setProperty("user.name", "root");
            Options opts = new Options();
            assertEquals("/usr/local/RenderX/XEP", opts.xepPath);
            assertEquals("/home/someone/.jedit/jars", opts.pluginPath);

            System.setProperty("user.name", "someone");
            opts = new Options();
            assertEquals("/home/someone/XEP", opts.xepPath);
            assertEquals("/home/someone/.jedit/jars", opts.pluginPath);
        } finally {
            System.setProperty("user.name", name);
            System.setProperty("user.home", home);
        }
    }
}
