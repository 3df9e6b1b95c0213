/*
 * Runs a headless HTTP service that lets remote order-taking clients drive the same cash-register
 * model the desktop application uses. The constructor sets up TLS for the whole JVM and opens a
 * database connection on the calling thread. It exits unless the global order setting is on, then
 * builds a Kasa for the configured register number and an off-screen desktop view. It snapshots
 * the visible products of each group into JSON and then blocks while serving. Each request with a
 * body is a JSON object holding an action, a user passkey and a data object; the handler checks
 * the passkey, puts that user on the shared Kasa and dispatches to one action method. Every action
 * works through the single shared Kasa and its selectedTable, which is why each action selects its
 * table before doing anything else.
 */
package rs.nom.dev.ugo.gui;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;
import org.javalite.activejdbc.Base;
import org.jdesktop.application.SingleFrameApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.ControlNs;
import rs.nom.dev.ugo.models.NacinPripreme;
import rs.nom.dev.ugo.models.PaymentType;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductPrilog;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.models.Setting;
import rs.nom.dev.ugo.models.Slijed;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.services.DBConnectionPool;
import rs.nom.dev.ugo.umodels.UProductGroup;
import rs.nom.dev.ugo.umodels.UTable;
import rs.nom.dev.ugo.util.Language;

public class UgoShadow {
    public HttpServer server;
    /**
     * Default listening port; the constructor replaces it with its argument before the server is
     * built.
     */
    private int port = 3644;
    private Kasa k;
    private UgoDesktopView u;
    /**
     * Built once by initProducts before the server starts and handed to the handler, so product
     * changes made later are not seen by clients until a restart.
     */
    private JSONArray productGroups = new JSONArray();

    @SuppressWarnings("CallToThreadDumpStack")
    public UgoShadow(int port, Kasa kasa, UgoDesktopView udv) {
        System.out.println("SHADOW MODE");

        // Set before any other setup so that code reading these properties afterwards sees the
        // shadow-mode values.
        System.setProperty("application.offline", "no");
        System.setProperty("application.silent", "yes");

        // Chooses between the JRE's standard trust store and a local JKS file for every later
        // HTTPS connection made through HttpsURLConnection.
        if (UgoConfig.readBool("certificate.use_original")) {
            // Install the platform's default trust managers
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory fall back to the JRE's default trust store.
                tmf.init((KeyStore) null);
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, tmf.getTrustManagers(), new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (GeneralSecurityException e1) {
            }
        } else {
            // A relative file name, so it is resolved against the process working directory; the
            // same file serves as both trust store and key store.
            System.setProperty("javax.net.ssl.trustStore", "fiskal.jks");
            System.setProperty("javax.net.ssl.trustStorePassword", "KEYSTORE_PASSWORD");
            System.setProperty("javax.net.ssl.keyStore", "fiskal.jks");
            System.setProperty("javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD");
            System.setProperty("javax.net.ssl.trustStoreType", "JKS");
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            // Registers the legacy Sun JSSE provider to go with the protocol handler package set
            // just above.
            java.security.Security.addProvider(new Provider());
        }

        try {
            // ActiveJDBC binds the connection to the current thread; it must be open before
            // loadGlobals and the User lookup below, which both query the database. If it cannot
            // be opened the process exits with status 1.
            Base.open(DBConnectionPool.INSTANCE.connectionPool);
            Base.connection().setAutoCommit(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }

        UgoConfig.loadGlobals();
        if (UgoConfig.readBoolGlobal("general.allorder_enabled") == false) {
            // Exit status 0 marks a normal stop when remote ordering is switched off globally.
            System.exit(0);
        }

        this.port = port;
        // Register number comes from local config; a non-numeric value throws
        // NumberFormatException out of the constructor.
        k = new Kasa(Integer.parseInt(UgoConfig.read("kasa.broj")));

        // Highest user_level_id becomes the initial user; handle replaces it with the
        // authenticated caller on every request except login.
        User user = User.findFirst("ORDER BY user_level_id DESC");

        k.setUser(user);

        // The anonymous application's startup throws, so the view is never launched as a window;
        // it is built so the handler can call its selling and table-model code.
        u = new UgoDesktopView(new SingleFrameApplication() {
            @Override
            protected void startup() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        }, k, "NikojN");

        // initProducts must run first because the handler is given the filled productGroups array;
        // initServer blocks, so the constructor does not return while the server is serving.
        try {
            initProducts();

            initServer();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * For each product group, writes {id, naziv, products}, where products holds only rows with
     * is_visible set, sorted by the global product.sort setting.
     */
    private void initProducts() throws JSONException {
        for (UProductGroup p : k.allProductGroups.values()) {
            JSONObject pGroup = new JSONObject();
            pGroup.put("id", p.model.getId());
            pGroup.put("naziv", p.model.getString("name").trim());
            JSONArray productsArr = new JSONArray();
            p.clearProducts();
            List<Product> products = p.getProducts();
            // ProductComparator is an inner class of the view, so it needs the view instance u to
            // be created.
            Collections.sort(products, u.new ProductComparator(UgoConfig.readGlobal("product.sort")));
            for (Product pp : products) {
                if (pp.getBoolean("is_visible")) {
                    productsArr.put(new JSONObject(pp.toMap()));
                }
            }
            pGroup.put("products", productsArr);
            productGroups.put(pGroup);
        }
    }

    private void initServer() {
        // Create HTTP server listener
        SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(15000).setTcpNoDelay(true).build();
        // The "*" pattern sends every URI to the one handler, so the request path is ignored and
        // the JSON action field alone picks the behaviour.
        server = ServerBootstrap.bootstrap()
                .setListenerPort(port)
                .setServerInfo("Test/1.1")
                .setSocketConfig(socketConfig)
                .registerHandler("*", new RequestHandler(productGroups, k, u))
                .create();

        // Start the server
        try {
            System.out.println("Trying to start server");
            server.start();
            System.out.println("Server started, listening at: " + port);
            // Long.MAX_VALUE days keeps the calling thread waiting in practice until the server
            // stops or the thread is interrupted.
            server.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            System.out.println("Awaiting termination");
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

        // Add shutdown hook
        Runtime.getRuntime().addShutdownHook(new Thread() {
            // Gives in-flight requests up to 5 seconds to finish when the JVM shuts down.
            @Override
            public void run() {
                // Gracefully shutdown the server
                server.shutdown(5, TimeUnit.SECONDS);
            }
        });
    }

    // Start server
    public static void main(String[] args) {
        int port = 3644;
        // Null kasa and view are accepted because the constructor builds its own Kasa and view.
        new UgoShadow(port, null, null);
    }

    /**
     * A single instance serves all requests; handle is synchronized on it, so requests run one at
     * a time over the shared Kasa and its selectedTable.
     */
    class RequestHandler implements HttpRequestHandler {

        private JSONArray productGroups;
        private UgoDesktopView udv;

        public RequestHandler(JSONArray productGroups, Kasa k, UgoDesktopView ugoDV) {

            this.productGroups = productGroups;
            this.kasa = k;
            udv = ugoDV;
        }

        /**
         * Action names are matched case-sensitively, for example "kolicinaPlusAction" versus
         * "KolicinaMinusAction". An unknown action returns "{}" with status 200. data is null when
         * the body has no data object; any action that reads from it then throws, and handle
         * answers 400.
         */
        private String route(String action, JSONObject data) throws Exception {
            switch (action) {

                case "LoginAction":
                    return loginAction(data);
                case "getInit":
                    return getInit();
                case "getStolovi":
                    return getStolovi();
                case "getTable":
                    return getTable(data.getInt("table_id"));
                case "getPrilozi":
                    return getPrilozi(data);
                case "kolicinaPlusAction":
                    return kolicinaPlusAction(data);
                case "KolicinaMinusAction":
                    return kolicinaMinusAction(data);
                case "productAction":
                    return productAction(data);
                case "brisiStavka":
                    return brisiStavka(data);
                case "setKolicina":
                    return setKolicina(data);
                case "setKomentar":
                    return setKomentar(data);
                case "setPopust":
                    return setPopust(data);
                case "detaljiAction":
                    return detaljiAction(data);
                // These three actions work through sales or printing side effects, so the client
                // receives only an empty object.
                case "RacunAction":
                    racunAction(data);
                    return "{}";
                case "NNAction":
                    NNAction(data);
                    return "{}";
                case "NSAction":
                    NSAction(data);
                    return "{}";
                default:
                    return "{}";
            }
        }

        /**
         * Updates slijed, preparation method, side item and comment on one row of the table's
         * order, chosen by its index, then commits. It re-reads the row so the returned JSON holds
         * the stored values, and notifies observers so other views redraw.
         */
        private String detaljiAction(JSONObject data) throws Exception {
            kasa.selectTable(data.getInt("table_id"));
            SaleItem saleItem = kasa.selectedTable.getSaleItem(data.getInt("selected_row"));

            saleItem.setInteger("slijed", data.getInt("slijed_id"));
            // optInt yields 0 when the key is missing or not numeric, and 0 is stored as null. For
            // example, nacin_pripreme_id 4 stores 4, while 0 or an absent key clears the field.
            saleItem.setInteger("nacin_pripreme_id", (data.optInt("nacin_pripreme_id") == 0) ? null : data.getInt("nacin_pripreme_id"));
            saleItem.setInteger("prilog_id", (data.optInt("prilog_id") == 0) ? null : data.getInt("prilog_id"));
            // getString requires the komentar key; without it a JSONException ends the request
            // with 400.
            saleItem.setString("comment", data.getString("komentar"));
            saleItem.saveIt();
            Base.commitTransaction();
            saleItem.refresh();
            kasa.notifyObservers(kasa.selectedTable);
            return new JSONObject(saleItem.toMap()).toString();
        }

        /**
         * Returns {prilozi: [...], default: id} for one product. The side items are full product
         * rows looked up by the ids linked to that product. For example, links (prilog 7, default)
         * and (prilog 9) query id IN (7,9) and give default 7. If several links are marked
         * default, the last one read wins.
         */
        private String getPrilozi(JSONObject data) throws Exception {
            List<ProductPrilog> productPrilozi = ProductPrilog.find("product_id=?", data.getInt("product_id"));
            JSONArray arr = new JSONArray();

            ProductPrilog prilogDefault = null;
            List<Integer> tmpListIDs = new ArrayList<>();
            List<Product> prilozi = new ArrayList<>();

            // With no links, both the query and the default key are skipped, and the reply is
            // {prilozi: []}.
            if (productPrilozi.size() > 0) {
                for (ProductPrilog pp : productPrilozi) {
                    tmpListIDs.add(pp.getInteger("prilog_id"));
                    if (pp.getBoolean("is_default")) {
                        prilogDefault = pp;
                    }
                }
                prilozi = Product.where("id IN (" + StringUtils.join(tmpListIDs, ",") + ")");
                for (Product prilog : prilozi) {
                    arr.put(prilog.toMap());
                }
            }
            JSONObject jo = new JSONObject();
            jo.put("prilozi", arr);
            if (prilogDefault != null) {
                jo.put("default", prilogDefault.getInteger("prilog_id"));
            }
            return jo.toString();
        }

        /**
         * Combines the startup product snapshot with lookups read fresh on every call: preparation
         * methods, payment types, slijedovi and two settings.
         */
        private String getInit() throws Exception {
            JSONObject jo = new JSONObject();
            jo.put("product_groups", this.productGroups);
            jo.put("nacine_pripreme", getNacinePripreme());
            jo.put("payment_types", getPaymentTypes());
            jo.put("slijedovi", getSlijedovi());
            jo.put("settings", getSettings());
            return jo.toString();
        }

        private JSONObject getSettings() throws Exception {
            JSONObject ret = new JSONObject();
            // Only these two settings are sent, as name-to-string pairs; a setting with no row is
            // simply absent from the object.
            List<Setting> settings = Setting.find("name IN ('general.allorder_izdaje_racun', 'general.allorder_izdaje_ns')");
            for (Setting s : settings) {
                ret.put(s.getString("name"), s.getString("value"));
            }
            return ret;
        }

        private JSONArray getSlijedovi() throws Exception {
            List<Slijed> slijedovi = Slijed.findAll();
            JSONArray arr = new JSONArray();

            for (Slijed s : slijedovi) {
                arr.put(s.toMap());
            }
            return arr;
        }

        private JSONArray getNacinePripreme() throws Exception {
            List<NacinPripreme> nacinePripreme = NacinPripreme.findAll();
            JSONArray arr = new JSONArray();

            for (NacinPripreme np : nacinePripreme) {
                arr.put(np.toMap());
            }
            return arr;
        }

        private JSONArray getPaymentTypes() throws Exception {

            // Keeps enabled types whose type value shares a bit with 3. For example, type 2 gives
            // 2 & 3 = 2 and is kept, while type 4 gives 4 & 3 = 0 and is dropped.
            int paymentTypeMask = 3;
            List<PaymentType> pts = PaymentType.find("enabled=1 and (type&" + paymentTypeMask + ")");
            JSONArray arr = new JSONArray();
            for (PaymentType pt : pts) {
                Map tmp = pt.toMap();

                // The icon column is removed from each map before it is turned into JSON.
                tmp.remove("icon");
                arr.put(new JSONObject(tmp));
            }
            return arr;
        }

        /**
         * Rejected unless general.ns_enabled is on. Otherwise it marks the selected table's order
         * is_NS and saves it, then sends makeOrderMap(true, 0) to the printers under the current
         * user's full name and the table name. When order_control is on, it also records a
         * ControlNs row with the time, user, table and current price.
         */
        private void NSAction(JSONObject data) throws Exception {
            if (!UgoConfig.readBoolGlobal("general.ns_enabled")) {
                throw new Exception("Pogresna akcija");
            }
            kasa.selectTable(data.getInt("table_id"));
            kasa.selectedTable.order.setBoolean("is_NS", true);
            kasa.selectedTable.order.saveIt();
            kasa.selectedTable.order.refresh();

            HashMap<Integer, List<String[]>> mapa = kasa.selectedTable.makeOrderMap(true, 0);
            UgoDesktopView.sendPrintersHelpFunc(
                kasa.getUser().getString("full_name"),
                kasa.selectedTable.model.getString("name"),
                mapa,
                false
            );
            if (UgoConfig.readBoolGlobal("general.order_control")) {
                Base.openTransaction();

                ControlNs ctrlNS = new ControlNs();
                ctrlNS.setTimestamp("created", new Date());
                ctrlNS.set("user_id", kasa.getUser().getId());
                ctrlNS.setInteger("table_id", kasa.selectedTable.model.getInteger("id"));
                ctrlNS.set("price", kasa.selectedTable.getPrice());
                ctrlNS.saveIt();
                Base.commitTransaction();
            }
        }

        /**
         * Looks a user up by passkey alone. A match returns the user's fields; no match returns
         * "{}", still with status 200, so the client must check whether the object is empty.
         */
        private String loginAction(JSONObject data) throws Exception {
            String res = "{}";

            User user = User.findFirst("passkey=?", data.getString("sifra"));
            if (user != null) {
                res = new JSONObject(user.toMap()).toString();
            }
            return res;
        }

        /**
         * Sells the selected table through the view. When general.nn_prije_gotovina is on,
         * NNAction runs first for the same table. CASH uses the fixed cash payment id and CARD
         * uses the client's payment_type_id; any other value throws, and the client gets a 400
         * response.
         */
        private void racunAction(JSONObject data) throws Exception {
            kasa.selectTable(data.getInt("table_id"));
            if (UgoConfig.readBoolGlobal("general.nn_prije_gotovina")) {
                NNAction(data);
            }
            switch (data.getString("payment_type")) {
                case "CASH":
                    udv.prodaj(PaymentType.ID_CASH, null, null, null, true);
                    break;
                case "CARD":
                    udv.prodaj(data.getLong("payment_type_id"), null, null, null, true);
                    break;
                default:
                    throw new Exception("Nacin placanja nije validan!");
            }
        }

        /**
         * The discount is applied only when a table is selected and general.discount is on;
         * otherwise the table is returned unchanged with no error.
         */
        private String setPopust(JSONObject data) throws Exception {
            kasa.selectTable(data.getInt("table_id"));

            if (kasa.selectedTable != null && UgoConfig.readBoolGlobal("general.discount")) {
                SaleItem saleIt = kasa.selectedTable.getSaleItem(data.getInt("selected_row"));
                // BigDecimal(double) keeps the exact binary value of the double, so 0.1 arrives as
                // 0.1000000000000000055511151231257827...
                saleIt.updateDisc(new BigDecimal(data.getDouble("discount")));

                kasa.selectedTable.reloadOrder();
                ((UTable) udv.jTableOrders.getModel()).fireTableDataChanged();
                kasa.notifyObservers(kasa.selectedTable);
            }
            return getTable(data.getInt("table_id"));
        }

        private String setKomentar(JSONObject data) throws Exception {
            kasa.selectTable(data.getInt("table_id"));
            SaleItem si = kasa.selectedTable.getSaleItem(data.getInt("selected_row"));
            // The comment is trimmed here, unlike in detaljiAction and productAction, which store
            // it as sent.
            si.setString("comment", data.getString("komentar").trim());
            si.saveIt();
            kasa.notifyObservers(kasa.selectedTable);
            return getTable(data.getInt("table_id"));

        }

        private void NNAction(JSONObject data) throws Exception {

            kasa.selectTable(data.getInt("table_id"));
            // A null map means there is nothing to send, and no printer call is made.
            HashMap<Integer, List<String[]>> mapa = kasa.selectedTable.makeOrderMap(false, null);
            if (mapa != null) {
                UgoDesktopView.sendPrintersHelpFunc(
                    kasa.getUser().getString("full_name"),
                    kasa.selectedTable.model.getString("name"),
                    mapa,
                    true,
                    true
                );
            }
        }

        /**
         * Sets a row's quantity outright. An NS table is rejected. Without
         * security.barman_can_decrease_amount, a user who is not admin or owner cannot go below
         * the current amount. Without security.konobar_brise_naruceno_u_kuhinji, such a user
         * cannot go below amount_sent. For example, with amount 5, sent 3 and decreasing allowed,
         * 4 passes while 2 is rejected.
         */
        private String setKolicina(JSONObject data) throws Exception {
            kasa.selectTable(data.getInt("table_id"));
            BigDecimal kolicina = new BigDecimal(data.getDouble("kolicina"));
            if (kasa.selectedTable.order.getBoolean("is_NS")) {
                throw new Exception(Language.get("Stol je NS!"));
            }
            if (!UgoConfig.readBoolGlobal("security.barman_can_decrease_amount") && !kasa.getUser().isAdminOrGazda()
                    && kasa.selectedTable.getSaleItem(data.getInt("selected_row")).getBigDecimal("amount").compareTo(kolicina) > 0) {
                throw new Exception(Language.get("Brisanje nije moguće!"));
            }

            if (!UgoConfig.readBoolGlobal("security.konobar_brise_naruceno_u_kuhinji") && !kasa.getUser().isAdminOrGazda()) {
                SaleItem si = kasa.selectedTable.getSaleItem(data.getInt("selected_row"));
                if (si.getBigDecimal("amount_sent").compareTo(kolicina) > 0) {
                    throw new Exception(Language.get("Brisanje nije moguce ispod NN kolicina."));
                }
            }

            // Only positive quantities are applied; 0 or a negative value leaves the row as it was
            // but still returns the table.
            if (BigDecimal.ZERO.compareTo(kolicina) < 0) {
                kasa.selectedTable.setQty(data.getInt("selected_row"), kolicina);
            }
            kasa.notifyObservers(kasa.selectedTable);
            return getTable(data.getInt("table_id"));
        }

        /**
         * Adds one unit of the product to the selected table and sets the product's first default
         * side item, if it has one. A table that is missing or in NS state is refused with a
         * translated message.
         */
        private String productAction(JSONObject data) throws Exception {
            //TODO: provjera validnost poslanih id-eva
            Integer productId = data.getInt("product_id");
            kasa.selectTable(data.getInt("table_id"));
            if (kasa.selectedTable != null) {
                if (kasa.selectedTable.order.getBoolean("is_NS")) {
                    throw new Exception(Language.get("Stol je NS!"));
                }
            } else {
                throw new Exception(Language.get("Izaberite Stol!"));
            }

            // The placed row is returned directly, so later updates in this method act on it
            // without needing a row index.
            SaleItem saleItem = kasa.selectedTable.placeOrder(productId, new BigDecimal(1), true);
            kasa.notifyObservers(kasa.selectedTable);
            List<ProductPrilog> prilozi = ProductPrilog.find("product_id=?", productId);
            for (ProductPrilog pp : prilozi) {
                if (pp.getBoolean("is_default")) {
                    saleItem.setInteger("prilog_id", pp.getInteger("prilog_id"));

                    saleItem.saveIt();
                    Base.commitTransaction();
                    kasa.selectedTable.fireTableDataChanged();
                    kasa.notifyObservers(kasa.selectedTable);
                    break;
                }
            }

            // The presence of slijed_id means the client sent full details. These then overwrite
            // the row, so a missing or 0 prilog_id clears the default side item set just above.
            if (data.has("slijed_id")) {
                saleItem.setInteger("slijed", data.getInt("slijed_id"));
                saleItem.setInteger("nacin_pripreme_id", (data.optInt("nacin_pripreme_id") == 0) ? null : data.getInt("nacin_pripreme_id"));
                saleItem.setInteger("prilog_id", (data.optInt("prilog_id") == 0) ? null : data.getInt("prilog_id"));
                saleItem.setString("comment", data.getString("komentar"));
                saleItem.saveIt();
            }
            return getTable(data.getInt("table_id"));
        }

        /**
         * Adds one unit to the row and returns only that row's JSON, not the whole table.
         */
        private String kolicinaPlusAction(JSONObject data) throws Exception {
            kasa.selectTable(data.getInt("table_id"));

            if (kasa.selectedTable.order.getBoolean("is_NS")) {
                throw new Exception(Language.get("Stol je NS!"));
            }
            kasa.selectedTable.addQty(data.getInt("selected_row"), BigDecimal.ONE);
            kasa.notifyObservers(kasa.selectedTable);
            SaleItem si = kasa.selectedTable.getSaleItem(data.getInt("selected_row"));
            return new JSONObject(si.toMap()).toString();
        }

        /**
         * Without the decrease permission and not admin or owner, the row comes back unchanged
         * with status 200. Otherwise a user who is not admin or owner, with the kitchen-delete
         * setting off, cannot drop below amount_sent. For example, amount 3 with sent 3 is
         * rejected because 3 > 2, while amount 4 with sent 3 is allowed.
         */
        private String kolicinaMinusAction(JSONObject data) throws Exception {
            kasa.selectTable(data.getInt("table_id"));
            if (kasa.selectedTable.order.getBoolean("is_NS")) {
                throw new Exception(Language.get("Stol je NS!"));
            }
            if (UgoConfig.readBoolGlobal("security.barman_can_decrease_amount") || kasa.getUser().isAdminOrGazda()) { //ako je konobar onda nema pravo brisati, ni smanjiti ispod NN nista, ne dira ga se
                int selectedRow = data.getInt("selected_row");
                if (!UgoConfig.readBoolGlobal("security.konobar_brise_naruceno_u_kuhinji") && !kasa.getUser().isAdminOrGazda()) {
                    SaleItem si = kasa.selectedTable.getSaleItem(selectedRow);
                    if (si.getBigDecimal("amount_sent").compareTo(si.getBigDecimal("amount").add(new BigDecimal(-1))) > 0) {
                        throw new Exception(Language.get("Brisanje nije moguce ispod NN kolicina."));
                    }
                }
                String ret = "{}";
                // When addQty reports false, the reply is an empty object rather than the row.
                if (kasa.selectedTable.addQty(selectedRow, new BigDecimal(-1))) {
                    SaleItem si = kasa.selectedTable.getSaleItem(data.getInt("selected_row"));
                    ret = new JSONObject(si.toMap()).toString();
                }
                kasa.notifyObservers(kasa.selectedTable);
                return ret;
            } else {
                SaleItem si = kasa.selectedTable.getSaleItem(data.getInt("selected_row"));
                return new JSONObject(si.toMap()).toString();
            }
        }

        /**
         * Removes a row from the order. The sent-amount check is skipped when the kitchen-delete
         * setting is on, when the table is NS and security.barman_can_delete_ns is on, or when the
         * user is admin or owner. Otherwise any amount_sent above zero blocks the delete.
         */
        private String brisiStavka(JSONObject data) throws Exception {
            kasa.selectTable(data.getInt("table_id"));
            if (!UgoConfig.readBoolGlobal("security.konobar_brise_naruceno_u_kuhinji")
                    && !(kasa.selectedTable.order.getBoolean("is_ns") && UgoConfig.readBoolGlobal("security.barman_can_delete_ns"))
                    && !kasa.getUser().isAdminOrGazda()) {
                SaleItem si = kasa.selectedTable.getSaleItem(data.getInt("selected_row"));
                if (si.getBigDecimal("amount_sent").compareTo(BigDecimal.ZERO) > 0) {
                    throw new Exception(Language.get("Brisanje nije moguce ispod NN kolicina."));
                }
            }
            kasa.selectedTable.removeOrder(data.getInt("selected_row"));
            kasa.notifyObservers(kasa.selectedTable);
            return getTable(data.getInt("table_id"));
        }
        /**
         * The same Kasa that the outer class created; every action reads and changes its
         * selectedTable.
         */
        private Kasa kasa;

        /**
         * Returns {stavki, is_ns} for a table id. An id missing from allTables leaves t null, and
         * handle answers 400. opened holds the register that currently has the table open. For
         * example, opened 2 with comp.broj 1 throws "... kasa broj 2", while 0 or this register's
         * number lets the order load.
         */
        private String getTable(int tab) throws Exception {
            JSONArray stavki = new JSONArray();
            UTable t = kasa.allTables.get(tab);
            t.model.refresh();

            if (t.model.getInteger("opened") > 0 && t.model.getInteger("opened") != UgoConfig.readInt("comp.broj")) {
                throw new Exception(Language.get("Stol je otvoren na kasa broj") + " " + t.model.getInteger("opened"));
            } else {
                kasa.selectTable(tab);
                // Reloads the order before serializing, so the rows reflect changes made by
                // earlier actions or by other registers.
                kasa.selectedTable.reloadOrder();

                for (SaleItem si : kasa.selectedTable.order.orders) {
                    stavki.put(new JSONObject(si.toMap()));
                }

                JSONObject res = new JSONObject();
                res.put("stavki", stavki);
                res.put("is_ns", t.order.getBoolean("is_ns"));
                return res.toString();
            }

        }

        private String getStolovi() throws JSONException {
            JSONObject res = new JSONObject();
            // getAllTablesSel's result is passed through unchanged under the stolovi_string key.
            res.put("stolovi_string", kasa.getAllTablesSel());
            return res.toString();
        }

        @Override
        public synchronized void handle(final HttpRequest request, final HttpResponse response, final HttpContext context) throws HttpException, IOException {
            try {
                Base.open(DBConnectionPool.INSTANCE.connectionPool);
                Base.connection().setAutoCommit(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String method = request.getRequestLine().getMethod().toUpperCase(Locale.ROOT);

            try {
            // Requests without an entity, such as GET, skip all processing and get no body or CORS
            // header from this method.
            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
                String body = EntityUtils.toString(entity, StandardCharsets.UTF_8);

                // A body that is not valid JSON leaves this empty object. jo.getString("action")
                // then throws, and the client gets 400 with the JSONException message.
                JSONObject jo = new JSONObject();
                try {
                    jo = new JSONObject(body);
                } catch (JSONException ex) {
                    System.out.println("JSONException in parsing body: " + ex.getMessage());
                    ex.printStackTrace();
                }

                String responseBody = "";
                try {
                    // Login is the only action that needs no user passkey.
                    if ("LoginAction".equals(jo.getString("action"))) {
                        responseBody = route(jo.getString("action"), jo.optJSONObject("data"));
                    } else {
                        // Every other action must carry a passkey matching a User, or it is
                        // answered 401 before routing.
                        User user = User.findFirst("passkey=?", jo.getString("user"));
                        if (user == null) {
                            setResponseError(response, HttpStatus.SC_UNAUTHORIZED, "Neovlasteni korisnik, pogresna sifra");
                            return;
                        }
                        // Putting the caller on the shared Kasa makes printouts, sales and
                        // permission checks in the action use that user.
                        kasa.setUser(user);
                        responseBody = route(jo.getString("action"), jo.optJSONObject("data"));
                    }

                    response.setStatusCode(HttpStatus.SC_OK);
                    response.addHeader("Access-Control-Allow-Origin", "*");

                    StringEntity responseEntity = new StringEntity(responseBody, ContentType.create("application/json", "UTF-8"));
                    response.setEntity(responseEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from routing or from the actions becomes 400, with the
                    // exception message as the body's message.
                    setResponseError(response, HttpStatus.SC_BAD_REQUEST, e.getMessage());
                }

            }
            } finally {
                Base.close();
            }
        }

        /**
         * Writes {"message": message} with a CORS header that allows any origin. In org.json,
         * putting a null value removes the key, so an exception without a message produces "{}".
         */
        private void setResponseError(HttpResponse response, int statusCode, String message) {
            response.setStatusCode(statusCode);
            response.addHeader("Access-Control-Allow-Origin", "*");
            JSONObject res = new JSONObject();
            try {
                res.put("message", message);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
            StringEntity responseEntity = new StringEntity(res.toString(), ContentType.create("application/json", "UTF-8"));
            response.setEntity(responseEntity);
        }
    }

}
