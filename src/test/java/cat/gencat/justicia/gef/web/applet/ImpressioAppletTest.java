/*
 * Runs the applet on label XML through the Navegador browser stub and compares captured standard
 * output with the expected printer calls. The second test switches capability flags on the shared
 * L90 registry entry and restores each one before the next check.
 */
package cat.gencat.justicia.gef.web.applet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;

import org.junit.Test;

public class ImpressioAppletTest {

	/**
	 * The second label lacks linia1 and linia3, which IMPRES expects as empty lines; the codes a
	 * and b are expected to print as A and B.
	 */
	private static final String ETIQUETES = "<arrel xmlns='http://justicia.gencat.cat/gef/model/xmlbeans'>"
			+ "<etiqueta codiBarres='a' linia1='u' linia2='d' linia3='t'/><etiqueta codiBarres='b' linia2='x'/></arrel>";

	private static final String IMPRES = etiqueta("A", "u", "d", "t") + etiqueta("B", "", "x", "");

	private static final String TALL = "markFeed [2]\ncutPaper [80]\n";

	/**
	 * Each of the three lines is caption i in bold (ESC|bC), then normal text (ESC|N) and the
	 * line's text; imprimeix sets the captions to 0, 1 and 2.
	 */
	private static String etiqueta(String codi, String... linies) {
		String text = "setRecLineSpacing [15]\nprintBarCode [2, " + codi + ", 110, 700, 7000, -2, -13]\n"
				+ "printNormal [2, \\n]\nsetRecLineSpacing [30]\n";
		for (int i = 0; i < 3; i++) {
			text += "printNormal [2, ESC|bC" + i + "ESC|N" + linies[i] + "\\n]\n";
		}
		return text;
	}

	private String imprimeix(String xml) throws Exception {
		System.setProperty("URL", Files.write(Files.createTempFile(null, null), xml.getBytes()).toUri().toString());
		for (int i = 0; i < 3; i++) {
			System.setProperty("linia" + (i + 1) + "Cap", "" + i);
		}
		PrintStream sortida = System.out;
		ByteArrayOutputStream impres = new ByteArrayOutputStream();
		System.setOut(new PrintStream(impres));
		Navegador.main(null);
		// Printing runs on the Impressio thread, so joining it means all output is captured before
		// System.out is restored.
		for (Thread fil : Thread.getAllStackTraces().keySet()) {
			if (fil.getName().equals("Impressio")) {
				fil.join();
			}
		}
		System.setOut(sortida);
		return impres.toString();
	}

	@Test
	public void imprimeixITalla() throws Exception {
		assertEquals(IMPRES + TALL, imprimeix(ETIQUETES));
	}

	@Test
	public void capacitatsIErrors() throws Exception {
		JposEntry entrada = JposServiceLoader.getManager().getEntryRegistry().getJposEntry("L90");
		entrada.modifyPropertyValue("CapRecBarCode", false);
		assertEquals(TALL, imprimeix(ETIQUETES));
		entrada.modifyPropertyValue("CapRecBarCode", true);
		entrada.modifyPropertyValue("CapRecPapercut", false);
		assertEquals(IMPRES, imprimeix(ETIQUETES));
		entrada.modifyPropertyValue("CapRecPapercut", true);
		// Unterminated XML prints nothing, not even the cut.
		assertEquals("", imprimeix("<arrel"));
	}
}
