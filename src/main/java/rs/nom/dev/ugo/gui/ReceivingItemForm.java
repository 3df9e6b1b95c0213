/*
 * A modal dialog that creates or edits one ReceivingItem record. The user picks an article through
 * the Search dialog, types an amount, buy price and discount, then either a sell price or one of
 * the two Marza fields, and the remaining fields recompute as they type. The four-argument
 * constructor builds the widgets, the formatter and all listeners; the item constructor chains to
 * it and then fills the fields from an existing record. A shared DocumentListener derives new
 * values from whichever editable field has focus and passes them to setValues, which writes them
 * back later on the event thread; the initialValuePopulation and settingValues flags keep those
 * writes from triggering another round. OK saves the item inside an ActiveJDBC transaction, and a
 * global KeyEventDispatcher, added at construction and removed before each close, maps Enter,
 * Space, Escape and commas.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.Receiving;
import rs.nom.dev.ugo.models.ReceivingItem;
import rs.nom.dev.ugo.models.TaxGroup;
import rs.nom.dev.ugo.umodels.UProductGroup;
import rs.nom.dev.ugo.umodels.URetailItem;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Utils;

/**
 * The content pane uses a GroupLayout that holds only the keyboard hint label, while the two
 * panels added to it lay out their own children with absolute bounds.
 */
public class ReceivingItemForm extends JDialog {

    /**
     * Opens the Search dialog by name (tip 0); the barcode button below uses tip 1.
     */
    JButton articleName = new JButton("<html>" + Language.get("Artikl po<br/>nazivu") + "</html>");
    JButton articleBarcode = new JButton("<html>" + Language.get("Artikl po<br/>barkodu") + "</html>");
    JLabel jLabelArticleName = new JLabel(Language.get("Naziv"));
    JLabel jLabelAmount = new JLabel(Language.get("Kolicina"));
    JLabel jLabelPriceBuy = new JLabel(Language.get("Nabavna cijena"));
    JLabel jLabelPriceSell = new JLabel(Language.get("Prodajna cijena"));
    JLabel jLabelDiscount = new JLabel(Language.get("Rabat"));
    JLabel jLabelMarza = new JLabel(Language.get("Marža %"));
    JLabel jLabelMarzaPU = new JLabel(Language.get("Marža po jedinici"));
    JLabel jLabelMarzaPR = new JLabel(Language.get("Ukupna marža na artiklu"));
    JLabel jLabel1 = new JLabel(Language.get("UK nabavna cijena:"));
    JLabel jLabel2 = new JLabel(Language.get("UK prodajna cijena:"));
    JLabel jLabelNCR = new JLabel(Language.get("NC-R"));
    
    
    /**
     * Shows the per-unit buy price after discount; it is read-only and never focusable, so it is
     * always derived and never typed.
     */
    JTextField jTextNCR = new JTextField();
    /**
     * The two totals start at "0.00" and are only ever written by code, never by the user.
     */
    JTextField jTextPriceSellUK = new JTextField("0.00");
    JTextField jTextPriceBuyUK = new JTextField("0.00");
    JTextField jTextArticleBarcode = new JTextField();
    JTextField jTextArticleName = new JTextField();
    JTextField jTextAmount = new JTextField();
    JTextField jTextPriceBuy = new JTextField();
    JTextField jTextPriceSell = new JTextField();
    JTextField jTextDiscount = new JTextField();
    JTextField jTextMarza = new JTextField();
    JTextField jTextMarzaPU = new JTextField();
    JTextField jTextMarzaPR = new JTextField();
    JButton exit = new JButton(Language.get("Izlaz")); 
    JButton ok = new JButton(Language.get("OK"));
    JPanel myPanel2;
    JPanel myPanel1;
    
  
    /**
     * Stays null for a new item, and OK then creates a fresh ReceivingItem; the edit constructor
     * sets it so that OK updates that record instead.
     */
    ReceivingItem receivingItem = null;
    /**
     * Zero tells OK to attach a new item to the Receiving returned by findFirst(" ") rather than
     * to a given id.
     */
    int receiving_id;
    private KeyEventDispatcher dispi;
    
    /**
     * When null, Search runs in retail mode without product groups and the duplicate check runs
     * after a pick.
     */
    Kasa kasa = null;
    /**
     * Null until the user picks something in Search or the edit constructor loads one; OK refuses
     * to save without it, and the duty.free branches read its tax group.
     */
    Article article = null;
    
    boolean initialValuePopulation = true; // da ne bi ulazilo u setValues dok se vrijednosti inicijalno postavljaju
    /**
     * True from the moment calc starts until the deferred setValues runnable finishes, so document
     * events caused by its own setText calls are ignored.
     */
    boolean settingValues = false;
    
    /**
     * Uses the pattern "###0.00" with '.' as the separator, so 1234.5 formats as "1234.50" with no
     * grouping, and parse returns a BigDecimal. It is created only in the four-argument
     * constructor, which is why the edit constructor can use it only after chaining.
     */
    DecimalFormat df;
    /**
     * Taken from the default locale; only the decimal separator is overridden, in the constructor.
     */
    DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance();
    private JLabel jLabelKeyboard;

    
    /**
     * Chains with receiving_id 0, but since receivingItem is set here, OK updates this record and
     * never uses that id.
     */
    public ReceivingItemForm(ReceivingItem item, Frame parent, boolean modal, Kasa kasa) {
        this(parent, modal, 0, kasa);
        // Set again because setValues returns at once while this is true, so the setText calls
        // below cannot start a recompute.
        initialValuePopulation = true;
        this.kasa = kasa;
        
        this.receivingItem = item;
        // The item's article_id must resolve to an Article, because its barcode and name are read
        // right away and its tax group is used later.
        article = Article.findById(item.getInteger("article_id"));
        
        jTextArticleBarcode.setText(article.getString("barcode")); 
        
        // Stored values are shown rounded to two places, so an amount of 3 appears as "3.00"; the
        // margin fields below go through df instead.
        jTextAmount.setText(item.getBigDecimal("amount").setScale(2, RoundingMode.HALF_UP).toString());
        jTextPriceBuy.setText(item.getBigDecimal("price_buy").setScale(2, RoundingMode.HALF_UP).toString());
        jTextPriceSell.setText(item.getBigDecimal("price_sell").setScale(2, RoundingMode.HALF_UP).toString());
        jTextDiscount.setText(item.getBigDecimal("discount").setScale(2, RoundingMode.HALF_UP).toString());
        jTextMarza.setText(df.format(item.getBigDecimal("marza_percent").setScale(2, RoundingMode.HALF_UP)));
        jTextMarzaPU.setText(df.format(item.getBigDecimal("marza_per_unit").setScale(2, RoundingMode.HALF_UP)));
        jTextMarzaPR.setText(df.format(item.getBigDecimal("marza_per_receiving").setScale(2, RoundingMode.HALF_UP)));
        
        // Izracunate vrijednosti
        if (Utils.exists(jTextPriceSell.getText())) {
            // For example, amount 3 and price_sell 2.50 give a sell total of 7.50.
            BigDecimal   priceSellUK = item.getBigDecimal("amount").multiply(item.getBigDecimal("price_sell")) ;
            jTextPriceSellUK.setText(df.format(priceSellUK));
        } 
        
        if (Utils.exists(jTextPriceBuy.getText())) {
            // The discount fraction is rounded to four places first. For example, amount 10,
            // price_buy 4.00 and discount 25 give 10 × 4.00 × 0.7500 = 30.00.
            BigDecimal priceBuyUK = item.getBigDecimal("amount").multiply(item.getBigDecimal("price_buy")).multiply(BigDecimal.ONE.subtract(item.getBigDecimal("discount").divide( new BigDecimal(100), 4,  RoundingMode.HALF_UP)));                     
            // This is the per-unit figure shown as NC-R, rounded to two places; with the numbers
            // above it is 4.00 × 0.75 = 3.00.
            BigDecimal ncr = item.getBigDecimal("price_buy").multiply(BigDecimal.ONE.subtract(item.getBigDecimal("discount").divide(new BigDecimal(100)))).setScale(2, RoundingMode.HALF_UP) ;
            jTextPriceBuyUK.setText(df.format(priceBuyUK));
            jTextNCR.setText(df.format(ncr));
        }
        
        jTextArticleName.setText(Article.findById(item.getInteger("article_id")).getString("name"));
        // Replaces the title set by the chained constructor.
        setTitle(Language.get("Ažuriranje primki"));
        
      // From here on, user edits in the six editable fields trigger recomputes.
      initialValuePopulation = false;  
    }
    
    /**
     * Receives one full set of derived values and writes them on a later pass of the event queue.
     * It skips any field that has focus, so the user's text and caret stay as they are, and it
     * always writes NC-R and the three totals. It finally clears settingValues, which calc set.
     */
    private void setValues(BigDecimal kolicina, BigDecimal nabavnaCijena, BigDecimal rabat, 
           BigDecimal nabavnaCijenaMinusRabat, BigDecimal prodajnaCijena, BigDecimal marzaProcent, BigDecimal marzaPoJedinici){

        // Only true while a constructor is filling fields.
        if (initialValuePopulation) {
            return;
        }
        
        Runnable doHighlight = new Runnable() {
            public void run() {
                if (!jTextAmount.isFocusOwner())
                     jTextAmount.setText(df.format(kolicina));
                if (!jTextPriceBuy.isFocusOwner())
                     jTextPriceBuy.setText(df.format(nabavnaCijena));
                if (!jTextDiscount.isFocusOwner())
                     jTextDiscount.setText(df.format(rabat));
                if (!jTextPriceSell.isFocusOwner())
                     jTextPriceSell.setText(df.format(prodajnaCijena));
                if (!jTextMarza.isFocusOwner())
                     jTextMarza.setText(df.format(marzaProcent));
                if (!jTextMarzaPU.isFocusOwner())
                     jTextMarzaPU.setText(df.format(marzaPoJedinici));
                // NC-R and the totals are always rewritten; each total is a per-unit value times
                // the amount, so NC-R 3.00 with amount 10 gives a buy total of 30.00.
                jTextNCR.setText(df.format(nabavnaCijenaMinusRabat));
                jTextPriceBuyUK.setText(df.format(nabavnaCijenaMinusRabat.multiply(kolicina)));
                jTextPriceSellUK.setText(df.format(prodajnaCijena.multiply(kolicina)));
                
                jTextMarzaPR.setText(df.format(marzaPoJedinici.multiply(kolicina)));
                // Cleared only after every write above, so the document events those writes raise,
                // which arrive synchronously, still see it set and are ignored by calc.
                settingValues = false;
            }
     };
     // The writes are deferred because a Swing document may not be changed from inside its own
     // DocumentListener notification, and calc runs inside such a notification.
     SwingUtilities.invokeLater(doHighlight);        

            
    }
    /**
     * Any parse failure, including empty text, yields ZERO, so blank fields take part in the
     * arithmetic as zero. DecimalFormat parses a leading number and ignores what follows, so "12x"
     * reads as 12.
     */
    private BigDecimal parse(JTextField field) {
         BigDecimal result = null;
          try {
             result = (BigDecimal) df.parse(field.getText());
         } catch(Exception e) {
             result = BigDecimal.ZERO;
         }
         return result;

     } 

    
    
    /**
     * Must be the first constructor to run, since it creates df, the listeners and the dispatcher
     * that everything else depends on.
     */
    public ReceivingItemForm(Frame parent, boolean modal, int receiving_id, Kasa kasa) {
        super(parent, modal);
         
        // Runs first because it creates jLabelKeyboard, which is used at the end of this
        // constructor, and it packs the dialog before it is centred.
        initComponents();
        this.setLocationRelativeTo(null);
        
        decimalSymbols.setDecimalSeparator('.');
        df = new DecimalFormat("###0.00", decimalSymbols);
        df.setParseBigDecimal(true);
        
        this.receiving_id = receiving_id;
        this.kasa = kasa;
        
        // With dispose-on-close, closing from the title bar fires windowClosing, whose listener
        // removes the key dispatcher.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(Language.get("Dodavanje nove stavke primke"));
        getContentPane().setBackground(new Color(245,244,231));
        

         // One listener instance serves all six editable fields, and every kind of change funnels
         // into calc.
         DocumentListener calcListener = new DocumentListener() {
             public void insertUpdate(DocumentEvent e) {
                 calc(e);
             }
             public void removeUpdate(DocumentEvent e) {
                 calc(e);
             }
             public void changedUpdate(DocumentEvent e) {
                 calc(e);
             }
            private void run() {
                Runnable doHighlight = new Runnable() {
                            public void run() {
                            calc(null);
                    } };
              SwingUtilities.invokeLater(doHighlight);
            }
             // Recomputes only when the user is typing into one of the six editable fields. It
             // stops while settingValues is set and while the focused field is empty, so clearing
             // a field before retyping it does not push zeros into the others.
             private void calc(DocumentEvent e) {
                // Text set while none of these fields owns focus, for example by the constructors
                // or by callSearch, does not start a recompute.
                if (!jTextAmount.isFocusOwner() && !jTextPriceBuy.isFocusOwner()
                        && !jTextDiscount.isFocusOwner() && !jTextPriceSell.isFocusOwner()
                        && !jTextMarza.isFocusOwner() && !jTextMarzaPU.isFocusOwner())
                    return;
                
                if (settingValues)
                    return;
                
                if (jTextAmount.isFocusOwner() &&
                     "".equals(jTextAmount.getText()))
                    return;
                if (jTextPriceBuy.isFocusOwner() &&
                     "".equals(jTextPriceBuy.getText()))
                    return;
                if (jTextDiscount.isFocusOwner() &&
                     "".equals(jTextDiscount.getText()))
                    return;
                if (jTextPriceSell.isFocusOwner() &&
                     "".equals(jTextPriceSell.getText()))
                    return;
                if (jTextMarza.isFocusOwner() &&
                     "".equals(jTextMarza.getText()))
                    return;
                if (jTextMarzaPU.isFocusOwner() &&
                     "".equals(jTextMarzaPU.getText()))
                    return;

                 // Set before any writes are queued and stays set until the setValues runnable
                 // clears it.
                 settingValues = true;
                 
                 BigDecimal kolicina = parse(jTextAmount);
                 BigDecimal nabavnaCijena = parse(jTextPriceBuy);
                 BigDecimal rabat = parse(jTextDiscount);
                 // The discount is turned into a factor, so a discount of 10 becomes 0.9.
                 BigDecimal osnovica = BigDecimal.ONE.subtract(rabat.divide(new BigDecimal(100)));
                 // NC-R is rounded to two places, for example 5.55 × 0.9 = 4.995 becomes 5.00;
                 // every margin figure below is based on this rounded value.
                 BigDecimal nabavnaCijenaMinusRabat = nabavnaCijena.multiply(osnovica).setScale(2, RoundingMode.HALF_UP);
                 BigDecimal prodajnaCijena = parse(jTextPriceSell);
                 BigDecimal marzaProcent = parse(jTextMarza);
                 BigDecimal marzaPoJedinici = parse(jTextMarzaPU);

                 // Chooses the direction of the calculation. If the user is editing amount, buy
                 // price, discount or sell price, the margins are derived from the sell price.
                 // Otherwise the focus is on one of the two Marza fields, and the sell price is
                 // derived from them.
                 if (!jTextAmount.isFocusOwner() && !jTextPriceBuy.isFocusOwner()
                         && !jTextDiscount.isFocusOwner() && !jTextPriceSell.isFocusOwner()) {
                     if (jTextMarza.isFocusOwner()) {
                         // Per-unit margin is percent/100 × NC-R, so 20 percent on 5.00 gives
                         // 1.00.
                         marzaPoJedinici = marzaProcent.divide(new BigDecimal(100)).multiply(nabavnaCijenaMinusRabat);
                         // Without duty.free the sell price is NC-R × (1 + percent/100), which is
                         // 6.00 in the example above.
                         if (!UgoConfig.readBoolGlobal("duty.free"))
                        	 prodajnaCijena = nabavnaCijenaMinusRabat.multiply(marzaProcent.divide(new BigDecimal(100)).add(BigDecimal.ONE));
                         else {
                        	 // With duty.free the article's tax_1 is added on top, for example
                        	 // 1.17 × (5.00 + 1.00) = 7.02 at tax_1 of 17; this needs article to
                        	 // be set.
                        	 BigDecimal pdv = TaxGroup.findById(article.getInteger("tax_group_id")).getBigDecimal("tax_1");
                        	 prodajnaCijena = BigDecimal.ONE.add(pdv.divide(new BigDecimal(100),4, RoundingMode.HALF_UP)).multiply(nabavnaCijenaMinusRabat.add(marzaPoJedinici));
                        	 
                         }
                     }
                     else if (jTextMarzaPU.isFocusOwner()) {                     
                         // Without duty.free, a per-unit margin of 1.50 on NC-R 5.00 gives a sell
                         // price of 6.50 and a percent of 1.50 / 5.00 × 100 = 30.0000. When NC-R
                         // is zero the division throws, the trace is printed, and the percent
                         // keeps the value parsed from its field.
                         if (!UgoConfig.readBoolGlobal("duty.free")) {
                        	 prodajnaCijena = marzaPoJedinici.add(nabavnaCijenaMinusRabat);
                        	 try { // ovo puca sa 0
                        	 marzaProcent = prodajnaCijena.subtract(nabavnaCijenaMinusRabat).divide(nabavnaCijenaMinusRabat, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100)) ;                     
                        	 } catch(ArithmeticException ae) {
                        	 ae.printStackTrace();
                        	 }
                         }
                         else {
                        	 // With duty.free the tax is applied to NC-R plus the margin, and the
                        	 // percent is the margin over NC-R alone, so the tax does not enter
                        	 // it.
                        	 BigDecimal pdv = TaxGroup.findById(article.getInteger("tax_group_id")).getBigDecimal("tax_1");
                        	 prodajnaCijena = marzaPoJedinici.add(nabavnaCijenaMinusRabat).multiply(BigDecimal.ONE.add(pdv.divide(new BigDecimal(100))));
                        	 try { // ovo puca sa 0
                        	 marzaProcent = marzaPoJedinici.divide(nabavnaCijenaMinusRabat, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                        	 } catch(ArithmeticException ae) {
                        	 ae.printStackTrace();
                        	 }
                         }
                     }
                 }
                 else {
                    // Without duty.free the per-unit margin is simply the sell price minus NC-R,
                    // for example 6.50 − 5.00 = 1.50.
                    if (!UgoConfig.readBoolGlobal("duty.free"))
                    	marzaPoJedinici = prodajnaCijena.subtract(nabavnaCijenaMinusRabat);
                    else {
                    	// With duty.free the tax is first taken out of the sell price, so 7.02 /
                    	// 1.17 = 6.0000, minus 5.00, gives 1.0000.
                    	BigDecimal pdv = TaxGroup.findById(article.getInteger("tax_group_id")).getBigDecimal("tax_1");
                    	marzaPoJedinici = prodajnaCijena.divide(BigDecimal.ONE.add(pdv.divide(new BigDecimal(100))),4, RoundingMode.HALF_UP).subtract(nabavnaCijenaMinusRabat);
                    	
                    }
                    // The percent is the margin over NC-R to four places; on a zero NC-R it keeps
                    // the value parsed from its field.
                    try { // ovo puca sa 0
                    	marzaProcent = marzaPoJedinici.divide(nabavnaCijenaMinusRabat, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
                    } catch(ArithmeticException ae) {
                    	ae.printStackTrace();
                    }
                 }
                
                 // The values reach the fields only when the queued runnable runs, and
                 // settingValues stays set until then.
                 setValues(kolicina, nabavnaCijena, rabat, nabavnaCijenaMinusRabat, prodajnaCijena, marzaProcent, marzaPoJedinici);
             }       
        };
        
        
        
        // The children of both panels are placed with absolute pixel bounds, since the panels are
        // created with a null layout.
        articleName.setBounds(50, 0, 95, 50);
        articleName.setVisible(true);
        articleName.setBackground(Color.white);
        articleBarcode.setBounds(150, 0, 95, 50);
        articleBarcode.setVisible(true);
        articleBarcode.setBackground(Color.white);
        
        jTextArticleBarcode.setBounds(250, 5, 195, 30);
        jTextArticleBarcode.setVisible(true); 
        // Barcode and name are read-only; only callSearch or the edit constructor fill them.
        jTextArticleBarcode.setEditable(false);
        
        jLabelArticleName.setBounds(50, 50, 150, 30);
        jLabelArticleName.setVisible(true);
        jLabelArticleName.setBackground(new Color(245,244,231));
        jTextArticleName.setBounds(200, 50, 245, 30);
        jTextArticleName.setVisible(true);
        jTextArticleName.setEditable(false);
    
        jLabelAmount.setBounds(50, 90, 150, 30);
        jLabelAmount.setVisible(true);
        jLabelAmount.setBackground(new Color(245,244,231));
        jTextAmount.setBounds(200, 90, 245, 30);
        jTextAmount.setVisible(true);
        // Tab from the amount field goes to the buy price.
        jTextAmount.setNextFocusableComponent(jTextPriceBuy);
        
        jLabelPriceBuy.setBounds(50, 130, 150, 30);
        jLabelPriceBuy.setVisible(true);
        jLabelPriceBuy.setBackground(new Color(245,244,231));
        jTextPriceBuy.setBounds(200, 130, 245, 30);
        jTextPriceBuy.setVisible(true);
        
        jLabelDiscount.setBounds(50, 170, 150, 30);
        jLabelDiscount.setVisible(true);
        jLabelDiscount.setBackground(new Color(245,244,231));
        jTextDiscount.setBounds(200, 170, 245, 30);
        jTextDiscount.setVisible(true);
        // Starts at "0.00" so that a new item has no discount unless the user types one; the edit
        // constructor overwrites it.
        jTextDiscount.setText("0.00");
        
        jLabelNCR.setBounds(50, 210, 150, 30);
        jLabelNCR.setVisible(true);
        jLabelNCR.setBackground(new Color(245,244,231));
        jTextNCR.setBounds(200, 210, 245, 30);
        jTextNCR.setVisible(true);
        jTextNCR.setBackground(new Color(245,244,231));
        jTextNCR.setEditable(false);
        // Because it cannot take focus, the focus checks in calc never treat it as the field being
        // edited; the totals and the Marza total field below are set up the same way.
        jTextNCR.setFocusable(false);
        
        jLabel1.setBounds(50, 250, 150, 30);
        jLabel1.setVisible(true);
        jLabel1.setBackground(new Color(245,244,231));
        jTextPriceBuyUK.setBounds(200, 250, 245, 30);
        jTextPriceBuyUK.setVisible(true);
        jTextPriceBuyUK.setBackground(new Color(245,244,231));
        jTextPriceBuyUK.setEditable(false);
        jTextPriceBuyUK.setFocusable(false);
        
        jLabelPriceSell.setBounds(50, 290, 150, 30);
        jLabelPriceSell.setVisible(true);
        jLabelPriceSell.setBackground(new Color(245,244,231));
        jTextPriceSell.setBounds(200, 290, 245, 30);
        jTextPriceSell.setVisible(true);
        
        jLabel2.setBounds(50, 330, 150, 30);
        jLabel2.setVisible(true);
        jLabel2.setBackground(new Color(245,244,231));
        jTextPriceSellUK.setBounds(200, 330, 245, 30);
        jTextPriceSellUK.setVisible(true);
        jTextPriceSellUK.setBackground(new Color(245,244,231));
        jTextPriceSellUK.setEditable(false);
        jTextPriceSellUK.setFocusable(false);

        jLabelMarza.setBounds(50, 370, 150, 30);
        jLabelMarza.setVisible(true);
        jLabelMarza.setBackground(new Color(245,244,231));
        jTextMarza.setBounds(200, 370, 245, 30);
        jTextMarza.setVisible(true);

        jLabelMarzaPU.setBounds(50, 410, 150, 30);
        jLabelMarzaPU.setVisible(true);
        jLabelMarzaPU.setBackground(new Color(245,244,231));
        jTextMarzaPU.setBounds(200, 410, 245, 30);
        jTextMarzaPU.setVisible(true);
        
        jLabelMarzaPR.setBounds(50, 450, 150, 30);
        jLabelMarzaPR.setVisible(true);
        jLabelMarzaPR.setBackground(new Color(245,244,231));
        jTextMarzaPR.setBounds(200, 450, 245, 30);
        jTextMarzaPR.setBackground(new Color(245,244,231));
        jTextMarzaPR.setVisible(true);
        jTextMarzaPR.setEditable(false);
        jTextMarzaPR.setFocusable(false);
        

        myPanel1 = new JPanel(null);
        myPanel1.setBounds(40, 30, 500, 490);
        myPanel1.setBackground(new Color(245,244,231));
        
        myPanel1.add(articleName);
        myPanel1.add(jLabelArticleName);
        myPanel1.add(jTextArticleBarcode);
        myPanel1.add(jTextArticleName);

        myPanel1.add(articleBarcode);
        myPanel1.add(jLabelAmount);
        myPanel1.add(jTextAmount);
        myPanel1.add(jLabelPriceBuy);
        myPanel1.add(jTextPriceBuy);
        myPanel1.add(jLabelNCR);
        myPanel1.add(jTextNCR);
        myPanel1.add(jLabelPriceSell);
        myPanel1.add(jTextPriceSell);
        myPanel1.add(jLabel1);
        myPanel1.add(jLabel2);
        myPanel1.add(jTextPriceBuyUK);
        myPanel1.add(jTextPriceSellUK);
        myPanel1.add(jLabelDiscount);
        myPanel1.add(jTextDiscount);
        myPanel1.add(jLabelMarza);
        myPanel1.add(jTextMarza);
        myPanel1.add(jLabelMarzaPU);
        myPanel1.add(jTextMarzaPU);
        myPanel1.add(jLabelMarzaPR);
        myPanel1.add(jTextMarzaPR);
        
        myPanel1.setBorder(BorderFactory.createEtchedBorder());
        
        
         // OK and Exit sit in the second panel, below the field panel.
         ok.setBounds(300, 5, 180, 80);
         ok.setBackground(new Color(92,151,70));
         ok.setFont(new Font("Arial", Font.PLAIN, 18));
         ok.setForeground(new Color(255,255,255));
        
        
        exit.setBounds(0, 5, 130, 80);
        exit.setBackground(new Color(255, 72, 0));
        exit.setFont(new Font("Arial", Font.PLAIN, 18));
        exit.setForeground(new Color(255,255,255));
       

        myPanel2 = new JPanel(null);
        myPanel2.setBounds(40, 520, 550, 100);
        myPanel2.setBackground(new Color(245,244,231));
        
        
        myPanel2.add(ok);
        myPanel2.add(exit);
        
        add(myPanel1);
        add(myPanel2);
        
        
        // Registered with the global focus manager, so it sees key events for every window in the
        // application.
        dispi = new KeyEventDispatcher() {
           public boolean dispatchKeyEvent(KeyEvent e) {
               // Lets keys pass untouched when another window, such as a message box or the Search
               // dialog, is the active one.
               if (!isActive()) {
                   return false; // keys of its message boxes are theirs
               }
               // Enter or Space clicks OK and Escape clicks Exit, each on KEY_PRESSED only;
               // returning false at the end means the key still reaches the focused component as
               // well.
               switch (e.getKeyCode()) {
                    case (KeyEvent.VK_ENTER):
                    case (KeyEvent.VK_SPACE):
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            ok.doClick();
                        }
                        break;
                    case (KeyEvent.VK_ESCAPE):
                        if (e.getID() == KeyEvent.KEY_PRESSED)
                            exit.doClick();
                        break;
                     default:
                        // zarez u polju zamijeni tackom
                        if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyChar() == ','
                                && getFocusOwner() instanceof JTextField) {
                            String text = ((JTextField)getFocusOwner()).getText();
                            text = text.replace(',', '.');
                            ((JTextField)getFocusOwner()).setText(text);
                        }						
                    	break;
                }
               return false;
           }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);

        // Removes the dispatcher when the user closes the dialog from the title bar.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
              KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });
        
                // Each time the dialog regains focus, for example after Search or a message box
                // closes, the caret goes back to the amount field.
                this.addWindowFocusListener(new WindowAdapter() {
                    @Override
                    public void windowGainedFocus(WindowEvent e) {
                        jTextAmount.requestFocus();
                        jTextAmount.setCursor(null);
                    }
                });

       // Closes without saving.
       exit.addActionListener(new AbstractAction() {
					public void actionPerformed(ActionEvent ae) {
						KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
						dispose();
					}
       } );
       
        
      ok.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                            
                // The transaction is opened first, so each early exit below must roll it back
                // before returning.
                Base.openTransaction();
                // Only a new item needs a receiving_id; an item being edited keeps its own.
                if (receivingItem == null) {
                    receivingItem = new ReceivingItem();
                    if (receiving_id != 0)
                        receivingItem.setInteger("receiving_id", receiving_id);
                    else
                        receivingItem.setInteger("receiving_id", Receiving.findFirst(" ").getId());
                }
                     
				// A barcode that passes Utils.exists must be digits only, so "12A4" is rejected;
				// the dialog stays open.
				if (!jTextArticleBarcode.getText().matches("[0-9]+") && Utils.exists(jTextArticleBarcode.getText())) {
					Base.rollbackTransaction();
					JOptionPane.showMessageDialog(null, Language.get("Barcode mora da sadrži isključivo cifre [0-9]!"));
				}
				else if (article == null) {
                    Base.rollbackTransaction();
                    JOptionPane.showMessageDialog(null, Language.get("Morate prvo izabrati artikal!"));
                }
                else {
                     receivingItem.setInteger("article_id", article.getInteger("id"));
                                            
                     BigDecimal amount = null;
                     BigDecimal priceBuy = null;
                     BigDecimal priceSell = null;
                     BigDecimal discount = null;
                     
                     try {
                        amount = (BigDecimal) df.parse(jTextAmount.getText());
                        priceBuy = (BigDecimal) df.parse(jTextPriceBuy.getText());
						// A zero or negative buy price is stored as 0.1 and a sell price as 0.3,
						// the same defaults callSearch uses.
						if (priceBuy.compareTo(BigDecimal.ZERO) <= 0)
							priceBuy = new BigDecimal(0.1);
                        priceSell = (BigDecimal) df.parse(jTextPriceSell.getText());
						if (priceSell.compareTo(BigDecimal.ZERO) <= 0)
							priceSell = new BigDecimal(0.3);
                        discount = (BigDecimal) df.parse(jTextDiscount.getText());
                        // A discount of 100 or more is refused.
                        if (discount.compareTo(new BigDecimal(100)) >= 0) {
                            Base.rollbackTransaction();
                            JOptionPane.showMessageDialog(null, Language.get("Greska: Rabat ne smije biti 100!"), Language.get("Error Massage"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                        Base.rollbackTransaction();
                        JOptionPane.showMessageDialog(null, Language.get("Greska: nevalidan broj!"), Language.get("Error Massage"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    
                    receivingItem.setBigDecimal("amount", amount);
                    
                    // Line value after discount, for example (1 − 10/100) × 5.00 × 4 = 18.00;
                    // unlike NC-R, it is not rounded here.
                    BigDecimal price = BigDecimal.ONE.subtract(discount.divide(new BigDecimal(100))).multiply(priceBuy)
                                            .multiply(amount);
                    receivingItem.setBigDecimal("price", price);
                    receivingItem.setBigDecimal("price_buy", priceBuy);
                    receivingItem.setBigDecimal("price_sell", priceSell);
                    receivingItem.setBigDecimal("discount", discount);

                    receivingItem.setBigDecimal("price_sell_ukup", priceSell.multiply(amount));

                    // The tax rates are copied from the article's current tax group at save time.
                    TaxGroup taxGroup = TaxGroup.findById(article.getInteger("tax_group_id"));
                    receivingItem.setBigDecimal("tax_1", taxGroup.getBigDecimal("tax_1"));
                    receivingItem.setBigDecimal("tax_2", taxGroup.getBigDecimal("tax_2"));
                    
                    receivingItem.setBigDecimal("feedback_compensation", article.getBigDecimal("feedback_compensation"));
                    
                    // The three Marza fields are read back from their text; if one fails to parse,
                    // the message is printed, the columns after it are left unset by this form,
                    // and the save still goes ahead.
                    try {
                        receivingItem.setBigDecimal("marza_percent", new BigDecimal(df.parse(jTextMarza.getText()).toString()));
                        receivingItem.setBigDecimal("marza_per_unit", new BigDecimal(df.parse(jTextMarzaPU.getText()).toString()));
                        receivingItem.setBigDecimal("marza_per_receiving", new BigDecimal(df.parse(jTextMarzaPR.getText()).toString()));                        
                    } catch(ParseException pe) {
                    	System.out.println("ParseException: " + pe.getMessage());
                    }
                    
                    receivingItem.saveIt();
                    
                    Base.commitTransaction();
                    
                    // dispose does not fire windowClosing, so the dispatcher has to be removed by
                    // hand here.
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                    dispose();
                
                }    
            }
         });
    
        articleName.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                callSearch(0);
            }
        } );
        
        articleBarcode.addActionListener(new AbstractAction() {
           public void actionPerformed(ActionEvent e) {
               callSearch(1);
           }
        } );
        
        jTextAmount.getDocument().addDocumentListener(calcListener);
        jTextPriceBuy.getDocument().addDocumentListener(calcListener);
        jTextDiscount.getDocument().addDocumentListener(calcListener);
        jTextPriceSell.getDocument().addDocumentListener(calcListener);
        jTextMarza.getDocument().addDocumentListener(calcListener);
        jTextMarzaPU.getDocument().addDocumentListener(calcListener);
        
       jLabelKeyboard.setText(Language.get("Enter-OK  Esc-Izlaz"));
       
       initialValuePopulation = false;
        
    }
    
    /**
     * The dispatcher is removed while Search is shown and added back once setVisible returns; only
     * a successful pick changes the article and prices.
     */
    private void callSearch(int tip) {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
        // Without a kasa, Search runs in retail mode and gets no product groups.
        Boolean retail = kasa==null;
        Collection<UProductGroup> up = kasa == null ? null : Kasa.allProductGroups.values();
        Search ss = new Search(null, null, true, false, tip, up, kasa, true, retail);
        ss.setVisible(true);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        if (ss.isSuccessfull()) {
            URetailItem riSlanje = ss.getRetailItemZaSlanje();
            article = riSlanje.getArticle();
            jTextArticleBarcode.setText(article.getString("barcode")); 
            jTextArticleName.setText(article.getString("name"));
            BigDecimal priceBuy = article.getBigDecimal("price_buy");
            BigDecimal priceSell = article.getBigDecimal("price_sell");
            // artikli bez cijene dobijaju podrazumijevane cijene
            if (BigDecimal.ZERO.compareTo(priceBuy)==0)
				priceBuy = new BigDecimal(0.1);
			if (BigDecimal.ZERO.compareTo(priceSell)==0)
				priceSell = new BigDecimal(0.3);

            // Since neither price field has focus at this point, these writes do not start a
            // recompute on their own.
            jTextPriceBuy.setText(df.format(priceBuy));
            jTextPriceSell.setText(df.format(priceSell));
            
            // Only when kasa is null, picking an article already in the current receiving shows an
            // error and closes this dialog without saving.
            if (kasa==null && ReceivingForm.isDuplicateRI(riSlanje)) {
                JOptionPane.showMessageDialog(null,  Language.get("Provjerite! Izabrani artikal već postoji u tekucoj primki"), Language.get("Error Message"), JOptionPane.ERROR_MESSAGE);
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }

        }
    }
    

    /**
     * Builds the GroupLayout content pane, which holds only the keyboard hint label, pinned near
     * the bottom right by the container gaps and fixed width, and then packs the dialog.
     */
    private void initComponents() {

        jLabelKeyboard = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        jLabelKeyboard.setForeground(new java.awt.Color(102, 0, 51));
        // This text is replaced by its Language.get form at the end of the main constructor.
        jLabelKeyboard.setText("Enter-OK  Esc-Izlaz");
        jLabelKeyboard.setName("jLabelKeyboard"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(410, Short.MAX_VALUE)
                .addComponent(jLabelKeyboard, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(50, 50, 50))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(610, Short.MAX_VALUE)
                .addComponent(jLabelKeyboard))
        );

        // Sizes the dialog from the layout before the main constructor centres it.
        pack();
    }
    

     
}
