/**
 * Builds the platform default options and opens the setup window with them.
 */
public class Setup	{
    public static void main( String[] args ){
	Options opts = new Options();
	new Frame(opts);
    }
}
