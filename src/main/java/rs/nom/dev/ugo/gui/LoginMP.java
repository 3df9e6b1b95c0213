/*
 * Runs the retail login window: the LoginHLP panel collects a passkey, and OK looks up the
 * matching User, checks the system clock against the newest sale, records the login in log_login
 * and opens UgoRetail before disposing this frame. The exit button offers to fiscalize pending
 * sales and then ends the JVM, which triggers the shutdown hook registered in Maloprodaja.main.
 * The key event dispatcher held by the helper is removed from the focus manager on every path that
 * closes the frame, so keystrokes stop going to the login panel.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.javalite.activejdbc.Base;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.services.NaknadnaFiskalizacijaService;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.MsgBox;
import rs.nom.dev.ugo.util.Utils;

public class LoginMP extends FrameView {

    /**
     * Reset to false on each OK press and set to true only after the clock check passes or when
     * there are no sales yet.
     */
    public boolean successful = false;
    private LoginHLP hlp;
    Application sfa;
    
    /**
     * Reassigned on every OK press that finds a user: true when the sales table is empty, which
     * skips the clock check.
     */
    Boolean noSales = false;

    public LoginMP(final Application app) throws IOException {
        super(app);
        sfa = app;
        // DISPOSE_ON_CLOSE below only disposes this frame; ending the program is left to the exit
        // button.
        getFrame().setTitle(Language.get("Login") + UgoConfig.MALO_VER);
        getFrame().setResizable(false);
		getFrame().setSize(900,700);
		getFrame().setLocationRelativeTo(null);
        getFrame().setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE);

        hlp = new LoginHLP();
        // The helper owns the typed password, its masked copy, the buttons and the dispatcher that
        // the listeners below read and reset.
        getFrame().add(hlp.setup(null, true));

        hlp.ok.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
               
				User user = null;
                successful = false;
                // When Utils.exists rejects the typed password, no query runs and user stays null,
                // so the attempt is handled as a wrong code.
                if( Utils.exists(hlp.password) )
                    user = User.findFirst("passkey = ?", hlp.password);
                if (user == null) {
                    MsgBox.show(Language.get("Pogrešan kod"), hlp.dispi);
                    // The real password, the masked text and the label are all cleared, so the
                    // next attempt starts from an empty entry.
                    hlp.password = "";
                    hlp.hidden = "";
					hlp.passShow.setText(hlp.hidden);
                } else {
                    // DATUM I VREME TACAN SE PROVERAVA

                    // 0. broj racuna u tabeli i id poslednjeg racuna
                    Date timeStamp = new Date(); // danasnji datum koji je unet u operativnom sistemu
                    // An aggregate query without GROUP BY returns exactly one row even on an empty
                    // table, so get(0) always has cnt and maxid.
                    List<Map> listFirstSale = Base.findAll("select count(*) as cnt, MAX(id) as maxid from sales");
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dateFromDB = null;
                    String dstr = null;

                    if((long)(listFirstSale.get(0).get("cnt")) > 0 ){
                        noSales = false;
                    // The sale with the highest id counts as the newest one; its date is read back
                    // as a string for the formatter above.
                    dstr = Sale.findById(listFirstSale.get(0).get("maxid")).get("date").toString();
                    
                     try {
                        // 1. Manipulisanje datumom iz stringa
                        dateFromDB = formatter.parse(dstr);

                     } catch (ParseException ex) {
                            // The parse error is only logged here.
                            Logger.getLogger(LoginMP.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    }else noSales = true;
                    
                    // 2. Poredjenje
                    // Provera se vrsi samo ako u tabeli postoji racun
                    if(!noSales){
                    // Poredjenje datuma u bazi i datuma unetog u operativni sistem
                    if( timeStamp.before(dateFromDB)  ){
                        // Ako je danasnji datum manji od datuma poslednjeg racuna u bazi
                        // Sistem vraca obavestenje da se dogodila greska, te da korisnik promeni datum i vreme unutar operativnog sistema
                        JOptionPane.showMessageDialog( getFrame(), Language.get("Molimo Vas promijente datum i vrijeme!"), Language.get("Greska"), JOptionPane.ERROR_MESSAGE);
                        // pokrece se program za podesavanje datuma
                       
                        hlp.changeDate.doClick();
                    }else{
                        // inace se nastavlja program
                        // errora nema i program je spreman za pokretanje dalje
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(hlp.dispi);
                        getFrame().setVisible(false);
                        successful = true;

                        // The new-year check is skipped in restricted mode, which Maloprodaja.main
                        // turns on when the program gets command-line arguments.
                        if (!Maloprodaja.restricted) {
                            UgoConfig.newYearCheck(user);
                        }

                        // The timestamp is stored in whole seconds: 5,999 ms divided by 1000 gives
                        // 5.
                        Base.exec("INSERT INTO log_login (user_id, name, `timestamp`) VALUES (?,?,?)", user.getId(), user.getString("full_name"),
                    System.currentTimeMillis() / 1000);
                       // Ako je sve ok otvara se maloprodaja
                        UgoRetail ur = new UgoRetail((SingleFrameApplication) sfa, user);
                        // The retail frame is shown and focused on its barcode field before the
                        // login frame is disposed, so a window stays on screen throughout.
                        ur.getFrame().setVisible(true);
                        ur.getFrame().setExtendedState(Frame.MAXIMIZED_BOTH);
                        ur.fokusirajBarCode();

                        getFrame().dispose(); 
                        ur.getFrame().setVisible(true);
                    }
                    }
                    else{
                    // With an empty sales table there is no date to compare against, so the user
                    // is logged straight in, without the new-year check.
                    Base.exec("INSERT INTO log_login (user_id, name, `timestamp`) VALUES (?,?,?)", user.getId(), user.getString("full_name"),
                    System.currentTimeMillis() / 1000);
                    UgoRetail ur = new UgoRetail((SingleFrameApplication) sfa, user);
                    ur.getFrame().setVisible(true);
                    ur.getFrame().setExtendedState(Frame.MAXIMIZED_BOTH);
                    ur.fokusirajBarCode();

                    getFrame().setVisible(false);
                    successful = true;
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(hlp.dispi);
                    getFrame().dispose();
                    ur.getFrame().setVisible(true);
                    }
                    
                }
            }
        });


        hlp.exit.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Pressing exit first asks whether any sales are still waiting for fiscalization.
                List<Sale> nonFiscalizedSales = Sale.getNonFiscalized();
                
                if( nonFiscalizedSales.size() > 0 ) {
                    int reply = JOptionPane.showConfirmDialog(null, Language.get("Imate nefiskalizirane račune. Želite ih fiskalizirati sada?"), Language.get("Nefiskalizirani racuni"), JOptionPane.YES_NO_OPTION);
                    
                    if( reply == JOptionPane.YES_OPTION ) {
                        NaknadnaFiskalizacijaService service = new NaknadnaFiskalizacijaService(null, true);
                        // Calling run directly executes the service on this event thread, so exit
                        // waits until it finishes.
                        service.run();
                    }
                }

                // Runs whether or not the user agreed; the shutdown hooks from Maloprodaja.main
                // still run.
                System.exit(0);
            }
        });
        
        getFrame().addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent we) {
                // Closing via the title bar only drops the dispatcher; the frame itself is
                // disposed by the default close operation.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(hlp.dispi);
            }
        });

    }

}
