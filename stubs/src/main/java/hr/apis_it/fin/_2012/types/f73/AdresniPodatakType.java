// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdresniPodatakType", propOrder = {"adresa", "ostaliTipoviPP"})
public class AdresniPodatakType {

    @XmlElement(name = "Adresa")
    protected AdresaType adresa;
    @XmlElement(name = "OstaliTipoviPP")
    protected String ostaliTipoviPP;

    public AdresaType getAdresa() { return adresa; }
    public void setAdresa(AdresaType value) { this.adresa = value; }
    public String getOstaliTipoviPP() { return ostaliTipoviPP; }
    public void setOstaliTipoviPP(String value) { this.ostaliTipoviPP = value; }
}
