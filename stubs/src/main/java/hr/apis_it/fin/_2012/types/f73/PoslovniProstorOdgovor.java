// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"zaglavlje", "greske"})
@XmlRootElement(name = "PoslovniProstorOdgovor")
public class PoslovniProstorOdgovor {

    @XmlElement(name = "Zaglavlje", required = true)
    protected ZaglavljeOdgovorType zaglavlje;
    @XmlElement(name = "Greske")
    protected GreskeType greske;
    @XmlAttribute(name = "Id")
    protected String id;

    public ZaglavljeOdgovorType getZaglavlje() { return zaglavlje; }
    public void setZaglavlje(ZaglavljeOdgovorType value) { this.zaglavlje = value; }
    public GreskeType getGreske() { return greske; }
    public void setGreske(GreskeType value) { this.greske = value; }
    public String getId() { return id; }
    public void setId(String value) { this.id = value; }
}
