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
@XmlType(name = "GreskeType", propOrder = {"greska"})
public class GreskeType {

    @XmlElement(name = "Greska", required = true)
    protected List<GreskaType> greska;

    public List<GreskaType> getGreska() {
        if (greska == null) {
            greska = new ArrayList<>();
        }
        return greska;
    }
}
