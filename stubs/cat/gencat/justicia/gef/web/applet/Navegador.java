// Stands in for the browser: the page's <param>s are system properties.
package cat.gencat.justicia.gef.web.applet;

import java.applet.AppletStub;
import java.lang.reflect.Proxy;

public class Navegador {

	public static void main(String[] args) {
		ImpressioApplet applet = new ImpressioApplet();
		applet.setStub((AppletStub) Proxy.newProxyInstance(null,
				new Class<?>[] { AppletStub.class }, (p, metode, nom) -> System.getProperty((String) nom[0])));
		applet.init();
		applet.start();
	}
}
