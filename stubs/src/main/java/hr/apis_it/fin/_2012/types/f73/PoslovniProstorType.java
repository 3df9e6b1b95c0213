// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PoslovniProstorType", propOrder = {"oib", "oznPoslProstora", "adresniPodatak", "radnoVrijeme",
    "datumPocetkaPrimjene", "oznakaZatvaranja", "specNamj"})
public class PoslovniProstorType {

    @XmlElement(name = "Oib", required = true)
    protected String oib;
    @XmlElement(name = "OznPoslProstora", required = true)
    protected String oznPoslProstora;
    @XmlElement(name = "AdresniPodatak", required = true)
    protected AdresniPodatakType adresniPodatak;
    @XmlElement(name = "RadnoVrijeme", required = true)
    protected String radnoVrijeme;
    @XmlElement(name = "DatumPocetkaPrimjene", required = true)
    protected String datumPocetkaPrimjene;
    @XmlElement(name = "OznakaZatvaranja")
    protected OznakaZatvaranjaType oznakaZatvaranja;
    @XmlElement(name = "SpecNamj", required = true)
    protected String specNamj;

    public String getOib() { return oib; }
    public void setOib(String value) { this.oib = value; }
    public String getOznPoslProstora() { return oznPoslProstora; }
    public void setOznPoslProstora(String value) { this.oznPoslProstora = value; }
    public AdresniPodatakType getAdresniPodatak() { return adresniPodatak; }
    public void setAdresniPodatak(AdresniPodatakType value) { this.adresniPodatak = value; }
    public String getRadnoVrijeme() { return radnoVrijeme; }
    public void setRadnoVrijeme(String value) { this.radnoVrijeme = value; }
    public String getDatumPocetkaPrimjene() { return datumPocetkaPrimjene; }
    public void setDatumPocetkaPrimjene(String value) { this.datumPocetkaPrimjene = value; }
    public OznakaZatvaranjaType getOznakaZatvaranja() { return oznakaZatvaranja; }
    public void setOznakaZatvaranja(OznakaZatvaranjaType value) { this.oznakaZatvaranja = value; }
    public String getSpecNamj() { return specNamj; }
    public void setSpecNamj(String value) { this.specNamj = value; }
}
