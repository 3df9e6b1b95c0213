// Stand-in for openeet-lite (openeet.lite.EetResponse): no registry serves the library.
// Parses the EET service answer (the XML text) and gives its FIK, or the error.
package openeet.lite;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EetResponse {

    private String fik;
    private String errorText;

    public EetResponse(String xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            Element potvrzeni = first(doc, "Potvrzeni");
            if (potvrzeni != null) {
                fik = potvrzeni.getAttribute("fik");
            }
            Element chyba = first(doc, "Chyba");
            if (chyba != null) {
                errorText = chyba.getTextContent();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Not an EET answer: " + e.getMessage(), e);
        }
    }

    private static Element first(Document doc, String name) {
        NodeList nl = doc.getElementsByTagNameNS(EetRegisterRequest.NS_EET, name);
        return nl.getLength() > 0 ? (Element) nl.item(0) : null;
    }

    // null when the service refused the registration
    public String getFik() {
        return fik;
    }

    // the service's reason when it refused
    public String getErrorText() {
        return errorText;
    }
}
