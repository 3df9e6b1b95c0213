/*
 * Builds, signs and sends CIS fiscal requests and keeps text logs of that traffic. signDocument
 * marshals the JAXB request and logs it when it is a receipt. It then loads the private key, adds
 * an enveloped XML signature to the root, wraps the result in a SOAP envelope and posts it; for
 * receipts it extracts the JIR. zastitniKod makes the ZKI with the same key, and logStavke writes
 * the item log through the shared yearly log files. An instance holds one request and the JIR of
 * its answer, so signDocument must run before getJir.
 */
package rs.nom.dev.ugo.util;

import hr.apis_it.fin._2012.types.f73.RacunZahtjev;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rs.nom.dev.ugo.UgoConfig;

/**
 * Signs a CIS request (RacunZahtjev, PoslovniProstorZahtjev), sends it to UgoConfig.wsURL
 * and writes the fiscal logs that SalesDiffXmlDB, NonFiscalizedFixer and ReportsRetailForm read.
 */
public class Signer {

    /**
     * Namespace of the answer elements searched for Jir and PorukaGreske.
     */
    public static final String NS = "http://www.apis-it.hr/fin/2012/types/f73";
    // folder of the logs as their readers name it
    public static final String LOG_DIR = "C:/temp/";
    /**
     * The SOAPAction header is this prefix plus "racuni" or "poslovniProstor".
     */
    private static final String SOAP_ACTION = "http://e-porezna.porezna-uprava.hr/fiskalizacija/2012/services/FiskalizacijaService/";

    // kasa.xml_log (usually on the backup USB stick)
    private static String xmlLogPath = null;

    /**
     * Either a RacunZahtjev or another JAXB request; only a RacunZahtjev is logged and searched
     * for a JIR.
     */
    private Object zahtjev;
    private String jir = null;

    public Signer(Object zahtjev) {
        this.zahtjev = zahtjev;
    }

    // opens (creates) the xml log for appending; throws when it can't
    public static void initLog(String path) throws Exception {
        // Creating the parent folders and opening in append mode checks that the path is writable
        // without truncating an existing log. On failure the exception reaches the caller and the
        // previous path stays set.
        File f = new File(path);
        if (f.getAbsoluteFile().getParentFile() != null) {
            f.getAbsoluteFile().getParentFile().mkdirs();
        }
        new FileOutputStream(f, true).close();
        xmlLogPath = f.getAbsolutePath();
    }

    // JIR of the answer to a RacunZahtjev, null when there was none
    public String getJir() {
        return jir;
    }

    /**
     * Signs the request, sends it and returns the raw SOAP answer (null on failure).
     */
    public String signDocument() {
        try {
            JAXBContext context = JAXBContext.newInstance(zahtjev.getClass());
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

            // Receipts are logged indented and with a trailing newline, so entries stay separate
            // in the file; formatting is switched off again before the marshal that gets signed.
            if (zahtjev instanceof RacunZahtjev) {
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                StringWriter sw = new StringWriter();
                m.marshal(zahtjev, sw);
                String xml = sw.toString();
                if (!xml.endsWith("\n")) {
                    xml += "\n";
                }
                // The log is written before the key is loaded, so every attempt is logged, even
                // one that cannot be signed.
                log("xml_log", xml);
                m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            }

            KeyStore.PrivateKeyEntry key = loadKey();
            // Without a key nothing is sent; loadKey has already reported the error.
            if (key == null) {
                return null;
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().newDocument();
            // Marshalled into a namespace-aware DOM, because the signature is inserted into that
            // tree.
            m.marshal(zahtjev, doc);
            sign(doc, key);

            Transformer t = TransformerFactory.newInstance().newTransformer();
            // The body has no XML declaration since it goes inside the envelope, which carries its
            // own.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter body = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(body));

            String soap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + body + "</soapenv:Body></soapenv:Envelope>";
            String odgovor = send(soap, zahtjev instanceof RacunZahtjev ? "racuni" : "poslovniProstor");

            if (odgovor != null && zahtjev instanceof RacunZahtjev) {
                // The answer is parsed even after an HTTP error, since send also returns error
                // bodies. An answer that is not XML throws and ends in a null return with no JIR.
                Document d = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(odgovor.getBytes(StandardCharsets.UTF_8)));
                NodeList jirs = d.getElementsByTagNameNS(NS, "Jir");
                // Blank Jir text counts as none. A found JIR is logged as ZKI|receipt number|JIR.
                if (jirs.getLength() > 0 && Utils.exists(jirs.item(0).getTextContent())) {
                    jir = jirs.item(0).getTextContent().trim();
                    RacunZahtjev rz = (RacunZahtjev) zahtjev;
                    log("jir_log", rz.getRacun().getZastKod() + "|" + rz.getRacun().getBrRac().getBrOznRac() + "|" + jir + "\n");
                }
                // CIS error messages are only printed; the caller sees them only as a missing JIR.
                NodeList greske = d.getElementsByTagNameNS(NS, "PorukaGreske");
                for (int i = 0; i < greske.getLength(); i++) {
                    System.out.println("CIS: " + greske.item(i).getTextContent());
                }
            }
            return odgovor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ZKI: RSA-SHA1 signature of OIB + date time + receipt number + premises + device + total, as MD5 hex.
     * Null when there is no certificate.
     */
    public static String zastitniKod(String oib, String datVrijeme, String brOznRac, String oznPosPr, String oznNapUr, String iznos) {
        try {
            KeyStore.PrivateKeyEntry key = loadKey();
            if (key == null) {
                return null;
            }
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(key.getPrivateKey());
            // The parts are joined with no separator, e.g. the total "12.50" follows the device
            // mark directly. The 16-byte MD5 becomes 32 lowercase hex digits.
            sig.update((oib + datVrijeme + brOznRac + oznPosPr + oznNapUr + iznos).getBytes(StandardCharsets.UTF_8));
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sig.sign());
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // the stavke log: "@ZKI-id", the receipt as "^{...}", then one JSON line per item
    public static void logStavke(String zki, Object id, String racun, List<String> stavke) {
        StringBuilder sb = new StringBuilder();
        // E.g. ZKI abc and id 57 give the header line "@abc-57".
        sb.append("@").append(zki).append("-").append(id).append("\n");
        sb.append("^").append(racun).append("\n");
        for (String s : stavke) {
            sb.append(s).append("\n");
        }
        log("stavke_log", sb.toString());
    }

    // appends to C:/temp/<name>_<year>.txt; the xml log also to kasa.xml_log
    private static synchronized void log(String name, String text) {
        List<String> paths = new ArrayList<>();
        // One file per log name and year, so each new year starts a new file.
        paths.add(LOG_DIR + name + "_" + Calendar.getInstance().get(Calendar.YEAR) + ".txt");
        // The mirror copy is skipped when kasa.xml_log resolves to the same file, which would
        // otherwise get each entry twice.
        if ("xml_log".equals(name) && xmlLogPath != null
                && !new File(xmlLogPath).getAbsolutePath().equals(new File(paths.get(0)).getAbsolutePath())) {
            paths.add(xmlLogPath);
        }
        for (String p : paths) {
            try {
                Path path = Paths.get(p);
                if (path.toAbsolutePath().getParent() != null) {
                    Files.createDirectories(path.toAbsolutePath().getParent());
                }
                Files.write(path, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // the key named by certificate.* (PKCS#12) or fiskal.jks
    private static KeyStore.PrivateKeyEntry loadKey() {
        try {
            KeyStore ks;
            char[] pass;
            String file;
            // certificate.use_original selects the configured PKCS#12 file; otherwise a JKS file
            // in the working directory is used.
            if (UgoConfig.readBool("certificate.use_original")) {
                ks = KeyStore.getInstance("PKCS12");
                file = UgoConfig.read("certificate.filename");
                pass = UgoConfig.read("certificate.password").toCharArray();
            } else {
                ks = KeyStore.getInstance("JKS");
                file = "fiskal.jks";
                pass = "KEYSTORE_PASSWORD".toCharArray();
            }
            try (InputStream in = new FileInputStream(file)) {
                ks.load(in, pass);
            }
            Enumeration<String> aliases = ks.aliases();
            // The first alias holding a key is used; a store without one goes to the error branch.
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (ks.isKeyEntry(alias)) {
                    return (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(pass));
                }
            }
            throw new Exception("No key in " + file);
        } catch (Exception e) {
            e.printStackTrace();
            // AllOrder (application.silent) opens no dialog
            if (!"yes".equalsIgnoreCase(System.getProperty("application.silent"))) {
                MsgBox.show(MsgBox.DIGITAL_CERTIFICATE_ERROR, null);
            }
            return null;
        }
    }

    // enveloped XMLDSig (RSA-SHA1, exc-c14n) on the root element, referenced by its Id
    private static void sign(Document doc, KeyStore.PrivateKeyEntry key) throws Exception {
        Element root = doc.getDocumentElement();
        // Declaring Id as the ID attribute lets the "#id" reference resolve to the root element.
        root.setIdAttribute("Id", true);
        String id = root.getAttribute("Id");

        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        // The enveloped transform leaves the Signature element itself out of the digest, and
        // exclusive canonicalisation follows.
        List<Transform> transforms = Arrays.asList(
                fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
        Reference ref = fac.newReference("#" + id, fac.newDigestMethod(DigestMethod.SHA1, null), transforms, null, null);
        SignedInfo si = fac.newSignedInfo(
                fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod("http://www.w3.org/2000/09/xmldsig#rsa-sha1", null),
                Collections.singletonList(ref));

        X509Certificate cert = (X509Certificate) key.getCertificate();
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        List<Object> x509 = new ArrayList<>();
        x509.add(cert);
        // KeyInfo carries both the certificate and its issuer name with serial number.
        x509.add(kif.newX509IssuerSerial(cert.getIssuerX500Principal().getName(), cert.getSerialNumber()));
        X509Data xd = kif.newX509Data(x509);
        KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));

        PrivateKey pk = key.getPrivateKey();
        XMLSignature signature = fac.newXMLSignature(si, ki);
        // With the root as parent, the Signature element is appended as the root's last child.
        signature.sign(new DOMSignContext(pk, root));
    }

    // POST of the SOAP message to UgoConfig.wsURL; the answer's text, also of an error answer
    private static String send(String soap, String action) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(UgoConfig.wsURL).openConnection();
            // A connect or read timeout is caught below and gives null.
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", SOAP_ACTION + action);
            try (OutputStream out = con.getOutputStream()) {
                out.write(soap.getBytes(StandardCharsets.UTF_8));
            }
            // From status 400 up the error stream is read, so SOAP fault bodies still reach the
            // caller; a missing stream gives null.
            InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until the end of the stream.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            System.out.println("CIS: " + e);
            return null;
        } finally {
            if (con != null) {
                // Disconnect runs on every path, including failures.
                con.disconnect();
            }
        }
    }
}
