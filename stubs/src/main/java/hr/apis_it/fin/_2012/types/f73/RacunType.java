// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RacunType", propOrder = {"oib", "uSustPdv", "datVrijeme", "oznSlijed", "brRac", "pdv", "pnp",
    "naknade", "iznosUkupno", "nacinPlac", "oibOper", "zastKod", "nakDost", "paragonBrRac", "specNamj"})
public class RacunType {

    @XmlElement(name = "Oib", required = true)
    protected String oib;
    @XmlElement(name = "USustPdv")
    protected boolean uSustPdv;
    @XmlElement(name = "DatVrijeme", required = true)
    protected String datVrijeme;
    @XmlElement(name = "OznSlijed", required = true)
    protected OznakaSlijednostiType oznSlijed;
    @XmlElement(name = "BrRac", required = true)
    protected BrojRacunaType brRac;
    @XmlElement(name = "Pdv")
    protected PdvType pdv;
    @XmlElement(name = "Pnp")
    protected PdvType pnp;
    @XmlElement(name = "Naknade")
    protected NaknadeType naknade;
    @XmlElement(name = "IznosUkupno", required = true)
    protected String iznosUkupno;
    @XmlElement(name = "NacinPlac", required = true)
    protected NacinPlacanjaType nacinPlac;
    @XmlElement(name = "OibOper", required = true)
    protected String oibOper;
    @XmlElement(name = "ZastKod", required = true)
    protected String zastKod;
    @XmlElement(name = "NakDost")
    protected boolean nakDost;
    @XmlElement(name = "ParagonBrRac")
    protected String paragonBrRac;
    @XmlElement(name = "SpecNamj")
    protected String specNamj;

    public String getOib() { return oib; }
    public void setOib(String value) { this.oib = value; }
    public boolean isUSustPdv() { return uSustPdv; }
    public void setUSustPdv(boolean value) { this.uSustPdv = value; }
    public String getDatVrijeme() { return datVrijeme; }
    public void setDatVrijeme(String value) { this.datVrijeme = value; }
    public OznakaSlijednostiType getOznSlijed() { return oznSlijed; }
    public void setOznSlijed(OznakaSlijednostiType value) { this.oznSlijed = value; }
    public BrojRacunaType getBrRac() { return brRac; }
    public void setBrRac(BrojRacunaType value) { this.brRac = value; }
    public PdvType getPdv() { return pdv; }
    public void setPdv(PdvType value) { this.pdv = value; }
    public PdvType getPnp() { return pnp; }
    public void setPnp(PdvType value) { this.pnp = value; }
    public NaknadeType getNaknade() { return naknade; }
    public void setNaknade(NaknadeType value) { this.naknade = value; }
    public String getIznosUkupno() { return iznosUkupno; }
    public void setIznosUkupno(String value) { this.iznosUkupno = value; }
    public NacinPlacanjaType getNacinPlac() { return nacinPlac; }
    public void setNacinPlac(NacinPlacanjaType value) { this.nacinPlac = value; }
    public String getOibOper() { return oibOper; }
    public void setOibOper(String value) { this.oibOper = value; }
    public String getZastKod() { return zastKod; }
    public void setZastKod(String value) { this.zastKod = value; }
    public boolean isNakDost() { return nakDost; }
    public void setNakDost(boolean value) { this.nakDost = value; }
    public String getParagonBrRac() { return paragonBrRac; }
    public void setParagonBrRac(String value) { this.paragonBrRac = value; }
    public String getSpecNamj() { return specNamj; }
    public void setSpecNamj(String value) { this.specNamj = value; }
}
