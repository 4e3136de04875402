// A stand-in for a browser's applet host, not part of the program: it hands Fourier2D the page's
// parameters (name=value arguments) and the folder it runs in as the page's folder, calls init()
// and start(), and shows the applet in a window. Run from the project's root after the build:
//   java -cp target/classes stubs/AppletHost.java param0=1
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub {
	Map<String, String> params = new HashMap<String, String>();
	URL base;

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost();
		for ( String a : args ) {
			int k = a.indexOf('=');
			host.params.put(a.substring(0, k), a.substring(k+1));
		}
		host.base = new File(System.getProperty("user.dir")).toURI().toURL();

		Fourier2D applet = new Fourier2D();
		applet.setStub(host);
		JFrame frame = new JFrame("Fourier2D");
		frame.getContentPane().add(applet);
		applet.init();
		applet.start();
		frame.setSize(600,550);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public boolean isActive() {
		return true;
	}
	public URL getDocumentBase() {
		return base;
	}
	public URL getCodeBase() {
		return base;
	}
	public String getParameter(String name) {
		return params.get(name);
	}
	public AppletContext getAppletContext() {
		return null;
	}
	public void appletResize(int width, int height) {
	}
}
