/*
 * Reconciles the sales table with two logs for the current year: an XML log of receipt requests
 * and a log of receipt items stored as JSON. The constructor loads all three sources into maps
 * keyed by the receipt code, and run() and isLastXMLReceiptValid() only read those maps. run()
 * looks for receipts whose XML total differs from the database total, re-saves any logged items
 * the database lacks, then reports the affected sale IDs. isLastXMLReceiptValid() checks that the
 * last logged XML receipt has a matching sale in the database.
 */
package rs.nom.dev.ugo.services;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.commons.lang3.StringUtils;
import org.javalite.activejdbc.Base;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Utils;

public class SalesDiffXmlDB {

	/**
	 * One receipt: its code, its total and its database id; receipts parsed from XML never set ID,
	 * so it stays 0.
	 */
	private class Racun {
		public String ZKI;
		public BigDecimal iznos;
		public int ID;
	}
	
	//Private members
	private HashMap<String,Racun> salesDB = new HashMap<>();
	/**
	 * Keyed by the ZastKod text of each XML receipt; a later receipt with the same code replaces
	 * an earlier one.
	 */
	private HashMap<String,Racun> salesXML = new HashMap<>();
	/**
	 * Logged items grouped under the code taken from the preceding '@' line of the items log.
	 */
	private HashMap<String,List<JSONObject>> stavki = new HashMap<>();
	
	/**
	 * Parses the "date" string of a logged item, which is only read when a new SaleItem is
	 * created.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	
	/**
	 * When true, run() prints to the console and shows no dialogs.
	 */
	private boolean silent = true;
	
	//Constructor
	public SalesDiffXmlDB(boolean silent) throws Exception {
		this.silent = silent;
		try {
			// All maps are filled here, so run() sees a fixed snapshot taken at construction time.
			this.loadSales();
		} catch(Exception e){
			e.printStackTrace();
			throw e; // empty maps would report DB = XML
		}
	}
	
	private void loadSales() throws Exception{
		Connection conn = null;
		try {
			conn = DBConnectionPool.INSTANCE.connectionPool.getConnection();
			Statement stmnt = conn.createStatement();
			ResultSet rs1 = stmnt.executeQuery("SELECT * FROM sales");
			while(rs1.next()){
				Racun r = new Racun();
				r.ID = rs1.getInt("id");
				r.ZKI = rs1.getString("kod");
				r.iznos = rs1.getBigDecimal("price");
				
				// Keyed by the kod column; if two rows share a kod, the row read last wins.
				this.salesDB.put(r.ZKI, r);
			}
			rs1.close();
			stmnt.close();
		} catch (Exception ex){
			System.out.println(ex.getMessage());
			throw ex;
		} finally {
			if (conn!=null) try { conn.close(); } catch (Exception ex){}
		}

		// Log files are named after the current calendar year. IO errors yield an empty map, while
		// malformed XML throws out of the constructor.
		this.salesXML = parseXMLLog(Paths.get("C:/temp/xml_log_" + Calendar.getInstance().get(Calendar.YEAR) + ".txt"));
		this.stavki = parseStavkiLog(Paths.get("C:/temp/stavke_log_" + Calendar.getInstance().get(Calendar.YEAR) + ".txt"));
	}
	
	public void run() throws Exception {

		String fixedIDs = "";
		
		for(String zki : salesXML.keySet()){
			// Only codes present in both sources with unequal totals are checked; compareTo
			// ignores scale, so 10.0 and 10.00 count as equal.
			if(salesDB.containsKey(zki) && salesXML.get(zki).iznos.compareTo(salesDB.get(zki).iznos) != 0){
				// check stavke_racuna vs stavke_log
				List<SaleItem> saleItems = SaleItem.where("sale_id=?", salesDB.get(zki).ID);
				List<JSONObject> tmpStavki = stavki.getOrDefault(zki, new ArrayList<>()); // no items logged: nothing to restore
				// Starts at index 1, so the entry at position 0 of each code's list is never
				// compared or restored.
				for(int index=1; index<tmpStavki.size(); ++index){
					JSONObject jo = tmpStavki.get(index);
					boolean exists = false;
					for(SaleItem si : saleItems){
						// Logged items are matched to database items by their id alone.
						if(si.getInteger("id").equals(jo.getInt("id"))){
							exists = true;
							break;
						}
					}
					if(!exists){
						// The sale ID is appended once per missing item, so two missing items on
						// sale 42 give "42, 42, ".
						fixedIDs += salesDB.get(zki).ID + ", ";
						// An existing row with the logged id is updated and moved to the logged
						// sale_id; date and order_id are set only when a new row is created.
						SaleItem si = SaleItem.findById(jo.getInt("id"));
						if(null == si){
							si = new SaleItem();
							si.setDate("date", sdf.parse(jo.getString("date")));
							si.setInteger("order_id", jo.getInt("order_id"));
						}
						si.setInteger("sale_id", jo.getInt("sale_id"));
						si.setBoolean("delivery", jo.getString("delivery"));
						// optInt gives 0 for an absent key, and zeroToNull stores that as NULL;
						// slijed below keeps a plain 0.
						si.setInteger("prilog_id", zeroToNull(jo.optInt("prilog_id")));
						si.setBigDecimal("amount", new BigDecimal(jo.getString("amount")));
						si.setInteger("canceled_by", zeroToNull(jo.optInt("canceled_by")));
						si.setBoolean("is_loyality", jo.getInt("is_loyality"));
						si.setBoolean("is_ns", jo.getInt("is_ns"));
						si.setInteger("nacin_pripreme_id", zeroToNull(jo.optInt("nacin_pripreme_id")));
						si.setBigDecimal("amount_sent", new BigDecimal(jo.getString("amount_sent")));
						si.setBigDecimal("tax_1", new BigDecimal(jo.getString("tax_1")));
						si.setBigDecimal("tax_2", new BigDecimal(jo.getString("tax_2")));
						si.setBigDecimal("price", new BigDecimal(jo.getString("price")));
						si.setInteger("product_id", jo.getInt("product_id"));
						si.setBigDecimal("base_price", new BigDecimal(jo.getString("base_price")));
						si.setInteger("slijed", jo.optInt("slijed"));
						si.setString("comment", jo.getString("comment"));
						si.setInteger("osoba_id", zeroToNull(jo.optInt("osoba_id")));
						si.setBigDecimal("discount_percent", new BigDecimal(jo.getString("discount_percent")));
						
						si.saveIt();
						// Committing after each save keeps the items already restored if a later
						// item throws.
						Base.commitTransaction();
					}
				}
			}
		}

		// In silent mode nothing is printed when no items were restored, but the dialog mode
		// always shows a result.
		if(silent){
			if(!"".equals(fixedIDs))
				System.out.println(Language.get("Popravljeni racuni na comp.broj " + UgoConfig.readInt("comp.broj") + ":") + fixedIDs);
		} else {
			if("".equals(fixedIDs))
				JOptionPane.showMessageDialog(null, Language.get("Računi DB = XML"));
			else
				JOptionPane.showMessageDialog(null, Language.get("Popravljeni racuni:") + " " + fixedIDs, "", JOptionPane.ERROR_MESSAGE);
		}
		
		if(!"".equals(fixedIDs)){
			String message = Language.get("Popravljeni racuni:") + " na comp.broj " + UgoConfig.readInt("comp.broj") + ": " + fixedIDs;
			// The remote error report is skipped in debug mode, but the local log line is written
			// in both modes.
			if(!UgoConfig.readBool("debug_mode"))
				Utils.getURLContent(UgoConfig.upURL + "/service.php?action=write_to_error&mb=" + UgoConfig.readGlobal("general.oib") + "&pid=" + (UgoConfig.isUgo ? 1:2) + "&message=" + URLEncoder.encode(message, "UTF-8"));
			{
				Path logFile = Paths.get("sales_error_log.log");
				// Appends when the log exists and creates it otherwise, one dated line per run
				// that restored something.
				Files.write(logFile, Arrays.asList(new Date().toString() + ": " + message), StandardCharsets.UTF_8, Files.exists(logFile) ? StandardOpenOption.APPEND : StandardOpenOption.CREATE);
			}
		}
	}
	
	/**
	 * Maps 0 to null so that absent optional ids become NULL columns; any other value is boxed
	 * unchanged.
	 */
	private Object zeroToNull(int x) {
		if (0 == x) {
			return null;
		} else {
			return x;
		}
	}

	private HashMap<String,List<JSONObject>> parseStavkiLog(Path stavkiFile){
		HashMap<String,List<JSONObject>> stavki = new HashMap<>();
		String line, ZKI = null;
		
		try (BufferedReader reader = Files.newBufferedReader(stavkiFile, StandardCharsets.UTF_8)) {
		    while ((line = reader.readLine()) != null) {
		    	if(line.startsWith("@")){
		    		ZKI = line.replace("@", "").split("-")[0].trim();
		    		if(!stavki.containsKey(ZKI))
		    			stavki.put(ZKI, new ArrayList<>());
		    	}
		    	if(line.startsWith("^")){
		    		stavki.get(ZKI).add(new JSONObject(line.replace("^", "")));
		    	}
		    	if(line.startsWith("{")){
		    		stavki.get(ZKI).add(new JSONObject(line));
		    	}
		    
		    }
		} catch (Exception e){
			System.err.println(stavkiFile);
			e.printStackTrace();
		}
		
		return stavki;
	}
	
	/**
	 * Collects each block from an exact header line to an exact "</RacunZahtjev>" line and parses
	 * it as one document. The first ZastKod and IznosUkupno in that document become the receipt's
	 * code and total. Only IOException is caught; parse and number errors propagate.
	 */
	private HashMap<String,Racun> parseXMLLog(Path xmlFile) throws Exception{
		
		HashMap<String,Racun> racuni = new HashMap<>();
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// no DOCTYPE, so no external entities are resolved
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		InputSource is = null;
		Document doc = null;
		Racun r = null;
		
		try (BufferedReader reader = Files.newBufferedReader(xmlFile, StandardCharsets.UTF_8)) {
		    String line = null;
		    boolean open = false;
		    StringBuilder sb = new StringBuilder();
		    while ((line = reader.readLine()) != null) {
		    	// The header must make up the whole line, with no surrounding spaces, to start a
		    	// block.
		    	if("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>".equals(line)){
		    		open = true;
		    		sb = new StringBuilder();
		    	}
		    	if(open){
		    		sb.append(line);
		    		sb.append("\n");
		    	}
		    	if("</RacunZahtjev>".equals(line)){
		    		open = false;
		    		is = new InputSource(new StringReader(sb.toString()));
		    		doc = dBuilder.parse(is);
		    		r = new Racun();
		    		r.ZKI = doc.getElementsByTagName("ZastKod").item(0).getTextContent();
		    		r.iznos = new BigDecimal(doc.getElementsByTagName("IznosUkupno").item(0).getTextContent());
		    		racuni.put(r.ZKI, r);
		    	}
		    }
		} catch (IOException ioe) {
		    System.err.format("IOException: %s%n", ioe);
		}
		
		return racuni;
	}

	/**
	 * Returns true when the sales table was empty at load time or the log holds no text. Otherwise
	 * it parses the last receipt and returns true only if a sale with id at or above its BrOznRac
	 * exists, e.g. 57 passes when sale 60 exists and fails when the highest id is 56.
	 */
	public boolean isLastXMLReceiptValid() throws Exception {
		if(salesDB.isEmpty())
			return true;

		String xmlFilename = "C:/temp/xml_log_" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + ".txt";
		File xmlFile = new File(xmlFilename);
		ReversedLinesFileReader reverseReader = new ReversedLinesFileReader(xmlFile, StandardCharsets.UTF_8);
		
	 	List<String> zadnjiRacunXMLLines = new ArrayList<String>();
		String line = "";
		String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
		do {
			line = reverseReader.readLine();
			if(null == line){
				break;
			}
			// Lines are read from the end, so inserting at the front restores file order; reading
			// stops after the trimmed header line or at the start of the file.
			zadnjiRacunXMLLines.add(0, line);
		} while(!line.trim().equals(xmlHeader));

		// Lines are joined with no separator, which drops the newlines before parsing.
		String xml = StringUtils.join(zadnjiRacunXMLLines, "");
		if("".equals(xml.trim())){
			return true;
		}

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// no DOCTYPE, so no external entities are resolved
		dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		InputSource is = null;
		Document doc = null;
		
		is = new InputSource(new StringReader(xml));
		doc = dBuilder.parse(is);
		
		String tmpID = doc.getElementsByTagName("BrOznRac").item(0).getTextContent();
		int racunID = Integer.parseInt(tmpID);
		
		List<Sale> racuni = Sale.find("id >= ?", racunID);

		if(racuni.isEmpty()){
			return false;
		} else {
			return true;
		}

	}
	
	
}
