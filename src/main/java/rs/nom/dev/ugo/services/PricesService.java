package rs.nom.dev.ugo.services;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rs.nom.dev.ugo.models.PriceEdit;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.util.Utils;

public class PricesService {

    public static final PricesService INSTANCE = new PricesService();

    private List<PriceEdit> priceTimes = PriceEdit.findAll();

    private PricesService() {
        priceTimes = PriceEdit.findAll();
    }

    public void updatePriceTimes(){
        priceTimes = PriceEdit.findAll();
    }

    public boolean isSecondaryPriceActive(PriceEdit pe) {
        Calendar calCurrent = Calendar.getInstance();
        String today = new SimpleDateFormat("EEE", Locale.ENGLISH).format(calCurrent.getTime());
        if (pe.getString("naziv").equalsIgnoreCase("dan")) {
            return false;
        }
        boolean validForToday = false;
        String dani = pe.getString("dani");
        if(dani == null){
            return false;
        }
        for (String s : dani.split(" ")) {
            if (s.equalsIgnoreCase(today)) {
                validForToday = true;
                break;
            }
        }
        if (!validForToday) {
            return false;
        }
        Calendar calFrom = Calendar.getInstance();
        calFrom.setTime(pe.getDate("datum_od"));
        calFrom.set(Calendar.HOUR_OF_DAY, 0);
        calFrom.set(Calendar.MINUTE, 0);
        calFrom.set(Calendar.SECOND, 0);
        Calendar calTo = Calendar.getInstance();
        calTo.setTime(pe.getDate("datum_do"));
        calTo.set(Calendar.HOUR_OF_DAY, 23);
        calTo.set(Calendar.MINUTE, 59);
        calTo.set(Calendar.SECOND, 59);
        if (Utils.isDateBetweenTwoDates(calFrom, calTo, calCurrent)) {
            try {
                if (Utils.isTimeBetweenTwoTime(pe.getString("od_h"), pe.getString("do_h"), new SimpleDateFormat("HH:mm:ss").format(calCurrent.getTime()))) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }
        return false;
    }

    public BigDecimal getPrice(Product product) {
        HashMap<String, String> tmpPriceNames = new HashMap<>();
        tmpPriceNames.put("Dan", "price");
        tmpPriceNames.put("Happy Hour 1", "price_1");
        tmpPriceNames.put("Happy Hour 2", "price_2");
        tmpPriceNames.put("Happy Hour 3", "price_3");
        BigDecimal result = product.getBigDecimal("price");
        BigDecimal tmpRes = null;
        for (PriceEdit pe : priceTimes) {
            if (isSecondaryPriceActive(pe)) {
                tmpRes = product.getBigDecimal(tmpPriceNames.get(pe.toString()));
                if (tmpRes != null) {
                    result = tmpRes;
                }
            }
        }
        return result;
    }

    public boolean isAnySecondaryPriceActive() {
        for (PriceEdit pe : priceTimes) {
            if (isSecondaryPriceActive(pe)) {
                return true;
            }
        }
        return false;
    }

}
