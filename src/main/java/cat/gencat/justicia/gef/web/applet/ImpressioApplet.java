/*
 * Prints labels on a JavaPOS receipt printer from an applet. start reads the page parameters into
 * fields and then runs run on a separate thread. run opens and sets up the printer, loads the
 * label XML from the URL parameter, and prints each label as a Code 128 barcode followed by three
 * captioned lines. It then cuts the paper if the printer can, and the finally block always
 * disables, releases and closes the device.
 */
package cat.gencat.justicia.gef.web.applet;

import static jpos.POSPrinterConst.*;

import cat.gencat.justicia.gef.model.xmlbeans.ArrelDocument;
import cat.gencat.justicia.gef.model.xmlbeans.EtiquetaType;

import java.applet.Applet;
import java.io.IOException;
import java.net.URL;

import jpos.JposException;
import jpos.POSPrinter;

import org.apache.xmlbeans.XmlException;

public class ImpressioApplet extends Applet implements Runnable {
	
	private static final long serialVersionUID = -4622770240324128230L;

	private static final String ESC = "\u001B";
	
	private static final String LINEFEED = "\n";
	
	private static final int PERCENTAGE = 80;

	private transient Thread fil = null;
	
	private String url = "";

	private String linia1Cap = "";
	
	private String linia2Cap = "";
	
	private String linia3Cap = "";
	
	@Override
	public void start() {
		// A new thread is made only when none is held; stop just clears the reference, so a print
		// already running carries on to the end.
		if (fil == null) {
			fil = new Thread(this, "Impressio");
			// Parameters are read before the thread starts, so run sees the final values.
			obteParametres();
			fil.start();
		}
	}
	
	/**
	 * A missing parameter leaves its field as the empty string.
	 */
	public void obteParametres() {
		if (getParameter("URL") != null) {
			url = getParameter("URL");
		}
		
		if (getParameter("linia1Cap") != null) {
			linia1Cap = getParameter("linia1Cap");
		}
		
		if (getParameter("linia2Cap") != null) {
			linia2Cap = getParameter("linia2Cap");
		}
		
		if (getParameter("linia3Cap") != null) {
			linia3Cap = getParameter("linia3Cap");
		}
	}

	@Override
	public void stop() {
		fil = null;
	}
	
	public void run() {
		POSPrinter printer = new POSPrinter();
		try {
			printer.open("L90");

			printer.claim(1);
			printer.setDeviceEnabled(true);
		    printer.setCharacterSet(1252);
		    printer.setMapMode(PTR_MM_METRIC);

		    URL xml = new URL(url);
		    // station 2 = receipt; 11 starts a transaction, 12 prints it
		    printer.transactionPrint(2, 11);
		    
		    ArrelDocument docu = ArrelDocument.Factory.parse(xml.openStream());
		    
		    for (EtiquetaType etiq : docu.getArrel().getEtiquetaArray()) {
		    	preparaParametres(etiq);

		    	// If the printer has no receipt barcode support, no part of any label is printed.
		    	if (printer.getCapRecBarCode()) {
		    		
		    		// Line spacing is halved around the barcode and restored afterwards, so a
		    		// spacing of 40 becomes 20, then 40 again.
		    		int oldValue = printer.getRecLineSpacing();
		            printer.setRecLineSpacing(oldValue / 2);
		            printer.printBarCode(2, etiq.getCodiBarres().toUpperCase(), PTR_BCS_Code128, 700, 7000, PTR_BC_CENTER, PTR_BC_TEXT_BELOW);
		            printer.printNormal(2, LINEFEED);
		            printer.setRecLineSpacing(oldValue);
		    		
		    		// ESC|bC prints the caption in bold, and ESC|N switches back to normal text
		    		// for the value.
		    		printer.printNormal(2, ESC + "|bC" + linia1Cap + ESC + "|N" + etiq.getLinia1() + LINEFEED);
		    		printer.printNormal(2, ESC + "|bC" + linia2Cap + ESC + "|N" + etiq.getLinia2() + LINEFEED);
		    		printer.printNormal(2, ESC + "|bC" + linia3Cap + ESC + "|N" + etiq.getLinia3()  + LINEFEED);
		    	}	
		    }
		        
		    if (printer.getCapRecPapercut()) {
		        // Paper is fed to the cutter first so that the cut falls after the last label.
		        printer.markFeed(PTR_MF_TO_CUTTER);
		        printer.cutPaper(PERCENTAGE);
			}
		        
		    printer.transactionPrint(2, 12);
		    
		} catch (JposException e) {
			e.printStackTrace();
		} catch (XmlException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each step has its own try, so one failure doesn't skip the later release or close.
			try { printer.setDeviceEnabled(false); } catch (JposException e) {}
			try { printer.release(); } catch (JposException e) {}
			try { printer.close(); } catch (JposException e) {}
		}
	}
	
	/**
	 * Missing lines become empty strings, so the concatenation prints nothing instead of "null".
	 */
	private void preparaParametres(EtiquetaType etiq) {
    	if (etiq.getLinia1() == null) {
    		etiq.setLinia1("");
    	}	
    	if (etiq.getLinia2() == null) {
    		etiq.setLinia2("");
    	}	
    	if (etiq.getLinia3() == null) {
    		etiq.setLinia3("");
    	}	
    }
}
