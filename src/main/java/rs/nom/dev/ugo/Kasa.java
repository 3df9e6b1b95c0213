/*
 * Keeps the register's tables, products and product groups in static maps keyed by database id,
 * loaded from the database when a Kasa is built. It also produces a text listing of all tables,
 * with a SALA header line before each table group. getAllTablesSel rebuilds the table wrappers
 * together with each table's order and its open sale items. selectTable and selectSameTable write
 * the "opened" flag of the chosen table, commit it, and then pass the table to the registered
 * observers.
 */
package rs.nom.dev.ugo;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.models.Order;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductGroup;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.models.Table;
import rs.nom.dev.ugo.models.TableGroup;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.umodels.UProduct;
import rs.nom.dev.ugo.umodels.UProductGroup;
import rs.nom.dev.ugo.umodels.UTable;
import rs.nom.dev.ugo.util.Observable;
import rs.nom.dev.ugo.util.Observer;

public class Kasa implements Observable {

	public int broj = 0;
	private User user = null;
	/**
	 * These maps are static, so every Kasa instance shares them; each constructor call replaces
	 * all three, and the instance built last decides their content.
	 */
	public static Map<Integer, UTable> allTables = null;
	public static Map<Integer, UProductGroup> allProductGroups = null;
	public static Map<Integer, UProduct> allProducts = null;
	/**
	 * Holds the last listing built by initTables or getAllTablesSel.
	 */
	private static String allTablesSel;
	public List<Observer> observers = new ArrayList<Observer>();
	public UTable selectedTable = null;

	public Kasa() {
		reset(1);
	}

	public Kasa(int broj) {
		reset(broj);
	}

	/**
	 * Re-reads tables, products and product groups from the database and replaces the shared maps,
	 * so any wrapper references held elsewhere become stale.
	 */
	private void reset(int broj) {
		this.broj=broj;
		initTables();
		initProducts();
		initProductGroups();
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	private void initTables() {
		StringWriter sw = new StringWriter();
		int gid = -1;
		String tsala = "";
		// Sorting by table_group_id keeps each group's tables together, so the single gid
		// comparison below writes one header per group; unsorted rows would repeat a group's
		// header.
		List<Table> tables = Table.find("order by table_group_id, id");
		allTables = new HashMap<>();
		for (Table t : tables) {
			UTable tab = new UTable(t, this);
			allTables.put(t.getInteger("id"), tab);
			if (gid != t.getInteger("table_group_id")) {
				TableGroup p = TableGroup.findById(t.getInteger("table_group_id"));
				gid = t.getInteger("table_group_id");
				// Header format: "SALA,<group name>,192,192,192,<group id>", followed by the lines
				// of that group's tables.
				sw.write("SALA,"+p.getString("name") + ",192,192,192,"+p.getInteger("id")+"\n");
				tsala=p.getString("name");
			}
			sw.write(tab.getSel());
			tab.sala = tsala;
		}
		allTablesSel = sw.toString();
	}
	private void printOpenOrdersTiming() {
		long start = System.currentTimeMillis();
		List<Table> tables = Table.findBySQL("SELECT * FROM tables ORDER BY table_group_id, id");
		List<Map> orders = Base.findAll("	SELECT DISTINCT o.*  FROM orders o  LEFT JOIN sale_items s ON (s.order_id=o.id AND s.sale_id IS NULL)  WHERE o.table_id IN (SELECT id FROM tables ORDER BY table_group_id, id) ORDER BY o.id ASC");
		// Orders come back sorted by id, so the first and last entries bound the id range that
		// covers every fetched order.
		List<Map> saleItems = Base.findAll("SELECT *  FROM sale_items  WHERE order_id>=" + orders.get(0).get("id") + " AND order_id<=" + orders.get(orders.size() - 1).get("id") + " AND sale_id IS NULL " + " AND canceled_by IS NULL " + " AND amount>0 " +
				" ORDER BY order_id, id");
		System.out.println("---------------");
		for (Table t : tables) {
			boolean exists = false;
			for (Map o : orders) {
				if (t.getId().equals(o.get("table_id"))) {
					exists = true;
					break;
				}
			}
			// Prints whether each table has at least one fetched order, then the order id range,
			// the counts and the elapsed milliseconds.
			System.out.println(t.getId() + " - " + exists);
		}
		System.out.println(orders.get(0).get("id") + " - " + orders.get(orders.size() - 1).get("id"));
		System.out.println("Orders: " + orders.size());
		System.out.println("Sale items: " + saleItems.size());
		System.out.println("Time taken: " + (System.currentTimeMillis() - start));
		System.out.println("---------------");
	}

	public String getAllTablesSel() {
		long start = System.currentTimeMillis();
		StringWriter sw = new StringWriter();
		int gid = -1;
		String tsala = "";
		List<Table> tables = Table.findBySQL("SELECT * FROM tables ORDER BY table_group_id, id");
		List<TableGroup> tableGroups = TableGroup.findAll();
		// The LEFT JOIN keeps every order of an existing table, with or without items, and
		// DISTINCT collapses the duplicates produced by several matching items, leaving one row
		// per order in ascending id order.
		List<Map> orders = Base.findAll("	SELECT DISTINCT o.*  FROM orders o  LEFT JOIN sale_items s ON (s.order_id=o.id AND s.sale_id IS NULL)  WHERE o.table_id IN (SELECT id FROM tables ORDER BY table_group_id, id) ORDER BY o.id ASC");
		// With no orders, the range query is skipped and an empty list is used.
		List<Map> saleItems = orders.isEmpty() ? new ArrayList<Map>() : Base.findAll("SELECT *  FROM sale_items  WHERE order_id>=" + orders.get(0).get("id") + " AND order_id<=" + orders.get(orders.size() - 1).get("id") +
				" AND sale_id IS NULL " +
				" AND canceled_by IS NULL " +
				" AND amount>0 " +
				" AND osoba_id IS NULL"+
				" ORDER BY order_id, id");
		Order tmpOrder = null;
		List<SaleItem> tmpOrderItems = null;
		for (Table t : tables) {
			tmpOrder = null;
			// The first match in ascending id order wins, so a table with several orders is shown
			// with its oldest one.
			for (Map o : orders) {
				if (t.getId().equals(o.get("table_id"))) {
					tmpOrder = new Order();
					tmpOrder.fromMap(o);
					break;
				}
			}
			// A table without an order gets a new one, saved with the current time, so a later
			// call finds that row instead of creating another.
			if (tmpOrder == null) {
				tmpOrder = new Order();
				tmpOrder.setInteger("table_id", t.getId());
				tmpOrder.setTimestamp("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				tmpOrder.saveIt();
			}
			tmpOrderItems = new ArrayList<>();
			SaleItem tmpSI = null;
			// Every table scans the whole item list, e.g. 20 tables and 300 items give 6000
			// comparisons.
			for (Map si : saleItems) {
				if (si.get("order_id").equals(tmpOrder.getId())) {
					tmpSI = new SaleItem();
					tmpSI.fromMap(si);
					tmpOrderItems.add(tmpSI);
				}
			}
			tmpOrder.orders = tmpOrderItems;
			UTable tab = new UTable(t, this, tmpOrder);
			// Replaces the wrapper that initTables stored under the same id.
			allTables.put(t.getInteger("id"), tab);
			// write a room header whenever the table group changes
			if (gid != t.getInteger("table_group_id")) {
				// Searches the preloaded group list instead of issuing one findById per group as
				// initTables does.
				TableGroup p = null;
				for (TableGroup tblGrp : tableGroups) {
					if (tblGrp.getInteger("id").equals(t.getInteger("table_group_id"))) {
						p = tblGrp;
						break;
					}
				}
				gid = t.getInteger("table_group_id");
				sw.write("SALA," + p.getString("name") + ",192,192,192," + p.getInteger("id") + "\n");
				tsala = p.getString("name");
			}
			sw.write(tab.getSel());
			tab.sala = tsala;
		}
		allTablesSel = sw.toString();
		return allTablesSel;
	}

	private void initProducts() {
		List<Product> products = Product.find("order by product_group_id,name");
		allProducts = new HashMap<>();
		for (Product p : products) {
			allProducts.put(p.getInteger("id"), new UProduct(p));
		}
	}

	public void initProductGroups() {
		List<ProductGroup> productGroups=ProductGroup.find("order by name");
		allProductGroups = new HashMap<>();
		for (ProductGroup p : productGroups) {
			allProductGroups.put(p.getInteger("id"), new UProductGroup(p));
		}
	}

	/**
	 * Clears the previously selected table's flag to 0 before marking the new one with comp.broj.
	 * An unknown id leaves selectedTable null after releasing the old table, and the method
	 * returns true in every case.
	 */
	public boolean selectTable(int TableId) {
		UTable table = allTables.get(TableId);
		if (selectedTable != null) {
			selectedTable.model.setInteger("opened", 0);
			selectedTable.model.saveIt();
		}
		selectedTable=table;
		if (selectedTable != null) {
			selectedTable.model.setInteger("opened", UgoConfig.readInt("comp.broj"));
			selectedTable.model.saveIt();
		}
		// Committing makes the flag changes visible to other database connections before the
		// observers react.
		Base.commitTransaction();
		notifyObservers(selectedTable);
		return true;
	}

	/**
	 * Requires a selected table; with selectedTable null the first line throws.
	 */
	public void selectSameTable() {
		selectedTable.model.setInteger("opened", UgoConfig.readInt("comp.broj"));
		selectedTable.model.saveIt();
		Base.commitTransaction();
		notifyObservers(selectedTable);
	}

	/**
	 * Attaches the observer only to the wrappers in allTables at the time of the call.
	 */
	public void addTablesObserver(Observer observer) {
		for (UTable t : allTables.values()) {
			t.addObserver(observer);
		}
	}

	@Override
	public synchronized void addObserver(Observer obsrvr) {
		// The contains check keeps an observer from being registered twice, so it gets one update
		// per notification.
		if (!observers.contains(obsrvr))
			observers.add(obsrvr);
	}

	@Override
	public synchronized void deleteObserver(Observer obsrvr) {
		observers.remove(obsrvr);
	}

	@Override
	public synchronized void deleteObservers() {
		observers.clear();
	}

	@Override
	public synchronized void notifyObservers() {
		notifyObservers(null);
	}

	@Override
	public synchronized void notifyObservers(Object arg) {
		// Observers are called in registration order, with this Kasa as the source.
		for (Observer o : observers)
			o.update(this, arg);
	}
}
