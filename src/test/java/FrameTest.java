/*
 * Builds Frame windows from Options and drives their buttons from the test thread, handing every
 * click to the Swing event thread and then polling for the modal dialog the click raises. The
 * frame field is shared by each test and close, which disposes it after every test so no window
 * outlives its test. pressInstall and showingDialog find that dialog, read its JOptionPane message
 * and dispose it so the blocked click can return.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The setup window, opened as Setup.main opens it; needs a display. The success path is never
 * reached here, since it calls System.exit.
 */
public class FrameTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Frame frame;

    @After
    public void close() throws Exception {
        if (frame != null) {
            // Disposing on the event thread and waiting for it means the window is gone before the
            // next test builds its own.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    public void opensWithTheDefaults() {
        Options opts = new Options();
        frame = new Frame(opts);
        // The constructor shows the window itself, since nothing here calls setVisible.
        assertTrue(frame.isShowing());
        assertEquals(opts.pluginPath, frame.plugin.path.getText());
        assertEquals(opts.xepPath, frame.xep.path.getText());
    }

    @Test
    public void installWithoutXepDirectoryShowsError() throws Exception {
        File plugins = tmp.newFolder();
        String xep = new File(tmp.getRoot(), "missing").getPath();
        frame = open(xep, plugins.getPath());
        assertEquals("XEP isn't installed in the directory " + xep, pressInstall());
        // An empty plugin folder shows that nothing was written once the XEP directory check
        // failed.
        assertEquals(0, plugins.list().length);
        assertTrue(frame.isShowing());
    }

    @Test
    public void failedInstallShowsErrorAndEnablesInstall() throws Exception {
        // Here the XEP directory exists but the plugin directory does not, so the error comes from
        // the install step and its message begins with the plugin path.
        String plugins = new File(tmp.getRoot(), "missing").getPath();
        frame = open(tmp.newFolder().getPath(), plugins);
        String message = pressInstall();
        assertTrue(message, message.startsWith("Installation failed. The problem source is: " + plugins));
        assertTrue(frame.install.isEnabled());
    }

    @Test
    public void browsePutsChosenDirectoryIntoField() throws Exception {
        File dir = tmp.newFolder();
        frame = new Frame(new Options());
        // invokeLater rather than invokeAndWait, because the click opens a modal file chooser that
        // keeps the event-thread call from returning until it closes; waiting on it would hang the
        // test.
        SwingUtilities.invokeLater(frame.xep.browse::doClick);
        showingDialog();
        SwingUtilities.invokeAndWait(() -> {
            frame.xep.filechooser.setSelectedFile(dir);
            frame.xep.filechooser.approveSelection();
        });
        // This empty task runs only after the events queued before it, so the field update made
        // once the chooser closes is done before the assertion reads it.
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(dir.getAbsolutePath(), frame.xep.path.getText());
    }

    Frame open(String xepPath, String pluginPath) {
        Options opts = new Options();
        opts.xepPath = xepPath;
        opts.pluginPath = pluginPath;
        return new Frame(opts);
    }

    /** Presses Install, then reads and closes the message dialog that it shows. */
    String pressInstall() throws Exception {
        SwingUtilities.invokeLater(frame.install::doClick);
        JDialog dialog = showingDialog();
        // The message is read from the option pane that fills the dialog's content pane, before
        // the dialog is disposed.
        Object message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
        SwingUtilities.invokeAndWait(dialog::dispose);
        // Flushes the queue so the click handler has finished, e.g. re-enabling Install, before
        // the caller asserts.
        SwingUtilities.invokeAndWait(() -> {});
        return (String) message;
    }

    static JDialog showingDialog() throws InterruptedException {
        // Polls 100 times with 100 ms pauses, about ten seconds, and returns the first showing
        // JDialog, failing with AssertionError if none appears.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog is showing");
    }
}
