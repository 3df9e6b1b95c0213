/*
 * Creates receipts and fiscalises them. Each sell variant sums its item prices, then creates the
 * Sale row through newSale and links or writes the items in one transaction. After the commit it
 * calls fiskaliziraj. For region CZ, fiskaliziraj hands off to the EET path. Otherwise it builds a
 * CIS RacunZahtjev: it computes and stores the ZKI once, logs the items, groups taxes by rate and
 * sends the request through Signer, then stores the returned JIR and marks the sale closed.
 * Receipts left with a ZKI but no JIR are sent again later through naknadnoFiskalizuj.
 */
package rs.nom.dev.ugo.models;

import hr.apis_it.fin._2012.types.f73.BrojRacunaType;
import hr.apis_it.fin._2012.types.f73.NacinPlacanjaType;
import hr.apis_it.fin._2012.types.f73.NaknadaType;
import hr.apis_it.fin._2012.types.f73.NaknadeType;
import hr.apis_it.fin._2012.types.f73.OznakaSlijednostiType;
import hr.apis_it.fin._2012.types.f73.PdvType;
import hr.apis_it.fin._2012.types.f73.PorezType;
import hr.apis_it.fin._2012.types.f73.RacunType;
import hr.apis_it.fin._2012.types.f73.RacunZahtjev;
import hr.apis_it.fin._2012.types.f73.ZaglavljeType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.JProgressBar;

import openeet.lite.EetRegisterRequest;
import openeet.lite.EetResponse;

import org.javalite.activejdbc.Base;
import org.javalite.activejdbc.Model;
import org.json.JSONObject;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.umodels.URetailItem;
import rs.nom.dev.ugo.util.OpenEET;
import rs.nom.dev.ugo.util.Region;
import rs.nom.dev.ugo.util.Signer;
import rs.nom.dev.ugo.util.Utils;

/**
 * Sells return the sale id: positive when fiscalised, negative when kept without a JIR, 0 when nothing was sold.
 */
public class Sale extends Model {

    /**
     * One hundred, for turning percentage rates into fractions.
     */
    private static final BigDecimal STO = new BigDecimal(100);

    // receipts with a ZKI that still wait for their JIR, oldest first
    public static List<Sale> getNonFiscalized() {
        // Requiring a kod limits this to receipts that got as far as the ZKI, and closed = 0 skips
        // finished ones. Ordering by date, then id, resends them in issue order.
        return Sale.where("kod IS NOT NULL AND jir IS NULL AND closed = 0").orderBy("date ASC, id ASC");
    }

    /**
     * Convenience overload that also clears the order's pre-bill mark and touches it.
     */
    public static long sell(Order order, long paymentTypeId, Long customerId, User user, String paragon, String note, List<SaleItem> items) {
        return sell(order, paymentTypeId, customerId, user, paragon, note, items, true);
    }

    /**
     * Table's bill: the order's open items (or the given items when order is null).
     * updateOrder: clear the order's pre-bill mark and touch it.
     */
    public static long sell(Order order, long paymentTypeId, Long customerId, User user, String paragon, String note, List<SaleItem> items, boolean updateOrder) {
        // With an order, the items argument is ignored and replaced by the order's freshly loaded
        // open items.
        if (order != null) {
            order.refreshItems();
            items = order.orders;
        }
        // Returns 0 without creating a sale when nothing is left to bill.
        if (items == null || items.isEmpty()) {
            return 0;
        }
        // The total is the plain sum of line prices; newSale rounds it to two places, e.g. 3.333 +
        // 1.111 is stored as 4.44.
        BigDecimal total = BigDecimal.ZERO;
        for (SaleItem si : items) {
            total = total.add(si.getBigDecimal("price"));
        }
        // The sale row, the item links and the order update are written in one transaction.
        // Fiscalisation starts only after the commit, so the network call does not run inside it.
        Base.openTransaction();
        Sale sale = newSale(paymentTypeId, customerId, user, paragon, note, total);
        for (SaleItem si : items) {
            si.set("sale_id", sale.getId());
            si.saveIt();
        }
        if (order != null && updateOrder) {
            order.set("is_ns", 0);
            order.setTimestamp("modified", new Date());
            order.saveIt();
        }
        Base.commitTransaction();
        // Reloads so order.orders no longer holds the just-billed items, which now carry a
        // sale_id.
        if (order != null) {
            order.refreshItems();
        }
        // Example: sale 57 returns 57 once a JIR is stored and -57 when it is not.
        return fiskaliziraj(sale, false);
    }

    // shop's bill from the retail window's list
    public static long sellRetail(List<URetailItem> items, long paymentTypeId, Long customerId, String paragon, User user, String note) {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (URetailItem ui : items) {
            // Each line is rounded to two places before summing, and the same rounded value is
            // stored as the item's price, so the total equals the sum of stored prices; e.g. 1.005
            // becomes 1.01.
            total = total.add(ui.getFinRItemPrice().setScale(2, RoundingMode.HALF_UP));
        }
        Base.openTransaction();
        Sale sale = newSale(paymentTypeId, customerId, user, paragon, note, total);
        for (URetailItem ui : items) {
            Article a = ui.getArticle();
            TaxGroup tax = TaxGroup.findById(a.get("tax_group_id"));
            RetailItem ri = new RetailItem();
            // Sell and buy prices and both tax rates are copied from the article and its tax group
            // at sale time, so the row keeps its own values.
            ri.set("sale_id", sale.getId(), "article_id", a.getId(), "amount", ui.getAmount(),
                    "amount_divider", ui.getAmountDivider(), "base_price", a.getBigDecimal("price_sell"),
                    "discount_percent", ui.getPop(), "price", ui.getFinRItemPrice().setScale(2, RoundingMode.HALF_UP),
                    "feedback_compensation", ui.getFullPovn(), "base_feedback_compensation", ui.getPovn(),
                    "tax_1", tax.get("tax_1"), "tax_2", tax.get("tax_2"), "price_buy", a.getBigDecimal("price_buy"),
                    "is_loyality", ui.isLoyality() ? 1 : 0);
            ri.saveIt();
        }
        Base.commitTransaction();
        return fiskaliziraj(sale, false);
    }

    // shop's bill again from already saved items (change of payment type)
    public static long sellRetailCopy(List<RetailItem> items, long paymentTypeId, Long customerId, String paragon, User user, String note) {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (RetailItem ri : items) {
            // Reuses the stored prices, so the new sale's total matches its items; the items are
            // moved to the new sale by overwriting their sale_id.
            total = total.add(ri.getBigDecimal("price"));
        }
        Base.openTransaction();
        Sale sale = newSale(paymentTypeId, customerId, user, paragon, note, total);
        for (RetailItem ri : items) {
            ri.set("sale_id", sale.getId());
            ri.saveIt();
        }
        Base.commitTransaction();
        return fiskaliziraj(sale, false);
    }

    // late fiscalisation of every receipt without a JIR; {total, succeeded}
    public static int[] naknadnoFiskalizujSve(JProgressBar bar) {
        // The bar advances once per receipt, success or not; e.g. 5 tried and 3 with a JIR returns
        // {5, 3}.
        List<Sale> sales = getNonFiscalized();
        bar.setMaximum(sales.size());
        bar.setValue(0);
        int ok = 0;
        int i = 0;
        for (Sale s : sales) {
            if (naknadnoFiskalizuj(s)) {
                ok++;
            }
            bar.setValue(++i);
        }
        return new int[]{sales.size(), ok};
    }

    // late fiscalisation of one receipt
    public static boolean naknadnoFiskalizuj(Sale sale) {
        // Sends with the late-delivery flag; success means a positive id, i.e. a JIR or FIK was
        // stored.
        return fiskaliziraj(sale, true) > 0;
    }

    private static Sale newSale(long paymentTypeId, Long customerId, User user, String paragon, String note, BigDecimal total) {
        // The sale is saved twice: the first save assigns the id that the receipt number is built
        // from.
        Sale sale = new Sale();
        // DATETIME keeps whole seconds; the ZKI is made from the stored time
        sale.setTimestamp("date", new Timestamp(System.currentTimeMillis() / 1000 * 1000));
        sale.set("payment_type_id", paymentTypeId, "customer_id", customerId, "paragon", paragon, "note", note,
                "price", total.setScale(2, RoundingMode.HALF_UP));
        // Without a user the sale has no user_id, and fiskaliziraj then uses the company OIB as
        // the operator OIB.
        if (user != null) {
            sale.set("user_id", user.getId(), "created_by", user.getString("full_name"));
        }
        sale.saveIt();
        // The number is id/premises/device; e.g. id 57, premises PP1 and device 2 give "57/PP1/2".
        sale.set("number", sale.getId() + "/" + UgoConfig.readGlobal("general.placeid") + "/" + UgoConfig.read("kasa.broj"));
        sale.saveIt();
        return sale;
    }

    private static long fiskaliziraj(Sale sale, boolean naknadno) {
        // The id doubles as the receipt number sent to CIS and as the return value, negated on any
        // failure.
        long id = sale.getLongId();
        if (Region.CZ.equals(UgoConfig.REGION)) {
            return fiskalizirajCZ(sale, naknadno);
        }
        PaymentType pt = PaymentType.findById(sale.get("payment_type_id"));
        // Type 4 is not sent. Type 1 maps to mark K, type 2 to G and every other type to O.
        int tip = pt.getInteger("type");
        if (tip == 4) {
            // transaction account (virman): not fiscalised
            return -id;
        }
        // The ZKI input separates date and time with a space, while the XML uses a T. Both come
        // from the same stored whole-second date.
        SimpleDateFormat zkiDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        SimpleDateFormat cisDate = new SimpleDateFormat("dd.MM.yyyy'T'HH:mm:ss");
        Date date = sale.getTimestamp("date");
        String oib = UgoConfig.readGlobal("general.oib");
        String placeid = UgoConfig.readGlobal("general.placeid");
        String device = UgoConfig.read("kasa.broj");
        // The total as a two-place plain string, e.g. 12.5 becomes "12.50"; the same string goes
        // into the ZKI and into IznosUkupno.
        String iznos = iznos(sale.getBigDecimal("price"));

        List<SaleItem> saleItems = SaleItem.where("sale_id = ?", id).orderBy("id");
        List<RetailItem> retailItems = RetailItem.where("sale_id = ?", id).orderBy("id");

        // The ZKI is computed and stored only once, so a later resend carries the same code as the
        // first attempt.
        String kod = sale.getString("kod");
        if (kod == null) {
            kod = Signer.zastitniKod(oib, zkiDate.format(date), String.valueOf(id), placeid, device, iznos);
            // Without a certificate no ZKI exists, the sale keeps a null kod, and so
            // getNonFiscalized does not pick it.
            if (kod == null) {
                return -id;
            }
            // The ZKI is committed before sending, so a failed send leaves a receipt that
            // getNonFiscalized returns for a resend.
            Base.openTransaction();
            sale.set("kod", kod);
            sale.saveIt();
            Base.commitTransaction();
            // The item log is written only when the ZKI is first made, so resends do not repeat
            // it. Shop items are not written to it.
            if (!saleItems.isEmpty()) {
                List<String> stavke = new ArrayList<>();
                for (SaleItem si : saleItems) {
                    stavke.add(json(si));
                }
                Signer.logStavke(kod, id, json(sale), stavke);
            }
        }

        RacunZahtjev zahtjev = new RacunZahtjev();
        zahtjev.setId("Zahtjev");
        ZaglavljeType zag = new ZaglavljeType();
        // Each attempt gets a fresh message id and send time; only the receipt's own date stays
        // fixed.
        zag.setIdPoruke(UUID.randomUUID().toString());
        zag.setDatumVrijeme(cisDate.format(new Date()));
        zahtjev.setZaglavlje(zag);

        RacunType racun = new RacunType();
        racun.setOib(oib);
        // The same duty.free flag also decides below whether tax_1 is counted at all.
        racun.setUSustPdv(UgoConfig.readBoolGlobal("duty.free"));
        racun.setDatVrijeme(cisDate.format(date));
        racun.setOznSlijed(OznakaSlijednostiType.P);
        BrojRacunaType br = new BrojRacunaType();
        br.setBrOznRac(String.valueOf(id));
        br.setOznPosPr(placeid);
        br.setOznNapUr(device);
        racun.setBrRac(br);

        // taxes per rate: price includes PDV and PNP (deposit excluded)
        TreeMap<BigDecimal, BigDecimal[]> pdv = new TreeMap<>();
        TreeMap<BigDecimal, BigDecimal[]> pnp = new TreeMap<>();
        BigDecimal naknada = BigDecimal.ZERO;
        // Table lines and shop lines of the same sale are taxed together.
        List<Model> stavke = new ArrayList<>(saleItems);
        stavke.addAll(retailItems);
        for (Model m : stavke) {
            BigDecimal gross = m.getBigDecimal("price");
            // A shop line's deposit is not taxed: it is added to naknada and removed from the
            // gross. E.g. price 1.57 with a 0.07 deposit leaves 1.50 to tax.
            if (m instanceof RetailItem && m.getBigDecimal("feedback_compensation") != null) {
                naknada = naknada.add(m.getBigDecimal("feedback_compensation"));
                gross = gross.subtract(m.getBigDecimal("feedback_compensation"));
            }
            // With duty.free off, tax_1 counts as zero, so only tax_2 is split out of the gross.
            BigDecimal t1 = UgoConfig.readBoolGlobal("duty.free") ? m.getBigDecimal("tax_1") : BigDecimal.ZERO;
            BigDecimal t2 = m.getBigDecimal("tax_2");
            // Base = gross / (1 + (t1 + t2) / 100), with the rate fraction rounded to four places.
            // E.g. 125.00 with rates 25 and 0 gives 125 / 1.2500 = 100.0000.
            BigDecimal base = gross.divide(t1.add(t2).divide(STO, 4, RoundingMode.HALF_UP).add(BigDecimal.ONE), 4, RoundingMode.HALF_UP);
            if (t1.signum() != 0) {
                // The tax amount keeps full precision here; porezi rounds each rate's sums to two
                // places once.
                add(pdv, t1, base, base.multiply(t1).divide(STO));
            }
            if (t2.signum() != 0) {
                add(pnp, t2, base, base.multiply(t2).divide(STO));
            }
        }
        // Each TreeMap yields one entry per rate in ascending order; an empty map gives null from
        // porezi, so that element is left out.
        racun.setPdv(porezi(pdv));
        racun.setPnp(porezi(pnp));
        // The Naknade block appears only when the deposits add up to a nonzero sum.
        if (naknada.signum() != 0) {
            NaknadeType nt = new NaknadeType();
            NaknadaType n = new NaknadaType();
            n.setNazivN("Povratna naknada");
            n.setIznosN(iznos(naknada));
            nt.getNaknada().add(n);
            racun.setNaknade(nt);
        }
        racun.setIznosUkupno(iznos);
        racun.setNacinPlac(tip == 1 ? NacinPlacanjaType.K : (tip == 2 ? NacinPlacanjaType.G : NacinPlacanjaType.O));
        User user = sale.get("user_id") == null ? null : User.findById(sale.get("user_id"));
        // The operator OIB is the user's when the user has one, otherwise the company's.
        racun.setOibOper(user != null && Utils.exists(user.getString("oib")) ? user.getString("oib") : oib);
        racun.setZastKod(kod);
        // True on resends, so the request declares late delivery.
        racun.setNakDost(naknadno);
        if (Utils.exists(sale.getString("paragon"))) {
            racun.setParagonBrRac(sale.getString("paragon"));
        }
        zahtjev.setRacun(racun);

        // In offline mode the sale keeps its ZKI and no JIR, so it stays a resend candidate.
        if ("yes".equalsIgnoreCase(System.getProperty("application.offline"))) {
            return -id;
        }
        // signDocument logs, signs and sends the request; getJir is non-null only when the answer
        // held a JIR.
        Signer signer = new Signer(zahtjev);
        signer.signDocument();
        if (signer.getJir() == null) {
            return -id;
        }
        // JIR and closed are saved together; closed = 1 removes the receipt from getNonFiscalized.
        Base.openTransaction();
        sale.set("jir", signer.getJir());
        sale.set("closed", 1);
        sale.saveIt();
        Base.commitTransaction();
        return id;
    }

    // Region CZ: EET (util/OpenEET.fiskalize); BKP into kod, FIK into jir
    private static long fiskalizirajCZ(Sale sale, boolean naknadno) {
        // Follows the same shape as the CIS path: type 4 is skipped, the BKP is stored in kod
        // before sending, and the FIK goes into jir.
        long id = sale.getLongId();
        if (PaymentType.findById(sale.get("payment_type_id")).getInteger("type") == 4) {
            // transaction account (virman): not fiscalised
            return -id;
        }
        try {
            // Here the receipt number is the sale's number text, and the first-sending flag is the
            // inverse of naknadno.
            EetRegisterRequest request = EetRegisterRequest.builder()
                    .dic_popl(UgoConfig.readGlobal("general.oib"))
                    .id_provoz(UgoConfig.readGlobal("general.placeid"))
                    .id_pokl(UgoConfig.read("kasa.broj"))
                    .porad_cis(sale.getString("number"))
                    .dat_trzby(EetRegisterRequest.formatDate(sale.getTimestamp("date")))
                    .celk_trzba(sale.getBigDecimal("price").doubleValue())
                    .rezim(0)
                    .prvni_zaslani(!naknadno)
                    .pkcs12(UgoConfig.read("certificate.filename"))
                    .pkcs12password(UgoConfig.read("certificate.password"))
                    .build();
            // The BKP is saved before sending, so a failed send still leaves a kod and makes the
            // receipt a resend candidate.
            sale.set("kod", request.formatBkp());
            sale.saveIt();
            if ("yes".equalsIgnoreCase(System.getProperty("application.offline"))) {
                return -id;
            }
            EetResponse response = OpenEET.fiskalize(request);
            // No FIK means the answer carried an error, whose text is only printed.
            if (response.getFik() == null) {
                System.out.println("EET: " + response.getErrorText());
                return -id;
            }
            sale.set("jir", response.getFik());
            sale.set("closed", 1);
            sale.saveIt();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -id;
        }
    }

    /**
     * Accumulates base and tax per rate by updating the stored array in place; e.g. two lines at
     * rate 25 with bases 10 and 20 end as {30, 7.5}.
     */
    private static void add(Map<BigDecimal, BigDecimal[]> map, BigDecimal stopa, BigDecimal osnovica, BigDecimal porez) {
        BigDecimal[] v = map.get(stopa);
        if (v == null) {
            map.put(stopa, new BigDecimal[]{osnovica, porez});
        } else {
            v[0] = v[0].add(osnovica);
            v[1] = v[1].add(porez);
        }
    }

    /**
     * Used for both the PDV and the PNP element, which take the same type here; rate, base and
     * amount are each rounded to two places.
     */
    private static PdvType porezi(Map<BigDecimal, BigDecimal[]> map) {
        if (map.isEmpty()) {
            return null;
        }
        PdvType t = new PdvType();
        for (Map.Entry<BigDecimal, BigDecimal[]> e : map.entrySet()) {
            PorezType p = new PorezType();
            p.setStopa(iznos(e.getKey()));
            p.setOsnovica(iznos(e.getValue()[0]));
            p.setIznos(iznos(e.getValue()[1]));
            t.getPorez().add(p);
        }
        return t;
    }

    private static String iznos(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // a row for the stavke log: every value as text, booleans 0/1, dates as Timestamp text
    private static String json(Model m) {
        JSONObject jo = new JSONObject();
        // A single S prints milliseconds without padding, so a whole-second date ends in ".0".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        for (Map.Entry<String, Object> e : m.toMap().entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) {
                jo.put(e.getKey(), ((Boolean) v) ? "1" : "0");
            } else if (v instanceof Date) {
                jo.put(e.getKey(), sdf.format((Date) v));
            } else if (v != null) {
                jo.put(e.getKey(), v.toString());
            }
        }
        // Item rows always get a comment key, empty when the column is null, because null values
        // are skipped above.
        if (m instanceof SaleItem && !jo.has("comment")) {
            jo.put("comment", "");
        }
        return jo.toString();
    }
}
