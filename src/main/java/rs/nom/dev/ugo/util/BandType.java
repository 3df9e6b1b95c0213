package rs.nom.dev.ugo.util;

// a band state with its value, shown by BandTypePanel1
class BandType {

    public String state = "";
    public String value = "";
}
