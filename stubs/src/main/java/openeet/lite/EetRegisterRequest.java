// Stand-in for openeet-lite (openeet.lite.EetRegisterRequest): no registry serves the library.
// Written from the callers in rs.nom.dev.ugo.util.OpenEET: builder, PKP/BKP from the PKCS#12 key,
// the signed SOAP request of the Czech EET service (schema v3) and its sending.
package openeet.lite;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EetRegisterRequest {

    public static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String NS_EET = "http://fs.mfcr.cz/eet/schema/v3";
    public static final String NS_WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    public static final String NS_WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    public static final String X509_TOKEN = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";
    public static final String BASE64_ENC = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
    public static final String SOAP_ACTION = "http://fs.mfcr.cz/eet/OdeslaniTrzby";

    String dic_popl;
    String id_provoz;
    String id_pokl;
    String porad_cis;
    String dat_trzby;
    Double celk_trzba;
    int rezim;
    boolean prvni_zaslani = true;
    PrivateKey key;
    X509Certificate certificate;

    byte[] pkp;
    byte[] bkp;

    public static class Builder {
        private final EetRegisterRequest r = new EetRegisterRequest();
        private byte[] pkcs12;

        public Builder dic_popl(String v) { r.dic_popl = v; return this; }
        public Builder id_provoz(String v) { r.id_provoz = v; return this; }
        public Builder id_pokl(String v) { r.id_pokl = v; return this; }
        public Builder porad_cis(String v) { r.porad_cis = v; return this; }
        public Builder dat_trzby(String v) { r.dat_trzby = v; return this; }
        public Builder celk_trzba(Double v) { r.celk_trzba = v; return this; }
        public Builder rezim(int v) { r.rezim = v; return this; }
        public Builder prvni_zaslani(boolean v) { r.prvni_zaslani = v; return this; }

        public Builder pkcs12(String path) throws IOException {
            try (InputStream in = new FileInputStream(path)) {
                pkcs12 = in.readAllBytes();
            }
            return this;
        }

        public Builder pkcs12password(String password) {
            try {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(new java.io.ByteArrayInputStream(pkcs12), password.toCharArray());
                Enumeration<String> aliases = ks.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    if (ks.isKeyEntry(alias)) {
                        r.key = (PrivateKey) ks.getKey(alias, password.toCharArray());
                        r.certificate = (X509Certificate) ks.getCertificate(alias);
                        break;
                    }
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot read the PKCS#12 key: " + e.getMessage(), e);
            }
            return this;
        }

        public EetRegisterRequest build() {
            r.computeCodes();
            return r;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    // EET date form: 2016-08-05T00:30:12+02:00
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(date);
    }

    public static String formatAmount(Double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    // plain text signed for the PKP: dic_popl|id_provoz|id_pokl|porad_cis|dat_trzby|celk_trzba
    public String formatPkpData() {
        return dic_popl + "|" + id_provoz + "|" + id_pokl + "|" + porad_cis + "|" + dat_trzby + "|" + formatAmount(celk_trzba);
    }

    void computeCodes() {
        if (key == null) {
            throw new IllegalStateException("No PKCS#12 key given");
        }
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(key);
            s.update(formatPkpData().getBytes(StandardCharsets.UTF_8));
            pkp = s.sign();
            bkp = MessageDigest.getInstance("SHA-1").digest(pkp);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot sign the EET data: " + e.getMessage(), e);
        }
    }

    public String formatPkp() {
        return Base64.getEncoder().encodeToString(pkp);
    }

    // BKP: SHA-1 of the PKP in hex, 8-8-8-8-8
    public String formatBkp() {
        return formatBkp(bkp);
    }

    public static String formatBkp(byte[] sha1) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1) {
            hex.append(String.format("%02X", b));
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 40; i += 8) {
            if (i > 0) {
                out.append('-');
            }
            out.append(hex, i, i + 8);
        }
        return out.toString();
    }

    // SOAP envelope with the Trzba message; the body is signed (WS-Security, RSA-SHA256) with the same key
    public String generateSoapRequest() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().newDocument();

            Element env = doc.createElementNS(NS_SOAP, "soap:Envelope");
            doc.appendChild(env);
            // explicit declarations, so the signed canonical form equals the sent text
            String xmlns = "http://www.w3.org/2000/xmlns/";
            env.setAttributeNS(xmlns, "xmlns:soap", NS_SOAP);
            Element header = doc.createElementNS(NS_SOAP, "soap:Header");
            env.appendChild(header);
            Element security = doc.createElementNS(NS_WSSE, "wsse:Security");
            security.setAttributeNS(xmlns, "xmlns:wsse", NS_WSSE);
            security.setAttributeNS(NS_SOAP, "soap:mustUnderstand", "1");
            header.appendChild(security);
            Element token = doc.createElementNS(NS_WSSE, "wsse:BinarySecurityToken");
            token.setAttribute("EncodingType", BASE64_ENC);
            token.setAttribute("ValueType", X509_TOKEN);
            token.setAttributeNS(xmlns, "xmlns:wsu", NS_WSU);
            token.setAttributeNS(NS_WSU, "wsu:Id", "X509-cert");
            token.setTextContent(Base64.getEncoder().encodeToString(certificate.getEncoded()));
            security.appendChild(token);

            Element body = doc.createElementNS(NS_SOAP, "soap:Body");
            body.setAttributeNS(xmlns, "xmlns:wsu", NS_WSU);
            body.setAttributeNS(NS_WSU, "wsu:Id", "Body");
            body.setIdAttributeNS(NS_WSU, "Id", true);
            env.appendChild(body);

            Element trzba = doc.createElementNS(NS_EET, "eet:Trzba");
            trzba.setAttributeNS(xmlns, "xmlns:eet", NS_EET);
            body.appendChild(trzba);
            Element hlavicka = doc.createElementNS(NS_EET, "eet:Hlavicka");
            hlavicka.setAttribute("uuid_zpravy", UUID.randomUUID().toString());
            hlavicka.setAttribute("dat_odesl", formatDate(new Date()));
            hlavicka.setAttribute("prvni_zaslani", String.valueOf(prvni_zaslani));
            trzba.appendChild(hlavicka);
            // Only the seven required Data attributes are written. This builder also has no
            // setters for the VAT breakdown (zakl_dan1, dan1 and the like) that openeet-lite's
            // builder takes, so this stub never sends those amounts to the EET service.
            Element data = doc.createElementNS(NS_EET, "eet:Data");
            data.setAttribute("dic_popl", dic_popl);
            data.setAttribute("id_provoz", id_provoz);
            data.setAttribute("id_pokl", id_pokl);
            data.setAttribute("porad_cis", porad_cis);
            data.setAttribute("dat_trzby", dat_trzby);
            data.setAttribute("celk_trzba", formatAmount(celk_trzba));
            data.setAttribute("rezim", String.valueOf(rezim));
            trzba.appendChild(data);
            Element kody = doc.createElementNS(NS_EET, "eet:KontrolniKody");
            trzba.appendChild(kody);
            Element pkpEl = doc.createElementNS(NS_EET, "eet:pkp");
            pkpEl.setAttribute("digest", "SHA256");
            pkpEl.setAttribute("cipher", "RSA2048");
            pkpEl.setAttribute("encoding", "base64");
            pkpEl.setTextContent(formatPkp());
            kody.appendChild(pkpEl);
            Element bkpEl = doc.createElementNS(NS_EET, "eet:bkp");
            bkpEl.setAttribute("digest", "SHA1");
            bkpEl.setAttribute("encoding", "base16");
            bkpEl.setTextContent(formatBkp());
            kody.appendChild(bkpEl);

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            Reference ref = fac.newReference("#Body", fac.newDigestMethod(DigestMethod.SHA256, null),
                    Collections.singletonList(fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)), null, null);
            SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.singletonList(ref));
            XMLSignature signature = fac.newXMLSignature(si, null);
            signature.sign(new DOMSignContext(key, security));

            StringWriter sw = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
            return sw.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot build the EET request: " + e.getMessage(), e);
        }
    }

    // POSTs the SOAP request and returns the answer as text
    public String sendRequest(String body, URL url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setRequestProperty("SOAPAction", SOAP_ACTION);
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
        if (in == null) {
            throw new IOException("EET service answered HTTP " + con.getResponseCode());
        }
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            is.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        } finally {
            con.disconnect();
        }
    }
}
