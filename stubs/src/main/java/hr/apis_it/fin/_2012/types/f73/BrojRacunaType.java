// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

// receipt number: number / premises / device
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BrojRacunaType", propOrder = {"brOznRac", "oznPosPr", "oznNapUr"})
public class BrojRacunaType {

    @XmlElement(name = "BrOznRac", required = true)
    protected String brOznRac;
    @XmlElement(name = "OznPosPr", required = true)
    protected String oznPosPr;
    @XmlElement(name = "OznNapUr", required = true)
    protected String oznNapUr;

    public String getBrOznRac() { return brOznRac; }
    public void setBrOznRac(String value) { this.brOznRac = value; }
    public String getOznPosPr() { return oznPosPr; }
    public void setOznPosPr(String value) { this.oznPosPr = value; }
    public String getOznNapUr() { return oznNapUr; }
    public void setOznNapUr(String value) { this.oznNapUr = value; }
}
