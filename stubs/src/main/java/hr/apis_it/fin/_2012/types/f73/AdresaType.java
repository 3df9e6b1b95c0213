// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdresaType", propOrder = {"ulica", "kucniBroj", "kucniBrojDodatak", "brojPoste", "naselje", "opcina"})
public class AdresaType {

    @XmlElement(name = "Ulica")
    protected String ulica;
    @XmlElement(name = "KucniBroj")
    protected String kucniBroj;
    @XmlElement(name = "KucniBrojDodatak")
    protected String kucniBrojDodatak;
    @XmlElement(name = "BrojPoste")
    protected String brojPoste;
    @XmlElement(name = "Naselje")
    protected String naselje;
    @XmlElement(name = "Opcina")
    protected String opcina;

    public String getUlica() { return ulica; }
    public void setUlica(String value) { this.ulica = value; }
    public String getKucniBroj() { return kucniBroj; }
    public void setKucniBroj(String value) { this.kucniBroj = value; }
    public String getKucniBrojDodatak() { return kucniBrojDodatak; }
    public void setKucniBrojDodatak(String value) { this.kucniBrojDodatak = value; }
    public String getBrojPoste() { return brojPoste; }
    public void setBrojPoste(String value) { this.brojPoste = value; }
    public String getNaselje() { return naselje; }
    public void setNaselje(String value) { this.naselje = value; }
    public String getOpcina() { return opcina; }
    public void setOpcina(String value) { this.opcina = value; }
}
