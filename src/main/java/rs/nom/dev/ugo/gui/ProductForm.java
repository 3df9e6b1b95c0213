/*
 * A Swing dialog that creates or edits either a menu product (non-retail mode) or a retail
 * article, saved through ActiveJDBC models. Every constructor leads into the boolean-isprilog
 * constructor. That constructor builds the widgets, fills the tax, printer, group and KEUB lists
 * from the database, and lays out a two-column grid whose rows depend on the retail flag,
 * UgoConfig.isUgo and isPrilog. The Product and URetailItem constructors then copy an existing
 * record into those widgets. The OK handler opens a transaction, writes the widget values back
 * into pr or ar, and for articles checks the barcode against other articles and writes a Zopc row
 * when the selling price of a stocked article changes. The static pgLock carries the last chosen
 * product group over to the next dialog.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.ArtShowGr;
import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.ArticleGroup;
import rs.nom.dev.ugo.models.KeubArticleGroup;
import rs.nom.dev.ugo.models.Printer;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductGroup;
import rs.nom.dev.ugo.models.TaxGroup;
import rs.nom.dev.ugo.models.Zopc;
import rs.nom.dev.ugo.print.AsciiDocMakerRetail;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.umodels.URetailItem;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Utils;

public class ProductForm extends javax.swing.JDialog {

    JLabel jLabelNazivNaEkranu = new JLabel();
    JLabel jLabelGrupaProizvoda = new JLabel();
    JLabel jLabelProdajnaCijena = new JLabel();
    JLabel jLabelPoreznaGrupa = new JLabel();
    JLabel jLabelNaziv = new JLabel(Language.get("Naziv na računu"));
    JLabel jLabelCijenaHH1 = new JLabel();
    JLabel jLabelCijenaHH2 = new JLabel();
    JLabel jLabelCijenaHH3 = new JLabel();
    JLabel jLabel9 = new JLabel();
    JLabel jLabelVidljiv = new JLabel();
    JLabel jLabelRedosljed = new JLabel();
    JLabel jLabelBezPopusta = new JLabel();
    JLabel jLabelTouchBoja = new JLabel();
    // elementi za artikle
    JLabel jLabelIspisBiljeske = new JLabel();
    JLabel jLabelBiljeska = new JLabel();
    JLabel jLabelTouchBojaFonta = new JLabel();
    JLabel jLabelPoreznaGrupaDostava = new JLabel();
    JLabel jLabelTouchNaziv = new JLabel();

    JTextField jTextFieldPrice_1 = new JTextField();
    JTextField jTextFieldPrice_2 = new JTextField();
    JTextField jTextFieldPrice_3 = new JTextField();
    JTextField jTextFieldPrice_4 = new JTextField();
    JCheckBox jCheckBoxVisible = new JCheckBox();
    JLabel jLabelShowDetailsAuto= new JLabel(Language.get("Detalji automatski"));
    JCheckBox jCheckBoxDetailsAuto= new JCheckBox();
    JTextField jTextFieldSortOrder = new JTextField();
    JCheckBox jCheckBoxNoDiscount = new JCheckBox();
    // elementi za artikle
    JCheckBox jCheckBoxPrintNote = new JCheckBox();
    JTextField jTextFieldNote= new JTextField();

    JLabel jLabelPriceBuy = new JLabel();
    JLabel jLabelAmount = new JLabel();
    JLabel jLabelUnit = new JLabel();
    JLabel jLabelPrinter= new JLabel(Language.get("Štampač"));
    
    JLabel jLabelPovn= new JLabel(Language.get("Povratna naknada"));
    
    JLabel jLabelArticleGroups= new JLabel(Language.get("Grupa artikla"));
    JCheckBox jCheckIsService= new JCheckBox();
    JTextField jTextFieldName = new JTextField();
    /**
     * Created only in retail mode by the base constructor, so it stays null for products; only
     * retail-only paths may touch it.
     */
    JTextField jTextFieldBarcode;
    // elementi za artikle
    JTextField jTextNameLong= new JTextField();
    JTextField jTextPriceBuy= new JTextField();
    JTextField jTextAmount= new JTextField();
    JTextField jTextUnit= new JTextField();
    /**
     * Created only in non-retail mode, so the Product constructor's group lookup relies on retail
     * being false.
     */
    JComboBox productGroups;
    JComboBox taxGroups = new JComboBox();
    JComboBox printers= new JComboBox();
    JComboBox articleGroups= new JComboBox();
    JButton jButtonColor = new JButton();
    JButton jButtonFontColor = new JButton();
    JComboBox taxGroupsDelivery = new JComboBox();

    JTextField jTextFieldPrice = new JTextField();
    JTextField jTextField2 = new JTextField();

    // ovo je za artikle
    JTextField jTextPovn= new JTextField();
    JTextField jTextTouchNaziv= new JTextField();
    JComboBox unit= new JComboBox();
    
    JLabel jLabelDozvoljeniKalo = new JLabel(Language.get("Dozvoljeni kalo"));
    /**
     * Starts as "0" so that a new article saves a parseable zero when the user leaves the field
     * alone.
     */
    JTextField jTextDozvoljeniKalo = new JTextField(BigDecimal.ZERO.toString());    
    
    JLabel jLabelKeub = new JLabel(Language.get("KEUB"));
    JCheckBox jCheckKeub = new JCheckBox();
    
    JLabel jLabelKeubGroup =  new JLabel(Language.get("KEUB Grupa"));
    JComboBox jComboBoxKeubGroups = new JComboBox();
    
    JLabel jLabelNNPrefix =  new JLabel(Language.get("Prefix na NN"));
    JTextField jTextNNPrefix = new JTextField();
    
    JLabel jLabelMultiplyPrice = new JLabel(Language.get("Množi sa normativ?"));
    JCheckBox jCheckMultiplyPrice = new JCheckBox();
    
    // kraj za artikle

    String imeKonobara;
    /**
     * Record being edited in product mode; the base constructor sets it to a fresh Product, and
     * the Product constructor replaces it with the given one, so OK updates that record instead of
     * inserting.
     */
    Product pr = null;
    /**
     * Article being edited in retail mode; a new Article from the base constructor unless the
     * URetailItem constructor swaps in the item's article.
     */
    Article ar = null;
    /**
     * Zopc row written by the OK handler on a price change; kept in a field so the
     * duplicate-barcode path can delete it again.
     */
    Zopc zopc= null;
    /**
     * Selling price as loaded; only the URetailItem constructor sets it, so for a new article it
     * stays null and no Zopc row is written.
     */
    BigDecimal priceOldZopc;
    Boolean retail; 
    /**
     * True only for the URetailItem constructor; it makes OK take the update path, which checks
     * the barcode only when it has changed.
     */
    Boolean edit = false;
    /**
     * Shared by all dialogs: OK stores the chosen product group here, and a later new-product
     * dialog preselects it when the global security.lock_product_groups flag is true.
     */
    public static ProductGroup pgLock = null; 

    boolean isPrilog = false;
    public ProductForm(Product pr, java.awt.Frame parent, boolean modal, String imeK, boolean retail) {
        // Chains to the base constructor, which fills the combos; the lookups below need those
        // combos filled.
        this(pr.getBoolean("is_prilog"), parent, modal, imeK, retail);
        this.pr = pr;
        jTextFieldName.setText(pr.getString("name"));

        // Selects the combo entry whose id equals the stored product_group_id; with no match, the
        // combo keeps its default selection.
        int c = productGroups.getItemCount();
        for (int i=0; i < c; i++) {
            if (((ProductGroup)productGroups.getItemAt(i)).getId().equals(pr.get("product_group_id"))) {
                productGroups.setSelectedItem(productGroups.getItemAt(i));
                break;
            }
        }

        jTextNameLong.setText((pr.getString("name_long")));
        jTextFieldPrice.setText((pr.getString("price")));
        jTextFieldPrice_1.setText(pr.getString("price_1"));
        jTextFieldPrice_2.setText(pr.getString("price_2"));
        jTextFieldPrice_3.setText(pr.getString("price_3"));
        jTextFieldPrice_4.setText(pr.getString("price_4"));
        // Any non-zero is_visible counts as visible, while no_discount below must be exactly 1.
        jCheckBoxVisible.setSelected(pr.getInteger("is_visible") != 0);
        jCheckBoxDetailsAuto.setSelected(pr.getBoolean("is_detalji_auto"));
        jTextFieldSortOrder.setText(pr.getInteger("sort_order")+"");
        jCheckBoxNoDiscount.setSelected(pr.getInteger("no_discount")==1);
        if (retail) {
            jCheckBoxPrintNote.setSelected(pr.getInteger("print_note")==1);
            jTextFieldNote.setText(pr.getString("note"));
        }
        // Colors are stored as packed RGB ints; new Color(int) reads only the low 24 bits, so the
        // alpha byte that getRGB saved is ignored here.
        jButtonColor.setBackground(new Color(pr.getInteger("touch_button_color")));
        jButtonFontColor.setBackground(new Color(pr.getInteger("touch_button_font_color")));
        jTextNNPrefix.setText(pr.getString("nn_prefix"));
        jCheckMultiplyPrice.setSelected(pr.getBoolean("is_multiply_to_price"));
                
        int cc = taxGroups.getItemCount();
        for (int i=0; i < cc; i++) {
            if (((TaxGroup)taxGroups.getItemAt(i)).getId().equals(pr.get("tax_group_id"))) {
                taxGroups.setSelectedItem(taxGroups.getItemAt(i));
                break;
            }
        }
        int cc1 = taxGroupsDelivery.getItemCount();
        for (int i=0; i < cc1; i++) {
            if (((TaxGroup)taxGroupsDelivery.getItemAt(i)).getId().equals(pr.get("delivery_tax_group_id"))) {
                taxGroupsDelivery.setSelectedItem(taxGroupsDelivery.getItemAt(i));
                break;
            }
        }

        // Index 0 holds the "Nijedan" string, not a Printer, so the search starts at 1 to avoid a
        // failed cast; a null printer_id selects that entry instead.
        int p = printers.getItemCount();
        if (pr.get("printer_id") != null) {
            for (int i=1; i<p; i++) {
                if (((Printer)printers.getItemAt(i)).getId().equals(pr.get("printer_id"))) {
                    printers.setSelectedItem(printers.getItemAt(i));
                    break;
                }
            }
        } else {
            printers.setSelectedIndex(0);
        }

        setTitle(Language.get("Ažuriranje normativa"));
    }

    public ProductForm(URetailItem uri, java.awt.Frame parent, boolean modal, String imeK, boolean retail) {
        // Chains through the four-argument constructor, so isPrilog is false and the retail
        // widgets, including jTextFieldBarcode, already exist.
        this(parent, modal, imeK, retail);
        ar = uri.getArticle();
        edit = true;
        // Runs after the base constructor has hidden the print button, so label printing is
        // offered only when editing an existing article.
        print.setVisible(true);

        jTextFieldName.setText(ar.getString("name"));
        jTextFieldBarcode.setText(ar.getString("barcode"));
        jTextNameLong.setText(ar.getString("display"));
        jTextFieldPrice.setText(ar.getBigDecimal("price_sell").toString());

        int cc = taxGroups.getItemCount();
        for (int i=0; i < cc; i++) {
            if (((TaxGroup)taxGroups.getItemAt(i)).getId().equals(ar.get("tax_group_id"))) {
                taxGroups.setSelectedItem(taxGroups.getItemAt(i));
                break;
            }
        }
        // The delivery combo is matched against the article's ordinary tax_group_id, since
        // articles have no separate delivery tax group.
        int cc1 = taxGroupsDelivery.getItemCount();
        for (int i=0; i < cc1; i++) {
            if (((TaxGroup)taxGroupsDelivery.getItemAt(i)).getId().equals(ar.get("tax_group_id"))) {
                taxGroupsDelivery.setSelectedItem(taxGroupsDelivery.getItemAt(i));
                break;
            }
        }
        //tu ide i povratna i ostalo
        jTextPriceBuy.setText(ar.getBigDecimal("price_buy").toString());
        //sacuvam ovu varijablu, u ovo polje neću ništa pisati
        priceOldZopc=ar.getBigDecimal("price_sell");
        jTextPovn.setText(ar.getBigDecimal("feedback_compensation").toString());
        jCheckIsService.setSelected(ar.getBoolean("isService"));
        if (ar.getBigDecimal("amount") != null)
        jTextAmount.setText(ar.getBigDecimal("amount").toString());
        // Amount is display-only; OK reads this text to decide whether a Zopc row is needed.
        jTextAmount.setEditable(false);
        String u=ar.getString("unit");
        // Selects the stored unit only if it equals one of the fixed unit strings added by the
        // base constructor; otherwise the first unit stays selected.
        unit.setSelectedItem(u);
        jCheckBoxNoDiscount.setSelected(ar.getInteger("no_discount")==1);
        
        // ovo ide sve ako je retail
        if (retail) {
            jCheckBoxPrintNote.setSelected(ar.getInteger("print_note")==1);
            jTextFieldNote.setText(ar.getString("note"));
            jButtonColor.setBackground(new Color(ar.getInteger("touch_button_color")));
            jTextTouchNaziv.setText(ar.getString("short_name"));
            jCheckBoxVisible.setSelected(ar.getInteger("is_visible")!=0);
            
            int c = articleGroups.getItemCount();
            for (int i=0; i < c; i++) {
                // Skips the "Nijedna" placeholder by its text, because it is a String and the
                // casts below would fail on it.
                if (!Language.get("Nijedna").equals(articleGroups.getItemAt(i).toString())) {
                    // The cast and id column must follow the same UgoConfig.isUgo branch that
                    // filled the combo: ArtShowGr with art_show_gr_id, or ArticleGroup with
                    // article_group_id.
                    if(UgoConfig.isUgo) {
                        if (((ArtShowGr)articleGroups.getItemAt(i)).getId().equals(ar.get("art_show_gr_id"))) {
                            articleGroups.setSelectedItem(articleGroups.getItemAt(i));
                            break;
                        }
                    } else {
                        if (((ArticleGroup)articleGroups.getItemAt(i)).getId().equals(ar.get("article_group_id"))) {
                            articleGroups.setSelectedItem(articleGroups.getItemAt(i));
                            break;
                        }
                    }
                }
            }
        }
        
        // A null dozvoljeni_kalo shows as "0" so that the OK handler can still parse the field.
        if(ar.getBigDecimal("dozvoljeni_kalo")==null)
            jTextDozvoljeniKalo.setText("0");
        else
            jTextDozvoljeniKalo.setText(ar.getBigDecimal("dozvoljeni_kalo").toString());
        
        jCheckKeub.setSelected(ar.getBoolean("keub"));
        for (int i = 0; i < jComboBoxKeubGroups.getItemCount(); i++) {
            // The first KEUB entry is null, so the null test must come before the cast and id
            // compare.
            if(((jComboBoxKeubGroups.getItemAt(i))!= null) &&  (((KeubArticleGroup)jComboBoxKeubGroups.getItemAt(i)).getId().equals(ar.get("keubarticle_group_id")))) {    
                jComboBoxKeubGroups.setSelectedItem(jComboBoxKeubGroups.getItemAt(i));
                break;
                }
        }
        
        setTitle(Language.get("Ažuriranje artikla"));
    }

    public ProductForm(java.awt.Frame parent, boolean modal, String imeK, boolean retail) {
        this(false, parent, modal, imeK, retail);


    }
    

    public ProductForm(boolean isprilog, java.awt.Frame parent, boolean modal, String imeK, boolean retail) {

        super(parent, modal);
        // List renderer that draws a Color value as a blank button face; setBackground is ignored
        // except while rendering a cell.
        class MyCellRenderer extends JButton implements ListCellRenderer {

            /**
             * Set true only inside getListCellRendererComponent, so outside calls to setBackground
             * return without changing or repainting.
             */
            boolean b = false; //blokiranje repainta;
            public MyCellRenderer() {
                setOpaque(true);
            }
            @Override
            public void setBackground(Color bg){
                if (!b) return; //ovo blokira needless repainte
                super.setBackground(bg);
            }
            @Override
                public Component getListCellRendererComponent( JList list, Object value, int index, 
                boolean isSelected, boolean cellHasFocus) {
                b = true;
                setText(" ");
                setBackground((Color)value);
                b = false;
                return this;
            }


        }
        // initComponents must run first because it creates the ok, exit, print buttons and both
        // panels used below.
        initComponents();
        imeKonobara = imeK;
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        getContentPane().setBackground(new Color(245,244,231));
        this.retail = retail;
        isPrilog = isprilog;
        jLabelNazivNaEkranu.setBounds(50,10,150,30);
        jLabelNazivNaEkranu.setBackground(new Color(245,244,231));

        // Document that refuses an insert which would push the text past the limit; the whole
        // insert is dropped, not cut short.
        final class LengthRestrictedDocument extends PlainDocument {
            private final int limit;

            public LengthRestrictedDocument(int limit) {
                this.limit = limit;
            }

            @Override
            public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
                if (str == null) {
                    return;
                }
                // Example with limit 50: at 48 characters, pasting 5 gives 53, so nothing is
                // inserted, while pasting 2 gives exactly 50 and is accepted.
                if (this.getLength() + str.length() <= limit) {
                    super.insertString(offs, str, a);
                }
            }
        }

        jTextFieldName.setDocument(new LengthRestrictedDocument(50));
        // Default touch colors for a new record; the Product and URetailItem constructors
        // overwrite them from stored values.
        jButtonColor.setBackground(new Color(0xff5c665e));
        jButtonFontColor.setBackground(new Color(0xffffffff));
        
if (!retail) {

        jLabelNazivNaEkranu.setText(Language.get("Naziv na ekranu"));

        jLabelGrupaProizvoda.setText(Language.get("Grupa proizvoda"));

        productGroups = new JComboBox();
        // Fresh Product for the new-record case; the Product constructor replaces it after this
        // constructor returns.
        pr= new Product();
        List<ProductGroup> productGrps = ProductGroup.find("order by name");
        for (ProductGroup p : productGrps) {
            productGroups.addItem((p));
        }

        UgoConfig.readBoolGlobal("security.lock_product_groups");
        // Preselects the group remembered in pgLock only when the global lock flag is true and
        // some earlier dialog has saved a group.
        if (UgoConfig.readBoolGlobal("security.lock_product_groups") && pgLock != null) {
            int c = productGroups.getItemCount();
            for (int i=0; i < c; i++) {
                if (((ProductGroup)productGroups.getItemAt(i)).getId().equals(pgLock.getId())) {
                    productGroups.setSelectedItem(productGroups.getItemAt(i));
                    break;
                }
            }
        }
}     else {
    jLabelNaziv.setText(Language.get("Naziv"));
    jLabelGrupaProizvoda.setText(Language.get("Barcode"));
    // The retail mode reuses jLabelGrupaProizvoda as the barcode caption, and the barcode field
    // exists only in this branch.
    jTextFieldBarcode=new JTextField();
    ar=new Article();
}
        jLabelGrupaProizvoda.setBackground(new Color(245,244,231));
        jLabelNaziv.setBackground(new Color(245,244,231));
if (!retail) {
        jLabelProdajnaCijena.setText(Language.get("Cijena"));
} else {
    jLabelProdajnaCijena.setText(Language.get("Prodajna Cijena"));
}
        jLabelProdajnaCijena.setBounds(50,130,150,30);

        jLabelPoreznaGrupa.setText(Language.get("Porezna grupa"));
        jLabelPoreznaGrupa.setBackground(new Color(245,244,231));
        taxGroups.setBounds(200,170,150,30);

        jLabelBezPopusta.setText(Language.get("Bez popusta"));
        jLabelBezPopusta.setBackground(new Color(245,244,231));

        // The same tax group list feeds both combos; the delivery combo gets an extra blank entry
        // first.
        List<TaxGroup> taxGrps = TaxGroup.findAll();
        for (TaxGroup l : taxGrps) {
            taxGroups.addItem((l));
        } 

        // Placeholder with id 0 and a blank name; if it stays selected, OK stores 0 as
        // delivery_tax_group_id.
        TaxGroup nullTaxGroup = new TaxGroup();
        nullTaxGroup.setInteger("id", 0);
        nullTaxGroup.setString("name", " ");
        taxGroupsDelivery.addItem(nullTaxGroup);

        for (TaxGroup l : taxGrps) {
            taxGroupsDelivery.addItem((l));
        } 
        
        List<KeubArticleGroup> keubArticleGroups = KeubArticleGroup.findAll();
        // Null first entry means no KEUB group; OK turns it into a null keubarticle_group_id.
        jComboBoxKeubGroups.addItem(null);
        for (KeubArticleGroup kag : keubArticleGroups) {
            jComboBoxKeubGroups.addItem(kag);
        }

if (!retail) {
        jLabelPrinter.setBackground(new Color(245,244,231));

        List<Printer> prntrs = Printer.findAll();
        // String placeholder at index 0; OK maps index 0 to a null printer_id.
        printers.addItem(Language.get("Nijedan"));
        for (Printer p :prntrs) {
            printers.addItem(p);
        }

        jLabelCijenaHH1.setText(Language.get("Cijena \"Happy Hour 1\""));
        jLabelCijenaHH1.setBackground(new Color(245,244,231));

        jLabelCijenaHH2.setText(Language.get("Cijena \"Happy Hour 2\""));
        jLabelCijenaHH2.setBounds(50,290,150,30);
        jLabelCijenaHH2.setBackground(new Color(245,244,231));

        jLabelCijenaHH3.setText(Language.get("Cijena \"Happy Hour 3\""));
        jLabelCijenaHH3.setBackground(new Color(245,244,231));
        jLabelVidljiv.setText(Language.get("Vidljiv"));
        jLabelVidljiv.setBackground(new Color(245,244,231));

        jLabelRedosljed.setText(Language.get("Redosljed"));
        jLabelRedosljed.setBackground(new Color(245,244,231));

        jLabelBezPopusta.setBounds(50,450,150,30);

        jLabelTouchBoja.setText(Language.get("Touch boja"));
        jLabelTouchBoja.setBackground(new Color(245,244,231));

        jLabelTouchBojaFonta.setText(Language.get("Touch boja fonta"));
        jLabelTouchBojaFonta.setBackground(new Color(245,244,231));

        jLabelPoreznaGrupaDostava.setText(Language.get("Porezna grupa u dostavi"));
        jLabelPoreznaGrupaDostava.setBackground(new Color(245,244,231));

        jCheckBoxVisible.setSelected(true);
        jCheckBoxDetailsAuto.setSelected(false);
        jCheckBoxNoDiscount.setSelected(false);

        // Product mode only; the retail branch adds its own listener, so jButtonColor gets exactly
        // one color picker in either mode.
        jButtonColor.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e) {
           //choose a color
           Color initialBackground = jButtonColor.getBackground();
           Color background = JColorChooser.showDialog(null, Language.get("Odaberi boju"), initialBackground);
           // A cancelled chooser returns null and the current color stays.
           if ( background != null ) {
            jButtonColor.setBackground(background);
           }
           }
        });

        jButtonFontColor.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e) {
           //choose a color
           Color initialBackground = jButtonFontColor.getBackground();
           Color background = JColorChooser.showDialog(null, Language.get("Odaberi boju"), initialBackground);
           if ( background != null ) {
            jButtonFontColor.setBackground(background);
           }
           }
        });

        taxGroupsDelivery.setVisible(true);
}

if (retail) {
//setovanje elemenata za artikle
        jLabelPriceBuy.setText(Language.get("Nabavna Cijena"));
        jLabelPriceBuy.setBackground(new Color(245,244,231));
        jLabelPovn.setBackground(new Color(245,244,231));
        // Defaults for a new article so that OK can parse the compensation and amount fields.
        jTextPovn.setText("0.00");
        jCheckIsService.setText(Language.get("Usluga"));
        jLabelAmount.setText(Language.get("Kolicina, jedinica"));
        jLabelAmount.setBackground(new Color(245,244,231));
        jTextAmount.setText("0");
        jTextAmount.setEditable(false);
        //setovanje jedinice

        unit.addItem("kom");
        unit.addItem("kg");
        unit.addItem("l");
        unit.addItem("h");
        unit.addItem("g");
        unit.addItem("pak");
        unit.addItem("kpl");
        unit.addItem("T");
        unit.addItem("m");
        
        jLabelArticleGroups.setBackground(new Color(245,244,231));
        // Placeholder at index 0, before the groups; both the edit lookup and OK rely on that
        // position.
        articleGroups.addItem(Language.get("Nijedna"));
        if (UgoConfig.isUgo) {
            List<ArtShowGr> artgrps = ArtShowGr.findAll();
            for (ArtShowGr ag :artgrps) {
               articleGroups.addItem(ag);
            }
        } else {
            List<ArticleGroup> artgrps = ArticleGroup.findAll();
            for (ArticleGroup ag :artgrps) {
               articleGroups.addItem(ag);
            }
        }
        jLabelIspisBiljeske.setText(Language.get("Ispis biljeske"));
        jLabelIspisBiljeske.setBackground(new Color(245,244,231));
        jLabelBiljeska.setText(Language.get("Biljeska"));
        jLabelBiljeska.setBackground(new Color(245,244,231));

        jLabelTouchNaziv.setText(Language.get("Touch naziv"));
        jLabelTouchNaziv.setBackground(new Color(245,244,231));

        jLabelTouchBoja.setText(Language.get("Touch boja"));
        jLabelTouchBoja.setBackground(new Color(245,244,231));
        jButtonColor.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e) {
           //choose a color
           Color initialBackground = jButtonColor.getBackground();
           Color background = JColorChooser.showDialog(null, Language.get("Odaberi boju"), initialBackground);
           if ( background != null ) {
            jButtonColor.setBackground(background);
           }
           }
        });
        jLabelVidljiv.setText(Language.get("Vidljiv u touch"));
        jLabelVidljiv.setBackground(new Color(245,244,231));
        // Retail articles default to hidden on the touch screen, unlike products, which default to
        // visible.
        jCheckBoxVisible.setSelected(false);

}
        myPanel1.setBackground(new Color(245,244,231));

        // Drops the GroupLayout from initComponents for a two-column GridLayout with as many rows
        // as needed; components are added as label/field pairs, so adding one without its partner
        // shifts every later row.
        myPanel1.removeAll();
        myPanel1.setLayout(new GridLayout(0,2));
        myPanel1.setBackground(new Color(245,244,231));


// Retail rows: with UgoConfig.isUgo the KEUB and kalo rows are shown, otherwise the discount, note
// and touch rows; OK still saves the current values of the rows that are hidden.
if (retail) {
        myPanel1.add(jLabelGrupaProizvoda);
        myPanel1.add(jTextFieldBarcode);

        myPanel1.add(jLabelNaziv);
        myPanel1.add(jTextNameLong);

        myPanel1.add(jLabelPoreznaGrupa);
        myPanel1.add(taxGroups);

        myPanel1.add(jLabelArticleGroups);
        myPanel1.add(articleGroups);

        myPanel1.add(jLabelAmount);

        // Amount and unit share one grid cell through a nested one-row panel, so the label/field
        // pairing is kept.
        JPanel tmpPanel=new JPanel(new GridLayout(1,2));
        tmpPanel.setBackground(new Color(245,244,231));
        tmpPanel.add(jTextAmount);
        tmpPanel.add(unit);
        myPanel1.add(tmpPanel);

        myPanel1.add(jLabelProdajnaCijena);
        myPanel1.add(jTextFieldPrice);

        myPanel1.add(jLabelPriceBuy);
        myPanel1.add(jTextPriceBuy);

        myPanel1.add(jLabelPovn);

        tmpPanel=new JPanel(new GridLayout(1,2));
        tmpPanel.setBackground(new Color(245,244,231));
        tmpPanel.add(jTextPovn);
        tmpPanel.add(jCheckIsService);
        myPanel1.add(tmpPanel);


        if(UgoConfig.isUgo) {
            myPanel1.add(jLabelDozvoljeniKalo);
            myPanel1.add(jTextDozvoljeniKalo);
            
            myPanel1.add(jLabelKeub);
            myPanel1.add(jCheckKeub);
        
            myPanel1.add(jLabelKeubGroup);
            myPanel1.add(jComboBoxKeubGroups);
        }
        
        if(!UgoConfig.isUgo) {
        
            myPanel1.add(jLabelBezPopusta);
            myPanel1.add(jCheckBoxNoDiscount);

            myPanel1.add(jLabelIspisBiljeske);
            myPanel1.add(jCheckBoxPrintNote);

            myPanel1.add(jLabelBiljeska);
            myPanel1.add(jTextFieldNote);

            myPanel1.add(jLabelTouchNaziv);
            myPanel1.add(jTextTouchNaziv);

            myPanel1.add(jLabelTouchBoja);
            myPanel1.add(jButtonColor);
            myPanel1.add(jLabelVidljiv);
            myPanel1.add(jCheckBoxVisible);
        }
}     else {          

        myPanel1.add(jLabelNazivNaEkranu);
        myPanel1.add(jTextFieldName);

        myPanel1.add(jLabelNaziv);
        myPanel1.add(jTextNameLong);


        myPanel1.add(jLabelGrupaProizvoda);
        myPanel1.add(productGroups);


        myPanel1.add(jLabelProdajnaCijena);
        myPanel1.add(jTextFieldPrice);
      
        // Fields shown only for records flagged with isPrilog; the visibility, sort and touch
        // color rows below are shown only when it is not set.
        if (isPrilog) {
            myPanel1.add(jLabelMultiplyPrice);
            myPanel1.add(jCheckMultiplyPrice);
        }


        myPanel1.add(jLabelPoreznaGrupa);
        myPanel1.add(taxGroups);
        myPanel1.add(jLabelPrinter);
        myPanel1.add(printers);

        myPanel1.add(jLabelCijenaHH1);
        myPanel1.add(jTextFieldPrice_1);
        myPanel1.add(jLabelCijenaHH2);
        myPanel1.add(jTextFieldPrice_2);
        myPanel1.add(jLabelCijenaHH3);
        myPanel1.add(jTextFieldPrice_3);
      
        if (!isPrilog) {
            myPanel1.add(jLabelVidljiv);
            myPanel1.add(jCheckBoxVisible);

            myPanel1.add(jLabelShowDetailsAuto);
            myPanel1.add(jCheckBoxDetailsAuto);

            myPanel1.add(jLabelRedosljed);
            myPanel1.add(jTextFieldSortOrder);
        }
      
        myPanel1.add(jLabelBezPopusta);
        myPanel1.add(jCheckBoxNoDiscount);
      
        if (!isPrilog) {
            myPanel1.add(jLabelTouchBoja);
            myPanel1.add(jButtonColor);
            myPanel1.add(jLabelTouchBojaFonta);
            myPanel1.add(jButtonFontColor);
        }
      
        myPanel1.add(jLabelPoreznaGrupaDostava);
        myPanel1.add(taxGroupsDelivery);
        
        myPanel1.add(jLabelNNPrefix);
        myPanel1.add(jTextNNPrefix);
        
}
        exit.setText(Language.get("Izlaz"));
        ok.setText(Language.get("OK"));
        print.setText(Language.get("Ispis labela"));


        this.ok.setBackground(new java.awt.Color(92, 151, 70));
        this.ok.setFont(new java.awt.Font("Arial", 0, 18));
        this.ok.setForeground(new java.awt.Color(255, 255, 255));
        this.exit.setBackground(new java.awt.Color(255,72,0));
        this.exit.setFont(new java.awt.Font("Arial", 0, 18));
        this.exit.setForeground(new java.awt.Color(255, 255, 255));
        this.print.setFont(new java.awt.Font("Arial", 0, 18));
        this.print.setBackground(new java.awt.Color(92, 151, 70));
        this.print.setForeground(new java.awt.Color(255, 255, 255));
        // Hidden by default; only the URetailItem constructor shows it again, after this
        // constructor has run.
        this.print.setVisible(false);

        myPanel2.setBackground(new Color(245,244,231));

        this.exit.addActionListener( new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent ae ) {
                    // Closes the dialog without saving; no transaction is open at this point.
                    dispose();
                }

            });

        this.print.addActionListener( new AbstractAction() {

                @Override
                public void actionPerformed( ActionEvent ae ) {

                    // Prints labels only for an article in retail mode, using the record as it was
                    // loaded or last saved, not the unsaved field values.
                    if (retail) {
                        if (ar!=null) {
                            String text = AsciiDocMakerRetail.makeArticleLabels(ar);
                            UgoPrintClient.sendToPrint(text);
                        }
                    }

                }

            });


            jTextFieldPrice.addFocusListener(new FocusListener(){

                @Override
                public void focusGained(FocusEvent e) {

                }

                @Override
                public void focusLost (FocusEvent e) {
                    String priceS = jTextFieldPrice.getText();
                    // When the price field loses focus, its value is copied into all four
                    // happy-hour prices, for example "12,50" becomes 12.50 in each; this
                    // overwrites prices already loaded, and text that is not a number throws here.
                    if (!priceS.isEmpty()) {
                        BigDecimal price = new BigDecimal(priceS.replaceAll(",", "."));
                        jTextFieldPrice_1.setText(price.toString());
                        jTextFieldPrice_2.setText(price.toString());
                        jTextFieldPrice_3.setText(price.toString());
                        jTextFieldPrice_4.setText(price.toString());
                    }
                }

            });

            ok.addActionListener(new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    
                    // Products take their name from the short name field; articles take it from
                    // jTextNameLong, since retail has no short name field.
                    String name =jTextFieldName.getText();     
                    if (retail)
                        name=jTextNameLong.getText();

                    TaxGroup tg = (TaxGroup)taxGroups.getSelectedItem();
                    TaxGroup tgDelivery = (TaxGroup) taxGroupsDelivery.getSelectedItem();
                    String priceS = jTextFieldPrice.getText();
                    // A comma is accepted as the decimal separator; an empty or non-numeric price
                    // throws here, before the transaction is opened.
                    BigDecimal price = new BigDecimal(priceS.replaceAll(",", "."));
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                    // The normal branches below each end in a commit or a rollback before they
                    // return.
                    Base.openTransaction();

if (!retail) {
                    ProductGroup pg = (ProductGroup)productGroups.getSelectedItem();
                    // Remembered for the next new-product dialog when product groups are locked.
                    pgLock = pg;
                    pr.setInteger("product_group_id", pg.getId());
                    pr.setInteger("tax_group_id", tg.getId());

                    if (printers.getSelectedIndex() != 0) {
                        pr.set("printer_id", ((Printer)printers.getSelectedItem()).getId());
                    }  else   {
                        pr.set("printer_id", null);
                    }


                        // The short name goes into both name and description; name_long gets the
                        // separate long name.
                        pr.setString("name", name);
                        pr.setString("description", name);
                        pr.setString("name_long", jTextNameLong.getText());

                    pr.setBigDecimal("price", price);

                    pr.setBigDecimal("price_1", new BigDecimal(jTextFieldPrice_1.getText().replaceAll(",", "."))); 
                    pr.setBigDecimal("price_2", new BigDecimal(jTextFieldPrice_2.getText().replaceAll(",", ".")));
                    pr.setBigDecimal("price_3", new BigDecimal(jTextFieldPrice_3.getText().replaceAll(",", ".")));
                    pr.setBigDecimal("price_4", new BigDecimal(jTextFieldPrice_4.getText().replaceAll(",", ".")));
                    // Written on each save, edits included, so it holds the last save time.
                    pr.setTimestamp("created", date);
                    pr.setString("created_by", imeKonobara);
                    pr.setInteger("is_visible", jCheckBoxVisible.isSelected() ? 1 : 0);
                    pr.setBoolean("is_detalji_auto", jCheckBoxDetailsAuto.isSelected());
                    // Sort order text that is not a whole number is saved as 0.
                    int sortOrder = 0;
                    try {
                        sortOrder = Integer.parseInt(jTextFieldSortOrder.getText());
                    } catch (Exception e1) {}
                    pr.setInteger("sort_order",sortOrder);
                    pr.setInteger("no_discount", jCheckBoxNoDiscount.isSelected() ? 1 : 0);
                    // getRGB packs alpha into the top byte, so an opaque color is stored as a
                    // negative int; the constructor reads it back with new Color(int).
                    pr.setInteger("touch_button_color", jButtonColor.getBackground().getRGB());
                    pr.setInteger("touch_button_font_color", jButtonFontColor.getBackground().getRGB());
                    pr.setInteger("delivery_tax_group_id", tgDelivery.getId());
                    pr.setBoolean("is_prilog", isPrilog);
                    pr.setString("nn_prefix", jTextNNPrefix.getText());
                    pr.setBoolean("is_multiply_to_price", jCheckMultiplyPrice.isSelected());
                    
                        // ActiveJDBC's saveIt inserts when the model has no id and updates
                        // otherwise, so one call covers both new and edited products.
                        pr.saveIt();
                        Base.commitTransaction();
                        dispose();
} else {
    // Rejects the barcode only when it has characters other than digits and Utils.exists also
    // returns true for the text; the transaction is rolled back before returning.
    if (!jTextFieldBarcode.getText().matches("[0-9]+") && Utils.exists(jTextFieldBarcode.getText())) {
        Base.rollbackTransaction();
        JOptionPane.showMessageDialog(null,Language.get("Barcode mora da sadrži isključivo cifre [0-9]!"));
        return;
    } else {
        BigDecimal priceNewZopc=new BigDecimal(jTextFieldPrice.getText().replaceAll(",", "."));
        // The amount text has commas removed rather than replaced, because it only feeds the zero
        // test below.
        BigDecimal newAmount=new BigDecimal(jTextAmount.getText().replaceAll(",", ""));
        
        //upisi u zopc ukoliko se razlikuju cijene
        if(ar.getBoolean("isService")==false && priceOldZopc!=null && !priceOldZopc.equals(priceNewZopc) && BigDecimal.ZERO.equals(newAmount)==false) {
            zopc=new Zopc();
            // Values use the stored amount; for example, old 10.00, new 12.00 and amount 3 give
            // price_old 30.00, price_new 36.00 and razlika 6.00.
            BigDecimal amount=ar.getBigDecimal("amount");
            BigDecimal priceOld=priceOldZopc.multiply(amount);
            BigDecimal priceNew=priceNewZopc.multiply(amount);
            zopc.setTimestamp("datum", date);
            zopc.setInteger("article_id", ar.getId());
            zopc.setBigDecimal("amount", amount);
            zopc.setBigDecimal("price_sell_old", priceOldZopc); //vraća instancu koju formiram u konstruktoru ProductForm
            zopc.setBigDecimal("price_sell_new", priceNewZopc);
            zopc.setBigDecimal("price_old", priceOld);
            zopc.setBigDecimal("price_new", priceNew);
            zopc.setBigDecimal("razlika", priceNew.subtract(priceOld));
            zopc.setInteger("zopc_razlog_promjene_id", 2); 
            zopc.saveIt();
        }
        ar.setInteger("tax_group_id", tg.getId());
        ar.setString("name", name);
        
        ar.setBigDecimal("price_buy", new BigDecimal(jTextPriceBuy.getText().replaceAll(",", ".")));
        ar.setBigDecimal("price_sell", price);
        // The unit comes from the fixed combo list, so it is always one of those strings.
        ar.setString("unit", unit.getSelectedItem().toString());
        ar.setString("display", jTextNameLong.getText());
        ar.setBigDecimal("feedback_compensation", new BigDecimal(jTextPovn.getText().replaceAll(",", ".")));
        ar.setBoolean("isService", jCheckIsService.isSelected());

        if(UgoConfig.isUgo) {
            // Index 0 is the "Nijedna" placeholder and clears the group; any other index is cast
            // by the same isUgo branch that filled the combo.
            if (articleGroups.getSelectedIndex() != 0) {
                ar.set("art_show_gr_id", ((ArtShowGr)articleGroups.getSelectedItem()).getId());
            }  else   {
                ar.set("art_show_gr_id", null);
            }
        }
        else {
            if (articleGroups.getSelectedIndex() != 0) {
                ar.setInteger("article_group_id", ((ArticleGroup)articleGroups.getSelectedItem()).getId());
            }  else   {
                ar.set("article_group_id", null);
            }
        }
        
        ar.setInteger("no_discount", jCheckBoxNoDiscount.isSelected() ? 1 : 0);
        ar.setInteger("print_note", jCheckBoxPrintNote.isSelected() ? 1 : 0);
        ar.setString("note", jTextFieldNote.getText());
        ar.setInteger("touch_button_color", jButtonColor.getBackground().getRGB());
        // Trimmed before saving, unlike the name and note fields.
        ar.setString("short_name", jTextTouchNaziv.getText().trim());
        ar.setInteger("is_visible", jCheckBoxVisible.isSelected() ? 1 : 0);
        
        ar.setBigDecimal("dozvoljeni_kalo", new BigDecimal(jTextDozvoljeniKalo.getText().replaceAll(",", ".")));        
        ar.setBoolean("keub", jCheckKeub.isSelected());        
        // With the null KEUB entry selected, the cast gives null and getId throws, so the catch
        // stores a null group id.
        try
        {
            ar.setInteger("keubarticle_group_id", ((KeubArticleGroup)jComboBoxKeubGroups.getSelectedItem()).getId());
        }
        catch(Exception ex)
        {
            ar.setInteger("keubarticle_group_id", null);        
        }
        
       
        
        // Barcode as loaded; for a new article it is null and becomes "".
        String bar=ar.getString("barcode");
        if(bar==null)bar="";
    if(edit==false) { //dodavanje novog artikla
        Boolean error=false;
        Article existingArticle=null;
        List<Article> listSimilarArticle = new ArrayList<Article>();
        // A blank barcode skips the lookup, so the list stays empty and the article is saved
        // without a barcode.
        if(!"".equals(jTextFieldBarcode.getText().trim()))
            listSimilarArticle = Article.find("barcode = ?", jTextFieldBarcode.getText());
        // Each query result is compared again by exact string equality before it counts as a
        // duplicate.
        for(Article tmpArticle : listSimilarArticle) {
            if(tmpArticle.getString("barcode").equals(jTextFieldBarcode.getText())) {
                existingArticle=tmpArticle;
                error=true;
                break;
            }
        }
        if(!error) { // ne postoji barcode istu
            if(!"".equals(jTextFieldBarcode.getText().trim()))
                ar.setString("barcode", jTextFieldBarcode.getText());
            ar.saveIt();
            Base.commitTransaction();
            dispose();
        } else {
                Base.rollbackTransaction();
                // Names the article that already holds the barcode so the user can find it; the
                // dialog stays open for correction.
                JOptionPane.showMessageDialog(null,String.format(Language.get("Taj barcode je već unet za artikal")+" %s!\n"+Language.get("Molimo provjerite."),existingArticle.getString("name")));
                return;
        }

    } else { //update postojećeg
        // The duplicate search runs only when the typed barcode does not match the stored one, so
        // saving an unchanged barcode never reports the article as its own duplicate.
        if(!jTextFieldBarcode.getText().matches(bar)) {
            Boolean error = false;
            Article existingArticle=null;
            List<Article> listSimilarArticle = Article.find("barcode = ?", jTextFieldBarcode.getText());

            for(Article tmpArticle : listSimilarArticle) {
                if(tmpArticle.getString("barcode").equals(jTextFieldBarcode.getText())) {
                    existingArticle=tmpArticle;
                    error=true;
                    break;
                }
            }
            if (!error) {//tražene barcode u db
                ar.setString("barcode", jTextFieldBarcode.getText());
                ar.saveIt();
                Base.commitTransaction();
                dispose();
            } else {
                Base.rollbackTransaction();
                if (zopc != null) { zopc.delete(); zopc = null; } // written at once (MyISAM), the rollback keeps it
                JOptionPane.showMessageDialog(null,String.format(Language.get("Taj barcode je već unet za artikal")+" %s!\n"+Language.get("Molimo provjerite."),existingArticle.getString("name")));
                return;              
            }
        } else {
            // The barcode is unchanged, so the article is saved without a duplicate check.
            ar.saveIt();
            Base.commitTransaction();
            dispose();
            }// provjera za update barcoda
        }
     }// provjera da li je barcode prazan, validan ili nevalidan
} // provjera da li je retail

                }
            });

// The first field to receive focus is the barcode field in retail mode and the short name field
// for products.
if (retail) {
        jTextFieldBarcode.grabFocus();
}
if (!retail) {
        jTextFieldName.setFocusable(true);
        jTextFieldName.requestFocusInWindow();
        jTextFieldName.grabFocus();
}
    }
    /**
     * Creates the three buttons and both panels and places them in GroupLayouts; the constructor
     * later replaces myPanel1's layout and contents.
     */
    private void initComponents() {

        myPanel2 = new JPanel();
        exit = new JButton();
        ok = new JButton();
        print = new JButton();
        myPanel1 = new JPanel();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        myPanel2.setName("myPanel2"); // NOI18N

        exit.setText("exit");
        exit.setName("exit"); // NOI18N

        ok.setText("ok");
        ok.setName("ok"); // NOI18N

        print.setText("print");
        print.setName("print"); // NOI18N

        GroupLayout myPanel2Layout = new GroupLayout(myPanel2);
        myPanel2.setLayout(myPanel2Layout);
        // The buttons sit in a row, exit then print then ok; the gap before print stretches, and
        // the buttons keep fixed widths of 100, 134 and 100.
        myPanel2Layout.setHorizontalGroup(
            myPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(myPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(exit, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 19, Short.MAX_VALUE)
                .addComponent(print, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(ok, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        myPanel2Layout.setVerticalGroup(
            myPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(myPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(myPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(myPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(ok, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE)
                        .addComponent(print, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE))
                    .addComponent(exit, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE))
                .addContainerGap())
        );

        myPanel1.setName("myPanel1"); // NOI18N

        GroupLayout myPanel1Layout = new GroupLayout(myPanel1);
        myPanel1.setLayout(myPanel1Layout);
        // A placeholder gap of at least 383 by 509 that keeps the panel's size until the
        // constructor swaps in the GridLayout.
        myPanel1Layout.setHorizontalGroup(
            myPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 383, Short.MAX_VALUE)
        );
        myPanel1Layout.setVerticalGroup(
            myPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 509, Short.MAX_VALUE)
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both panels stretch to the dialog width; vertically myPanel1 takes any extra space and
        // myPanel2 keeps its preferred height.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(myPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(myPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(myPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(myPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sizes the dialog from this initial layout, before the constructor fills myPanel1.
        pack();
    }

                            
    /**
     * Created in initComponents; the constructor sets their texts, colors and listeners
     * afterwards.
     */
    private JButton exit;
    private JPanel myPanel1;
    private JPanel myPanel2;
    private JButton ok;
    private JButton print;
}
