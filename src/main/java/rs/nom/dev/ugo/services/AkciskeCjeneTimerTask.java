package rs.nom.dev.ugo.services;

import java.util.TimerTask;

import javax.swing.JOptionPane;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.gui.UgoDesktopView;
import rs.nom.dev.ugo.util.Language;

public class AkciskeCjeneTimerTask extends TimerTask {

    private boolean pricesActive = false;

    @Override
    public void run() {
        Base.open(DBConnectionPool.INSTANCE.connectionPool);
        if (PricesService.INSTANCE.isAnySecondaryPriceActive()) {
            if (!pricesActive) {
                pricesActive = true;
                JOptionPane.showMessageDialog(null, Language.get("Akcijske cijene aktivne!"), Language.get("Izmjena cijena"), JOptionPane.INFORMATION_MESSAGE);
            }
            try {
                if (UgoDesktopView.jLabelAkcijskeCene.getText().equals("")) {
                    UgoDesktopView.jLabelAkcijskeCene.setText(Language.get("Akcijske cijene aktivne"));
                } else {
                    UgoDesktopView.jLabelAkcijskeCene.setText("");
                }
            } catch (Exception ex) {
            }
        } else {
            if (pricesActive) {
                pricesActive = false;
                try {
                    UgoDesktopView.jLabelAkcijskeCene.setText("");
                } catch (Exception ex) {
                }
                JOptionPane.showMessageDialog(null, Language.get("Akcijske cijene deaktivirane! Program radi sa redovitim cijenama."), Language.get("Izmjena cijena"), JOptionPane.INFORMATION_MESSAGE);
            }            
        }
        Base.close();
    }

}
