package rs.nom.dev.ugo.umodels;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JOptionPane;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.util.Language;

public class URetailItem {
	Article article;
	BigDecimal amount;
	String tb;
	BigDecimal pop = BigDecimal.ZERO;
	BigDecimal finPrice;
	BigDecimal povn = BigDecimal.ZERO;
	BigDecimal amountDivider = BigDecimal.ONE;
	boolean isLoyality = false;

	public BigDecimal getPovn() {
		return povn;
	}

	public BigDecimal getFullPovn() {
		return amount.multiply(povn);
	}

	/**
	 * Creates ItemRetail and defautly puts one article in it.
	 * 
	 * @param article
	 */
	public URetailItem(Article article) {

		this.article = article;
		amount = BigDecimal.ONE;
		pop = BigDecimal.ZERO;
		povn = article.getBigDecimal("feedback_compensation");
		if (povn == null) {
			povn = BigDecimal.ZERO;
		}
		finPrice = ((article.getBigDecimal("price_sell").add(povn)));

	}

	public URetailItem(Article article, BigDecimal amount) {

		this.article = article;
		this.amount = amount;
		pop = BigDecimal.ZERO;
		povn = article.getBigDecimal("feedback_compensation");
		if (povn == null) {
			povn = BigDecimal.ZERO;
		}

		finPrice = ((article.getBigDecimal("price_sell").add(povn)).multiply(amount));
	}

	public Article getArticle() {
		return article;
	}

	public void addAmount(BigDecimal toAdd) {
		amount = amount.add(toAdd);
		setFinRItemPrice();
	}

	public void setAmount(BigDecimal toSet) {
		amount = toSet;
		setFinRItemPrice();
	}

	public void subAmount(BigDecimal toSub) {
		amount = amount.subtract(toSub);
		setFinRItemPrice();
	}

	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Sets devider
	 * 
	 * @param divider
	 */
	public void setAmountDivider(BigDecimal divider) {
		amountDivider = divider;
	}

	public BigDecimal getAmountDivider() {
		return amountDivider;
	}

	/**
	 * Sets barcode of item. Must be unique.
	 */
	public void setBarcode(String bc) {
		if (Article.findFirst("barcode = ?", bc) != null) {
			JOptionPane.showMessageDialog(null, Language.get("Ne mogu da budu dva artikla sa istim barcode-om!"));
			return;
		}
		Base.openTransaction();
		article.set("barcode", bc);
		article.saveIt();
		Base.commitTransaction();
	}

	/**
	 * Price of product sell sets here always relative to totalPrice.
	 * 
	 * @param bd
	 */
	public void setPop(BigDecimal bd) {
		if (1 != (article.getInteger("no_discount")))
		// only if any off is possible on item
		{
			pop = bd;
			setFinRItemPrice();
		}
	}

	/**
	 * Get trade book
	 * 
	 * @return /
	 */
	public String getTB() {
		return tb;
	}

	public BigDecimal getPop() {
		return pop;
	}

	/**
	 * Used to set price by POP and also to initiate price.
	 */
	private void setFinRItemPrice() {

		finPrice = (amount.multiply(article.getBigDecimal("price_sell"))).multiply(new BigDecimal(100).subtract(pop)
				.divide(new BigDecimal(100), 6, RoundingMode.FLOOR));
		finPrice = finPrice.add(amount.multiply(povn));
	}

	/**
	 * Sets final gicken price and calculates off in relation to it. Expects
	 * price including PDV, POVN and Advance.
	 * 
	 * @param price
	 */
	public void setFinRItemPrice(BigDecimal price) {
		BigDecimal tmp = ((price.subtract(amount.multiply(povn))).multiply(new BigDecimal(100))).divide(
				(amount.multiply(article.getBigDecimal("price_sell"))), 6, RoundingMode.FLOOR);
		pop = new BigDecimal(100).subtract(tmp);
		setFinRItemPrice();
	}

	/**
	 * Sets final gicken price and calculates off in relation to it. Does not
	 * multiply it by quantity. Expects price including POVN and Advance.
	 * 
	 * @param price
	 */
	public void setFinRItemPriceSingle(BigDecimal price) {
		pop = (new BigDecimal(100)).multiply(new BigDecimal(1).subtract(price.subtract(povn).divide(
				article.getBigDecimal("price_sell"), 6, RoundingMode.FLOOR)));
		setFinRItemPrice();
	}

	public BigDecimal getFinRItemPrice() {
		return finPrice;
	}

	public boolean isLoyality() {
		return isLoyality;
	}

	public void setIsLoyality(boolean is) {
		isLoyality = is;
	}
}
