/*
 * Shows the login window for a register and, when OK is pressed, looks up the user whose passkey
 * matches the entered code. After a match it reads the newest sale by highest id and compares its
 * date with the current time. If the clock is earlier than that sale, the window returns and the
 * date-change action starts. Otherwise the login is written to log_login, the main desktop view
 * opens maximized, and this window is disposed. LoginHLP supplies the panel, the entered code and
 * the key dispatcher that this class removes when it leaves.
 */
package rs.nom.dev.ugo.gui;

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
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.javalite.activejdbc.Base;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.MsgBox;

public class Login extends FrameView {
    
    /**
     * True only after a user is found and the clock check passes, or when no sales exist; reset at
     * the start of every OK press.
     */
    public boolean successful = false;
    private LoginHLP hlp;
    /**
     * True when the sales table is empty, in which case the clock check is skipped.
     */
    Boolean noSales =  false;
    
    public Login(Application app, Kasa k) throws IOException {
        super(app);
        
        UgoConfig.loadGlobals();
        
        this.setFrame(new JFrame(Language.get("Login - ") + k.broj + UgoConfig.UGO_VER));
        getFrame().setResizable(false);
        getFrame().setSize(900, 700);
        getFrame().setLocationRelativeTo(null);
        getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        hlp = new LoginHLP();
        getFrame().add(hlp.setup(k, true));
        
        hlp.ok.addActionListener(new AbstractAction() {
            
            @Override
            public void actionPerformed(ActionEvent ae) {
                successful = false;
                User user = null;
                
                // A null or empty code skips the lookup, so user stays null and the error path
                // runs.
                if (hlp.password != null && !"".equals(hlp.password)) {
                    user = User.findFirst("passkey=?", hlp.password);
                }
                
                if (user == null) {
                    MsgBox.show(Language.get("Pogrešan kod"),hlp.dispi);
                    // Clears both the real code and its masked copy so the next attempt starts
                    // empty.
                    hlp.password = "";
                    hlp.hidden = "";
                    hlp.passShow.setText(hlp.hidden);
                } else {
                    
                    hlp.kasa.setUser(user);
                    
                    // The window is hidden before the checks and shown again only when the clock
                    // check fails.
                    getFrame().setVisible(false);
                    
                    if (hlp.kasa.getUser() != null) {
                        successful = true;
                        hlp.ime = hlp.kasa.getUser().getString("full_name");
                        Date timeStamp = new Date();
                        Base.openTransaction();
                        // One query returns the number of sales and the highest sale id; the cast
                        // below expects the count as a Long.
                        List<Map> listFirstSale = Base.findAll("select count(*) as cnt, MAX(id) as maxid from sales");
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date dateFromDB = null;
                        String dstr = null;
                        if ((Long)listFirstSale.get(0).get("cnt")>0) {
                            noSales = false;
                            // The newest sale is taken as the one with the highest id, not the
                            // latest date; its date text is parsed with the pattern yyyy-MM-dd
                            // HH:mm:ss, and on a parse error the error is logged and dateFromDB
                            // stays null.
                            dstr = Sale.findById(listFirstSale.get(0).get("maxid")).get("date").toString();
                            try {
                                dateFromDB = formatter.parse(dstr);
                            } catch (ParseException ex) {
                                Logger.getLogger(Login.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            noSales = true;
                        }
                        Base.commitTransaction();
                        
                        if (!noSales) {
                            // the system clock must not be earlier than the latest sale
                            if (timeStamp.before(dateFromDB)) {
                                successful = false;
                                getFrame().setVisible(true); // the login stays for another try
                                JOptionPane.showMessageDialog(getFrame(), Language.get("Molimo Vas promijente datum i vrijeme!"), Language.get("Greska"), JOptionPane.ERROR_MESSAGE);
                                // Starts the date-change action at once after the error message.
                                hlp.changeDate.doClick();
                            } else {
                                // The dispatcher is removed before leaving so this window's keys
                                // stop acting once the desktop view opens.
                                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(hlp.dispi);
                                getFrame().setVisible(false);
                                // newYearCheck runs only when the desktop is not restricted, and
                                // only on this path, never when there are no sales.
                                if (!UgoDesktop.restricted) UgoConfig.newYearCheck(user);
                                // The timestamp is stored in whole seconds, for example 5,999 ms
                                // becomes 5.
                                Base.exec("INSERT INTO log_login (user_id, name, `timestamp`) VALUES (?,?,?)", user.getId(), user.getString("full_name"), System.currentTimeMillis()/1000L);
                                UgoDesktopView udv = new UgoDesktopView((SingleFrameApplication) app, k, hlp.ime);
                                udv.getFrame().setVisible(true);
                                udv.getFrame().setSize(1600, 880);
                                udv.getFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
                                getFrame().dispose();
                            }
                        } else {
                                // With no sales there is no date to compare, so the login is
                                // logged and the desktop opens straight away.
                                Base.exec("INSERT INTO log_login (user_id, name, `timestamp`) VALUES (?,?,?)", user.getId(), user.getString("full_name"), System.currentTimeMillis()/1000L);
                                UgoDesktopView udv = new UgoDesktopView((SingleFrameApplication) app, k, hlp.ime);
                                udv.getFrame().setVisible(true);
                                udv.getFrame().setSize(1600, 880);
                                udv.getFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
                                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(hlp.dispi);
                                getFrame().dispose();
                        }
                    }
                }
            }
        });

        // Closing the window ends the application, but the dispatcher is removed first.
        getFrame().addWindowListener(new WindowAdapter() {
            
            @Override
            public void windowClosing(WindowEvent we) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(hlp.dispi);
            }
        });
    }
}
