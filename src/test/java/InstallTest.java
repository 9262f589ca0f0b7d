/*
 * Runs Install.start on Options whose paths point into a temporary folder, then opens the XEP.jar
 * it writes with ZipFile and compares its entries with the XEP.jar bundled on the test classpath.
 * options builds those Options and entry reads one archive entry into memory. The tests cover
 * filled XEP.props values, forward slashes for Windows paths, numbered backups of earlier jars and
 * the failure on a missing plugin directory.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Install as Frame joins it: both paths end in a separator. */
public class InstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Options options(String xepPath, File plugins) {
        Options opts = new Options();
        opts.xepPath = xepPath;
        opts.pluginPath = plugins.getPath() + File.separator;
        return opts;
    }

    static byte[] entry(File jar, String name) throws IOException {
        try (ZipFile zip = new ZipFile(jar); InputStream in = zip.getInputStream(zip.getEntry(name))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
            for (int l; (l = in.read(b)) != -1; ) {
                out.write(b, 0, l);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void fillsPlaceholdersAndCopiesOtherEntries() throws Exception {
        File plugins = tmp.newFolder();
        String xep = tmp.newFolder("XEP").getPath() + File.separator;
        new Install(options(xep, plugins)).start();

        File jar = new File(plugins, "XEP.jar");
        String props = new String(entry(jar, "XEP.props"));
        // With xep as /tmp/x/XEP/ on Linux the expected text is xep.home=/tmp/x/XEP/ followed by
        // xep.classpath=/tmp/x/XEP/lib/xep.jar:/tmp/x/XEP/lib/saxon.jar, as the trailing separator
        // lets lib be appended directly.
        assertTrue(props, props.contains("xep.home=" + xep + "\nxep.classpath=" + xep + "lib/xep.jar"
                + File.pathSeparator + xep + "lib/saxon.jar"));
        // No double underscore may remain anywhere in the written props.
        assertFalse(props, props.contains("__"));
        // The bundled jar must be a plain file on disk for File to take its URI.
        File bundled = new File(Install.class.getClassLoader().getResource("XEP.jar").toURI());
        // A byte-identical manifest shows that entries other than XEP.props are copied unchanged.
        assertArrayEquals(entry(bundled, "META-INF/MANIFEST.MF"), entry(jar, "META-INF/MANIFEST.MF"));
    }

    @Test
    public void windowsPathGetsForwardSlashes() throws Exception {
        File plugins = tmp.newFolder();
        Options opts = options("C:\\Program Files\\RenderX\\XEP\\", plugins);
        opts.os = Options.WIN;
        new Install(opts).start();
        String props = new String(entry(new File(plugins, "XEP.jar"), "XEP.props"));
        // With os set to WIN, every backslash in the home path becomes a forward slash.
        assertTrue(props, props.contains("xep.home=C:/Program Files/RenderX/XEP/\n"));
    }

    @Test
    public void keepsEarlierJarsAsOrig() throws Exception {
        File plugins = tmp.newFolder();
        File jar = new File(plugins, "XEP.jar");
        Files.write(jar.toPath(), "old".getBytes());
        Install install = new Install(options(tmp.getRoot().getPath() + File.separator, plugins));
        install.start();
        // The first run moves the existing jar aside as XEP.jar.orig.0 before writing the new one.
        assertEquals("old", new String(Files.readAllBytes(new File(plugins, "XEP.jar.orig.0").toPath())));
        byte[] first = Files.readAllBytes(jar.toPath());
        install.start();
        assertEquals("old", new String(Files.readAllBytes(new File(plugins, "XEP.jar.orig.0").toPath())));
        // The second run keeps .orig.0 and moves the jar from the first run to .orig.1, so each
        // backup gets the next number.
        assertArrayEquals(first, Files.readAllBytes(new File(plugins, "XEP.jar.orig.1").toPath()));
        assertTrue(jar.isFile());
    }

    @Test(expected = IOException.class)
    public void missingPluginDirectoryFails() throws Exception {
        // The plugin path names a directory that does not exist, so start must throw IOException.
        new Install(options(tmp.getRoot().getPath(), new File(tmp.getRoot(), "missing"))).start();
    }

    @Test
    public void replaceEndsWhenReplacementContainsSearchedText() {
        // Replacing each backslash with two gives a\\b\\; because the replacement contains the
        // searched text, the search has to resume after each insert, or it would keep finding
        // backslashes it just added.
        assertEquals("a\\\\b\\\\", new Install(new Options()).replace("a\\b\\", "\\", "\\\\"));
    }
}
