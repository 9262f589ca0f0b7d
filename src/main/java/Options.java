/*
 * Holds the two install paths shared by the window and the installer, seeded with per-platform
 * defaults.
 */
import java.io.File;

class Options {
    
    public String xepPath;
    public String pluginPath;
    
    public static final int WIN = 0;
    public static final int UNX = 1;
    public static final int OTHER = 2;

    /**
     * The platform is guessed from the file separator: a backslash means Windows and a slash means
     * Unix-like.
     */
    public int os = File.separator.equals("\\") ? WIN :
	(File.separator.equals("/") ? UNX : OTHER);


    Options() {
	String user = System.getProperty("user.name");

	switch (os) {
	case WIN:
	    xepPath = "C:\\Program Files\\RenderX\\XEP";
	    pluginPath = System.getProperty("user.home") + "\\jedit\\jars";
	    break;
	case UNX:
	    // Root gets a system-wide XEP path; other users get one under their home.
	    if (user.equals("root")) {
		xepPath = "/usr/local/RenderX/XEP";
	    } else {
		xepPath = System.getProperty("user.home") + "/XEP";
	    }
	    pluginPath = System.getProperty("user.home") + "/.jedit/jars";
	    break;
	case OTHER:
	    // Unknown platforms get paths relative to the working directory.
	    xepPath = "XEP";
	    pluginPath = ".jedit" + File.separator + "jars";
	    break;
	default:
	    throw new RuntimeException("cannot happen");
	}
    }
}
