/*
 * Shows each settings row as a label and an input field, and writes back only the values the user
 * changed. The constructor loads the rows sorted by name and skips those on the other side of the
 * admin split. It picks a checkbox for yes/no/true/false values and records each field's starting
 * value in the same form that save later reads. OK commits the changed rows in one transaction,
 * reloads the program globals, and then clicks exit. Escape is caught by a dispatcher registered
 * with the global focus manager. Exit and the window's close box both remove that dispatcher.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Setting;
import rs.nom.dev.ugo.util.Language;

/**
 * The program settings (settings rows); the admin-only rows are shown only when adminOnly is set
 * (the caller has asked for the admin password), the others otherwise.
 */
public class SettingsDialog extends JDialog {

    // rows that only the administrator changes
    static final String[] ADMIN_KEYS = {"webreports.", "webprimke.", "general.rx", "general.region",
        "general.Z1_2016_tax_updated", "general.swOIB", "general.servis_info", "general.kasa_glavna_ip", "general.allorder_"};

    /**
     * Maps setting names to label text, which is translated through Language.get; a name missing
     * here is shown raw as its own label.
     */
    static final Map<String, String> LABELS = new HashMap<String, String>();

    static {
        // The array holds flat name/label pairs, read two at a time below; an odd length would
        // throw ArrayIndexOutOfBoundsException while the class is initialized.
        String[] l = {
            "general.oib", "OIB Firme",
            "general.placeid", "Oznaka poslovnog prostora (samo slova i brojevi)",
            "general.name", "Naziv objekta BOLD:",
            "general.street", "Ulica",
            "general.str_num", "Broj",
            "general.str_num_mark", "Dodatak kucnom broju",
            "general.post", "Poštanski broj",
            "general.resort", "Naselje",
            "general.community", "Opcina",
            "general.working_hours", "Radno vrijeme",
            "general.polog_blagajne", "Polog Blagajne",
            "general.swOIB", "OIB proizvodjaca SW",
            "general.R", "Korisnik R1 ili R2 (upisati 1 za R1, 2 za R2)?",
            "general.region", "Region",
            "general.Z1_2016_tax_updated", "update PNP 2",
            "general.discount", "Omogucen popust",
            "general.max_discount", "Maksimum popust",
            "general.euro", "Info tecaj eura",
            "general.euro_exchange_rate", "Tecaj eura",
            "general.euro_na_ns", "Info tecaj eura na NS",
            "general.order_control", "Kontrola narudzbi",
            "general.days_clean_tables", "Broj dana za ciscenje stolova (0 - beskonacno)",
            "general.restoranski_mod", "Restoranski mod",
            "general.ns_label_total", "Labela za ukupno na NS",
            "general.ns_enabled", "Rad sa NS",
            "general.materijalno", "Materijalno poslovanje",
            "general.mp_show_product_groups", "Touch groupe u MP",
            "general.operater_gleda_primke", "Operater gleda primke?",
            "general.nn_prije_gotovina", "Izbaci NN prije gotovina",
            "general.naziv_na_racun_2_reda", "Naziv na racun u 2 reda",
            "general.barmen_can_print_old_bills", "Operater printa stare racune",
            "general.allorder_enabled", "Mobilni mod",
            "general.allorder_izdaje_racun", "Mobilna kasa izdaje racun",
            "general.allorder_izdaje_ns", "Mobilna kasa izdaje NS",
            "general.kasa_glavna_ip", "Lokalna IP adresa na Glavna Kasa",
            "general.servis_info", "Servis Info na login",
            "duty.free", "PDV obveznik",
            "duty.comment", "Poruka za obveznike koji nisu u PDV sustavu",
            "invoice.header", "Header malog racuna",
            "invoice.footer", "Footer malog racuna",
            "izdatnica.header", "Header izdatnice",
            "izdatnica.footer", "Footer izdatnice",
            "izdatnica.total", "Ukupno na izdatnicama",
            "order.header", "Tekst u glavi narudžbe",
            "order.footer", "Tekst na kraju narudžbe",
            "order.ukupno", "Ukupno na narudzbi",
            "order.prices_in_NS", "Prikaz cijena u NS",
            "ns.footer", "Dodatna napomena NS",
            "kasa.ladica", "Ladica se otvara automatski",
            "kasa.vise_konobara", "Više Operatera radi na jednoj kasi",
            "loyality", "Loyality mod",
            "dialog_kolicina_dva_reda", "Kolicina sa 2 polja (A x B)",
            "product.sort", "Sort normativa",
            "security.barman_can_decrease_amount", "Operater briše stavke sa stola",
            "security.barman_can_delete_ns", "Operater brise NS",
            "security.barman_can_storno", "Operate storinira racun",
            "security.konobar_brise_naruceno_u_kuhinji", "Operater briše narucene stavke (NAR)",
            "security.lock_product_groups", "Zakljucavanje grupe za kucanje",
            "backup.auto_on_start", "Backup na paljenju",
            "backup.auto_on_end", "Backup na gasenju",
            "webreports.enabled", "Salji na web",
            "webreports.password", "Pass za webreports",
            "webreports.retroactive_sent", "Salji na web retroaktivno",
            "webprimke.enabled", "Primke preko web"};
        for (int i = 0; i < l.length; i += 2) {
            LABELS.put(l[i], l[i + 1]);
        }
    }

    JButton exit = new JButton(Language.get("Izlaz"));
    JButton ok = new JButton(Language.get("OK"));

    // setting name -> its field (JCheckBox for yes/no rows, JTextField otherwise)
    final Map<String, JComponent> fields = new LinkedHashMap<String, JComponent>();
    /**
     * The value each field held when it was built, in valueOf's form, so that save compares like
     * with like.
     */
    private final Map<String, String> oldValues = new HashMap<String, String>();
    /**
     * Kept in a field so that the very same instance can be removed on close.
     */
    private KeyEventDispatcher dispi;

    public SettingsDialog(Frame parent, boolean modal, boolean adminOnly) {
        super(parent, modal);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Language.get(adminOnly ? "Podešavanja - Admin" : "Podešavanja"));
        getContentPane().setBackground(new Color(245, 244, 231));
        // With a null layout, every child below is placed by setBounds.
        getContentPane().setLayout(null);

        // Zero rows and two columns make the grid grow one row per label and field pair added.
        JPanel myPanel1 = new JPanel(new GridLayout(0, 2, 10, 6));
        myPanel1.setBackground(new Color(245, 244, 231));
        myPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        List<Setting> rows = Setting.findAll().orderBy("name");
        for (Setting s : rows) {
            String name = s.getString("name");
            // app.* rows (version, licence state) belong to the program itself, not to this dialog
            if (name.startsWith("app.") || isAdminKey(name) != adminOnly) {
                continue;
            }
            // A null value becomes empty, which does not match the yes/no pattern, so it gets a
            // text field.
            String value = s.getString("value") == null ? "" : s.getString("value");
            JComponent field;
            // The whole value is matched case-insensitively: "Yes" or "FALSE" become checkboxes,
            // while "1" or an empty value stay text fields.
            if (value.matches("(?i)yes|no|true|false")) {
                JCheckBox cb = new JCheckBox();
                cb.setBackground(new Color(245, 244, 231));
                cb.setSelected(value.matches("(?i)yes|true"));
                field = cb;
            } else {
                field = new JTextField(value);
            }
            JLabel label = new JLabel(LABELS.containsKey(name) ? Language.get(LABELS.get(name)) : name);
            label.setToolTipText(name);
            label.setFont(new Font("Arial", Font.PLAIN, 14));
            myPanel1.add(label);
            myPanel1.add(field);
            fields.put(name, field);
            // The value is stored through valueOf, so a row holding "TRUE" records "yes".
            // Unchecking it gives "no", which differs, so save writes "no"; leaving it alone
            // writes nothing.
            oldValues.put(name, valueOf(field));
        }

        JScrollPane scroll = new JScrollPane(myPanel1);
        // Scrolling moves 16 pixels per wheel step instead of the default single pixel.
        scroll.getVerticalScrollBar().setUnitIncrement(16);
        scroll.setBounds(10, 10, 760, 480);
        add(scroll);

        ok.setBounds(450, 5, 150, 70);
        ok.setBackground(new Color(92, 151, 70));
        ok.setFont(new Font("Arial", Font.PLAIN, 18));
        ok.setForeground(Color.WHITE);
        exit.setBounds(610, 5, 150, 70);
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(Color.WHITE);

        JPanel myPanel2 = new JPanel(null);
        myPanel2.setBounds(10, 500, 760, 80);
        myPanel2.setBackground(new Color(245, 244, 231));
        myPanel2.add(ok);
        myPanel2.add(exit);
        add(myPanel2);

        setSize(790, 630);
        setLocationRelativeTo(null);

        // While registered, the dispatcher sees every key event in the application; returning
        // false lets each event still reach its normal target.
        dispi = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    exit.doClick();
                }
                return false;
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        // DISPOSE_ON_CLOSE disposes the dialog without going through exit, so the close box needs
        // its own removal of the dispatcher.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });

        exit.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // The dispatcher is removed before dispose so that a later Escape cannot click
                // this closed dialog's button.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        ok.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // The values are saved first, so the dialog closes only after the commit and the
                // reload of globals.
                save();
                exit.doClick();
            }
        });
    }

    /**
     * This is a prefix match: "general.allorder_enabled" matches "general.allorder_", and every
     * "webreports." row matches "webreports.".
     */
    static boolean isAdminKey(String name) {
        for (String k : ADMIN_KEYS) {
            if (name.startsWith(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A checkbox yields "yes" or "no", and a text field yields its trimmed text. The cast holds
     * because the constructor creates only these two field types.
     */
    private static String valueOf(JComponent field) {
        if (field instanceof JCheckBox) {
            return ((JCheckBox) field).isSelected() ? "yes" : "no";
        }
        return ((JTextField) field).getText().trim();
    }

    // writes the changed rows and reloads the globals
    private void save() {
        // All changed rows are written in one transaction, so they commit together.
        Base.openTransaction();
        for (Map.Entry<String, JComponent> e : fields.entrySet()) {
            String value = valueOf(e.getValue());
            // Unchanged rows issue no update; a text edited only by adding spaces also counts as
            // unchanged, because both sides are trimmed.
            if (!value.equals(oldValues.get(e.getKey()))) {
                // The update is keyed by name, so every row with that name receives the new value.
                Setting.update("value = ?", "name = ?", value, e.getKey());
            }
        }
        Base.commitTransaction();
        // Reloaded after the commit so that the rest of the program reads the new values.
        UgoConfig.loadGlobals();
    }
}
