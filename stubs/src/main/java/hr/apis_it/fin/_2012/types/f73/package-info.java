// Stand-in for the JAXB (xjc) types of the Croatian tax authority's FiskalizacijaSchema.xsd
// (hr.apis_it.fin._2012.types.f73), which no registry serves: only the members the program uses.
// The f73 namespace is the default one (no prefix), so the XML log has plain ZastKod, IznosUkupno, BrOznRac.
@XmlSchema(namespace = "http://www.apis-it.hr/fin/2012/types/f73", elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = {@XmlNs(prefix = "", namespaceURI = "http://www.apis-it.hr/fin/2012/types/f73")})
package hr.apis_it.fin._2012.types.f73;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
