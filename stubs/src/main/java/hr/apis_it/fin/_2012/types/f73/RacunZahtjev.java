// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

// the ds:Signature is added to the marshalled document by rs.nom.dev.ugo.util.Signer
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"zaglavlje", "racun"})
@XmlRootElement(name = "RacunZahtjev")
public class RacunZahtjev {

    @XmlElement(name = "Zaglavlje", required = true)
    protected ZaglavljeType zaglavlje;
    @XmlElement(name = "Racun", required = true)
    protected RacunType racun;
    @XmlAttribute(name = "Id")
    protected String id;

    public ZaglavljeType getZaglavlje() { return zaglavlje; }
    public void setZaglavlje(ZaglavljeType value) { this.zaglavlje = value; }
    public RacunType getRacun() { return racun; }
    public void setRacun(RacunType value) { this.racun = value; }
    public String getId() { return id; }
    public void setId(String value) { this.id = value; }
}
