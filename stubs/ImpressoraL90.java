// Stands in for the L90 printer, a device: writes each transaction (11 to 12) that it prints to standard output.
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.POSPrinterService115;

public class ImpressoraL90 implements JposServiceInstanceFactory {

	public JposServiceInstance createInstance(String nom, JposEntry entrada) {
		Map<String, Object> valors = new HashMap<>();
		List<String> transaccio = new ArrayList<>();
		return (JposServiceInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { POSPrinterService115.class, JposServiceInstance.class }, (p, metode, args) -> {
			String crida = metode.getName();
			String propietat = crida.substring(3);
			if (crida.startsWith("get")) {
				return valors.getOrDefault(propietat, entrada.getPropertyValue(propietat));
			}
			if (crida.startsWith("set")) {
				valors.put(propietat, args[0]);
			}
			// Unlike JavaPOS, where calls made outside a transaction print at once, here any calls
			// made before a transactionPrint with 11 are dropped unprinted.
			if (crida.equals("transactionPrint")) {
				if (args[1].equals(12)) {
					transaccio.forEach(System.out::println);
				}
				transaccio.clear();
			} else {
				transaccio.add((crida + " " + Arrays.toString(args)).replace("\u001B", "ESC").replace("\n", "\\n"));
			}
			return null;
		});
	}
}
