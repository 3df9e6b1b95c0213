// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

// list of tax rates (used for Pdv and Pnp)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PdvType", propOrder = {"porez"})
public class PdvType {

    @XmlElement(name = "Porez", required = true)
    protected List<PorezType> porez;

    public List<PorezType> getPorez() {
        if (porez == null) {
            porez = new ArrayList<>();
        }
        return porez;
    }
}
