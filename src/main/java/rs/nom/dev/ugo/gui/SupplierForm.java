/*
 * A dialog for adding a supplier record or editing an existing one, built with absolute
 * positioning and saved through ActiveJDBC. The two-argument constructor builds the whole form.
 * The supplier constructor runs it first, then copies the record's columns into the fields and
 * keeps the record. The supplier field is the shared state that decides between insert and update:
 * the OK handler creates a record only when it is still null, copies every field's text into it,
 * saves inside a transaction and closes the dialog. Exit closes the dialog without writing
 * anything.
 */
package rs.nom.dev.ugo.gui;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.models.Supplier;
import rs.nom.dev.ugo.util.Language;

public class SupplierForm extends JDialog{

    JLabel jLabelName=new JLabel(Language.get("Naziv"));
    JLabel jLabelAddress=new JLabel(Language.get("Adresa"));
    JLabel jLabelCity=new JLabel(Language.get("Grad"));
    JLabel jLabelZip=new JLabel(Language.get("Poštanski broj"));
    JLabel jLabelPhone=new JLabel(Language.get("Phone"));
    JLabel jLabelOib=new JLabel(Language.get("Oib"));
    JLabel jLabelContactP=new JLabel(Language.get("Kontakt osoba"));
    JLabel jLabelBankA=new JLabel(Language.get("Bankovni račun"));
    JLabel jLabelEmail=new JLabel(Language.get("Email"));
    JLabel jLabelNote = new JLabel(Language.get("Napomena"));
    
    JTextField jTextName=new JTextField();
    JTextField jTextAddress=new JTextField();
    JTextField jTextCity=new JTextField();
    JTextField jTextZip=new JTextField();
    JTextField jTextPhone=new JTextField();
    JTextField jTextOib = new JTextField();
    JTextField jTextContactP=new JTextField();
    JTextField jTextBankA=new JTextField();
    JTextField jTextEmail=new JTextField();
    JTextArea jTextNote = new JTextArea();
    JButton exit = new JButton(Language.get("Izlaz"));
    JButton ok = new JButton(Language.get("OK"));
    
    /**
     * Stays null in add mode. The editing constructor sets it, and the OK handler fills it with a
     * new record when it is null, so its state at click time chooses between creating and
     * updating.
     */
    Supplier supplier=null;

    /**
     * Must run the layout constructor first so the text fields already exist before they are
     * filled. The argument must be non-null, since getString is called on it directly. The title
     * set here replaces the one set by the delegated constructor.
     */
    public SupplierForm(Supplier c, java.awt.Frame parent, boolean modal) {
        this(parent, modal);
        supplier=c;
        jTextName.setText(c.getString("name"));
        jTextAddress.setText(c.getString("address"));
        jTextCity.setText(c.getString("city"));
        jTextZip.setText(c.getString("zip"));
        jTextPhone.setText(c.getString("phone"));
        jTextOib.setText(c.getString("oib"));
        jTextContactP.setText(c.getString("contact_person"));
        jTextBankA.setText(c.getString("bank_account"));
        jTextEmail.setText(c.getString("email"));
        jTextNote.setText(c.getString("note"));
        setTitle(Language.get("Ažuriranje kupca"));
    }
    
    /**
     * Builds the form with fixed pixel coordinates instead of a layout manager. Callers that edit
     * a record use the other constructor, which runs this one and then adds the data.
     */
    public SupplierForm(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Installs a GroupLayout sized to 528 by 553 and packs the dialog before any components
        // are added, which gives the window its initial size.
        initComponents();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Language.get("Dodavanje novog kupca"));

        // This beige is reused for every label and both panels so the form reads as one surface.
        this.getContentPane().setBackground(new java.awt.Color(245,244,231));
        
        // Rows follow one grid: label at x=50, field at x=200, each 150 by 30, with y growing by
        // 40 per row. The tenth row, Note, lands at y=10+40*9=370, and its bottom edge at 400 fits
        // inside the 420-pixel panel.
        jLabelName.setBounds(50, 10, 150,30);
        jLabelName.setVisible(true);
        jLabelName.setBackground(new java.awt.Color(245,244,231));
        jTextName.setBounds(200,10, 150,30);
        jTextName.setVisible(true);
        
        jLabelAddress.setBounds(50, 50, 150,30);
        jLabelAddress.setVisible(true);
        jLabelAddress.setBackground(new java.awt.Color(245,244,231));
        jTextAddress.setBounds(200,50, 150,30);
        jTextAddress.setVisible(true);
        
        jLabelCity.setBounds(50, 90, 150,30);
        jLabelCity.setVisible(true);
        jLabelCity.setBackground(new java.awt.Color(245,244,231));
        jTextCity.setBounds(200,90, 150,30);
        jTextCity.setVisible(true);
        
        jLabelZip.setBounds(50, 130, 150,30);
        jLabelZip.setVisible(true);
        jLabelZip.setBackground(new java.awt.Color(245,244,231));
        jTextZip.setBounds(200,130, 150,30);
        jTextZip.setVisible(true);
        
        jLabelPhone.setBounds(50, 170, 150,30);
        jLabelPhone.setVisible(true);
        jLabelPhone.setBackground(new java.awt.Color(245,244,231));
        jTextPhone.setBounds(200,170, 150,30);
        jTextPhone.setVisible(true);
        
        jLabelOib.setBounds(50, 210, 150,30);
        jLabelOib.setVisible(true);
        jLabelOib.setBackground(new java.awt.Color(245,244,231));
        jTextOib.setBounds(200,210, 150,30);
        jTextOib.setVisible(true);
        
        jLabelContactP.setBounds(50, 250, 150,30);
        jLabelContactP.setVisible(true);
        jLabelContactP.setBackground(new java.awt.Color(245,244,231));
        jTextContactP.setBounds(200,250, 150,30);
        jTextContactP.setVisible(true);
        
        jLabelBankA.setBounds(50, 290, 150,30);
        jLabelBankA.setVisible(true);
        jLabelBankA.setBackground(new java.awt.Color(245,244,231));
        jTextBankA.setBounds(200,290, 150,30);
        jTextBankA.setVisible(true);
        
        jLabelEmail.setBounds(50, 330, 150,30);
        jLabelEmail.setVisible(true);
        jLabelEmail.setBackground(new java.awt.Color(245,244,231));
        jTextEmail.setBounds(200,330, 150,30);
        jTextEmail.setVisible(true);
        
        jLabelNote.setBounds(50, 370, 150,30);
        jLabelNote.setVisible(true);
        jLabelNote.setBackground(new java.awt.Color(245,244,231));
        // The note area gets the same single-row 150 by 30 box as the text fields, so longer notes
        // are clipped rather than given more room.
        jTextNote.setBounds(200,370, 150,30);
        jTextNote.setVisible(true);

        
        // A null layout makes the container honour the setBounds calls above. Without it, those
        // coordinates would be overridden by a layout manager.
        myPanel1=new JPanel(null);
        myPanel1.setBounds(40, 30, 420,420);
        myPanel1.setBackground(new java.awt.Color(245,244,231));
        myPanel1.add(jLabelName);
        myPanel1.add(jTextName);
        myPanel1.add(jLabelAddress);
        myPanel1.add(jTextAddress);
        myPanel1.add(jLabelCity);
        myPanel1.add(jTextCity);
        myPanel1.add(jLabelZip);
        myPanel1.add(jTextZip);
        myPanel1.add(jLabelPhone);
        myPanel1.add(jTextPhone);
        myPanel1.add(jLabelOib);
        myPanel1.add(jTextOib);
        myPanel1.add(jLabelContactP);
        myPanel1.add(jTextContactP);
        myPanel1.add(jLabelBankA);
        myPanel1.add(jTextBankA);
        myPanel1.add(jLabelEmail);
        myPanel1.add(jTextEmail);
        myPanel1.add(jLabelNote);
        myPanel1.add(jTextNote);
        
        myPanel1.setBorder(BorderFactory.createEtchedBorder());

        // Inside the 500-wide button panel, Exit sits at x 0 to 130 and OK at x 245 to 425,
        // keeping the two actions visually apart.
        ok.setBounds(245, 5, 180, 80);
        ok.setBackground(new java.awt.Color(92,151,70));
        ok.setFont(new java.awt.Font("Arial", 0, 18));
        ok.setForeground(new java.awt.Color(255,255,255));
        
        exit.setBounds(0, 5, 130, 80);
        exit.setBackground(new java.awt.Color(255,72,0));
        exit.setFont(new java.awt.Font("Arial", 0, 18));
        exit.setForeground(new java.awt.Color(255,255,255));
        
        myPanel2=new JPanel(null);
        // Placed at y=460, just below the field panel, which ends at 30+420=450.
        myPanel2.setBounds(40, 460, 500,100);
        myPanel2.setBackground(new java.awt.Color(245,244,231));
        myPanel2.add(ok);
        myPanel2.add(exit);
        
        add(myPanel1);
        add(myPanel2);
        
        // Closes the dialog without touching the database, so any text typed into the fields is
        // dropped.
        exit.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });
        
        ok.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // One formatted timestamp is taken per click and reused for every date column. A
                // newly created record therefore gets identical created and modified values.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date());
                // ActiveJDBC's Base works on the connection attached to the current thread, so the
                // transaction and the save below share that connection.
                Base.openTransaction();
                // Only a new record gets creation data. When editing, the original created and
                // created_by values are left as stored, and created_by comes from the name of the
                // user returned by UgoRetail.getUser().
                if (supplier==null){
                    supplier=new Supplier();
                    supplier.setTimestamp("created", date);
                    supplier.setString("created_by", UgoRetail.getUser().getString("name"));
                }
                // Every column is overwritten from the current field text, including empty
                // strings, so clearing a field blanks the stored value instead of keeping the old
                // one.
                supplier.setString("name", jTextName.getText());
                supplier.setString("address", jTextAddress.getText());
                supplier.setString("city", jTextCity.getText());
                supplier.setString("zip", jTextZip.getText());
                supplier.setString("phone", jTextPhone.getText());
                supplier.setString("oib", jTextOib.getText());
                supplier.setString("contact_person", jTextContactP.getText());
                supplier.setString("bank_account", jTextBankA.getText());
                supplier.setString("email", jTextEmail.getText());
                supplier.setString("note", jTextNote.getText());
                supplier.setString("modified", date);
                supplier.setTimestamp("modified", date);
                supplier.setString("modified_by", imeKonobara);
                
                // ActiveJDBC's saveIt inserts a record that has no id and updates one that has an
                // id, which covers both the add and edit paths with one call.
                supplier.saveIt();
                Base.commitTransaction();
                // Closing after the commit means the dialog handles one save per opening.
                dispose();
            }
        });
        
    }                       
    
    /**
     * Runs before any fields are positioned and gives the content pane its preferred size. The
     * constructors add the real components afterwards.
     */
    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 528, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 553, Short.MAX_VALUE)
        );

        pack();
    }
    
    /**
     * Both panels are created and filled in the two-argument constructor. myPanel1 holds the label
     * and field grid and myPanel2 holds the buttons.
     */
    JPanel myPanel1;
    JPanel myPanel2;
    String imeKonobara;
}
