// Stand-in for the Croatian tax authority's fiscalisation SOAP service (CIS, FiskalizacijaService),
// for tests and tries on this machine only. It checks the request's XML signature and answers
// a RacunZahtjev with a new JIR and a PoslovniProstorZahtjev with its answer, in the service's SOAP form.
package stubs.cis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CisServer {

    public static final String NS = "http://www.apis-it.hr/fin/2012/types/f73";

    // one received receipt request
    public static class Racun {
        public String zastKod;
        public String brOznRac;
        public String iznosUkupno;
        public boolean nakDost;
        public String jir;
    }

    // receipts answered with a JIR, in order
    public final List<Racun> racuni = Collections.synchronizedList(new ArrayList<>());
    // premises requests answered
    public final List<String> prostori = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    private CisServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // starts the service in-process at http://127.0.0.1:port/FiskalizacijaService
    public static CisServer start(int port) throws Exception {
        return new CisServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4421;
        start(port);
        System.out.println("CIS stand-in at http://127.0.0.1:" + port + "/FiskalizacijaService");
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String answer;
        int code = 200;
        try (InputStream in = ex.getRequestBody()) {
            answer = answer(in.readAllBytes());
        } catch (Exception e) {
            code = 500;
            answer = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + e.getMessage()
                    + "</faultstring></soap:Fault>");
        }
        byte[] b = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private String answer(byte[] body) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element zahtjev = null;
        for (String name : new String[]{"RacunZahtjev", "PoslovniProstorZahtjev"}) {
            NodeList l = doc.getElementsByTagNameNS(NS, name);
            if (l.getLength() > 0) {
                zahtjev = (Element) l.item(0);
            }
        }
        if (zahtjev == null) {
            throw new Exception("Nepoznat zahtjev");
        }
        String idPoruke = text(zahtjev, "IdPoruke");
        String greska = null;
        if (!signatureValid(zahtjev)) {
            greska = "<tns:SifraGreske>s004</tns:SifraGreske><tns:PorukaGreske>Neispravan digitalni potpis.</tns:PorukaGreske>";
        } else if (text(zahtjev, "Oib") == null || !text(zahtjev, "Oib").matches("\\d{11}")) {
            greska = "<tns:SifraGreske>s005</tns:SifraGreske><tns:PorukaGreske>OIB nije ispravan.</tns:PorukaGreske>";
        }
        String odgovor = zahtjev.getLocalName().equals("RacunZahtjev") ? "RacunOdgovor" : "PoslovniProstorOdgovor";
        StringBuilder sb = new StringBuilder();
        sb.append("<tns:").append(odgovor).append(" xmlns:tns=\"").append(NS)
                .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" Id=\"").append(UUID.randomUUID())
                .append("\" xsi:schemaLocation=\"http://www.apis-it.hr/fin/2012/types/f73 FiskalizacijaSchema.xsd \">");
        sb.append("<tns:Zaglavlje><tns:IdPoruke>").append(idPoruke).append("</tns:IdPoruke><tns:DatumVrijeme>")
                .append(new SimpleDateFormat("dd.MM.yyyy'T'HH:mm:ss").format(new Date()))
                .append("</tns:DatumVrijeme></tns:Zaglavlje>");
        if (greska != null) {
            sb.append("<tns:Greske><tns:Greska>").append(greska).append("</tns:Greska></tns:Greske>");
        } else if (odgovor.equals("RacunOdgovor")) {
            Racun r = new Racun();
            r.zastKod = text(zahtjev, "ZastKod");
            r.brOznRac = text(zahtjev, "BrOznRac");
            r.iznosUkupno = text(zahtjev, "IznosUkupno");
            r.nakDost = "true".equals(text(zahtjev, "NakDost"));
            r.jir = UUID.randomUUID().toString();
            racuni.add(r);
            sb.append("<tns:Jir>").append(r.jir).append("</tns:Jir>");
        } else {
            prostori.add(text(zahtjev, "OznPoslProstora"));
        }
        sb.append("</tns:").append(odgovor).append(">");
        return envelope(sb.toString());
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String text(Element e, String name) {
        NodeList l = e.getElementsByTagNameNS(NS, name);
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }

    // enveloped XMLDSig, checked with the certificate it carries
    private static boolean signatureValid(Element zahtjev) {
        try {
            NodeList sigs = zahtjev.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
            if (sigs.getLength() == 0) {
                return false;
            }
            zahtjev.setIdAttribute("Id", true);
            DOMValidateContext ctx = new DOMValidateContext(new X509KeySelector(), sigs.item(0));
            // the service's signatures are RSA-SHA1, which JDK 17 refuses under secure validation
            ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
            XMLSignature sig = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
            return sig.validate(ctx);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static class X509KeySelector extends KeySelector {
        @Override
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                throws KeySelectorException {
            for (Object o : keyInfo.getContent()) {
                if (o instanceof X509Data) {
                    for (Object c : ((X509Data) o).getContent()) {
                        if (c instanceof X509Certificate) {
                            // Takes the key from whatever certificate the request carries, with no
                            // check of issuer or validity, unlike the tax authority's service,
                            // which accepts only the fiscalisation certificates issued for it.
                            final Key key = ((X509Certificate) c).getPublicKey();
                            return () -> key;
                        }
                    }
                }
            }
            throw new KeySelectorException("No certificate");
        }
    }
}
