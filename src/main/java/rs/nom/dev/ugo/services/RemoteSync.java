package rs.nom.dev.ugo.services;

import java.awt.Font;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.javalite.activejdbc.Base;
import org.javalite.activejdbc.Model;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.gui.ReceivingForm;
import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.Receiving;
import rs.nom.dev.ugo.models.ReceivingItem;
import rs.nom.dev.ugo.models.Supplier;
import rs.nom.dev.ugo.models.TaxGroup;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Utils;

public class RemoteSync {

    public enum Data {

        ARTICLES, SUPPLIERS, RECEIVINGS, ALL
    };

    public static void sync() {
        if ("yes".equalsIgnoreCase(System.getProperty("application.offline"))) {
            return;
        }
        if (!UgoConfig.readBoolGlobal("webprimke.enabled")) {
            return;
        }
        JDialog dialog = new JDialog();
        dialog.setModal(true);
        dialog.setSize(400, 100);
        dialog.setUndecorated(true);
        dialog.setLocationRelativeTo(null);
        dialog.setLayout(new GridLayout(0, 1));
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        bar.setStringPainted(true);
        bar.setFont(new Font("Arial", Font.BOLD, 28));
        bar.setString(Language.get("Molimo pricekajte!"));
        dialog.add(bar);

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                try {
                    Base.open(DBConnectionPool.INSTANCE.connectionPool);
                    Base.connection().setAutoCommit(true);
                    RemoteSync.pull();
                    RemoteSync.push(Data.ALL);
                    Base.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Base.hasConnection()) {
                        Base.close(); // back to the pool, what pull left uncommitted rolled back
                    }
                }
                return null;
            }

            @Override
            protected void done() {
                dialog.dispose();
            }
        };
        worker.execute();
        dialog.setVisible(true);
    }

    public static void push(RemoteSync.Data what) throws Exception {
        JSONObject payload = new JSONObject();
        switch (what) {
            case ARTICLES:
                payload.put("articles", toJSONArray(Article.findAll()));
                payload.put("tax_groups", toJSONArray(TaxGroup.findAll()));
                break;
            case SUPPLIERS:
                payload.put("suppliers", toJSONArray(Supplier.findAll()));
                break;
            case RECEIVINGS:
                payload.put("receivings", toJSONArray(Receiving.findAll()));
                payload.put("receiving_items", toJSONArray(ReceivingItem.findAll()));
                break;
            case ALL:
                payload.put("articles", toJSONArray(Article.findAll()));
                payload.put("tax_groups", toJSONArray(TaxGroup.findAll()));
                payload.put("suppliers", toJSONArray(Supplier.findAll()));
                payload.put("receivings", toJSONArray(Receiving.findAll()));
                payload.put("receiving_items", toJSONArray(ReceivingItem.findAll()));
                JSONObject settings = new JSONObject();
                settings.put("duty.free", UgoConfig.readBoolGlobal("duty.free"));
                payload.put("settings", settings);
                break;
        }
        sendToServer(payload.toString(), "desktop_to_web");
    }

    private static void pull() throws Exception {
        String res = sendToServer("secret_password", "web_to_desktop");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray arr = new JSONArray(res);
        Base.openTransaction();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Receiving r = new Receiving();
            r.setInteger("supplier_id", o.getInt("supplier_id"));
            r.setBigDecimal("price_buy", o.getDouble("price_buy"));
            r.setBigDecimal("price_sell", o.getDouble("price_sell"));
            r.setDate("date", sdf.parse(o.getString("date")));
            r.setDate("created", sdf.parse(o.getString("created")));
            r.setDate("document_date", sdf.parse(o.getString("document_date")));
            r.setString("created_by", o.getString("created_by"));
            r.setString("note", o.getString("note"));
            r.setString("number", o.getString("number"));
            r.setInteger("type", o.getInt("type"));
            r.setInteger("canceled", 0);
            r.setInteger("posted", o.getInt("posted"));
            String broj = ReceivingForm.findMaxP1(o.getInt("type"));
            switch (o.getInt("type")) {
                case 0:
                    r.setString("broj_primka", broj);
                    break;
                case 1:
                    r.setString("broj_otpis", broj);
                    break;
                case 2:
                    r.setString("broj_povratnica", broj);
                    break;
                case 3:
                    r.setString("broj_medjuskladisnica", broj);
                    break;
                case 4:
                    r.setString("broj_inventura", broj);
                    break;

            }
            r.saveIt();
            r.refresh();
            // receiving items
            JSONArray stavki = o.getJSONArray("stavki");
            for (int j = 0; j < stavki.length(); j++) {
                JSONObject os = stavki.getJSONObject(j);
                ReceivingItem ri = new ReceivingItem();
                ri.setInteger("receiving_id", r.getId());
                ri.setInteger("article_id", os.getInt("article_id"));
                ri.setBigDecimal("amount", os.getDouble("amount"));
                ri.setBigDecimal("price", os.getDouble("price"));
                ri.setBigDecimal("price_buy", os.getDouble("price_buy"));
                ri.setBigDecimal("price_sell", os.getDouble("price_sell"));
                ri.setBigDecimal("price_sell_ukup", os.getDouble("price_sell_ukup"));
                ri.setBigDecimal("discount", os.getDouble("discount"));
                ri.setBigDecimal("marza_percent", os.getDouble("marza_percent"));
                ri.setBigDecimal("marza_per_unit", os.getDouble("marza_per_unit"));
                ri.setBigDecimal("marza_per_receiving", os.getDouble("marza_per_receiving"));
                ri.saveIt();
            }
        }
        Base.commitTransaction();
    }

    public static String sendToServer(String payload, String endpoint) throws Exception {
        String encryptionKey = UgoConfig.readGlobal("webreports.password");
        String preparedPayload = Utils.encrypt(Utils.compressString(payload), encryptionKey);
        CloseableHttpClient httpclient = HttpClientBuilder.create().setRedirectStrategy(new LaxRedirectStrategy()).build();
        HttpPost httpPost = new HttpPost(UgoConfig.primkeRemoteURL + "?action=" + endpoint);
        List<NameValuePair> urlParameters = new ArrayList<>();
        urlParameters.add(new BasicNameValuePair("oib", UgoConfig.readGlobal("general.oib")));
        urlParameters.add(new BasicNameValuePair("place_id", UgoConfig.readGlobal("general.placeid")));
        urlParameters.add(new BasicNameValuePair("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        urlParameters.add(new BasicNameValuePair("payload", preparedPayload));
        httpPost.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));
        CloseableHttpResponse response = httpclient.execute(httpPost);
        String result = EntityUtils.toString(response.getEntity());
        if (!"".equals(result.trim())) {
        }
        if (200 != response.getStatusLine().getStatusCode()) {
            throw new Exception(response.getStatusLine().getReasonPhrase());
        }
        return result;
    }

    private static JSONArray toJSONArray(List<Model> list) throws JSONException, InstantiationException, IllegalAccessException {
        JSONArray res = new JSONArray();
        for (Model mm : list) {
            res.put(new JSONObject(mm.toJson(false)));
        }
        return res;
    }
}
