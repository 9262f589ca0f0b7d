/*
 * Writes a plugin jar into the chosen jEdit plugin directory by copying the XEP.jar bundled on the
 * classpath, entry by entry. Any existing XEP.jar there is first renamed aside rather than
 * overwritten. The XEP.props entry is rewritten on the way, with its placeholders replaced by the
 * XEP path and the platform's path separator. Every other entry is copied unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Install {
	
    private static final boolean DEBUG = true ;

    public Install(Options opts) {
	this.opts = opts;
    }

    /**
     * Falls back to the system class loader when the class has no loader of its own.
     */
    private InputStream resourceAsStream(String name) {
	return loader == null ?
	    ClassLoader.getSystemResourceAsStream(name)
	    : loader.getResourceAsStream(name);
    }

    public void start() throws IOException {
	ZipInputStream zin = new ZipInputStream(resourceAsStream("XEP.jar"));
	try {
	    saveOrig(new File(opts.pluginPath, "XEP.jar").getPath());
	    ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(
		    new File(opts.pluginPath, "XEP.jar")));
	    try {
		ZipEntry entry;
		// Each entry is read fully into memory before it is written, because XEP.props must be
		// complete before its text can be edited.
		while((entry = zin.getNextEntry()) != null) {
		    ByteArrayOutputStream bo = new ByteArrayOutputStream();
		    byte[] b = new byte[1024];
		    for (;;) {
			int l = zin.read(b, 0, 1024);
			if (l == -1) {
			    break;
			}
			bo.write(b, 0, l);
		    }
		    byte[] res = bo.toByteArray();
		    // Fill the placeholders of the bundled XEP.props with the chosen paths
		    if (entry.getName().equals("XEP.props")) {
			String props = new String(res);
			String xep = opts.xepPath;
			// On Windows, backslashes become forward slashes, so C:\Program Files\RenderX\XEP\
			// turns into C:/Program Files/RenderX/XEP/.
			if (opts.os == opts.WIN) {
			    xep = replace(xep, "\\", "/");
			}
			props = replaceAll(new String[][] {
						{"__XEP_HOME__", xep},
						{"__SEPARATOR__", File.pathSeparator}
					    }, props);
			// A fresh entry drops the template's size and CRC, which no longer match the edited
			// text.
			entry = new ZipEntry("XEP.props");
			res = props.getBytes();
			entry.setSize(res.length);
		    }

		    // The bundled jar may be compressed otherwise than zout compresses.
		    entry.setCompressedSize(-1);
		    zout.putNextEntry(entry);
		    zout.write(res, 0, res.length);
		    zout.closeEntry();
		}
	    } finally {
		zout.close();
	    }
	} finally {
	    zin.close();
	}
    }

    public String replace(String s, String from, String to) {
	int ind;
	int offs = 0;
	while((ind = s.indexOf(from, offs)) != -1) {
	    s = s.substring(0, ind) + to + s.substring(ind + from.length());
	    // Searching resumes after the inserted text, so a replacement that itself contains from is
	    // not replaced again.
	    offs = ind + to.length();
	}
	return s;
    }

    private String replaceAll(String[][] from_to, String s) throws IOException {
	for (int i = 0; i != from_to.length; ++i) {
	    s = replace(s, from_to[i][0], from_to[i][1]);
	}
	return s;
    }

    private void saveOrig(String fn) throws IOException {
	File orig = new File(fn);

	if (!orig.exists()) {
	    return;
	}

	// Picks the first free numeric suffix. With XEP.jar and XEP.jar.orig.0 present, the old jar
	// becomes XEP.jar.orig.1.
	int i = 0;
	do {
	    orig = new File(fn + ".orig." + i++);
	} while (orig.exists());

	new File(fn).renameTo(orig);
    }

    private Options opts;
    private ClassLoader loader = Install.class.getClassLoader();

}
