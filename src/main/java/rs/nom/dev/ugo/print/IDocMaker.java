/*
 * Declares the document builders that each regional implementation must supply, so AsciiDocMaker
 * can hold either region's instance behind one type and forward calls to it.
 */
package rs.nom.dev.ugo.print;

import java.util.Date;
import java.util.List;

import rs.nom.dev.ugo.models.Printer;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.models.User;

public interface IDocMaker {
	String makeDailyReport(Date from, Date to, User user, boolean waiterGroupChecked, int sliderFrom, int sliderTo, boolean dn, int x_z, boolean cashOnly);

	String makePayTypeReport(Date from, Date to);
	
	String makeNormativReport(Date date1, Date date2, User user, int sliderFrom, int sliderTo, boolean dn, boolean sortByTaxGroup, boolean deliveryOnly, int filter);
	
	String makeArticleReport(Date date1, Date date2, User user, int sliderFrom, int sliderTo, boolean dn);
	String makeRekapit(Date date1, Date date2, boolean sum);

	String makePNP(Date from, Date to);

	String makeAllArticles();

	String makePriceList(int tax_id, boolean chechedTax, boolean checkedABC);

	String makeStorage(Integer taxId, boolean TaxChecked);

	String makeStorageOnDay(Integer taxId, boolean TaxChecked, String cal, String dateUpit, Boolean detailedView);

	String makeReceiving(int id, boolean forPrint);
	
	/**
	 * The two order overloads differ only by the noPrices flag and, unlike most methods here,
	 * return an array of strings rather than one string.
	 */
	String[] makeOrderCook(String stol, List<String[]> lista, String imeKonobara, boolean printUkupno, boolean bell, Printer printer);
	
	String[] makeOrderCook(String stol, List<String[]> lista, String imeKonobara, boolean printUkupno, boolean bell, boolean noPrices, Printer printer);
	
	String makeOrderControl(Date from, Date to, Boolean flag);
	
	String makeOrderControlShort(Date from, Date to);
	
	String  getCheckString(long sellId, boolean kopija);
	
	/**
	 * Overloaded with and without a from/to date range; AsciiDocMaker forwards each form to its
	 * matching counterpart.
	 */
	String makeIzdatnicaString(List<SaleItem> items, String personName,
			String customerName, Date from, Date to) ;
	String makeIzdatnicaString(List<SaleItem> items, String personName,
			String customerName) ;
	
	/**
	 * Takes an already built string rather than dates, ids or items, unlike the other methods
	 * here.
	 */
	String mkPreview(String s);
	
}
