// Stand-in for the Czech EET service (EETServiceSOAP/v3 of the tax authority): used by tests and tries only.
// It checks the signed registration (XML signature of the body, PKP against the sent certificate, BKP = SHA-1 of PKP)
// and answers with a new FIK, or with an EET error.
package stubs.eet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves one HTTP context on localhost that parses a SOAP registration, checks the body's XML
 * signature, the PKP and the BKP against the sent certificate, and answers with a random FIK
 * marked as test, storing it and the first-send flag in the volatile fields for tests to read.
 */
public class EetService {

    static final String NS_EET = "http://fs.mfcr.cz/eet/schema/v3";
    static final String NS_WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    static final String NS_WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    public static final String PATH = "/eet/services/EETServiceSOAP/v3";

    private final HttpServer server;
    public volatile String lastFik;
    public volatile boolean lastPrvniZaslani; // false: a late send (not the first)

    // in-process start for tests
    public static EetService start(int port) throws IOException {
        return new EetService(port);
    }

    private EetService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            answer = register(ex.getRequestBody().readAllBytes());
        } catch (Exception e) {
            // Every failure here becomes code -1 with the exception text, whereas the real service
            // reports distinct error codes for each kind of fault.
            answer = envelope("<eet:Hlavicka dat_odmit=\"" + now() + "\"/><eet:Chyba kod=\"-1\" test=\"true\">" + esc(String.valueOf(e.getMessage())) + "</eet:Chyba>");
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    String register(byte[] request) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(request));

        Element token = (Element) doc.getElementsByTagNameNS(NS_WSSE, "BinarySecurityToken").item(0);
        if (token == null) {
            throw new Exception("Chybi certifikat");
        }
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(token.getTextContent())));

        // the body must carry a valid signature of the sent certificate
        NodeList bodies = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
        ((Element) bodies.item(0)).setIdAttributeNS(NS_WSU, "Id", true);
        Element sigEl = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
        if (sigEl == null) {
            throw new Exception("Chybi podpis zpravy");
        }
        // Any certificate is accepted as long as its key verifies; the real service also requires
        // one issued for EET by the tax authority.
        XMLSignature sig = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(new DOMValidateContext(cert.getPublicKey(), sigEl));
        if (!sig.validate(new DOMValidateContext(cert.getPublicKey(), sigEl))) {
            throw new Exception("Neplatny podpis SOAP zpravy");
        }

        Element data = (Element) doc.getElementsByTagNameNS(NS_EET, "Data").item(0);
        Element hlavicka = (Element) doc.getElementsByTagNameNS(NS_EET, "Hlavicka").item(0);
        String pkp = doc.getElementsByTagNameNS(NS_EET, "pkp").item(0).getTextContent().trim();
        String bkp = doc.getElementsByTagNameNS(NS_EET, "bkp").item(0).getTextContent().trim();

        String plain = data.getAttribute("dic_popl") + "|" + data.getAttribute("id_provoz") + "|" + data.getAttribute("id_pokl") + "|"
                + data.getAttribute("porad_cis") + "|" + data.getAttribute("dat_trzby") + "|" + data.getAttribute("celk_trzba");
        byte[] pkpBytes = Base64.getDecoder().decode(pkp);
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initVerify(cert.getPublicKey());
        s.update(plain.getBytes(StandardCharsets.UTF_8));
        if (!s.verify(pkpBytes)) {
            throw new Exception("Neplatny podpis PKP");
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(pkpBytes)) {
            hex.append(String.format("%02X", b));
        }
        if (!hex.toString().equalsIgnoreCase(bkp.replace("-", ""))) {
            throw new Exception("Neplatny kontrolni bezpecnostni kod poplatnika (BKP)");
        }

        String fik = UUID.randomUUID() + "-" + String.format("%02x", ThreadLocalRandom.current().nextInt(256));
        lastFik = fik;
        lastPrvniZaslani = Boolean.parseBoolean(hlavicka.getAttribute("prvni_zaslani"));
        System.out.println("EET stand-in: " + plain + " prvni_zaslani=" + lastPrvniZaslani + " -> FIK " + fik);
        // The answer carries no signature, unlike the real service, which signs its responses.
        return envelope("<eet:Hlavicka uuid_zpravy=\"" + esc(hlavicka.getAttribute("uuid_zpravy")) + "\" bkp=\"" + esc(bkp) + "\" dat_prij=\"" + now() + "\"/>"
                + "<eet:Potvrzeni fik=\"" + fik + "\" test=\"true\"/>");
    }

    private static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><eet:Odpoved xmlns:eet=\"" + NS_EET + "\">" + inner + "</eet:Odpoved></soapenv:Body></soapenv:Envelope>";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // for tries: java stubs.eet.EetService PORT
    public static void main(String[] args) throws Exception {
        EetService s = start(Integer.parseInt(args[0]));
        System.out.println("EET stand-in listening on " + s.url());
    }
}
