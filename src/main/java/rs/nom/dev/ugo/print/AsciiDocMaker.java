/*
 * Builds document text by forwarding each static call unchanged to one region-specific IDocMaker.
 * The implementation is picked once, when the class is first loaded, from UgoConfig.REGION: CZ
 * selects AsciiDocMakerCZ, while HR or any other value keeps AsciiDocMakerHR. Callers need no
 * setup and all share that single instance, so every document produced in a running program comes
 * from the same region's implementation.
 */
package rs.nom.dev.ugo.print;

import java.util.Date;
import java.util.List;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Printer;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.models.User;

public class AsciiDocMaker {

	/**
	 * Shared by every static method below and assigned only in the static block, so each call uses
	 * the instance chosen at class loading.
	 */
	private static IDocMaker docMaker;
	
	static {
//		Default to the Croatian implementation, then pick by region
		docMaker = new AsciiDocMakerHR();
	    // If the switch throws, for example a NullPointerException when REGION is null, the
	    // message is printed to standard output and the Croatian instance assigned before the try
	    // stays in use.
	    try {
		        switch (UgoConfig.REGION) {
		        	case HR: { 
		        		docMaker = new AsciiDocMakerHR(); 
		        		break;
		        	}
		        	case CZ: { 
		        		docMaker = new AsciiDocMakerCZ();
		        		break;
		        	}
		        	// Regions without their own implementation land here and keep the Croatian
		        	// default.
		        	default: 
		        }
	    } catch (Exception e) {
	    	System.out.println("Unable to send data on shutdown: " + e.getMessage());
	    }

	}
	
	/**
	 * Each method returns exactly what the selected implementation returns for the same arguments,
	 * with no checks or changes added here, so the meaning of every argument is set by that
	 * implementation.
	 */
	public static String makeDailyReport(Date from, Date to, User user, boolean waiterGroupChecked, int sliderFrom, int sliderTo, boolean dn, int x_z, boolean cashOnly) {
		return docMaker.makeDailyReport(from, to, user, waiterGroupChecked, sliderFrom, sliderTo, dn, x_z, cashOnly);
	}

	public static String makePayTypeReport(Date from, Date to) {
		return docMaker.makePayTypeReport(from, to);
	}
	
	public static String makeNormativReport(Date date1, Date date2, User user, int sliderFrom, int sliderTo, boolean dn, boolean sortByTaxGroup, boolean deliveryOnly, int filter) {
		return docMaker.makeNormativReport(date1, date2, user, sliderFrom, sliderTo, dn, sortByTaxGroup, deliveryOnly, filter);
	}
	
	public static String makeArticleReport(Date date1, Date date2, User user, int sliderFrom, int sliderTo, boolean dn){
		return docMaker.makeArticleReport(date1, date2, user, sliderFrom, sliderTo, dn);
	}
	

	public static String makeRekapit(Date date1, Date date2, boolean sum) {
		return docMaker.makeRekapit(date1, date2, sum);
	}
	
	public static String makePNP(Date from, Date to) {
		return docMaker.makePNP(from, to);
	}

	public static String makeAllArticles() {
		return docMaker.makeAllArticles();
	}	

	public static String makePriceList(int tax_id, boolean chechedTax, boolean checkedABC) {
		return docMaker.makePriceList(tax_id, chechedTax, checkedABC);
	}

	public static String makeStorage(Integer taxId, boolean TaxChecked) {
		return docMaker.makeStorage(taxId, TaxChecked);
	}

	public static String makeStorageOnDay(Integer taxId, boolean TaxChecked, String cal, String dateUpit, Boolean detailedView) {
		return docMaker.makeStorageOnDay(taxId, TaxChecked, cal, dateUpit, detailedView);
	}
	

	public static String makeReceiving(int id, boolean forPrint) {
		return docMaker.makeReceiving(id, forPrint);
	}
	
	/**
	 * Unlike most methods here this returns an array of strings; both overloads forward to the
	 * matching IDocMaker overload, and this one passes no noPrices flag.
	 */
	public static String[] makeOrderCook(String stol, List<String[]> lista, String imeKonobara, boolean printUkupno, boolean bell, Printer printer) {
		return docMaker.makeOrderCook(stol, lista, imeKonobara, printUkupno, bell, printer);
	}
	
	public static String[] makeOrderCook(String stol, List<String[]> lista, String imeKonobara, boolean printUkupno, boolean bell, boolean noPrices, Printer printer) {
		return docMaker.makeOrderCook(stol, lista, imeKonobara, printUkupno, bell, noPrices, printer);
	}
	
	public static String makeOrderControl(Date from, Date to, Boolean flag) {
		return docMaker.makeOrderControl(from, to, flag);
	}

	public static String makeOrderControlShort(Date from, Date to) {
		return docMaker.makeOrderControlShort(from, to);
	}

	public static String getCheckString(long sellId, boolean kopija) {
		return docMaker.getCheckString(sellId, kopija);
	}
	
	public static String makeIzdatnicaString(List<SaleItem> items, String personName, String customerName, Date from, Date to) {
		return docMaker.makeIzdatnicaString(items, personName, customerName, from, to);
	}
	
	public static String makeIzdatnicaString(List<SaleItem> items, String personName, String customerName) {
		return docMaker.makeIzdatnicaString(items, personName, customerName);
	}	

	public static String mkPreview(String s){
		return docMaker.mkPreview(s);
	}
	
}
