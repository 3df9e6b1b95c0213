// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NaknadeType", propOrder = {"naknada"})
public class NaknadeType {

    @XmlElement(name = "Naknada", required = true)
    protected List<NaknadaType> naknada;

    public List<NaknadaType> getNaknada() {
        if (naknada == null) {
            naknada = new ArrayList<>();
        }
        return naknada;
    }
}
