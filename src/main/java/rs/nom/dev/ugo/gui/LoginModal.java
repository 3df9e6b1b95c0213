/*
 * Modal login dialog that is tied to an optional Kasa: OK accepts a user by passkey, attaches them
 * to the helper's register when a Kasa was given, records the login in log_login and disposes the
 * dialog. The successful flag tells whether a user was accepted.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.MsgBox;

public class LoginModal extends JDialog {

    public boolean successful = false;
    private LoginHLP hlp;

    public LoginModal(Frame parent, final Kasa kasak) throws IOException {
        super(parent, true);
        // The title includes the register's number only when a Kasa is passed.
        if( kasak == null )
			setTitle(Language.get("Login - ") + UgoConfig.UGO_VER);
		else
			setTitle(Language.get("Login - ") + kasak.broj + UgoConfig.UGO_VER);
		setResizable(false);
        setResizable(false);
		setSize(500,700);
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        setLocationRelativeTo(null);
		
		hlp = new LoginHLP();
        add(hlp.setup(kasak, false));

        hlp.ok.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {

                successful = false;
                // Unlike LoginMP, the query runs even when the password is empty.
                User user = User.findFirst("passkey = ?", hlp.password);
                if (user == null) {
                    MsgBox.show(Language.get("Pogrešan kod"), hlp.dispi);
                    hlp.password = "";
                    hlp.hidden = "";
					hlp.passShow.setText(hlp.hidden);
                } else {
					// With no Kasa, the user is still logged and accepted, but nothing is attached
					// to the helper.
					if( kasak != null ) {
                        hlp.kasa.setUser(user);
                        if( hlp.kasa.getUser() != null )
                            hlp.ime = hlp.kasa.getUser().getString("full_name");
                    }
                    successful = true;
                    // The dialog is hidden before the insert, so it vanishes even if logging takes
                    // time; the dispatcher is removed before dispose.
                    LoginModal.this.setVisible(false);
                    Base.exec("INSERT INTO log_login (user_id, name, `timestamp`) VALUES (?,?,?)", user.getId(), user.getString("full_name"),
                    System.currentTimeMillis() / 1000);
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(hlp.dispi);
                    dispose();
                    
                }
            }
        });


        // Leaves without logging in; successful keeps the false value set at construction or at
        // the last failed attempt.
        hlp.backToTable.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(hlp.dispi);
                dispose();
            }
        });
        
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent we) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(hlp.dispi);
            }
        });

    }

}
