/*
 * Reads string settings from a local properties file and falls back to a built-in default table
 * for keys the file lacks. readBool and readInt parse those strings, and write saves one changed
 * key by rewriting the file. A database name given to either GUI entry class replaces db.name
 * after the file is loaded.
 */
package rs.nom.dev.ugo;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import rs.nom.dev.ugo.gui.Maloprodaja;
import rs.nom.dev.ugo.gui.UgoDesktop;
import rs.nom.dev.ugo.util.Utils;

public class UgoConfiguration {

	private Properties properties;
	/**
	 * These defaults are shared by all instances and are used only when the loaded properties lack
	 * a key.
	 */
	private static final Map<String, String> defaults = new HashMap<>();
	private String localConfigFile;

	static {
		defaults.put("kasa.broj", "1");
		defaults.put("print_client.pos_host", "localhost");
		defaults.put("print_client.pos_tcpport", "4321");
		defaults.put("print_server.pos_device", "LPT1");
		defaults.put("print_server.pos_tcpport", "4321");
		defaults.put("db.host", "localhost");
		defaults.put("db.name", "ugo");
		defaults.put("db.user", "root");
		defaults.put("db.pass", "");
		defaults.put("web.host", "127.0.0.1");
		// address whose route gives the main register's LAN IP (no packet is sent)
		defaults.put("ip_probe.address", "8.8.8.8");
		// The name includes the year at class load, giving xml_log_<year>.txt.
		defaults.put("kasa.xml_log", "xml_log_" + Calendar.getInstance().get(Calendar.YEAR) + ".txt");
		defaults.put("kasa.glavna", "yes");
		defaults.put("db.backuppath", "c:\\temp\\");
		defaults.put("lang", "hr");
		defaults.put("certificate.use_original", "no");
		defaults.put("printer.prints_latin2", "no");
		defaults.put("izdaje_racun", "yes");
		defaults.put("comp.broj", "1");
		defaults.put("debug_mode", "no");
		defaults.put("demo_mode", "no");
		defaults.put("button_width", "126");
		defaults.put("button_height_large", "80");
		defaults.put("button_height_small", "43");
		defaults.put("divider_location", "250");
		
		if("yes".equals(defaults.get("demo_mode"))) {
			defaults.put("print_server.pos_device", "VIRTUAL");
			defaults.put("db.host", "203.0.113.10");
			defaults.put("db.name", "demo_db");
			defaults.put("db.user", "demo_user");
			defaults.put("db.pass", "DB_PASSWORD_PLACEHOLDER");
			defaults.put("lang", "cz");
			defaults.put("certificate.use_original", "yes");
			defaults.put("certificate.filename", "keys/demo_certificate.p12");
			defaults.put("certificate.password", "CERT_PASSWORD_PLACEHOLDER");			
		}
		if (Utils.isWindows()) {
			defaults.put("db.mysqlpath", "c:\\wamp\\bin\\mysql\\mysql5.5.24\\bin\\");			
		} else {
			defaults.put("db.mysqlpath", "");
		}
	}

	public UgoConfiguration(String localConfigFile) {
		properties = new Properties();
		this.localConfigFile = localConfigFile;
		// Properties is still empty here, so only the default value of demo_mode decides this
		// check.
		if (readBool("demo_mode"))
			return;// demo mode, ignore local file
		try (FileReader reader = new FileReader(localConfigFile)) {
			properties.load(reader);
		} catch (IOException ex) {
			properties = new Properties();
		}
		// the database chosen on the command line, with or without a local file
		if (UgoDesktop.db_name != null)
			properties.put("db.name", UgoDesktop.db_name);
		// Checked after UgoDesktop, so Maloprodaja's name wins when both are set.
		if (Maloprodaja.db_name != null)
			properties.put("db.name", Maloprodaja.db_name);
	}

	public String read(String key) {
		// Returns null when neither the file nor the defaults contain the key.
		return properties.getProperty(key, defaults.get(key));
	}

	public boolean readBool(String key) {
		String string = read(key);
		if (string == null)
			return false;
		else
			return ("1".equals(string) || string.equalsIgnoreCase("true") || string.equalsIgnoreCase("yes") || string.equalsIgnoreCase("on"));
	}

	public Integer readInt(String key) {
		String string = read(key);
		try {
			return Integer.parseInt(string);
		} catch (NumberFormatException ex) {
			// A missing key also ends here, because parseInt(null) throws NumberFormatException,
			// so "12a" and an absent key both yield null.
			return null;
		}
	}

	public void write(String key, String value) throws IOException {
		properties.setProperty(key, value);
		// In demo mode the new value stays in memory only.
		if (readBool("demo_mode"))
			return;
		try (FileWriter writer = new FileWriter(localConfigFile)) {
			// The file is rewritten from the whole in-memory set, so a command-line db.name
			// override is saved along with the changed key.
			properties.store(writer, "");
		}
	}
}
