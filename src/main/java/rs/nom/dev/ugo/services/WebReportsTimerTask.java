/*
 * Gathers one calendar day of sales, with their sale or retail items, into a JSON object and posts
 * it as a form to the web reports server. run sends today on a pool connection it opens and closes
 * itself, swallowing every error; runRetroactive sends each distinct sale date in turn, on the
 * caller's connection or its own, then writes webreports.retroactive_sent. changePassword goes
 * through the same post helper, which turns a 403 into SecurityException and any other non-200
 * status into a plain Exception. run and runRetroactive return at once while isActive is false;
 * changePassword does not check it.
 */
package rs.nom.dev.ugo.services;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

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
import org.json.JSONArray;
import org.json.JSONObject;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Utils;

// Sends the sales to the web reports server (UgoConfig.webReportsURL), one day per request,
// compressed and encrypted with webreports.password as RemoteSync.sendToServer does.
public class WebReportsTimerTask extends TimerTask {

    /**
     * Sent both as program_id inside the JSON and as the pid form field; sendDay adds sale_items
     * when it is 1 and retail_items for any other value.
     */
    private final int programId; // 1 = Ugo, 2 = Maloprodaja

    public WebReportsTimerTask(int programId) {
        this.programId = programId;
    }

    // today's sales; runs on the timer thread or in the shutdown hook, so it never throws
    @Override
    public void run() {
        try {
            // Checked before a connection is opened, so a disabled setup touches neither the
            // database nor the network.
            if (!isActive()) {
                return;
            }
            // The connection is bound to this thread; the finally closes it even when a query or
            // the POST fails, before the outer catch logs the message.
            Base.open(DBConnectionPool.INSTANCE.connectionPool);
            try {
                // new Date() is the current moment in the JVM's time zone; sendDay widens it to
                // that day's midnight-to-midnight range.
                sendDay(new Date(), programId);
            } finally {
                Base.close();
            }
        } catch (Throwable t) {
            // Only the message is printed; a failed day is not retried here.
            System.out.println("Web reports: " + t.getMessage());
        }
    }

    // every day that has sales, once; on the caller's connection
    public static void runRetroactive(int programId) throws Exception {
        if (!isActive()) {
            return;
        }
        // A connection is opened and later closed only when the calling thread has none, so a
        // caller already inside a Base connection keeps owning it.
        boolean own = !Base.hasConnection();
        if (own) {
            Base.open(DBConnectionPool.INSTANCE.connectionPool);
        }
        try {
            // DATE(date) yields one row per calendar day that has at least one sale, oldest first;
            // the driver's DATE value is a java.sql.Date, a subclass of java.util.Date, so the
            // cast below holds.
            List<Object> days = Base.firstColumn("SELECT DISTINCT DATE(date) FROM sales ORDER BY 1");
            for (Object day : days) {
                // An exception on any day leaves the loop, so later days are not sent and the flag
                // below is not written.
                sendDay((Date) day, programId);
            }
            // Reached only after every day was posted without an exception.
            UgoConfig.writeGlobal("webreports.retroactive_sent", "yes");
        } finally {
            if (own) {
                Base.close();
            }
        }
    }

    // registers the new password; the payload is encrypted with the current one
    public static void changePassword(String newPassword, int programId) throws Exception {
        String res;
        try {
            // Today's date fills the date field, and the new password itself is the payload that
            // post compresses and encrypts.
            res = post("change_password", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), newPassword, programId);
        } catch (SecurityException se) {
            // post throws SecurityException only on a 403, so this message covers exactly that
            // status.
            throw new Exception(Language.get("Pogresni password."));
        } catch (Exception e) {
            // Any other failure keeps its own message under the localized general error.
            throw new Exception(Language.get("Došlo je do greške! Podaci nisu poslani!") + "\n" + e.getMessage());
        }
        // The reply is only logged; this method does not store newPassword in the settings.
        System.out.println("Web reports password: " + res.trim());
    }

    private static boolean isActive() {
        // Active needs the enabled flag and a password other than the literal 1234; a password
        // that reads as null also counts as active, since the equals test is then false.
        return UgoConfig.readBoolGlobal("webreports.enabled") && !"1234".equals(UgoConfig.readGlobal("webreports.password"));
    }

    private static void sendDay(Date day, int programId) throws Exception {
        // Builds the half-open range [midnight of day, next midnight) so each query below uses
        // date >= from AND date < to; adding one Calendar.DATE instead of 24 hours keeps a 23- or
        // 25-hour daylight-saving day whole.
        Calendar from = Calendar.getInstance();
        from.setTime(day);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        // A clone, so moving to a day later leaves from at the start of the day.
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 1);

        JSONObject payload = new JSONObject();
        payload.put("program_id", programId);
        // Each sale row carries its payment type's name as payment_type; the LEFT JOIN keeps sales
        // with no matching payment type.
        payload.put("sales", toJSONArray(Base.findAll("SELECT s.*, pt.name AS payment_type FROM sales s LEFT JOIN payment_types pt ON pt.id = s.payment_type_id "
                + "WHERE s.date >= ? AND s.date < ? ORDER BY s.id", from.getTime(), to.getTime())));
        // Items are tied to the day through their sale's date, not their own, and named from
        // products for program 1 or from articles otherwise.
        if (programId == 1) {
            payload.put("sale_items", toJSONArray(Base.findAll("SELECT i.*, p.name AS name FROM sale_items i JOIN sales s ON s.id = i.sale_id LEFT JOIN products p ON p.id = i.product_id "
                    + "WHERE s.date >= ? AND s.date < ? ORDER BY i.id", from.getTime(), to.getTime())));
        } else {
            payload.put("retail_items", toJSONArray(Base.findAll("SELECT i.*, a.name AS name FROM retail_items i JOIN sales s ON s.id = i.sale_id LEFT JOIN articles a ON a.id = i.article_id "
                    + "WHERE s.date >= ? AND s.date < ? ORDER BY i.id", from.getTime(), to.getTime())));
        }
        // The date field is formatted from the range start, so it names the day in the payload
        // rather than the time of sending.
        post("sales", new SimpleDateFormat("yyyy-MM-dd").format(from.getTime()), payload.toString(), programId);
    }

    // form POST in the house style of RemoteSync.sendToServer; a refused password gives a SecurityException
    private static String post(String action, String date, String payload, int programId) throws Exception {
        // The password is read again on each call, so a changed setting applies to the next send;
        // compression happens before encryption.
        String preparedPayload = Utils.encrypt(Utils.compressString(payload), UgoConfig.readGlobal("webreports.password"));
        // A new client per call, closed by try-with-resources; LaxRedirectStrategy lets a POST
        // follow redirects as well.
        try (CloseableHttpClient httpclient = HttpClientBuilder.create().setRedirectStrategy(new LaxRedirectStrategy()).build()) {
            // The action goes in the query string, appended to webReportsURL with no separator
            // added.
            HttpPost httpPost = new HttpPost(UgoConfig.webReportsURL + "index.php?action=" + action);
            List<NameValuePair> urlParameters = new ArrayList<>();
            // oib, place_id, date and pid travel as plain form fields beside the encrypted
            // payload.
            urlParameters.add(new BasicNameValuePair("oib", UgoConfig.readGlobal("general.oib")));
            urlParameters.add(new BasicNameValuePair("place_id", UgoConfig.readGlobal("general.placeid")));
            urlParameters.add(new BasicNameValuePair("date", date));
            urlParameters.add(new BasicNameValuePair("pid", "" + programId));
            urlParameters.add(new BasicNameValuePair("payload", preparedPayload));
            httpPost.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));
            try (CloseableHttpResponse response = httpclient.execute(httpPost)) {
                // The body is read before the status check, so on a 403 it becomes the
                // SecurityException message.
                String result = EntityUtils.toString(response.getEntity());
                if (403 == response.getStatusLine().getStatusCode()) {
                    throw new SecurityException(result);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    throw new Exception(response.getStatusLine().getReasonPhrase());
                }
                return result;
            }
        }
    }

    private static JSONArray toJSONArray(List<Map> rows) {
        JSONArray res = new JSONArray();
        // Each row map becomes one JSONObject keyed by column name, kept in the query's ORDER BY
        // order.
        for (Map row : rows) {
            res.put(new JSONObject(row));
        }
        return res;
    }
}
