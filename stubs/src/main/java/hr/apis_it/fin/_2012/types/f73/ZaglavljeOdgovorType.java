// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ZaglavljeOdgovorType", propOrder = {"idPoruke", "datumVrijeme"})
public class ZaglavljeOdgovorType {

    @XmlElement(name = "IdPoruke", required = true)
    protected String idPoruke;
    @XmlElement(name = "DatumVrijeme", required = true)
    protected String datumVrijeme;

    public String getIdPoruke() { return idPoruke; }
    public void setIdPoruke(String value) { this.idPoruke = value; }
    public String getDatumVrijeme() { return datumVrijeme; }
    public void setDatumVrijeme(String value) { this.datumVrijeme = value; }
}
