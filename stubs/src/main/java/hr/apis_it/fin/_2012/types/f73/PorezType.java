// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PorezType", propOrder = {"stopa", "osnovica", "iznos"})
public class PorezType {

    @XmlElement(name = "Stopa", required = true)
    protected String stopa;
    @XmlElement(name = "Osnovica", required = true)
    protected String osnovica;
    @XmlElement(name = "Iznos", required = true)
    protected String iznos;

    public String getStopa() { return stopa; }
    public void setStopa(String value) { this.stopa = value; }
    public String getOsnovica() { return osnovica; }
    public void setOsnovica(String value) { this.osnovica = value; }
    public String getIznos() { return iznos; }
    public void setIznos(String value) { this.iznos = value; }
}
