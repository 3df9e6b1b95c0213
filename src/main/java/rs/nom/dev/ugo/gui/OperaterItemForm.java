/*
 * A dialog for adding a new operator or editing an existing one, backed by the users table through
 * ActiveJDBC. The two-argument constructor builds the form, fills the level combo from user_levels
 * and wires the buttons. The edit constructor calls it first, then preloads the fields from the
 * given User. OK validates the OIB (only in the HR region), then opens a transaction, checks that
 * the username and passkey are unique, saves and commits, or rolls back and shows a message. A key
 * dispatcher registered with the global focus manager maps Esc and Home to the two buttons; it is
 * removed on window closing, on Exit and after each successful save.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;

import org.apache.commons.codec.digest.DigestUtils;
import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.models.UserLevel;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Region;
import rs.nom.dev.ugo.util.Utils;

/**
 * user stays null in add mode until OK creates the record. edit tells the save logic whether the
 * operator's own current username and passkey should be excluded from the uniqueness checks.
 */
public class OperaterItemForm extends JDialog {

	JLabel jLabelLevel = new JLabel(Language.get("Nivo"));
	JLabel jLabelUsername = new JLabel(Language.get("Korisnicko ime"));
	JLabel jLabelPasskey = new JLabel(Language.get("Šifra za kasu"));
	JLabel jLabelPassword = new JLabel(Language.get("Šifra za backoffice"));
	JLabel jLabelFullName = new JLabel(Language.get("Ime i prezime"));
	JLabel jLabelOib = new JLabel(Language.get("Oib"));
	JLabel jLabelAddress = new JLabel(Language.get("Adresa"));
	JLabel jLabelPhone = new JLabel(Language.get("Telefon"));
	JLabel jLabelNote = new JLabel(Language.get("Napomena"));

	JComboBox level = new JComboBox();
	JTextField jTextUsername = new JTextField();
	JTextField jTextPasskey = new JTextField();
	JTextField jTextPassword = new JTextField();
	JTextField jTextFullName = new JTextField();
	JTextField jTextOib = new JTextField();
	JTextField jTextAddress = new JTextField();
	JTextField jTextPhone = new JTextField();
	JTextField jTextNote = new JTextField();

	JButton exit = new JButton(Language.get("Izlaz"));
	JButton ok = new JButton(Language.get("OK"));

	JPanel myPanel2;
	JPanel myPanel1;

	/**
	 * Registered with the application-wide KeyboardFocusManager, so it sees key events from every
	 * window and stays active until removeKeyEventDispatcher is called; every path that closes the
	 * dialog removes it.
	 */
	private KeyEventDispatcher dispi;
	User user = null;
	/**
	 * Logged-in user whose full_name is written to created_by and modified_by; taken from
	 * UgoRetail first, with UgoDesktopView as the fallback.
	 */
	User application_user = null;
	Boolean edit = false;
	private JLabel jLabelKeyboard;                      // legenda

	/**
	 * Delegates to the base constructor first so the level combo is already filled from the
	 * database before the loop below looks for the operator's level; the title set here replaces
	 * the add-mode title.
	 */
	public OperaterItemForm(User editedUser, Frame parent, boolean modal) {
		this(parent, modal);

		user = editedUser;
		edit = true;
		application_user = UgoRetail.getUser();
		if (application_user == null) {
			application_user = UgoDesktopView.getUser();
		}

		// Compares each level's id with the record's user_level_id using equals. If none matches,
		// the combo keeps its first item, which is the level with the highest id because of the
		// descending query.
		int levelCount = level.getItemCount();
		for (int i = 0; i < levelCount; i++) {   // set current user level
			if (((UserLevel) level.getItemAt(i)).getId().equals(user.get("user_level_id"))) {
				level.setSelectedItem(level.getItemAt(i));
				break;
			}
		}
		jTextUsername.setText(user.getString("username"));
		jTextPasskey.setText(user.getString("passkey"));
		jTextPassword.setText(user.getString("password"));
		jTextFullName.setText(user.getString("full_name"));
		jTextOib.setText(user.getString("oib"));
		jTextAddress.setText(user.getString("address"));
		jTextPhone.setText(user.getString("phone"));
		jTextNote.setText(user.getString("note"));
		setTitle(Language.get("Ažuriranje podataka operatera"));

	}

	public OperaterItemForm(Frame parent, boolean modal) {
		super(parent, modal);
		this.initComponents();
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		setTitle(Language.get("Dodavanje novog operatera"));
		getContentPane().setBackground(new Color(245, 244, 231));

		// These bounds are overridden once the components go into myPanel1, whose GridLayout
		// positions children by their order of addition.
		jLabelLevel.setBounds(50, 10, 150, 30);
		jLabelLevel.setVisible(true);
		jLabelLevel.setBackground(new Color(245, 244, 231));
		level.setBounds(200, 10, 150, 30);
		level.setVisible(true);

		// Get levels from DB
		List<UserLevel> listUserLevel = UserLevel.findBySQL("select * from user_levels order by id desc");
		for (UserLevel userLevel : listUserLevel) {
			level.addItem(userLevel);
		}

		jLabelUsername.setBounds(50, 50, 150, 30);
		jLabelUsername.setVisible(true);
		jLabelUsername.setBackground(new Color(245, 244, 231));
		jTextUsername.setBounds(200, 50, 150, 30);
		jTextUsername.setVisible(true);

		jLabelPasskey.setBounds(50, 90, 150, 30);
		jLabelPasskey.setVisible(true);
		jLabelPasskey.setBackground(new Color(245, 244, 231));
		jTextPasskey.setBounds(200, 90, 150, 30);
		jTextPasskey.setVisible(true);

		jLabelPassword.setBounds(50, 130, 150, 30);
		jLabelPassword.setVisible(true);
		jLabelPassword.setBackground(new Color(245, 244, 231));
		jTextPassword.setBounds(200, 130, 150, 30);
		jTextPassword.setVisible(true);

		jLabelFullName.setBounds(50, 170, 150, 30);
		jLabelFullName.setVisible(true);
		jLabelFullName.setBackground(new Color(245, 244, 231));
		jTextFullName.setBounds(200, 170, 150, 30);
		jTextFullName.setVisible(true);

		jLabelOib.setBounds(50, 210, 150, 30);
		jLabelOib.setVisible(true);
		jLabelOib.setBackground(new Color(245, 244, 231));
		jTextOib.setBounds(200, 210, 150, 30);
		jTextOib.setVisible(true);

		jLabelAddress.setBounds(50, 250, 150, 30);
		jLabelAddress.setVisible(true);
		jLabelAddress.setBackground(new Color(245, 244, 231));
		jTextAddress.setBounds(200, 250, 150, 30);
		jTextAddress.setVisible(true);

		jLabelPhone.setBounds(50, 290, 150, 30);
		jLabelPhone.setVisible(true);
		jLabelPhone.setBackground(new Color(245, 244, 231));
		jTextPhone.setBounds(200, 290, 150, 30);
		jTextPhone.setVisible(true);

		jLabelNote.setBounds(50, 330, 150, 30);
		jLabelNote.setVisible(true);
		jLabelNote.setBackground(new Color(245, 244, 231));
		jTextNote.setBounds(200, 330, 150, 30);
		jTextNote.setVisible(true);

		// panel sa poljima forme

		myPanel1 = new JPanel(null);
		myPanel1.setBounds(40, 30, 420, 420);
		myPanel1.setBackground(new Color(245, 244, 231));
		myPanel1.setLayout(new GridLayout(0, 2, 10, 20));

		myPanel1.add(jLabelLevel);
		myPanel1.add(level);
		myPanel1.add(jLabelUsername);
		myPanel1.add(jTextUsername);
		myPanel1.add(jLabelPasskey);
		myPanel1.add(jTextPasskey);
		myPanel1.add(jLabelFullName);
		myPanel1.add(jTextFullName);
		// The OIB row is shown only in the HR region; elsewhere the field stays empty and the OK
		// handler's OIB check never blocks.
		if (Region.HR.equals(UgoConfig.REGION)) {
			myPanel1.add(jLabelOib);
			myPanel1.add(jTextOib);
		}
		myPanel1.add(jLabelAddress);
		myPanel1.add(jTextAddress);
		myPanel1.add(jLabelPhone);
		myPanel1.add(jTextPhone);

		myPanel1.add(jLabelNote);
		myPanel1.add(jTextNote);

		myPanel1.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(),
			BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		// myPanel2 has a null layout, so these bounds do place the buttons: Exit at x=10 and OK at
		// x=270, each 150 by 80.
		ok.setBounds(270, 5, 150, 80);
		ok.setBackground(new Color(92, 151, 70));
		ok.setFont(new Font("Arial", Font.PLAIN, 18));
		ok.setForeground(new Color(255, 255, 255));

		exit.setBounds(10, 5, 150, 80);
		exit.setBackground(new Color(255, 72, 0));
		exit.setFont(new Font("Arial", Font.PLAIN, 18));
		exit.setForeground(new Color(255, 255, 255));

//		 myPanel2 za dugmad

		myPanel2 = new JPanel(null);
		myPanel2.setBounds(40, 450, 505, 100);
		myPanel2.setBackground(new Color(245, 244, 231));
		myPanel2.add(ok);
		myPanel2.add(exit);

		this.add(myPanel1);
		this.add(myPanel2);

		// Returns false in every case, so the event still reaches the focused component. Esc and
		// Home act only on KEY_PRESSED, giving one click per key press rather than one for the
		// press and another for the release.
		dispi = new KeyEventDispatcher() {

			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_ESCAPE: {
						if (e.getID() == KeyEvent.KEY_PRESSED) {
							exit.doClick();
						}
						break;
					}
					case KeyEvent.VK_HOME: {
						if (e.getID() == KeyEvent.KEY_PRESSED) {
							ok.doClick();
						}
						break;
					}
					default: {
						// decimal comma is replaced by a dot in the focused field
						if ((e.getID() == KeyEvent.KEY_TYPED)
							&& (e.getKeyChar() == ',')) {
							String text = ((JTextField) getFocusOwner()).getText();
							text = text.replace(',', '.');
							((JTextField) getFocusOwner()).setText(text);
						}
						break;
					}
				}
				return false;
			}
		};

		KeyboardFocusManager.getCurrentKeyboardFocusManager()
			.addKeyEventDispatcher(dispi);

		// Covers closing through the window frame, which disposes the dialog via DISPOSE_ON_CLOSE
		// without going through the Exit button.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
			}
		});

		exit.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.removeKeyEventDispatcher(dispi);
				dispose();
			}
		});

		ok.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// In HR, an empty or invalid OIB stops the save with a message. Outside HR,
				// isValidOIB stays true and the empty-field test is gated by the region, so the
				// else branch is always taken.
				boolean isValidOIB = true;
				if (Region.HR.equals(UgoConfig.REGION)) {
					isValidOIB = Utils.isValidOIB(jTextOib.getText());
				}
				if (("".equals(jTextOib.getText().trim()) && Region.HR.equals(UgoConfig.REGION)) || !isValidOIB) {
					JOptionPane.showMessageDialog(null,
						Language.get("OIB nije validan!"));
				} else {

					// The transaction is opened before the checks, so every branch below must end
					// in commitTransaction or rollbackTransaction; each error path rolls back
					// before showing its message.
					Base.openTransaction();
					// One timestamp string is shared by created and modified, so a new record gets
					// identical values in both.
					String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

					// Rejects the input, rolling back, when the passkey text is not made up only
					// of digits and Utils.exists returns true for it.
					if (!jTextPasskey.getText().matches("[0-9]+") && Utils.exists(jTextPasskey.getText())) {
                        Base.rollbackTransaction();
                        JOptionPane.showMessageDialog(null,
                            Language.get("Passkey mora da sadrži isključivo cifre [0-9]!"));
                    } else {
					// check if there is existing operater with this username
					String sql = "select * from users where username = ? limit 1 ";
					// Rejection needs a matching row and either add mode or a changed username.
					// When editing with the name unchanged, the row found is the operator's own,
					// so it passes.
					List<Map> matchingUsers = Base.findAll(sql, jTextUsername.getText().toString());
					if (!matchingUsers.isEmpty()
						&& (!edit || !user.getString("username").equals(jTextUsername.getText().toString()))) {
						Base.rollbackTransaction();
						JOptionPane.showMessageDialog(null,
							Language.get("Taj username je već unet za operatera!") + "\n"
							+ Language.get("Molimo promjenite."));
					} else {// check passkey and insert or update if passkey is unambiguous
						// Insert if this is a new user
						if (user == null) {
							user = new User();
							user.setTimestamp("created", date);
							application_user = UgoRetail.getUser();
							if (application_user == null) {
								application_user = UgoDesktopView.getUser();
							}
							user.setString("created_by", application_user.getString("full_name"));
						}
						// The stored passkey is read before setString overwrites it, so the edit
						// branch can compare the old value with the new one; null becomes an empty
						// string.
						String passkey = user.getString("passkey");
						if (passkey == null) {
							passkey = "";
						}
						user.setInteger("user_level_id", ((UserLevel) level.getSelectedItem()).getInteger("id"));
						user.setString("username", jTextUsername.getText());
						user.setString("passkey", jTextPasskey.getText());
						// The password column is set to the SHA-1 hex digest of the trimmed
						// passkey text.
						user.setString("password", DigestUtils.shaHex(jTextPasskey.getText().trim()));
						user.setString("full_name", jTextFullName.getText());
						user.setString("oib", jTextOib.getText());
						user.setString("address", jTextAddress.getText());
						user.setString("phone", jTextPhone.getText());
						user.setString("note", jTextNote.getText());
						user.setTimestamp("modified", date);
						user.setString("modified_by", application_user.getString("full_name"));

						// In add mode, any existing row whose passkey equals the typed text
						// exactly blocks the save; the loop keeps that row so its full_name can
						// appear in the message.
						if (!edit) {
							Boolean error = false;
							User existingUser = null;
							List<User> listSimilarUser = User.find("passkey = ?", jTextPasskey.getText());
							for (User similarUser : listSimilarUser) {
								if (similarUser.getString("passkey").equals(jTextPasskey.getText())) {
									error = true;
									existingUser = similarUser;
									break;
								}
							}
							if (!error) {

								user.setString("passkey", jTextPasskey.getText());
								user.saveIt();
								Base.commitTransaction();
								KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
								dispose();
							} else {
								Base.rollbackTransaction();
								JOptionPane.showMessageDialog(null, String.format(
									Language.get("Taj passkey je već unet za operatera")
									+ " %s!\n" + Language.get("Molimo provjerite."),
									existingUser.getString("full_name")));
							}
						} else {// is edit

							// When editing, the passkey uniqueness query runs only if the passkey
							// changed. Otherwise the operator's own row would match and block the
							// save, so an unchanged passkey is saved directly.
							if (!jTextPasskey.getText().matches(passkey)) {
								Boolean error = false;
								User existingUser = null;
								List<User> listSimilarUser = User.find("passkey = ?", jTextPasskey.getText());
								for (User similarUser : listSimilarUser) {
									if (similarUser.getString("passkey").equals(jTextPasskey.getText())) {
										error = true;
										existingUser = similarUser;
										break;
									}
								}
								if (!error) {

									user.setString("passkey", jTextPasskey.getText());
									user.saveIt();
									Base.commitTransaction();
									KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
									dispose();
								} else {
									Base.rollbackTransaction();
									JOptionPane.showMessageDialog(null, String.format(
										Language.get("Taj passkey je već unet za operatera")
										+ " %s!\n" + Language.get("Molimo provjerite."),
										existingUser.getString("full_name")));
								}
							} else {
								user.saveIt();
								Base.commitTransaction();
								KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
								dispose();
							}
						}
					}
				}
                }

			}
		});

		// Replaces the fixed legend text set in initComponents with its translation; this runs
		// after initComponents has created the label.
		jLabelKeyboard.setText(Language.get("Home-OK  Esc-Izlaz"));

	}

	/**
	 * Creates the keyboard legend label and the content pane layout.
	 */
	private void initComponents() {

		// Created here rather than with the other fields because the constructor calls
		// initComponents before it sets the legend text.
		jLabelKeyboard = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);

		jLabelKeyboard.setForeground(new java.awt.Color(102, 0, 51));
		jLabelKeyboard.setText("Home-OK  Esc-Izlaz");
		jLabelKeyboard.setName("jLabelKeyboard"); // NOI18N

		// The legend sits 380 px from the left with 120 px width and a 50 px trailing gap, below a
		// top gap of 546 px, so pack() sizes the content to about 550 px wide and 546 px plus the
		// label height tall.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addGap(380, 380, 380)
			.addComponent(jLabelKeyboard, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
			.addContainerGap(50, Short.MAX_VALUE))
			);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
			.addContainerGap(546, Short.MAX_VALUE)
			.addComponent(jLabelKeyboard))
			);

		pack();
	}

}
