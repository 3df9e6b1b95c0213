// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

// G cash, K card, C cheque, T transfer, O other
@XmlType(name = "NacinPlacanjaType")
@XmlEnum
public enum NacinPlacanjaType {
    G, K, C, T, O
}
