/*
 * Reads the transfer login ID and password from the config resource bundle once, when the class
 * loads.
 */
package velvelio.esunutil.io.filetransfer;

import java.util.ResourceBundle;

public class SocketParams {
	protected static ResourceBundle dmres = ResourceBundle.getBundle("velvelio.esunutil.io.config");
	protected static String ID = dmres.getString("filetransfer_ID");
	protected static String PASSWD = dmres.getString("filetransfer_PASSWD");
}
