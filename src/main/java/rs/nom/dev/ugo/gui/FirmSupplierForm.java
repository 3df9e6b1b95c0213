/*
 * Shows a Swing dialog that creates or edits either a customer or a supplier row through
 * ActiveJDBC models. The type argument picks the mode: 0 means customer, which also shows and
 * saves the loyalty code, discount and active flag, and any other value means supplier. The
 * four-argument constructor builds the fixed-position layout and wires both buttons. The
 * six-argument constructor chains to it and then fills the fields from an existing record, so a
 * null model field when OK is pressed means a new row is inserted. OK copies the field text into
 * the model and saves it inside one transaction; in customer mode, failed validation rolls back
 * and leaves the dialog open.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Customer;
import rs.nom.dev.ugo.models.Supplier;
import rs.nom.dev.ugo.util.Language;

public class FirmSupplierForm extends JDialog
{

    
    //labels
    JLabel jLabelName = new JLabel(Language.get("Naziv"));
    JLabel jLabelAddress = new JLabel(Language.get("Adresa"));
    JLabel jLabelCity = new JLabel(Language.get("Grad"));
    JLabel jLabelZip = new JLabel(Language.get("Poštanski broj"));
    JLabel jLabelPhone = new JLabel(Language.get("Phone"));
    JLabel jLabelOib = new JLabel(Language.get("Oib"));
    JLabel jLabelContactP = new JLabel(Language.get("Kontakt osoba"));
    JLabel jLabelBankA = new JLabel(Language.get("Bankovni račun"));
    JLabel jLabelEmail = new JLabel(Language.get("Email"));
    JLabel jLabelNote = new JLabel(Language.get("Napomena"));
    
    //loyality
    JLabel jLabelLoyalityActive = new JLabel(Language.get("Loyality aktivno"));
    JLabel jLabelLoyalityCode = new JLabel(Language.get("Loyality code"));
    JLabel jLabelLoyalityDiscount = new JLabel(Language.get("Loyality popust"));

    //textField
    JTextField jTextName = new JTextField();
    JTextField jTextAddress = new JTextField();
    JTextField jTextCity = new JTextField();
    JTextField jTextZip = new JTextField();
    JTextField jTextPhone = new JTextField();
    JTextField jTextOib = new JTextField();
    JTextField jTextContactP = new JTextField();
    JTextField jTextBankA = new JTextField();
    JTextField jTextEmail = new JTextField();
    JTextArea jTextNote = new JTextArea();

    //loyality
    JCheckBox jCheckLoyalityActive = new JCheckBox();
    JTextField jTextLoyalityCode = new JTextField();
    JTextField jTextLoyalityDiscount = new JTextField();

    JButton exit = new JButton(Language.get("Izlaz"));
    JButton ok = new JButton(Language.get("OK"));
    JPanel myPanel2;
    JPanel myPanel1;
    
    /**
     * User name passed in as imeK, written to created_by on new rows and to modified_by on every
     * save.
     */
    String imeKonobara;
    
    // If customer is null that mean that we need to create new customer.
    Customer customer = null;
    
    /**
     * Set only by the six-argument constructor in supplier mode; while null, OK creates a new
     * Supplier.
     */
    Supplier supplier = null;
    
    // 0 for customer, else for supplier.
    Integer type = 0;
    
    /**
     * Edit constructor: the layout, titles and listeners come from the chained call, then the
     * matching record is stored and its columns are copied into the fields. In customer mode c
     * must be non-null and s is ignored; in supplier mode the reverse holds.
     */
    public FirmSupplierForm(Customer c,java.awt.Frame parent, boolean modal,String imeK,int type,Supplier s)
    {
         this(parent,modal,imeK,type);
         this.type = type;
         if(type == 0)
         {
            customer = c;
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
            jTextLoyalityCode.setText(c.getString("loyality_code"));
            jTextLoyalityDiscount.setText(c.getString("loyality_discount_percent"));
            // The box is ticked only when the stored value is 1, the value the OK handler writes
            // for a ticked box.
            jCheckLoyalityActive.setSelected(1 == c.getInteger("loyality_active"));

            // Replaces the "new customer" title set by the chained constructor.
            setTitle(Language.get("Ažuriranje kupca"));
         }
         else
         {
            supplier = s;
            // The name field shows the display column; on save its text is written back to both
            // display and name.
            jTextName.setText(s.getString("display"));
            jTextAddress.setText(s.getString("address"));
            jTextCity.setText(s.getString("city"));
            jTextZip.setText(s.getString("zip"));
            jTextPhone.setText(s.getString("phone"));
            jTextOib.setText(s.getString("oib"));
            jTextContactP.setText(s.getString("contact_person"));
            jTextBankA.setText(s.getString("bank_account"));
            jTextEmail.setText(s.getString("email"));
            jTextNote.setText(s.getString("note"));

            setTitle(Language.get("Ažuriranje dobavljača"));

         }
         
    }
    
    /**
     * Create constructor, also used as the first step of the edit constructor; the type parameter
     * controls which rows are laid out and which branch the OK listener runs.
     */
    public FirmSupplierForm(java.awt.Frame parent, boolean modal,String imeK,int type)
    {
        super(parent, modal);
        initComponents();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        if(type == 0)
            setTitle(Language.get("Dodavanje novog kupca"));
        else
            setTitle(Language.get("Dodavanje novog dobavljača"));
        
        this.getContentPane().setBackground(new Color(245, 244, 231));
     
        // Kept for the audit columns written by the OK handler.
        imeKonobara = imeK;
        
        // labels + textFields
        jLabelName.setBounds(50,10,150,30);
        jLabelName.setVisible(true);
        jLabelName.setBackground(new Color(245, 244, 231));
        jTextName.setBounds(200,10,150,30);
        jTextName.setVisible(true);
        
        jLabelAddress.setBounds(50,50,150,30);
        jLabelAddress.setVisible(true);
        jLabelAddress.setBackground(new Color(245, 244, 231));
        jTextAddress.setBounds(200,50,150,30);
        jTextAddress.setVisible(true);
        
        jLabelCity.setBounds(50,90,150,30);
        jLabelCity.setVisible(true);
        jLabelCity.setBackground(new Color(245, 244, 231));
        jTextCity.setBounds(200,90,150,30);
        jTextCity.setVisible(true);

        jLabelZip.setBounds(50,130,150,30);
        jLabelZip.setVisible(true);
        jLabelZip.setBackground(new Color(245, 244, 231));
        jTextZip.setBounds(200,130,150,30);
        jTextZip.setVisible(true);

        jLabelPhone.setBounds(50,170,150,30);
        jLabelPhone.setVisible(true);
        jLabelPhone.setBackground(new Color(245, 244, 231));
        jTextPhone.setBounds(200,170,150,30);
        jTextPhone.setVisible(true);

        jLabelOib.setBounds(50,210,150,30);
        jLabelOib.setVisible(true);
        jLabelOib.setBackground(new Color(245, 244, 231));
        jTextOib.setBounds(200,210,150,30);
        jTextOib.setVisible(true);

        jLabelContactP.setBounds(50,250,150,30);
        jLabelContactP.setVisible(true);
        jLabelContactP.setBackground(new Color(245, 244, 231));
        jTextContactP.setBounds(200,250,150,30);
        jTextContactP.setVisible(true);

        jLabelBankA.setBounds(50,290,150,30);
        jLabelBankA.setVisible(true);
        jLabelBankA.setBackground(new Color(245, 244, 231));
        jTextBankA.setBounds(200,290,150,30);
        jTextBankA.setVisible(true);

        jLabelEmail.setBounds(50,330,150,30);
        jLabelEmail.setVisible(true);
        jLabelEmail.setBackground(new Color(245, 244, 231));
        jTextEmail.setBounds(200,330,150,30);
        jTextEmail.setVisible(true);

        jLabelNote.setBounds(50,370,150,30);
        jLabelNote.setVisible(true);
        jLabelNote.setBackground(new Color(245, 244, 231));
        jTextNote.setBounds(200,370,150,30);
        jTextNote.setVisible(true);
        
        // Loyalty rows are placed only in customer mode; in supplier mode those components exist
        // but are never added, so they stay hidden and the supplier branch never reads them.
        if(type == 0)
        {
            jLabelLoyalityCode.setBounds(50,410,150,30);
            jLabelLoyalityCode.setVisible(true);
            jLabelLoyalityCode.setBackground(new Color(245, 244, 231));
            jTextLoyalityCode.setBounds(200,410,150,30);
            jTextLoyalityCode.setVisible(true);

            jLabelLoyalityDiscount.setBounds(50,450,150,30);
            jLabelLoyalityDiscount.setVisible(true);
            jLabelLoyalityDiscount.setBackground(new Color(245, 244, 231));
            jTextLoyalityDiscount.setBounds(200,450,150,30);
            jTextLoyalityDiscount.setVisible(true);

            jLabelLoyalityActive.setBounds(50,490,150,30);
            jLabelLoyalityActive.setVisible(true);
            jLabelLoyalityActive.setBackground(new Color(245, 244, 231));
            jCheckLoyalityActive.setBounds(200,490,150,30);
            jCheckLoyalityActive.setVisible(true);
        }

        // panel1
        myPanel1 = new JPanel(null);
        myPanel1.setBounds(40,30,420, 540);
        myPanel1.setBackground(new Color(245, 244, 231));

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
        
        if(type == 0)
        {
            myPanel1.add(jLabelLoyalityCode);
            myPanel1.add(jTextLoyalityCode);
            myPanel1.add(jLabelLoyalityDiscount);
            myPanel1.add(jTextLoyalityDiscount);
            myPanel1.add(jLabelLoyalityActive);
            myPanel1.add(jCheckLoyalityActive);
        }
        
        // The OK and exit buttons go in a separate bottom panel.
        myPanel1.setBorder(BorderFactory.createEtchedBorder());

        //ok, exit
        ok.setBounds(245, 5,180, 80);
        ok.setBackground(new Color(92, 151, 70));
        ok.setFont(new Font("Arial", Font.PLAIN, 18));
        ok.setForeground(new Color(255, 255, 255));

        exit.setBounds(0, 5,130, 80);
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(new Color(255, 255, 255));

        
        // Panel2
        myPanel2 = new JPanel(null);
        // The bottom panel starts at y=580, just below the top panel, which ends at 30+540=570.
        myPanel2.setBounds(40,580,500,100);
        myPanel2.setBackground(new Color(245, 244, 231));

        
        myPanel2.add(ok);
        myPanel2.add(exit);
        
        add(myPanel1);
        add(myPanel2);
        
       exit.addActionListener(new AbstractAction()
        {

            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Closes without touching the database; no transaction has been opened at this
                // point.
                dispose();
            }
        });
       
       ok.addActionListener(new AbstractAction()
       {

            @Override
            public void actionPerformed(ActionEvent e)
            {

                // One timestamp string is used for both created and modified, so a new record gets
                // equal values in the two columns.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date());
                
                // Opened before any lookup. Every early return below rolls back before showing its
                // message, and the success path commits at the end, so no path leaves the
                // transaction open.
                Base.openTransaction();
                
                if(type == 0)
                {
                    boolean isNewCustomer = false;
                    
                    // No record was passed in, so a new row is built; isNewCustomer then selects
                    // the stricter loyalty-code check below.
                    if(customer == null)
                    {
                        customer = new Customer();
                        customer.setTimestamp("created", date);
                        customer.setString("created_by", imeKonobara);
                        isNewCustomer = true;
                    }
                    // Plain fields are copied as typed, without trimming; only the loyalty code is
                    // trimmed.
                    customer.setString("name", jTextName.getText());
                    customer.setString("address", jTextAddress.getText());
                    customer.setString("city", jTextCity.getText());
                    customer.setString("zip", jTextZip.getText());
                    customer.setString("phone", jTextPhone.getText());
                    customer.setString("oib", jTextOib.getText());
                    customer.setString("contact_person", jTextContactP.getText());
                    customer.setString("bank_account", jTextBankA.getText());
                    customer.setString("email", jTextEmail.getText());
                    customer.setString("note", jTextNote.getText());
                    customer.setTimestamp("modified", date);
                    customer.setString("modified_by", imeKonobara);

                    if(isNewCustomer)
                    {
                        // For a new customer, any non-blank trimmed code must not already exist in
                        // any customer row. A blank code leaves the column unset.
                        if (!"".equalsIgnoreCase(jTextLoyalityCode.getText().trim()))
                        {
                            if (null != Customer.first("loyality_code=?", jTextLoyalityCode.getText().trim()))
                            {
                                Base.rollbackTransaction();
                                JOptionPane.showMessageDialog(null, Language.get("Postojeća šifra !!!"));
                                return;
                            }
                            customer.setString("loyality_code", jTextLoyalityCode.getText().trim());

                        }
                    }
                    else
                    {
                        // For an existing customer, the lookup runs only when the trimmed code
                        // differs from the stored one, so keeping the current code does not match
                        // the customer's own row. For example, stored "A1" and field "A1" skip the
                        // check, while field " B2 " is looked up as "B2". A blank field keeps the
                        // stored code rather than clearing it.
                        if (!"".equalsIgnoreCase(jTextLoyalityCode.getText().trim()) && !jTextLoyalityCode.getText().trim().equals(customer.getString("loyality_code")))
                        {
                            if (null != Customer.first("loyality_code=?", jTextLoyalityCode.getText().trim()))
                            {
                                Base.rollbackTransaction();
                                JOptionPane.showMessageDialog(null, Language.get("Postojeća šifra !!!"));
                                return;
                            }
                            customer.setString("loyality_code", jTextLoyalityCode.getText().trim());

                        }
                    }
                    // Starts at 0 so that a blank discount field is saved as 0.
                    Double discount = 0D;
                    try
                    {
                        discount = Double.parseDouble(jTextLoyalityDiscount.getText());

                        // Compared against the configured integer limit. With a limit of 20, "25"
                        // is rejected and "20" or "19.5" is accepted; this check does not reject
                        // negative values.
                        if (discount > UgoConfig.readIntGlobal("general.max_discount"))
                        {
                            Base.rollbackTransaction();
                            JOptionPane.showMessageDialog(null, Language.get("Popust je iznad maksimalno dozvoljeni popust od ") +UgoConfig.readIntGlobal("general.max_discount") + "%");
                            return;
                        }
                    }
                    catch(Exception ex)
                    {
                        // Reached when the text does not parse as a number; in that case only a
                        // blank field is allowed through, and discount stays 0.
                        if (!"".equals(jTextLoyalityDiscount.getText().trim())) // empty means no discount
                        {
                            Base.rollbackTransaction();
                            JOptionPane.showMessageDialog(null, Language.get("Greska: nevalidan broj!"));
                            return;
                        }
                    }

                    // Always written in customer mode, so an edited customer's discount is
                    // overwritten on every save, even with 0.
                    customer.setDouble("loyality_discount_percent", discount);

                    // Stored as 1 or 0, matching how the edit constructor reads it back.
                    customer.setInteger("loyality_active", jCheckLoyalityActive.isSelected() ? 1 : 0);

                    // Inserts a new customer or updates the loaded one, still inside the open
                    // transaction.
                    customer.saveIt();                    
                }
                else
                {
                    // The supplier branch has no validation and no loyalty columns; every field is
                    // copied as typed.
                    if(supplier == null)
                    {
                        supplier = new Supplier();
                        supplier.setTimestamp("created", date);
                        supplier.setString("created_by", imeKonobara);

                    }
                    supplier.setString("display", jTextName.getText());
                    // The same text goes into both display and name, keeping the two columns equal
                    // whenever this dialog saves.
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
                    supplier.setTimestamp("modified", date);
                    supplier.setString("modified_by", imeKonobara);

                    supplier.saveIt();
                }
                
                // Reached only after a successful save; the dialog closes only after the commit.
                Base.commitTransaction();

                dispose();

            }
        });
       
        // Replaces the size that pack chose in initComponents. The 720-pixel height leaves room
        // for the bottom panel, which ends at y=680.
        setSize(510,720);
    }

    /**
     * Gives the content pane a GroupLayout made only of gaps and packs it; the constructor then
     * adds its panels and sets the final size.
     */
    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 505, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 553, Short.MAX_VALUE)
        );

        pack();
    }
}
