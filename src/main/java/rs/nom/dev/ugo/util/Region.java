/*
 * Lists the supported regions, each with a numeric code, currency label, company name, two program
 * names and a contact number. fromInt turns a stored code back into a constant and falls back to
 * HR for an unknown code.
 */
package rs.nom.dev.ugo.util;

public enum Region {

    HR(7282385, "kn", "", "POS+", "POS+", "000 0000 000"), CZ(6790420, "czk", "Retail Partner", "POHO", "Maloprodaja", "+420 000 000 000"), SI(8373386, "euro", "Shop Systems", "UGO", "Maloprodaja", "");

    private int regionCode;
    private String valuta;
    private String company;
    private String programNameUgo;
    private String programNameMalo;
    private String kontaktBroj;

    private Region(int regionCode, String v, String company, String nameUgo, String nameMalo, String kontaktBroj) {
        this.regionCode = regionCode;
        this.valuta = v;
        this.company = company;
        this.programNameUgo = nameUgo;
        this.programNameMalo = nameMalo;
        this.kontaktBroj = kontaktBroj;
    }

    public int getRegionCode() {
        return regionCode;
    }

    public String getValuta() {
        return valuta;
    }

    public String getCompany() {
        return company;
    }

    public String getProgramNameUgo() {
        return programNameUgo;
    }

    public String getProgramNameMalo() {
        return programNameMalo;
    }

    /**
     * Yields an empty string for HR whatever its field holds, and the stored number for every
     * other region.
     */
    public String getKontaktBroj() {
        String broj = "";
        if (regionCode != Region.HR.getRegionCode()) {
            broj = kontaktBroj;
        }
        return broj;
    }

    /**
     * Overloads rather than overrides equals(Object): it compares region codes, and a null
     * argument throws.
     */
    public boolean equals(Region r) {
        return this.regionCode == r.getRegionCode();
    }

    /**
     * Scans values in declaration order; an unknown code such as 0 returns HR instead of null.
     */
    public static Region fromInt(int i) {
        for (Region r : Region.values()) {
            if (r.getRegionCode() == i) {
                return r;
            }
        }
        return Region.HR;
    }
}
