// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GreskaType", propOrder = {"sifraGreske", "porukaGreske"})
public class GreskaType {

    @XmlElement(name = "SifraGreske", required = true)
    protected String sifraGreske;
    @XmlElement(name = "PorukaGreske", required = true)
    protected String porukaGreske;

    public String getSifraGreske() { return sifraGreske; }
    public void setSifraGreske(String value) { this.sifraGreske = value; }
    public String getPorukaGreske() { return porukaGreske; }
    public void setPorukaGreske(String value) { this.porukaGreske = value; }
}
