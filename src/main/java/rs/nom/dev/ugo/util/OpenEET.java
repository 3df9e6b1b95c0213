/*
 * Registers sales with the EET service via the openeet.lite library. fiskalize turns a prepared
 * EetRegisterRequest into a SOAP body, posts it to UgoConfig.wsURL and wraps the reply in an
 * EetResponse. run, reached through main, is a manual end-to-end check. It builds a request from
 * fixed data and a PKCS#12 key file, prints the BKP, the request and the response, and then prints
 * the FIK from the response.
 */
package rs.nom.dev.ugo.util;

import java.net.URL;
import java.util.Date;

import openeet.lite.EetRegisterRequest;
import openeet.lite.EetResponse;

import rs.nom.dev.ugo.UgoConfig;

public class OpenEET {

    public static void main(String[] args) {

        try {
            new OpenEET().run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The caller supplies a fully built request; send and parse errors propagate unchanged.
     */
    public static EetResponse fiskalize(EetRegisterRequest request) throws Exception {
        String requestBody = request.generateSoapRequest();
        String response = request.sendRequest(requestBody, new URL(UgoConfig.wsURL));
        return new EetResponse(response);
    }
    
    public void run() throws Exception {
        System.out.println("Start");

        // dat_trzby is the current time, and signing uses the PKCS#12 file and password given to
        // the builder.
        EetRegisterRequest request = EetRegisterRequest.builder()
                .dic_popl("CZ1234567890")
                .id_provoz("12")
                .id_pokl("ekstrakt/test")
                .porad_cis("#000t001/11/2016")
                .dat_trzby(EetRegisterRequest.formatDate(new Date()))
                .celk_trzba(1.00d)
                .rezim(0)
                .pkcs12("D:/eet_keys/prod/1120310922.p12")
                .pkcs12password("PKCS12_PASSWORD")
                .build();

        // Prints the BKP code computed from the built request.
        System.out.println(request.formatBkp());

        EetRegisterRequest.builder();

        // Preparing request body
        String requestBody = request
                .generateSoapRequest();

        System.out.printf("===== BEGIN EET REQUEST =====\n"
                + "%s\n"
                + "===== END EET REQUEST =====\n", requestBody);

        // sending data & getting response
        String response = request.sendRequest(requestBody, new URL("https://prod.eet.cz:443/eet/services/EETServiceSOAP/v3"));
        System.out.printf("===== BEGIN EET RESPONSE =====\n"
                + "%s\n"
                + "===== END EET RESPONSE =====\n", response);

        // gets and prints FIK
        EetResponse r = new EetResponse(response);
        // The FIK is read from the parsed response.
        System.out.println("FIK-ot e: " + r.getFik());

        System.out.println("Fin.");
    }
}
