/*
 * Runs the retail till window. The constructor builds the layout, hooks menu items and buttons to
 * inner Action classes, and installs one KeyEventDispatcher that pulls every key toward the
 * barcode field and maps navigation and function keys onto those same actions. The open bill lives
 * in the TableModelRetail behind the static table, and each action that changes it then writes
 * getFinallPrice into the total label. Actions that open a dialog remove the dispatcher first and
 * add it back once setVisible returns, so keys reach the dialog. Payment actions end in sell_now,
 * which stores the sale, prints the receipt and empties the bill.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import rs.nom.dev.tsk.KeyPadPanel;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.ArticleGroup;
import rs.nom.dev.ugo.models.Customer;
import rs.nom.dev.ugo.models.PaymentType;
import rs.nom.dev.ugo.models.Sale;
import rs.nom.dev.ugo.models.User;
import rs.nom.dev.ugo.print.AsciiDocMakerRetail;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.services.NaknadnaFiskalizacijaService;
import rs.nom.dev.ugo.services.RemoteSync;
import rs.nom.dev.ugo.services.SalesDiffXmlDB;
import rs.nom.dev.ugo.services.WebReportsTimerTask;
import rs.nom.dev.ugo.umodels.URetailItem;
import rs.nom.dev.ugo.util.DBUpdater;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.MsgBox;
import rs.nom.dev.ugo.util.Observable;
import rs.nom.dev.ugo.util.Observer;
import rs.nom.dev.ugo.util.Utils;
import rs.nom.dev.ugo.util.WrapLayout;

/**
 * As an Observer, this window's update method redraws the total label and clears the barcode field
 * whenever an observed object notifies it.
 */
public class UgoRetail extends FrameView implements Observer{

    /**
     * The single dispatcher instance installed by the constructor. Keeping the reference lets each
     * action remove and later re-add this same object around its dialogs, and lets the
     * window-closing handler remove it for good.
     */
    KeyEventDispatcher dispi;

    /**
     * Menu items are created here and get their actions, labels and enabled state in the
     * constructor. initComponents only builds the menus they are added to.
     */
    JMenuItem menuAddProd = new JMenuItem();
    JMenuItem searchProd = new JMenuItem();

    JMenuItem reportsMenuArticlesDaily = new JMenuItem();
    JMenuItem reportsMenuRekapit = new JMenuItem();
    JMenuItem reportsMenuArticlesSoldArticles = new JMenuItem();
    JMenuItem reportsMenuArticlesWPrices = new JMenuItem();
    JMenuItem reportMenuOffers = new JMenuItem();
    JMenuItem reportCustomerSales = new JMenuItem();
    JMenuItem reportsPayType = new JMenuItem();

    JMenuItem menuAddCustomer = new JMenuItem();
    JMenuItem menuSearchCustomer = new JMenuItem();

    JMenuItem menuAddSupplier = new JMenuItem();
    JMenuItem menuSearchSupplier = new JMenuItem();

    JMenuItem menuBillingSummary = new JMenuItem();
    JMenuItem officeSettings = new JMenuItem();
    JMenuItem depositCash = new JMenuItem();

    JMenuItem menuArticleGroups = new JMenuItem();
    JMenuItem menuAddArticleGroup = new JMenuItem();

    JMenuItem recAddNew = new JMenuItem();
    JMenuItem recList = new JMenuItem();

    JMenuItem taxes = new JMenuItem();
    JMenuItem operaters = new JMenuItem();

    JMenuItem restrMenuItem = new JMenuItem();
    JMenuItem webReportsPasswordMenuItem = new JMenuItem();
    JMenuItem settings = new JMenuItem();

    /**
     * Flips the offline label every 500 ms while offline mode is on. It is assigned in the
     * constructor after the check-box listener that starts and stops it is attached. That order
     * works because the listener only runs on a later click, by which time the field is set.
     */
    Timer offlineBlinkTimer;

    /**
     * Built only when general.mp_show_product_groups is on; otherwise it stays null.
     */
    JTabbedPane tabsProductCategories;
    
    /**
     * Static, so it is shared by every instance and readable through getUser without a reference
     * to the window. Each constructor call overwrites it.
     */
    static User user;

    /**
     * Returns the operator passed to the most recently constructed window, or null before any
     * window was built.
     */
    public static User getUser() {
        return user;
    }

    /**
     * initComponents must run first because almost every later line touches fields it creates.
     * FrameView's constructor must run before that, since getFrame is used throughout.
     */
    public UgoRetail(SingleFrameApplication app, User user) {
        super(app);
        initComponents();
        this.user = user;
        getFrame().setBackground(new Color(245, 244, 231));
        // Closing disposes only this frame. The window listener added further down then opens a
        // login frame in its place.
        getFrame().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // The title joins a localized word, the till number read from kasa.broj and
        // UgoConfig.MALO_VER.
        getFrame().setTitle(Language.get("Kasa")+ " " + UgoConfig.read("kasa.broj") + UgoConfig.MALO_VER);
        jPanelZaDugmice.setBackground(new Color(245, 244, 231));
        jPanelZaDugmice.setBackground(new Color(28,45,61));


        // Sees every key event in the application before the focused component does. Returning
        // true swallows the event. Returning false lets normal dispatch continue, which is how
        // ordinary digits end up typed into the barcode field.
        dispi = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (Maloprodaja.restricted) {
                    return false; // old year: no keys, even after a dialog adds this back
                }
                 // Pulls focus back to the barcode field and retargets the event to it, so keys
                 // pressed while the table or a button has focus still feed the barcode input.
                 if(!barcode.hasFocus()){
                    barcode.requestFocus();
                    e.setSource(barcode);
                }
                // Only KEY_PRESSED is mapped. KEY_TYPED and KEY_RELEASED pass through untouched,
                // so each shortcut fires once per press and not again when the key is released.
                if (e.getID() != KeyEvent.KEY_PRESSED) {
                    return false;
                }


                // Each shortcut runs the same Action the matching button or menu item uses,
                // passing a null event, so these actions must not read their ActionEvent. Enter
                // adds by barcode, Page Up and Page Down change quantity by one, and Home asks for
                // a quantity. End pays through the checkout dialog, F8 pays cash and F5 bills a
                // customer. F6 is loyalty, F7 is discount, Delete removes the row, and Insert or
                // F9 open the name search.
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        new BarcodeAddArticle().actionPerformed(null);
                        e.consume();
                        return true;
                    case KeyEvent.VK_PAGE_UP:
                        new TableActionAdd().actionPerformed(null);
                        e.consume();
                    return true;
                    case KeyEvent.VK_PAGE_DOWN:
                        new TableActionSubstract().actionPerformed(null);
                        e.consume();
                    return true;
                    case KeyEvent.VK_END:
                        new TableActionCheckout().actionPerformed(null);
                        e.consume();
                        return true;
                    case KeyEvent.VK_HOME:
                        new TableActionQty().actionPerformed(null);
                        e.consume();
                        return true;
                    case KeyEvent.VK_UP:
                        new TableActionUp().actionPerformed(null);
                        e.consume();
                    return true;
                    case KeyEvent.VK_DOWN:
                        new TableActionDown().actionPerformed(null);
                        e.consume();
                    return true;
                    // F1 through F4 each send the same fixed command string to the print client
                    // and do nothing else here.
                    case KeyEvent.VK_F1:
                        UgoPrintClient.sendToPrint("@@O\n");
                        e.consume();
                    return true;
                    case KeyEvent.VK_F2:
                        UgoPrintClient.sendToPrint("@@O\n");
                        e.consume();
                    return true;
                    case KeyEvent.VK_F3:
                        UgoPrintClient.sendToPrint("@@O\n");
                        e.consume();
                    return true;
                    case KeyEvent.VK_F4:
                        UgoPrintClient.sendToPrint("@@O\n");
                        e.consume();
                    return true;
                    case KeyEvent.VK_F5:
                        new TableActionR1().actionPerformed(null);
                        e.consume();
                        return true;
                    case KeyEvent.VK_F6:
                        new Loyality().actionPerformed(null);
                        e.consume();
                     return true;
                    case KeyEvent.VK_F7:
                        new Discount().actionPerformed(null);
                        e.consume();
                     return true;
                    case KeyEvent.VK_F8:
                        new TableActionCash().actionPerformed(null);
                        e.consume();
                        return true;
                    case KeyEvent.VK_F9:
                        new InvokeSearchName().actionPerformed(null);
                        e.consume();
                        return true;
                    case KeyEvent.VK_DELETE:
                        new TableActionRemove().actionPerformed(null);
                        e.consume();
                        return true;
                    case KeyEvent.VK_INSERT:
                        new InvokeSearchName().actionPerformed(null);
                        e.consume();
                        return true;
                    // Any other key clears the warning label and is left for normal dispatch.
                    default:
                         jLabelWarrning.setText("");

                         // Without touchscreen mode, a letter key opens the name search first. The
                         // event still returns false afterwards and continues through normal
                         // dispatch.
                         if(!UgoConfig.readBool("kasa.touchscreen") && e.getKeyCode() >= KeyEvent.VK_A && e.getKeyCode() <= KeyEvent.VK_Z){
                            new InvokeSearchName().actionPerformed(null);
                            return false;
                        }else{
                            return false;
                        }
                   
                }
            }
        };
        // Registered on the current KeyboardFocusManager, so it receives keys for every window for
        // as long as it stays registered. That is why dialog-opening actions take it out while
        // their dialog is up.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);

        // Items in the tools menu get their action first and their label second. setAction
        // replaces an item's text with the action's name, which these actions do not set.
        menuAddProd.setName("manuAddProd");
        menuAddProd.setVisible(true);
        menuAddProd.setAction(new AddProductAction());
        menuAddProd.setText(Language.get("Dodaj artikal"));
        menuTools.add(menuAddProd);

        searchProd.setVisible(true);
        searchProd.setAction(new InvokeSearchName());
        searchProd.setText(Language.get("Pretraga po nazivu"));
        menuTools.add(searchProd);

        menuTools.addSeparator();

        menuAddCustomer.setName("menuAddCustomer");
        menuAddCustomer.setVisible(true);
        menuAddCustomer.setAction(new AddFirmAction());
        menuAddCustomer.setText(Language.get("Dodaj novog kupca"));
        menuTools.add(menuAddCustomer);

        menuSearchCustomer.setName("menuSearchCustomer");
        menuSearchCustomer.setVisible(true);
        menuSearchCustomer.setAction(new SearchFirmAction());
        menuSearchCustomer.setText(Language.get("Pretraga kupaca"));
        menuTools.add(menuSearchCustomer);

        menuTools.addSeparator();

        menuAddArticleGroup.setVisible(true);
        menuAddArticleGroup.setAction(new AddArticleGroupAction());
        menuAddArticleGroup.setText(Language.get("Dodaj novu grupu artikla"));
        menuTools.add(menuAddArticleGroup);

        menuArticleGroups.setVisible(true);
        menuArticleGroups.setAction(new ReviewArticleGroupsAction());
        menuArticleGroups.setText(Language.get("Pregled grupa artikala"));
        menuTools.add(menuArticleGroups);

        menuTools.addSeparator();

        menuAddSupplier.setName("menuAddSupplier");
        menuAddSupplier.setVisible(true);
        menuAddSupplier.setAction(new AddSupplierAction());
        menuAddSupplier.setText(Language.get("Dodaj novog dobavljača"));
        menuTools.add(menuAddSupplier);

        menuSearchSupplier.setName("menuSuppliers");
        menuSearchSupplier.setVisible(true);
        menuSearchSupplier.setAction(new SearchSupplierAction());
        menuSearchSupplier.setText(Language.get("Pretraga dobavljača"));
        menuTools.add(menuSearchSupplier);

        menuTools.addSeparator();

        menuBillingSummary.setName("menuBillingSummary");
        menuBillingSummary.setVisible(true);
        menuBillingSummary.setAction(new BillingSummaryAction());
        menuBillingSummary.setText(Language.get("Pregled Računa"));
        menuTools.add(menuBillingSummary);

        officeSettings.setName("officeSettings");
        officeSettings.setVisible(true);
        officeSettings.setAction(new OfficeSettingsAction());
        officeSettings.setText(Language.get("Podaci poslovnog prostora"));
        menuTools.add(officeSettings);

        depositCash.setName("depositCash");
        depositCash.setVisible(true);
        depositCash.setAction(new DepositCashAction());
        depositCash.setText(Language.get("Polog blagajne"));
        menuTools.add(depositCash);


        // Report items are labelled, read back, given their action and then relabelled, because
        // setAction would otherwise blank the text; these report actions carry no name. The
        // enabled state is set last because setAction also copies the action's enabled flag, and
        // UgoConfig.licence must win over it.
        reportsMenuArticlesDaily.setText(Language.get("Dnevni Izvještaj"));
        reportsMenuArticlesDaily.setName("reportsMenuArticlesDaily");
        reportsMenu.add(reportsMenuArticlesDaily);
        String text = reportsMenuArticlesDaily.getText();
        reportsMenuArticlesDaily.setAction(new ReportActionDaily());
        reportsMenuArticlesDaily.setText(text);
        reportsMenuArticlesDaily.setEnabled(UgoConfig.licence);

        // The daily-report button keeps the text initComponents loaded from the resource map in
        // the same save-and-restore way, and shares the licence gate.
        text = jButtonDnevniPromet.getText();
        jButtonDnevniPromet.setAction(new ReportActionDaily());
        jButtonDnevniPromet.setText(text);
        jButtonDnevniPromet.setEnabled(UgoConfig.licence);

        reportsMenuArticlesSoldArticles.setText(Language.get("Pregled prodaje po artiklu"));
        reportsMenuArticlesSoldArticles.setName("reportsMenuArticlesSoldArticles");
        reportsMenu.add(reportsMenuArticlesSoldArticles);
        text = reportsMenuArticlesSoldArticles.getText();
        reportsMenuArticlesSoldArticles.setAction(new ReportActionSoldArticles());
        reportsMenuArticlesSoldArticles.setText(text);
        reportsMenuArticlesSoldArticles.setEnabled(UgoConfig.licence);

        text = jButtonPrometPoArtikli.getText();
        jButtonPrometPoArtikli.setAction(new ReportActionSoldArticles());
        jButtonPrometPoArtikli.setText(text);
        jButtonPrometPoArtikli.setEnabled(UgoConfig.licence);

        reportsMenuArticlesWPrices.setText(Language.get("Pregled artikala sa cijenama"));
        reportsMenuArticlesWPrices.setName("reportsMenuArticlesWPrices");
        reportsMenu.add(reportsMenuArticlesWPrices);
        text = reportsMenuArticlesWPrices.getText();
        reportsMenuArticlesWPrices.setAction(new ReportActionArticlesWPrices());
        reportsMenuArticlesWPrices.setText(text);
        reportsMenuArticlesWPrices.setEnabled(UgoConfig.licence);

        reportsMenuRekapit.setText(Language.get("Rekapitulacija prometa"));
        reportsMenuRekapit.setName("reportsMenuRekapit");
        reportsMenu.add(reportsMenuRekapit);
        text = reportsMenuRekapit.getText();
        reportsMenuRekapit.setAction(new ReportActionRekapit());
        reportsMenuRekapit.setText(text);
        reportsMenuRekapit.setEnabled(UgoConfig.licence);

        reportsPayType.setText(Language.get("Pregled prodaje po načinu plaćanja"));
        reportsPayType.setName("reportsPayType");
        reportsMenu.add(reportsPayType);
        text = reportsPayType.getText();
        reportsPayType.setAction(new ReportActionPayType());
        reportsPayType.setText(text);
        reportsPayType.setEnabled(UgoConfig.licence);

        reportMenuOffers.setText(Language.get("Lista ponuda"));
        reportMenuOffers.setName("reportMenuOffers");
        reportsMenu.add(reportMenuOffers);
        text = reportMenuOffers.getText();
        reportMenuOffers.setAction(new ReportActionOffers());
        reportMenuOffers.setText(text);
        reportMenuOffers.setEnabled(UgoConfig.licence);

        // Unlike the report items above, this one is never gated on UgoConfig.licence. It keeps
        // the enabled flag copied from its action, and restricted mode does not touch it either.
        reportCustomerSales.setAction(new ReportCustomerSales());
        reportCustomerSales.setText(Language.get("Promet po Kupcima"));
        reportsMenu.add(reportCustomerSales);



        recAddNew.setName("recAddNew");
        recAddNew.setVisible(true);
        recAddNew.setAction(new RecAddAction());
        recAddNew.setText(Language.get("Unos nove primke"));
        menuReceivings.add(recAddNew);

        recList.setName("recList");
        recList.setVisible(true);
        recList.setAction(new RecListAction());
        recList.setText(Language.get("Popis primki"));
        menuReceivings.add(recList);

        // Receivings are disabled when user.isAdminOrGazda() is false, unless the global setting
        // general.operater_gleda_primke allows operators in.
        if(!user.isAdminOrGazda() && !UgoConfig.readBoolGlobal("general.operater_gleda_primke")){
            menuReceivings.setEnabled(false);
        }

        taxes.setText(Language.get("Porezi"));
        taxes.setName("taxes");
        menuTaxes.add(taxes);
        text = taxes.getText();
        taxes.setAction(new TaxesAction());
        taxes.setText(text);

        operaters.setName("operaters");
        operaters.setVisible(true);
        operaters.setAction(new OperatersAction());
        operaters.setText(Language.get("Operateri"));
        menuTaxes.add(operaters);

        // Tax and operator editing follow user.isAdminOrGazda(). The whole menu that holds them is
        // gated the same way further down.
        if(user.isAdminOrGazda()){
            taxes.setEnabled(true);
            operaters.setEnabled(true);
        }else{
            taxes.setEnabled(false);
            operaters.setEnabled(false);
        }


        restrMenuItem.setName("restrMenuItem");
        restrMenuItem.setVisible(true);
        restrMenuItem.setAction(new PreviousYearsDBAction());
        restrMenuItem.setText(Language.get("Pregled starih godina"));
        menuTaxes.add(restrMenuItem);

        // Web settings dialog: sets a new web-report password and the two web switches. The
        // dispatcher is removed first so typing lands in the password field, not the barcode
        // field.
        webReportsPasswordMenuItem.setAction(new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                String newPassword = null;
                JPanel panel = new JPanel();
                panel.setLayout(new GridLayout(0,2));
                JLabel label = new JLabel(Language.get("Nova lozinka:"));
                JPasswordField pass = new JPasswordField();

                // Local listener that focuses its component as soon as the component joins a
                // showing hierarchy, which happens when the option pane displays it. With the
                // default constructor it then unregisters itself, so a later re-show does not grab
                // focus again.
                class RequestFocusListener implements AncestorListener {
                    private boolean removeListener;

                    public RequestFocusListener() {
                            this(true);
                    }

                    public RequestFocusListener(boolean removeListener) {
                            this.removeListener = removeListener;
                    }

                    public void ancestorAdded(AncestorEvent e) {
                            JComponent component = e.getComponent();
                            component.requestFocusInWindow();
                            if (removeListener) {
                                    component.removeAncestorListener(this);
                            }
                    }

                    public void ancestorRemoved(AncestorEvent event) {
                    }

                    public void ancestorMoved(AncestorEvent event) {
                    }
                }

                pass.addAncestorListener(new RequestFocusListener());
                pass.setPreferredSize(new Dimension(150, 30));
                panel.add(label);
                panel.add(pass);

                label = new JLabel(Language.get("Salji na web"));
                final JCheckBox chkEnabled = new JCheckBox();
                chkEnabled.setSelected(UgoConfig.readBoolGlobal("webreports.enabled"));
                panel.add(label);
                panel.add(chkEnabled);

                label = new JLabel(Language.get("Primke preko web"));
                final JCheckBox chkWebPrimke = new JCheckBox();
                chkWebPrimke.setSelected(UgoConfig.readBoolGlobal("webprimke.enabled"));
                panel.add(label);
                panel.add(chkWebPrimke);

                pass.requestFocusInWindow();
                String[] options = new String[]{"OK", "Cancel"};

                // With custom OK and Cancel labels, the return value is an index into options: 0
                // for OK and 1 for Cancel. Closing the window returns -1 (CLOSED_OPTION), which is
                // handled like Cancel.
                int option = JOptionPane.showOptionDialog(null, panel, Language.get("Web"),
                                         JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                                         null, options, options[0]);
                if(option == 0){ //pressing OK button
                    newPassword = new String(pass.getPassword()).trim();
                    // The password is trimmed before these checks. The literal 1234 is refused
                    // with an error, and an empty entry leaves the stored password as it is. Any
                    // other value goes to WebReportsTimerTask.changePassword first and is written
                    // to the global config only if that call does not throw. A failed remote
                    // change therefore shows the exception message and leaves the stored password
                    // untouched.
                    if("1234".equals(newPassword)){
                        JOptionPane.showMessageDialog(null, Language.get("Lozinka nije validna!"), "", JOptionPane.ERROR_MESSAGE);
                    }else if(!"".equals(newPassword)){
                        try {
                            WebReportsTimerTask.changePassword(newPassword, 2);
                            UgoConfig.writeGlobal("webreports.password", newPassword);
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(null, ex.getMessage());
                        }
                    }
                    // On OK, both switches are saved as yes or no strings, whatever happened to
                    // the password.
                    UgoConfig.writeGlobal("webreports.enabled", chkEnabled.isSelected() ? "yes" : "no");
                    UgoConfig.writeGlobal("webprimke.enabled", chkWebPrimke.isSelected() ? "yes" : "no");
                    // After saving, having reports enabled while the stored password still equals
                    // 1234 produces a warning, not a refusal; the switch stays on.
                    if(UgoConfig.readBoolGlobal("webreports.enabled") && "1234".equals(UgoConfig.readGlobal("webreports.password"))){
                            JOptionPane.showMessageDialog(null, Language.get("Web izvjestaji nisu aktivni dok se ne smeni default password"), "", JOptionPane.WARNING_MESSAGE);
                    }
                }
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);

            }

        });
        webReportsPasswordMenuItem.setText(Language.get("Lozinka za web"));
        menuTaxes.add(webReportsPasswordMenuItem);

        // The same SettingsAction class serves this ordinary settings item and, built with
        // adminOnly true, the admin item below.
        settings.setVisible(true);
        settings.setAction(new SettingsAction());
        settings.setText(Language.get("Podešavanja"));
        menuTaxes.add(settings);
        
        // Each item in the admin submenu asks Utils.checkAdminPassword before doing anything, and
        // each re-adds the dispatcher on both the refused and the completed path.
        JMenu menuPodesavanjaAdmin = new JMenu(Language.get("Podešavanja - Admin"));
        JMenuItem menuItemPodesavanjaAdmin = new JMenuItem();
        menuItemPodesavanjaAdmin.setAction(new SettingsAction(true));
        menuItemPodesavanjaAdmin.setText(Language.get("Podešavanja - Admin"));
        menuPodesavanjaAdmin.add(menuItemPodesavanjaAdmin);
        
        JMenuItem menuItemPocetakRada = new JMenuItem();
        menuItemPocetakRada.setAction(new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                if(!Utils.checkAdminPassword()){
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                    return;
                }
                // Reached only after a correct admin password. reinitDatabase is called directly
                // from the event thread.
                DBUpdater.reinitDatabase();
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            }
        });
        menuItemPocetakRada.setText(Language.get("Izbriši podatke za početak rada"));
        menuPodesavanjaAdmin.add(menuItemPocetakRada);
        
        JMenuItem menuItemSalesDiffXmlDB = new JMenuItem();
        menuItemSalesDiffXmlDB.setAction(new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                if(!Utils.checkAdminPassword()){
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                    return;
                }
                // run() is called directly, not on a new Thread, so the comparison occupies the
                // event thread until it finishes. Any exception is printed, and the dispatcher is
                // still re-added afterwards.
                try{
                    (new SalesDiffXmlDB(false)).run();
                }catch(Exception ex){ex.printStackTrace();}
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            }
        });
        menuItemSalesDiffXmlDB.setText(Language.get("Razlike racuna XML/DB"));
        menuPodesavanjaAdmin.add(menuItemSalesDiffXmlDB);
        
        menuTaxes.add(menuPodesavanjaAdmin);
        
        // The whole admin menu is disabled when user.isAdminOrGazda() is false. That menu includes
        // taxes, operators, previous years, web settings, settings and the admin submenu.
        if(user.isAdminOrGazda()){
            menuTaxes.setEnabled(true);
        }else{
            menuTaxes.setEnabled(false);
        }
        
        // Offline mode is read from the application.offline system property and compared
        // case-insensitively with yes. Any other value, including an unset property, counts as
        // online. These lines override the selected state initComponents gave the check box.
        jLabelOffline.setVisible("yes".equalsIgnoreCase(System.getProperty("application.offline")));
        jCheckBoxMenuItem1.setText(Language.get("Offline rad"));
        jCheckBoxMenuItem1.setSelected("yes".equalsIgnoreCase(System.getProperty("application.offline")));
        // Toggling the check box writes the property back as yes or no, which sell_now reads
        // later, and it starts or stops the blink timer. On switching off, the label is hidden
        // explicitly, since stopping the timer can leave it in its visible phase.
        jCheckBoxMenuItem1.addActionListener(new AbstractAction(){
            public void actionPerformed(ActionEvent e) {
                if(jCheckBoxMenuItem1.isSelected()){
                    System.setProperty("application.offline", "yes");
                    offlineBlinkTimer.start();
                }else{
                    System.setProperty("application.offline", "no");
                    offlineBlinkTimer.stop();
                    jLabelOffline.setVisible(false);
                }
            }
        });
        // Each 500 ms tick flips the label's visibility, giving one full on-off cycle per second.
        offlineBlinkTimer = new Timer(500, new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e) {
                jLabelOffline.setVisible(!jLabelOffline.isVisible());
            }

        });
        // Starts blinking at once when the window opens already in offline mode, matching the
        // label and check box set above.
        if("yes".equalsIgnoreCase(System.getProperty("application.offline"))){
            offlineBlinkTimer.start();
        }

        // Restricted mode disables selling, entry and editing controls, including logout, and
        // removes the dispatcher. Billing summary and the licence-gated reports are not disabled
        // here, so past data can still be viewed.
        if(Maloprodaja.restricted){
            restrMenuItem.setVisible(true);
            restrMenuItem.setEnabled(false);
            webReportsPasswordMenuItem.setEnabled(false);
            menuReceivings.setEnabled(false);
            taxes.setEnabled(false);
            menuTools.setVisible(true);
            menuAddProd.setEnabled(false);
            searchProd.setEnabled(false);
            menuAddCustomer.setEnabled(false);
            menuSearchCustomer.setEnabled(false);
            menuAddArticleGroup.setEnabled(false);
            menuArticleGroups.setEnabled(false);
            menuAddSupplier.setEnabled(false);
            menuSearchSupplier.setEnabled(false);
            menuBillingSummary.setVisible(true);
            officeSettings.setEnabled(false);
            depositCash.setEnabled(false);
            jButtonAdd.setEnabled(false);
            jButtonAmount.setEnabled(false);
            jButtonCards.setEnabled(false);
            jButtonCash.setEnabled(false);
            jButtonLogout.setEnabled(false);
            jButtonDel.setEnabled(false);
            jButtonDiscount.setEnabled(false);
            jButtonR1.setEnabled(false);
            jButtonSearch.setEnabled(false);
            jButtonSub.setEnabled(false);
            barcode.setEnabled(false);

            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            
        }

        // Refreshes the time label every second. The date label below is written once, at
        // construction.
        Timer t = new Timer(1000,new UpdateClockAction());
        t.start();

        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        String formattedDate = df.format(new Date());
        jLabelDate.setText(Language.get("Datum") + ": "+ formattedDate);
        jLabelDate.setSize(300, 20);
        // A null cursor makes the field inherit its parent's cursor.
        barcode.setCursor(null);

        // setModel makes JTable rebuild its columns from TableModelRetail, replacing the nine
        // columns initComponents set up, so widths must be set after this call and by index.
        // Indices 0 to 8 assume the retail model has at least nine columns, or getColumn throws.
        // Column 5 keeps its default width.
        table.setModel(new TableModelRetail());
        table.setEnabled(true);
        table.setOpaque(true);
        table.setFillsViewportHeight(true);
        table.setBackground(Color.WHITE);
        // AUTO_RESIZE_OFF keeps these preferred widths as the real widths. A table wider than its
        // viewport then scrolls horizontally instead of squeezing its columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        table.getColumnModel().getColumn(1).setPreferredWidth(120);
        table.getColumnModel().getColumn(2).setPreferredWidth(250);
        table.getColumnModel().getColumn(3).setPreferredWidth(90);
        table.getColumnModel().getColumn(4).setPreferredWidth(90);

        table.getColumnModel().getColumn(6).setPreferredWidth(100);
        table.getColumnModel().getColumn(7).setPreferredWidth(90);
        table.getColumnModel().getColumn(8).setPreferredWidth(145);


        //Po kategorijama artikala
        if(UgoConfig.readBoolGlobal("general.mp_show_product_groups")){
            // One shared action serves every touch button. It learns which article to add from the
            // clicked button's article client property.
            ProductTouchButtonAction productButtonAction = new ProductTouchButtonAction();
            tabsProductCategories = new JTabbedPane();
            tabsProductCategories.setFont(new Font("Arial", Font.PLAIN, 20));
            tabsProductCategories.setBackground(new Color(40, 84, 125));
            tabsProductCategories.setForeground(Color.WHITE);

            // Builds one tab per article group, in findAll order. Each tab holds a wrapping flow
            // of buttons for that group's articles, sorted by name by the query.
            for (ArticleGroup pg : ArticleGroup.<ArticleGroup>findAll()) {
                JPanel tabPanel = new JPanel();
                tabPanel.setLayout(new WrapLayout(FlowLayout.LEFT));
                tabPanel.setBorder(BorderFactory.createEtchedBorder());
                tabPanel.setBackground(new Color(28,45,61));
                java.util.List<Article> articles = Article.find("article_group_id=? ORDER BY name ASC", pg.getId());
                String tmpName = "";
                for (Article art : articles) {
                	// Articles whose is_visible flag is false get no button.
                	if(!art.getBoolean("is_visible")) continue;
                	JButton btn = new JButton(productButtonAction);
                	// The button label is short_name unless that is null or only whitespace, in
                	// which case the full name is used. For example, a short name of a single
                	// space falls back to name.
                	tmpName = ((art.getString("short_name") == null) || (art.getString("short_name").trim().equals("")))?art.getString("name"):art.getString("short_name");
                	
                	btn.setText(tmpName);
                    // Stored for ProductTouchButtonAction, which reads it back from the clicked
                    // button.
                    btn.putClientProperty("article", art);
                    btn.setFont(new Font("Arial", Font.PLAIN, 20));
                    // touch_button_color is read as a packed RGB int. new Color(int) uses bits 0
                    // to 23 and is always opaque, so 0x0000FF gives a pure blue button.
                    btn.setBackground(new Color(art.getInteger("touch_button_color")));
                    btn.setForeground(new Color(0xFFFFFF));
                    
                    btn.setPreferredSize(new Dimension(175, 70));
                    tabPanel.add(btn);
                    
                }
                // Each tab panel scrolls on its own, so a group with many buttons does not stretch
                // the tab strip.
                JScrollPane tmpJsp = new JScrollPane(tabPanel);

                tabsProductCategories.addTab(pg.getString("name"), tmpJsp);
                tabsProductCategories.setBackgroundAt(tabsProductCategories.getTabCount()-1,new Color(40, 84, 125));
                tabsProductCategories.setForegroundAt(tabsProductCategories.getTabCount()-1,Color.WHITE);
            }
            tabsProductCategories.setPreferredSize(new Dimension(980, 200));


            // Swaps the single table area for a one-column grid of two equal cells: the group tabs
            // on top and a fresh scroll pane holding the table below. jScrollPane1 is reassigned,
            // so later code that reaches that field gets the new pane.
            JScrollPane jsp2 = new JScrollPane(tabsProductCategories);
            mainPanel.remove(jScrollPane1);
            jScrollPane1 = new JScrollPane();
            JPanel tmpJP = new JPanel(new GridLayout(0, 1));
            tmpJP.add(jsp2);
            tmpJP.add(jScrollPane1);
            jScrollPane1.setViewportView(table);
            mainPanel.add(tmpJP);

            // Bounds are set by hand; the 425-pixel height matches the height the table area had
            // in initComponents' layout.
            tmpJP.setBounds(5, 90, 997, 425);



            // Revalidates and repaints each level so the swapped-in components are laid out and
            // drawn immediately.
            table.revalidate();
            table.repaint();
            jScrollPane1.revalidate();
            jScrollPane1.repaint();
            tmpJP.revalidate();
            tmpJP.repaint();
            mainPanel.revalidate();
            mainPanel.repaint();
            
        }
        //Kraj po kategorijama artikala

        jLabelWarrning.setText("");
        // The operator name comes from the full_name column of the user record passed in.
        jLabelUser.setText(Language.get("Operater") + ": "+user.getString("full_name") );
        jLabelSumPrice.setForeground(new java.awt.Color(255, 255, 255));
        jLabelSumPrice.setBackground(new Color(0,0,0));
        jLabelSumPrice.setFont(new Font("Arial" , Font.BOLD , 42));
        
        
        
        // Logout sends this frame a WINDOW_CLOSING event, so it takes the same path as the close
        // box: dispose, dispatcher removal and a fresh login frame.
        jButtonLogout.setAction(new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                getFrame().dispatchEvent(new WindowEvent(getFrame(), WindowEvent.WINDOW_CLOSING));

            }

        });
        jButtonLogout.setText(Language.get("Izlaz"));

        // Buttons given named actions take the action's name as their label, replacing the
        // resource text from initComponents. The delete and discount buttons are relabelled right
        // after.
        jButtonAdd.setAction(new TableActionAdd());
        jButtonSub.setAction(new TableActionSubstract());
        jButtonCash.setAction(new TableActionCash());
        jButtonDel.setAction(new TableActionRemove());
        jButtonDel.setText(Language.get("Izbriši"));
        jButtonDel.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 13));
        jButtonDel.setForeground(new java.awt.Color(255, 255, 255));
        jButtonCards.setAction(new TableActionCheckout());

        jButtonDiscount.setAction(new Discount());
        jButtonDiscount.setText(Language.get("Popust RC"));
        
        jButtonLoyality.setAction(new Loyality());
        // Enabled under the same two settings that the Loyality action itself checks.
        jButtonLoyality.setEnabled(UgoConfig.readBoolGlobal("general.discount") && UgoConfig.readBoolGlobal("loyality"));



        // On close the dispatcher is removed, so it stops pulling keys toward this disposed
        // window. A new LoginMP frame, built from the same application, is then shown.
        getFrame().addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
               KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
               LoginMP login = null;
               try {
                    login = new LoginMP(app);
                } catch (IOException ex) {
                    Logger.getLogger(UgoRetail.class.getName()).log(Level.SEVERE, null, ex);
               }
               login.getFrame().setVisible(true);
            }
        });
        
        // Each time the frame regains focus, for instance when a dialog closes, TableActionUp
        // runs. With no selection it selects the last row; otherwise it moves the selection up one
        // row.
        getFrame().addWindowFocusListener(new WindowAdapter() {
            public void windowGainedFocus(WindowEvent e) {
                // focus received
                new TableActionUp().actionPerformed(null);
            }
        });
        
        // Shows the price of the newest sale by date, formatted to two decimals in the default
        // locale, so the separator follows that locale. With no sales, the resource text stays.
        Sale lastSale = Sale.first("ORDER BY `date` DESC");
        if(lastSale != null){
            jLabelLastSaleAmount.setText(Language.get("Zadnji račun")+": " + String.format("%.2f", lastSale.getBigDecimal("price")));
        }
        
        // Warns in large red text when the first entry of the non-fiscalized list is 30 or more
        // whole hours old. The millisecond difference is divided by 3,600,000 using integer
        // division. For example, 108,000,000 ms gives 30 and warns, while 107,999,999 ms gives 29
        // and does not.
        java.util.List<Sale> nonFiscalizedSales = Sale.getNonFiscalized();
        if(nonFiscalizedSales.size() > 0){
            long diff = System.currentTimeMillis() - nonFiscalizedSales.get(0).getDate("date").getTime();
            diff = diff/(1000*60*60);
            if(diff >= 30){
                String message = "<html>" + Language.get("Imate nefiskaliziranih računa više od 30h !!!") + "<br>"
                                + Language.get("Molimo Vas da ne nastavljate s radom !!!") + "<br>"
                                + Language.get("1. PROVJERITE IMA LI INTERNETA") + "<br/>"
                                + Language.get("2. ALATI -> RAČUNI Fiskalizirajte")+"<br><br></html>";
                                JLabel label = new JLabel(message);
                                label.setFont(new Font("Arial" , Font.BOLD , 36));
                                label.setForeground(Color.RED);
                                JOptionPane.showMessageDialog(null, label, Language.get("Greska"), JOptionPane.ERROR_MESSAGE);
        
            }
        }
        // Leaves focus on the barcode field so the first scan lands there.
        barcode.requestFocus();
    }

    /**
     * Observer callback: re-reads the bill total from the table model and resets the barcode
     * field. Any exception from the field calls is printed, not passed back to the notifier.
     */
    public void update(Observable o, Object arg) {

        jLabelSumPrice.setText(String.format("%.2f", ((TableModelRetail) table.getModel()).getFinallPrice()));
        try{
            barcode.setText("");
            barcode.requestFocus();
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Public hook that lets other classes send focus back to the barcode field.
     */
    public void fokusirajBarCode(){
        barcode.requestFocus();
    }

    class ProductAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent ae) {
            
        }

    }
    
    /**
     * Adds one unit of the article attached to the clicked button and redraws the total. Because
     * it reads the event source, it needs a real event from a JButton that carries an article
     * property, unlike the actions the key dispatcher calls with null.
     */
    class ProductTouchButtonAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            Article art = (Article)((JButton)e.getSource()).getClientProperty("article");
            ((TableModelRetail) table.getModel()).placeArticle(art, BigDecimal.ONE);
            jLabelSumPrice.setText(String.format("%.2f", ((TableModelRetail) table.getModel()).getFinallPrice()));

        }

    }
    

    /**
     * Created in initComponents and adjusted further in the constructor.
     */
    private JTextField barcode;
    private JButton jButtonAdd;
    private JButton jButtonAmount;
    private JButton jButtonCards;
    private JButton jButtonCash;
    private JButton jButtonDel;
    private JButton jButtonDiscount;
    private JButton jButtonLogout;
    private JButton jButtonR1;
    private JButton jButtonSearch;
    private JButton jButtonSub;
    private JButton jButtonLoyality;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabelDate;
    private JLabel jLabelSumPrice;
    private JLabel jLabelTime;
    private JLabel jLabelUser;
    private JLabel jLabelWarrning;
    private JButton jButtonDnevniPromet;
    private JButton jButtonPrometPoArtikli;
    private JPanel jPanel1;
    private JPanel jPanelZaDugmice;
    private JScrollPane jScrollPane1;
    private JPanel mainPanel;
    private JMenuBar menuBar;
    private JMenu menuHelp1;
    private JMenu menuReceivings;
    private JMenu menuTaxes;
    private JMenu menuTools;
    private JMenu reportsMenu;

    private JLabel jLabelLastSaleAmount;
    private JLabel jLabelOffline;

    private JCheckBoxMenuItem jCheckBoxMenuItem1;

    /**
     * Static and shared. Every inner action reads the bill through table.getModel() cast to
     * TableModelRetail, so the model installed in the constructor must stay a TableModelRetail.
     */
    protected static JTable table;

    private JDialog aboutBox;

    /**
     * Adds one unit of the article whose barcode equals the field's text.
     */
    class BarcodeAddArticle extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {

            jLabelWarrning.setText("");

            // Does nothing unless the barcode field has focus and its whole text is one or more
            // ASCII digits. An empty field, letters or spaces leave the text in place without a
            // warning. The digit check also means only digits are joined into the query string
            // below.
            if(!barcode.hasFocus() || !barcode.getText().matches("[0-9]+")) {
                return;
            }else{
                java.util.List<Article> articles = Article.find("barcode="+barcode.getText());
                // Exactly one match is added with quantity one, and then the field is cleared.
                // Several matches or none only set a warning and keep the typed code so it can be
                // corrected. TableActionUp then moves the selection, selecting the last row if
                // none was selected.
                if(articles.size() == 1){
                    ((TableModelRetail) table.getModel()).placeArticle(articles.get(0), BigDecimal.ONE);
                    jLabelSumPrice.setText(String.format("%.2f", ((TableModelRetail) table.getModel()).getFinallPrice()));
                    (new TableActionUp()).actionPerformed(null);
                    jLabelWarrning.setText("");
                    barcode.setText("");
                }else if(articles.size() > 1){
                    jLabelWarrning.setText(Language.get("Postoji više artikala sa datim barcodom"));
                }else if(articles.size() == 0){
                    jLabelWarrning.setText(Language.get("Ne postoji artikal sa tim barcodom!"));
                }
            }
        }
    }

    /**
     * Moves the row selection up one step. With 5 rows, no selection goes to row 4, row 3 goes to
     * row 2, and row 0 stays on row 0. An empty table leaves the selection untouched.
     */
    class TableActionUp extends AbstractAction {

        public TableActionUp(){
            super("Gore",null);
        }
        
        public void actionPerformed(ActionEvent ae) {
            int selectedRow = table.getSelectedRow();
            int newSelectedRow = -1;

            if(table.getRowCount() > 0){

                //ako nije ništa selektovano uzmi zadnji red
                if(selectedRow == -1){
                    newSelectedRow = table.getRowCount() - 1;
                //ako je nešto sredi u sredini liste, idemo gore
                } else if(selectedRow > 0 && selectedRow < table.getRowCount()){
                    newSelectedRow = selectedRow - 1;
                } else{
                    newSelectedRow = selectedRow;
                }
                table.setRowSelectionInterval(newSelectedRow, newSelectedRow);
            }
        }
    }

    /**
     * Mirror of TableActionUp. With 5 rows, no selection goes to row 0, row 2 goes to row 3, and
     * row 4 stays on row 4.
     */
    class TableActionDown extends AbstractAction {

        public TableActionDown(){
            super("Dolje",null);
        }

        public void actionPerformed(ActionEvent ae) {
            int selectedRow = table.getSelectedRow();
            int newSelectedRow = -1;

            if(table.getRowCount() > 0){

                //ako nije ništa selektovano uzmi prvi red
                if(selectedRow == -1){
                    newSelectedRow = 0;
                //ako nije zadnji red, idemo dolje
                } else if(selectedRow >= 0 && selectedRow < table.getRowCount()-1){
                    newSelectedRow = selectedRow + 1;
                } else{
                    newSelectedRow = selectedRow;
                }
                table.setRowSelectionInterval(newSelectedRow, newSelectedRow);
            }
        }
    }

    /**
     * Adds one unit to the selected row. Without rows or a selection, it only resets the barcode
     * field. The same row is selected again after the change so repeated presses keep acting on
     * it.
     */
    class TableActionAdd extends AbstractAction {

        public TableActionAdd(){
            super("+",null);
        }

        public void actionPerformed(ActionEvent ae) {
            int selectedRow = table.getSelectedRow();
            if(table.getRowCount() > 0 && selectedRow != -1){
                ((TableModelRetail)table.getModel()).addOneArticle(selectedRow);
                table.grabFocus();
                table.setRowSelectionInterval(selectedRow, selectedRow);
                jLabelSumPrice.setText(String.format("%.2f",((TableModelRetail)table.getModel()).getFinallPrice()));
            }
            barcode.setText("");
            barcode.requestFocus();
        }
    }

    /**
     * Takes one unit off the selected row through the model, then redraws the total.
     */
    class TableActionSubstract extends AbstractAction {

        public TableActionSubstract(){
            super("-",null);
        }

        public void actionPerformed(ActionEvent ae) {
            int selectedRow = table.getSelectedRow();

            if(table.getRowCount() > 0 && selectedRow != -1){
                ((TableModelRetail)table.getModel()).removeArticle(selectedRow);
                table.grabFocus();
                jLabelSumPrice.setText(String.format("%.2f",((TableModelRetail)table.getModel()).getFinallPrice()));
                // Wrapped because selectedRow may lie beyond the last row after removeArticle, and
                // setRowSelectionInterval throws IllegalArgumentException for an out-of-range
                // index. The exception is ignored, and the table is then left without that
                // selection.
                try{
                    table.setRowSelectionInterval(selectedRow, selectedRow);
                }catch(Exception e){}
            }
            barcode.setText("");
            barcode.requestFocus();
        }
    }

    /**
     * Sets the selected row's quantity from a keypad dialog. setVisible is given the action's own
     * enabled flag, which is true whenever the action can fire.
     */
    class TableActionQty extends AbstractAction {

        public TableActionQty(){
            super("Kol",null);
        }

        public void actionPerformed(ActionEvent ae) {
            int selectedRow = table.getSelectedRow();
            if(selectedRow > -1){
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                KeyPadPanel ss = new KeyPadPanel(null,true,false);
                ss.setAlwaysOnTop(true);
                ss.setVisible(enabled);
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);

                // Only a successful entry other than zero is applied, so an unsuccessful input or
                // 0 leaves the quantity as it was. BigDecimal.equals also compares scale, so an
                // entry of 0.00 does not equal BigDecimal.ZERO and passes this check.
                if(ss.isInputSuccessfull() && !ss.getInputBD().equals(BigDecimal.ZERO)){
                    ((TableModelRetail)table.getModel()).setNumArticles(selectedRow, ss.getInputBD());
                    // With dialog_kolicina_dva_reda on, the keypad's second value is also stored
                    // as the row's value divider.
                    if(UgoConfig.readBoolGlobal("dialog_kolicina_dva_reda")){
                            ((TableModelRetail)table.getModel()).setArticleValueDivider(selectedRow, ss.getValue2());
                    }
                }

                jLabelSumPrice.setText(String.format("%.2f",((TableModelRetail)table.getModel()).getFinallPrice()));
            }
            barcode.setText("");
            barcode.requestFocus();
        }
    }

    /**
     * Removes the whole selected row, then TableActionUp moves the selection: to the last row if
     * nothing is selected afterwards, otherwise up one row.
     */
    class TableActionRemove extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            int selectedRow = table.getSelectedRow();
            if(selectedRow > -1){
                ((TableModelRetail)table.getModel()).removeWholeArticle(table.getSelectedRow());
                jLabelSumPrice.setText(String.format("%.2f",((TableModelRetail)table.getModel()).getFinallPrice()));
            }
            (new TableActionUp()).actionPerformed(null);
        }
    }

    /**
     * Runs the article search for a barcode that is already typed, stores that barcode on the
     * returned retail item, then adds its article. Any non-empty text counts, since matches("") is
     * true only for the empty string. The text is read after the dialog closes.
     */
    class TableActionAddBarcode extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            if(!barcode.getText().toString().matches("")){
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                Search ss = new Search(null,null,enabled,true,0,null,null,true,true);
                ss.setVisible(enabled);

                String bar = barcode.getText();

                if(ss.isSuccessfull()){
                    URetailItem riSlanje = ss.getRetailItemZaSlanje();
                    riSlanje.setBarcode(bar);
                    ((TableModelRetail)table.getModel()).placeArticle(riSlanje.getArticle(), BigDecimal.ONE);
                    jLabelSumPrice.setText(String.format("%.2f",((TableModelRetail)table.getModel()).getFinallPrice()));
                }
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            }else{
                jLabelWarrning.setText("<-- "+Language.get("Unesite barcode prvo"));
            }
            barcode.setText("");
            barcode.requestFocus();
        }
    }

    /**
     * Books the current bill as one sale and, when a positive id results, prints and clears it.
     * Synchronized on this window, so two triggers cannot run the booking at the same time.
     */
    private synchronized void sell_now(long paymentTypeId, Long customerId, String paragon, String note){

        // A loyalty customer chosen with the Loyality action replaces whatever customer id the
        // caller passed, including one picked for a customer bill.
        if(((TableModelRetail)table.getModel()).is_loyality){
            customerId = ((TableModelRetail)table.getModel()).customerID;
        }
        
        long sellId = Sale.sellRetail(((TableModelRetail)table.getModel()).getBoughtItems(), paymentTypeId, customerId,paragon,user,note);
        // A negative result is treated as a booked sale whose id is the absolute value. The MsgBox
        // warning appears only when application.offline is explicitly no and the payment type's
        // type column is not 4; an unset property shows nothing. For example, -57 becomes 57 and
        // receipt 57 prints.
        if(sellId < 0){
            if("no".equalsIgnoreCase(System.getProperty("application.offline"))){
               PaymentType pt = PaymentType.findById(paymentTypeId);
               if(pt.getInteger("type").intValue() != 4){
                    MsgBox.show("<html><center>" + Language.get("Zbog greške u Internet komunikacji račun će biti izdan bez JIR-a.") + "<br/>"+Language.get("Fiskalizirajte ga kasnije!") + "</center></html>", dispi);
               }
            }
            sellId = -sellId;
        }

        // A result of zero skips printing and leaves the bill on screen. Otherwise the receipt
        // text built for that id is printed, then the bill, loyalty flag and loyalty customer are
        // reset and the total is redrawn.
        if(sellId > 0){
                UgoPrintClient.sendToPrint(AsciiDocMakerRetail.getCheckString(sellId, false, false));
            ((TableModelRetail)table.getModel()).emptyList();
            ((TableModelRetail)table.getModel()).is_loyality = false;
            ((TableModelRetail)table.getModel()).customerID = 0L;
            jLabelSumPrice.setText(String.format("%.2f",((TableModelRetail)table.getModel()).getFinallPrice()));
        }
        
        // The last-sale label is refreshed from the newest sale by date on every call, even when
        // nothing was booked.
        Sale lastSale = Sale.first("ORDER BY `date` DESC");
        if(lastSale != null){
           jLabelLastSaleAmount.setText(Language.get("Zadnji račun")+": " + String.format("%.2f", lastSale.getBigDecimal("price")));
        }
    }

    /**
     * Pays the bill in cash with no customer, paragon or note. It returns early when
     * UgoDesktopView.noBilling() is true or the bill is empty, and then also skips the barcode
     * reset at the end.
     */
    class TableActionCash extends AbstractAction {

        public TableActionCash(){
            super("Gotovina",null);
        }

        public void actionPerformed(ActionEvent ae) {
            if(UgoDesktopView.noBilling()){
                   return;
            }
            if(((TableModelRetail)table.getModel()).isListEmpty()){
                return;
            }
            // With kasa.vise_konobara on, an operator must log in through LoginModal before the
            // sale. When login.successful is false, the method returns and the bill stays intact.
            // The dispatcher is away only while the login dialog is up.
            if(UgoConfig.readBoolGlobal("kasa.vise_konobara")){
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                            LoginModal login = null;
                            try {
                                 login = new LoginModal(getFrame(),null);
                            } catch (IOException ex) {
                                 Logger.getLogger(UgoDesktopView.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            login.setVisible(true);
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                            if(!login.successful){
                                return;
                            }
            }

            sell_now(PaymentType.ID_CASH, null, null, null);
            barcode.setText("");
            barcode.requestFocus();

        }
    }

    /**
     * Runs the same checks and optional login as the cash action. A Checkout dialog built with
     * mode 3 then supplies the payment type, paragon and note.
     */
    class TableActionCheckout extends AbstractAction {

        public TableActionCheckout(){
            super("Kartica",null);
        }

        public void actionPerformed(ActionEvent ae) {
            if(UgoDesktopView.noBilling()){
                   return;
            }
            if(((TableModelRetail)table.getModel()).isListEmpty()){
                return;
            }
            if(UgoConfig.readBoolGlobal("kasa.vise_konobara")){
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                            LoginModal login = null;
                            try {
                                 login = new LoginModal(getFrame(),null);
                            } catch (IOException ex) {
                                 Logger.getLogger(UgoDesktopView.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            login.setVisible(true);
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                            if(!login.successful){
                                return;
                            }
            }

            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            Checkout c = new Checkout(null, true, 3, null);
            c.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);

            // A null paymentType leaves the bill unsold and on screen.
            if(c.paymentType != null){
                sell_now(c.paymentType.getLongId(), null, c.getParagon(), c.getNote());
            }
            barcode.setText("");
            barcode.requestFocus();
            

        }
    }

    /**
     * Customer bill, with no login step, unlike cash and card. A customer is picked with
     * FirmSupplierSearch, then a Checkout dialog in mode 7 for that customer supplies payment
     * details, and the sale is booked against the customer's id.
     */
    class TableActionR1 extends AbstractAction {

        public TableActionR1(){
            super("Račun",null);
        }

        public void actionPerformed(ActionEvent ae) {

            if(UgoDesktopView.noBilling()){
                   return;
            }
            if(((TableModelRetail)table.getModel()).isListEmpty()){
                return;
            }

            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            FirmSupplierSearch fs = new FirmSupplierSearch(null,enabled,user.getString("full_name"),true,true, 0);
            fs.setVisible(enabled);

            if(fs.selectedCustomer != null){
                Checkout c = new Checkout(null, true, 7, fs.selectedCustomer);
                c.setVisible(true);
                if(c.paymentType != null){
                    // The dispatcher is put back only for the duration of sell_now and then taken
                    // away again. The single re-add below therefore leaves it registered after
                    // every path through this method.
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                    sell_now(c.paymentType.getLongId(), fs.selectedCustomer.getLongId(), c.getParagon(), c.getNote());
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                }
            }
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);

            

            barcode.setText("");
            barcode.requestFocus();
            

        }
    }


    /**
     * Applies a discount entered in a keypad dialog, whose getRezCheckPopust chooses the kind.
     * Kind 1 is passed row 0 whatever the selection. Kinds 2 to 4 are passed the row selected
     * before the dialog opened, which may be -1. Any other result changes nothing.
     */
    class Discount extends AbstractAction {

        public Discount() {
            super("Popust");
        }



        public void actionPerformed(ActionEvent e) {
            int selectedRow = table.getSelectedRow();
            if(((TableModelRetail)table.getModel()).isListEmpty()){
                return;
            }
            // Gated by general.discount; when it is off, only a warning is shown.
            if(UgoConfig.readBoolGlobal("general.discount")){
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                KeyPadPanel ss = new KeyPadPanel(null,true,true,true);
                ss.setAlwaysOnTop(true);
                ss.setVisible(true);
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);

                if(ss.isInputSuccessfull()){
                    if(ss.getRezCheckPopust()==1 ){
                        ((TableModelRetail)table.getModel()).setDiscount(1, 0, ss.getInputBD());
                    }
                    if(ss.getRezCheckPopust()==2){
                        ((TableModelRetail)table.getModel()).setDiscount(2, selectedRow, ss.getInputBD());
                    }
                    if(ss.getRezCheckPopust()==3){
                        ((TableModelRetail)table.getModel()).setDiscount(3, selectedRow, ss.getInputBD());
                    }
                    if(ss.getRezCheckPopust()==4){
                        ((TableModelRetail)table.getModel()).setDiscount(4, selectedRow, ss.getInputBD());
                    }
                    // Restores the earlier selection. With selectedRow at -1 the call throws, and
                    // the exception is ignored.
                    try{
                        table.setRowSelectionInterval(selectedRow, selectedRow);
                    }catch(Exception ee){}
                }
                    // The total is redrawn even when the keypad input was not successful.
                    jLabelSumPrice.setText(String.format("%.2f",((TableModelRetail)table.getModel()).getFinallPrice()));
            }else{
                jLabelWarrning.setText(Language.get("Popust nije dozvoljen!"));
            }
            barcode.setText("");
            barcode.requestFocus();
        }
    }
    
    
    /**
     * Reads a loyalty code into a masked field and finds the customer with that loyality_code.
     * After confirmation, it applies the customer's discount to the whole bill and marks the bill
     * as a loyalty sale for sell_now. With an empty bill, or either setting off, nothing happens,
     * not even the barcode reset.
     */
    class Loyality extends AbstractAction {

        public Loyality() {
            super("Loyality");
        }



        public void actionPerformed(ActionEvent e) {
            if(((TableModelRetail)table.getModel()).isListEmpty()){
                return;
            }
            if(UgoConfig.readBoolGlobal("general.discount") && UgoConfig.readBoolGlobal("loyality")){
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                String loyalityCode = null;
                JPanel panel = new JPanel();
                JLabel label = new JLabel(Language.get("Povucite karticu:"));
                JPasswordField pass = new JPasswordField();

                // Same one-shot focus listener as in the web settings dialog, so input goes
                // straight into the field when the dialog appears.
                class RequestFocusListener implements AncestorListener {
                    private boolean removeListener;

                    public RequestFocusListener() {
                            this(true);
                    }

                    public RequestFocusListener(boolean removeListener) {
                            this.removeListener = removeListener;
                    }

                    public void ancestorAdded(AncestorEvent e) {
                            JComponent component = e.getComponent();
                            component.requestFocusInWindow();
                            if (removeListener) {
                                    component.removeAncestorListener(this);
                            }
                    }

                    public void ancestorRemoved(AncestorEvent event) {
                    }

                    public void ancestorMoved(AncestorEvent event) {
                    }
                }

                pass.addAncestorListener(new RequestFocusListener());
                pass.setPreferredSize(new Dimension(150, 30));
                panel.add(label);
                panel.add(pass);

                pass.requestFocus();
                String[] options = new String[]{Language.get("OK"), Language.get("Cancel")};

                int option = JOptionPane.showOptionDialog(null, panel, Language.get("Loyality code"),
                                         JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                                         null, options, options[0]);
                if(option == 0){ //pressing OK button
                    // Only OK keeps the code; Cancel or closing the dialog leaves it null. A
                    // whitespace-only code counts as empty, but the code is looked up untrimmed.
                    loyalityCode = new String(pass.getPassword());
                }                
                if(loyalityCode != null && !"".equals(loyalityCode.trim())){
                    Customer customer = null;
                    try{
                         // get(0) throws when no customer has this code. That case is caught and
                         // reported, leaving customer null. With several matches, the first
                         // returned is used.
                         customer = (Customer)Customer.where("loyality_code=?", loyalityCode).get(0);
                        
                    } catch (Exception ex) {
                            JOptionPane.showMessageDialog(null, Language.get("Kupac nije pronadjen"));
                              
                    }
                    if(customer != null){
                            int reply = JOptionPane.showConfirmDialog(null, customer.getString("name"), Language.get("Kupac?"), JOptionPane.YES_NO_OPTION);
                            // Any answer other than yes re-adds the dispatcher and starts a fresh
                            // prompt through a new Loyality, which removes the dispatcher again.
                            // The current call then returns.
                            if (reply != JOptionPane.YES_OPTION) {
                                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                                (new Loyality()).actionPerformed(null);
                                return;
                            }
                            // A customer whose loyality_active is 0 is refused, and the bill is
                            // left unchanged.
                            if(customer.getInteger("loyality_active") == 0){
                                JOptionPane.showMessageDialog(null, Language.get("Loyality za ovaj kupac nije aktivno"));
                                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                                return;
                            }
                            ((TableModelRetail)table.getModel()).setDiscount(1, 0, customer.getBigDecimal("loyality_discount_percent"));
                            ((TableModelRetail)table.getModel()).markAllItemsAsLoyality();
                            ((TableModelRetail)table.getModel()).is_loyality = true; 
                            ((TableModelRetail)table.getModel()).customerID = (Long)customer.getId();
                            jLabelSumPrice.setText(String.format("%.2f",((TableModelRetail)table.getModel()).getFinallPrice()));
                    } 
                }
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                barcode.setText("");
                barcode.requestFocus();
            }
        }
    }


    /**
     * Opens the article search and, on success, adds one unit of the chosen item's article. The
     * dispatcher stays away while the dialog is open, so letters typed there reach the search
     * instead of reopening it.
     */
    class InvokeSearchName extends AbstractAction {


        public void actionPerformed(ActionEvent e) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            Search ss = new Search(null,null,true,true,0,null,null,true,true);
            ss.setVisible(true);
            if(ss.isSuccessfull()){
                URetailItem riSlanje = ss.getRetailItemZaSlanje();
                ((TableModelRetail)table.getModel()).placeArticle(riSlanje.getArticle(), BigDecimal.ONE);
                jLabelSumPrice.setText(String.format("%.2f",((TableModelRetail)table.getModel()).getFinallPrice()));
            }
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            barcode.setText("");
            barcode.requestFocus();
        }
    }

    class InvokeSearchCode extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            
        }
    }


    /**
     * Report actions share one pattern: drop the dispatcher, open a form with a fixed mode
     * argument, then put the dispatcher back. This one builds ReportsRetailForm with mode 0.
     */
    class ReportActionSoldArticles extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            ReportsRetailForm rf = new ReportsRetailForm(null, true, 0);
            rf.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    /**
     * Before the daily report, offers to fiscalize pending sales. NaknadnaFiskalizacijaService.run
     * is called directly, so it finishes before the form is built. The form may set dontShow, in
     * which case it is never made visible.
     */
    class ReportActionDaily extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            
            java.util.List<Sale> nonFiscalizedSales = Sale.getNonFiscalized();
            if(nonFiscalizedSales.size() > 0){
                int reply = JOptionPane.showConfirmDialog(null, Language.get("Imate nefiskalizirane račune. Želite ih fiskalizirati sada?"), Language.get("Nefiskalizirani racuni"), JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION) {
                    (new NaknadnaFiskalizacijaService(null, true)).run();
                }
            }
            
            ReportsRetailForm rf = new ReportsRetailForm(null, true, 1);
            if(!rf.dontShow){
                rf.setVisible(true);
            }
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    /**
     * ReportsRetailForm with mode 2.
     */
    class ReportActionRekapit extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            ReportsRetailForm rf = new ReportsRetailForm(null, true, 2);
            rf.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }
    
    /**
     * ReportsRetailForm with mode 3.
     */
    class ReportActionPayType extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            ReportsRetailForm rf = new ReportsRetailForm(null, true, 3);
            rf.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }
    
    /**
     * ReportAllProducts, built with arguments 2 and true.
     */
    class ReportActionArticlesWPrices extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);

            ReportAllProducts rp = new ReportAllProducts(null, true,2,true   );
            rp.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }
    
    class ReportActionOffers extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);

            OffersPreview rp = new OffersPreview(null, true, null);
            rp.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    /**
     * Customer sales form, given the current operator.
     */
    class ReportCustomerSales extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            ReportCustomerSalesForm rcsf=new ReportCustomerSalesForm(null,true,null,true,user);
            rcsf.setVisible(enabled);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    /**
     * RemoteSync.sync() is called on the event thread before the receiving list is built, so the
     * list is created only after that call returns.
     */
    class RecListAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            RemoteSync.sync();
            ReceivingSearch rp = new ReceivingSearch(null, true, null);
            rp.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    /**
     * Same sync-then-open order for a new receiving form, built with mode 5.
     */
    class RecAddAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            RemoteSync.sync();
            ReceivingForm pf = new ReceivingForm(null, true,null, 5); 
            pf.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }


    class TaxesAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            TaxForm tf = new TaxForm(null,true,null);
            tf.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    class OperatersAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            OperaterForm of = new OperaterForm(null, true);
            of.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    /**
     * The admin variant returns before opening anything when Utils.checkAdminPassword fails,
     * re-adding the dispatcher first. The plain variant opens the dialog directly. Both pass
     * adminOnly on to SettingsDialog.
     */
    class SettingsAction extends AbstractAction {
        private boolean adminOnly = false;
        
        public SettingsAction(){
        }
        
        public SettingsAction(boolean adminOnly){
            this.adminOnly = adminOnly;
        }

        public void actionPerformed(ActionEvent e) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            if(adminOnly){
                if(!Utils.checkAdminPassword()){
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                    return;
                }
            }
            SettingsDialog sd = new SettingsDialog(null,true, adminOnly);
            sd.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    /**
     * Called every second by the timer started in the constructor. It builds a new formatter on
     * each tick and reads the system clock.
     */
    class UpdateClockAction extends AbstractAction{

        public void actionPerformed(ActionEvent e) {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            jLabelTime.setText(Language.get("Vrijeme")+": "+sdf.format(new Date(System.currentTimeMillis())));

        }

    }

    /**
     * After the product form closes, the total is recomputed from the model.
     */
    class AddProductAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            ProductForm apf = new ProductForm(null, true, user.getString("full_name"), true);
            apf.setTitle(Language.get("Dodavanje novog Artikla"));
            apf.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            jLabelSumPrice.setText(String.format("%.2f",((TableModelRetail)table.getModel()).getFinallPrice()));
        }

    }

    class AddArticleGroupAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            ArticleGroupForm apf = new ArticleGroupForm(null, true);
            apf.setTitle(Language.get("Dodavanje nove grupe artikla"));
            apf.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }

    }

    class ReviewArticleGroupsAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            ArticleGroupsReview apf = new ArticleGroupsReview(null, true);
            apf.setTitle(Language.get("Pregled grupa artikala"));
            apf.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }

    }

    class AddFirmAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            FirmSupplierForm ff = new FirmSupplierForm(null, true, user.getString("full_name"), 0);
            ff.setTitle(Language.get("Dodavanje novog kupca"));
            ff.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);

        }
    }

    class SearchFirmAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            FirmSupplierSearch fs = new FirmSupplierSearch(null,true,user.getString("full_name"),false,true,0);
            fs.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }


    class AddSupplierAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            FirmSupplierForm ff = new FirmSupplierForm(null, true, user.getString("full_name"), 1);
            ff.setTitle(Language.get("Dodavanje novog dobavljača"));
            ff.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    class SearchSupplierAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            FirmSupplierSearch fs = new FirmSupplierSearch(null,true,user.getString("full_name"),false,true,1);
            fs.setVisible(true);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    /**
     * Same pending-fiscalization prompt as the daily report, then the billing summary form for the
     * current operator.
     */
    class BillingSummaryAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            java.util.List<Sale> nonFiscalizedSales = Sale.getNonFiscalized();
            if(nonFiscalizedSales.size() > 0){
                int reply = JOptionPane.showConfirmDialog(null, Language.get("Imate nefiskalizirane račune. Želite ih fiskalizirati sada?"), Language.get("Nefiskalizirani racuni"), JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION) {
                    (new NaknadnaFiskalizacijaService(null, true)).run();
                }
            }
            BillingSumForm bf = new BillingSumForm(null, true,null,true,user);
            bf.setVisible(enabled);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    class OfficeSettingsAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            OfficeSettingsForm bf = new OfficeSettingsForm(null, true);
            bf.setVisible(enabled);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    class DepositCashAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            DepositCashForm dc = new DepositCashForm(null, true);
            dc.setVisible(enabled);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

    /**
     * Opens the previous-years form. In restricted mode the menu item that triggers it is
     * disabled.
     */
    class PreviousYearsDBAction extends AbstractAction {

        public void actionPerformed(ActionEvent ae) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);

            PreviousYearsForm pyf = new PreviousYearsForm(null, true,null);
            pyf.setVisible(true);

            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        }
    }

  
   
    /**
     * Builds every component, takes colors, fonts and texts from the framework resource map for
     * UgoRetail, and lays them out with GroupLayout. It runs before the constructor's own setup.
     * That setup then replaces the table model, several button texts and actions, and, in
     * product-group mode, the table's scroll pane.
     */
    private void initComponents() {


        mainPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        table = new JTable();
        jLabel1 = new JLabel();
        barcode = new JTextField();
        jLabelDate = new JLabel();
        jLabel5 = new JLabel();
        jLabelTime = new JLabel();
        jButtonAdd = new JButton();
        jButtonSub = new JButton();
        jPanel1 = new JPanel();
        jLabelSumPrice = new JLabel();
        jLabelWarrning = new JLabel();
        jPanelZaDugmice = new JPanel();
        jButtonDel = new JButton();
        jButtonDiscount = new JButton();
        jButtonLogout = new JButton();
        jButtonCash = new JButton();
        jButtonR1 = new JButton();
        jLabel3 = new JLabel();
        jButtonCards = new JButton();
        jButtonSearch = new JButton();
        jButtonLoyality = new JButton();
        jLabelLastSaleAmount = new JLabel();
        jLabelOffline = new JLabel();
        jButtonDnevniPromet = new JButton();
        jButtonPrometPoArtikli = new JButton();
        jLabelUser = new JLabel();
        jButtonAmount = new JButton();
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        jCheckBoxMenuItem1 = new JCheckBoxMenuItem();
        JMenuItem exitMenuItem = new JMenuItem();
        menuTools = new JMenu();
        menuReceivings = new JMenu();
        reportsMenu = new JMenu();
        menuTaxes = new JMenu();
        menuHelp1 = new JMenu();

        // Resource keys are built from the component names set here, such as jButtonAdd.text.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(UgoRetail.class);
        mainPanel.setBackground(resourceMap.getColor("mainPanel.background")); 
        mainPanel.setMinimumSize(new Dimension(0, 400)); 
        mainPanel.setName("mainPanel"); 
        mainPanel.setPreferredSize(new Dimension(742, 650)); 

        jScrollPane1.setMaximumSize(new Dimension(32767, 400)); 
        jScrollPane1.setName("jScrollPane1"); 
        jScrollPane1.setPreferredSize(new Dimension(454, 0)); 

        table.setBackground(resourceMap.getColor("table.background")); 
        table.setBorder(BorderFactory.createEtchedBorder());
        table.setFont(resourceMap.getFont("table.font")); 
        // Placeholder model with nine typed columns, of which only column 3 accepts edits. The
        // constructor swaps in TableModelRetail, whose columns replace these.
        table.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String[] {
                "RB", "Šifra proizvoda", "Naziv proizvoda", "Količina", "JM", "TB", "Cijena", "Pop", "Iznos"
            }
        ) {
            Class[] types = new Class [] {
                Integer.class, Float.class, String.class, Float.class, Object.class, Object.class, Float.class, Object.class, Float.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, true, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setName("table"); 
        // Row height belongs to the table rather than its column model, so it survives the later
        // model swap.
        table.setRowHeight(25);
        jScrollPane1.setViewportView(table);
        table.getColumnModel().getColumn(0).setResizable(false);
        table.getColumnModel().getColumn(0).setPreferredWidth(10);
        table.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("table.columnModel.title0")); 
        table.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("table.columnModel.title1")); 
        table.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("table.columnModel.title4")); 
        table.getColumnModel().getColumn(3).setPreferredWidth(3);
        table.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("table.columnModel.title5")); 
        table.getColumnModel().getColumn(4).setPreferredWidth(1);
        table.getColumnModel().getColumn(4).setHeaderValue(resourceMap.getString("table.columnModel.title6")); 
        table.getColumnModel().getColumn(5).setPreferredWidth(1);
        table.getColumnModel().getColumn(5).setHeaderValue(resourceMap.getString("table.columnModel.title7")); 
        table.getColumnModel().getColumn(6).setPreferredWidth(3);
        table.getColumnModel().getColumn(6).setHeaderValue(resourceMap.getString("table.columnModel.title2")); 
        table.getColumnModel().getColumn(7).setPreferredWidth(1);
        table.getColumnModel().getColumn(7).setHeaderValue(resourceMap.getString("table.columnModel.title8")); 
        table.getColumnModel().getColumn(8).setPreferredWidth(3);
        table.getColumnModel().getColumn(8).setHeaderValue(resourceMap.getString("table.columnModel.title3")); 

        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); 
        jLabel1.setForeground(resourceMap.getColor("jLabel1.foreground")); 
        jLabel1.setText(resourceMap.getString("jLabel1.text")); 
        jLabel1.setName("jLabel1"); 

        barcode.setText(resourceMap.getString("barcode.text")); 
        barcode.setName("barcode"); 

        jLabelDate.setFont(resourceMap.getFont("jLabelDate.font")); 
        jLabelDate.setForeground(resourceMap.getColor("jLabelDate.foreground")); 
        jLabelDate.setText(resourceMap.getString("jLabelDate.text")); 
        jLabelDate.setName("jLabelDate"); 

        jLabel5.setBackground(resourceMap.getColor("jLabel5.background")); 
        jLabel5.setFont(resourceMap.getFont("jLabel5.font")); 
        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText(resourceMap.getString("jLabel5.text")); 
        jLabel5.setName("jLabel5"); 

        jLabelTime.setBackground(resourceMap.getColor("jLabelTime.background")); 
        jLabelTime.setFont(resourceMap.getFont("jLabelTime.font")); 
        jLabelTime.setForeground(resourceMap.getColor("jLabelTime.foreground")); 
        jLabelTime.setText(resourceMap.getString("jLabelTime.text")); 
        jLabelTime.setName("jLabelTime"); 

        jButtonAdd.setBackground(resourceMap.getColor("jButtonAdd.background")); 
        jButtonAdd.setFont(resourceMap.getFont("jButtonAdd.font")); 
        jButtonAdd.setForeground(resourceMap.getColor("jButtonAdd.foreground")); 
        jButtonAdd.setText(resourceMap.getString("jButtonAdd.text")); 
        jButtonAdd.setName("jButtonAdd"); 

        jButtonSub.setBackground(resourceMap.getColor("jButtonSub.background")); 
        jButtonSub.setFont(resourceMap.getFont("jButtonSub.font")); 
        jButtonSub.setForeground(resourceMap.getColor("jButtonSub.foreground")); 
        jButtonSub.setText(resourceMap.getString("jButtonSub.text")); 
        jButtonSub.setToolTipText(resourceMap.getString("jButtonSub.toolTipText")); 
        jButtonSub.setName("jButtonSub"); 

        jPanel1.setBackground(resourceMap.getColor("jPanel1.background")); 
        jPanel1.setName("jPanel1"); 

        jLabelSumPrice.setBackground(resourceMap.getColor("jLabelSumPrice.background")); 
        jLabelSumPrice.setFont(resourceMap.getFont("jLabelSumPrice.font")); 
        jLabelSumPrice.setForeground(resourceMap.getColor("jLabelSumPrice.foreground")); 
        jLabelSumPrice.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelSumPrice.setText(resourceMap.getString("jLabelSumPrice.text")); 
        jLabelSumPrice.setName("jLabelSumPrice"); 

        // Right-aligns the total label, 227 pixels wide, inside jPanel1.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabelSumPrice, GroupLayout.PREFERRED_SIZE, 227, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jLabelSumPrice, GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
        );

        jLabelWarrning.setForeground(resourceMap.getColor("jLabelWarrning.foreground")); 
        jLabelWarrning.setText(resourceMap.getString("jLabelWarrning.text")); 
        jLabelWarrning.setName("jLabelWarrning"); 

        jPanelZaDugmice.setBackground(resourceMap.getColor("jPanelZaDugmice.background")); 
        jPanelZaDugmice.setName("jPanelZaDugmice"); 

        jButtonDel.setBackground(resourceMap.getColor("jButtonDel.background")); 
        jButtonDel.setFont(resourceMap.getFont("jButtonDel.font")); 
        jButtonDel.setForeground(resourceMap.getColor("jButtonDel.foreground")); 
        // Replaced when the constructor sets this button's action and relabels it.
        jButtonDel.setText("Brisi stavku");
        jButtonDel.setActionCommand(resourceMap.getString("jButtonDel.actionCommand")); 
        jButtonDel.setName("jButtonDel"); 

        jButtonDiscount.setBackground(resourceMap.getColor("jButtonDiscount.background")); 
        jButtonDiscount.setForeground(resourceMap.getColor("jButtonDiscount.foreground")); 
        jButtonDiscount.setText(resourceMap.getString("jButtonDiscount.text")); 
        jButtonDiscount.setName("jButtonDiscount"); 

        jButtonLogout.setBackground(resourceMap.getColor("jButtonLogout.background")); 
        jButtonLogout.setText(resourceMap.getString("jButtonLogout.text")); 
        jButtonLogout.setName("jButtonLogout"); 

        jButtonCash.setBackground(resourceMap.getColor("jButtonCash.background")); 
        jButtonCash.setFont(resourceMap.getFont("jButtonCash.font")); 
        jButtonCash.setForeground(resourceMap.getColor("jButtonCash.foreground")); 
        jButtonCash.setText(resourceMap.getString("jButtonCash.text")); 
        jButtonCash.setName("jButtonCash"); 

        // The action is set before the text, so the resource text, not the action's name, is what
        // shows.
        jButtonR1.setAction(new TableActionR1());
        jButtonR1.setBackground(resourceMap.getColor("jButtonR1.background")); 
        jButtonR1.setFont(resourceMap.getFont("jButtonR1.font")); 
        jButtonR1.setForeground(resourceMap.getColor("jButtonR1.foreground")); 
        jButtonR1.setText(resourceMap.getString("jButtonR1.text")); 
        jButtonR1.setName("jButtonR1"); 

        jLabel3.setFont(resourceMap.getFont("jLabel3.font")); 
        jLabel3.setForeground(resourceMap.getColor("jLabel3.foreground")); 
        jLabel3.setText(resourceMap.getString("jLabel3.text")); 
        jLabel3.setVerticalAlignment(SwingConstants.BOTTOM);
        jLabel3.setName("jLabel3"); 

        jButtonCards.setBackground(resourceMap.getColor("jButtonCards.background")); 
        jButtonCards.setFont(resourceMap.getFont("jButtonCards.font")); 
        jButtonCards.setForeground(resourceMap.getColor("jButtonCards.foreground")); 
        jButtonCards.setText(resourceMap.getString("jButtonCards.text")); 
        jButtonCards.setName("jButtonCards"); 

        // Set before the html label below, which gives the button the text the nameless action
        // leaves out.
        jButtonSearch.setAction(new InvokeSearchName());
        jButtonSearch.setBackground(resourceMap.getColor("jButtonSearch.background")); 
        jButtonSearch.setForeground(resourceMap.getColor("jButtonSearch.foreground")); 
        jButtonSearch.setText("<html>Traži po<p> nazivu</html>");
        jButtonSearch.setName("jButtonSearch"); 

        jButtonLoyality.setBackground(resourceMap.getColor("jButtonLoyality.background")); 
        jButtonLoyality.setForeground(resourceMap.getColor("jButtonLoyality.foreground")); 
        jButtonLoyality.setText(resourceMap.getString("jButtonLoyality.text")); 
        jButtonLoyality.setName("jButtonLoyality"); 

        jLabelLastSaleAmount.setForeground(resourceMap.getColor("jLabelLastSaleAmount.foreground")); 
        jLabelLastSaleAmount.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLastSaleAmount.setText(resourceMap.getString("jLabelLastSaleAmount.text")); 
        jLabelLastSaleAmount.setName("jLabelLastSaleAmount"); 

        jLabelOffline.setFont(resourceMap.getFont("jLabelOffline.font")); 
        jLabelOffline.setForeground(resourceMap.getColor("jLabelOffline.foreground")); 
        jLabelOffline.setText(resourceMap.getString("jLabelOffline.text")); 
        jLabelOffline.setVerticalAlignment(SwingConstants.BOTTOM);
        jLabelOffline.setName("jLabelOffline"); 

        jButtonDnevniPromet.setBackground(resourceMap.getColor("jButtonDnevniPromet.background")); 
        jButtonDnevniPromet.setForeground(resourceMap.getColor("jButtonDnevniPromet.foreground")); 
        jButtonDnevniPromet.setText(resourceMap.getString("jButtonDnevniPromet.text")); 
        jButtonDnevniPromet.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonDnevniPromet.setName("jButtonDnevniPromet"); 

        jButtonPrometPoArtikli.setBackground(resourceMap.getColor("jButtonPrometPoArtikli.background")); 
        jButtonPrometPoArtikli.setForeground(resourceMap.getColor("jButtonPrometPoArtikli.foreground")); 
        jButtonPrometPoArtikli.setText(resourceMap.getString("jButtonPrometPoArtikli.text")); 
        jButtonPrometPoArtikli.setName("jButtonPrometPoArtikli"); 

        // Button strip: the horizontal group puts the operator and report buttons on the left and
        // the card and cash buttons on the right.
        GroupLayout jPanelZaDugmiceLayout = new GroupLayout(jPanelZaDugmice);
        jPanelZaDugmice.setLayout(jPanelZaDugmiceLayout);
        jPanelZaDugmiceLayout.setHorizontalGroup(
            jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelZaDugmiceLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, jPanelZaDugmiceLayout.createSequentialGroup()
                        .add(jButtonLogout, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonSearch, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                        .add(117, 117, 117)
                        .add(jButtonDel, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jButtonLoyality, GroupLayout.DEFAULT_SIZE, 
                                 GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jButtonDiscount, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jButtonDnevniPromet, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                            .add(jButtonPrometPoArtikli, GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonR1, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED))
                    .add(jPanelZaDugmiceLayout.createSequentialGroup()
                        .add(jLabel3, GroupLayout.PREFERRED_SIZE, 754, GroupLayout.PREFERRED_SIZE)
                        .add(23, 23, 23)))
                .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(GroupLayout.TRAILING, jPanelZaDugmiceLayout.createSequentialGroup()
                        .add(jButtonCards, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                        .add(6, 6, 6)
                        .add(jButtonCash, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
                    .add(jPanelZaDugmiceLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(jLabelOffline)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jLabelLastSaleAmount, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)))
                .add(1588, 1588, 1588))
        );
        // linkSize gives the listed buttons one common width, the largest preferred width among
        // them.
        jPanelZaDugmiceLayout.linkSize(new Component[] {jButtonCards, jButtonCash, jButtonDel, jButtonDiscount, jButtonLogout, jButtonR1, jButtonSearch}, GroupLayout.HORIZONTAL);
        jPanelZaDugmiceLayout.setVerticalGroup(
            jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelZaDugmiceLayout.createSequentialGroup()
                .add(1, 1, 1)
                .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jButtonLogout, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                            .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.TRAILING)
                                .add(jButtonDnevniPromet, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                                .add(GroupLayout.LEADING, jButtonLoyality, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)))
                        .add(jButtonSearch, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE))
                    .add(jPanelZaDugmiceLayout.createSequentialGroup()
                        .add(jButtonDel, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
                        .add(11, 11, 11)))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jLabel3)
                .add(43, 43, 43))
            .add(jPanelZaDugmiceLayout.createSequentialGroup()
                .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jButtonCash, GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)
                    .add(jButtonCards, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabelOffline)
                    .add(jLabelLastSaleAmount))
                .add(42, 42, 42))
            .add(jPanelZaDugmiceLayout.createSequentialGroup()
                .add(66, 66, 66)
                .add(jButtonDiscount, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                .add(67, 67, 67))
            .add(jPanelZaDugmiceLayout.createSequentialGroup()
                .add(jPanelZaDugmiceLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jButtonPrometPoArtikli, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                    .add(jButtonR1, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE))
                .add(69, 69, 69))
        );
        // Same rule applied to height. The discount button is not in this list, so it keeps its
        // own 57-pixel height.
        jPanelZaDugmiceLayout.linkSize(new Component[] {jButtonCards, jButtonCash, jButtonDel, jButtonLogout, jButtonR1, jButtonSearch}, GroupLayout.VERTICAL);

        jLabelUser.setFont(resourceMap.getFont("jLabelUser.font")); 
        jLabelUser.setForeground(resourceMap.getColor("jLabelUser.foreground")); 
        jLabelUser.setText(resourceMap.getString("jLabelUser.text")); 
        jLabelUser.setName("jLabelUser"); 

        jButtonAmount.setBackground(resourceMap.getColor("jButtonAmount.background")); 
        jButtonAmount.setFont(resourceMap.getFont("jButtonAmount.font")); 
        jButtonAmount.setForeground(resourceMap.getColor("jButtonAmount.foreground")); 
        jButtonAmount.setText(resourceMap.getString("jButtonAmount.text")); 
        jButtonAmount.setName("jButtonAmount"); 

        // Set after the resource text, so the action's name replaces that text on the button.
        jButtonAmount.setAction(new TableActionQty());

        // Main panel: date, time, barcode entry, warning, operator name, quantity buttons and the
        // total panel across the top; the table below at a fixed 996 by 425; then the button
        // strip.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(jPanelZaDugmice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                                .add(jLabelDate, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(jLabelTime, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE))
                            .add(mainPanelLayout.createSequentialGroup()
                                .add(jLabel1)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(barcode, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE)))
                        .add(18, 18, 18)
                        .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, jLabelWarrning, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                            .add(GroupLayout.TRAILING, jLabelUser, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE))
                        .add(18, 18, 18)
                        .add(jButtonAmount, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonAdd, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonSub, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(mainPanelLayout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED, 1518, Short.MAX_VALUE)
                                .add(jLabel5, GroupLayout.PREFERRED_SIZE, 327, GroupLayout.PREFERRED_SIZE)
                                .add(10, 10, 10))
                            .add(mainPanelLayout.createSequentialGroup()
                                .add(jPanel1, GroupLayout.PREFERRED_SIZE, 239, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())))
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 996, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()))
            )
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(mainPanelLayout.createSequentialGroup()
                        .add(mainPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelDate, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelTime, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelUser, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(mainPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                            .add(barcode, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelWarrning)))
                    .add(mainPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(jButtonAdd, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                        .add(jButtonAmount, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .add(jButtonSub, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 425, GroupLayout.PREFERRED_SIZE)
                .add(4, 4, 4)
                .add(jPanelZaDugmice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(216, 216, 216)
                .add(jLabel5, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                .add(21, 21, 21))
        );
        // The quantity, plus and minus buttons share one height.
        mainPanelLayout.linkSize(new Component[] {jButtonAdd, jButtonAmount, jButtonSub}, GroupLayout.VERTICAL);

        menuBar.setBackground(resourceMap.getColor("menuBar.background")); 
        menuBar.setForeground(resourceMap.getColor("menuBar.foreground")); 
        menuBar.setFont(resourceMap.getFont("menuBar.font")); 
        menuBar.setName("menuBar"); 

        fileMenu.setText(resourceMap.getString("fileMenu.text")); 
        fileMenu.setAlignmentX(5.0F);
        fileMenu.setFont(resourceMap.getFont("fileMenu.font")); 
        fileMenu.setName("fileMenu"); 
        fileMenu.setPreferredSize(new Dimension(100, 19));

        // The constructor overrides this selection from the application.offline property.
        jCheckBoxMenuItem1.setSelected(true);
        jCheckBoxMenuItem1.setText(resourceMap.getString("jCheckBoxMenuItem1.text")); 
        jCheckBoxMenuItem1.setName("jCheckBoxMenuItem1"); 
        fileMenu.add(jCheckBoxMenuItem1);

        // The exit item takes the framework's quit action from the ActionMap for this view.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(UgoRetail.class, this);
        exitMenuItem.setAction(actionMap.get("quit")); 
        exitMenuItem.setName("exitMenuItem"); 
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        menuTools.setText(resourceMap.getString("menuTools.text")); 
        menuTools.setFont(resourceMap.getFont("menuTools.font")); 
        menuTools.setMaximumSize(new Dimension(100, 32767));
        menuTools.setName("menuTools"); 
        menuTools.setPreferredSize(new Dimension(100, 19));
        menuBar.add(menuTools);

        menuReceivings.setText(resourceMap.getString("menuReceivings.text")); 
        menuReceivings.setFont(resourceMap.getFont("menuReceivings.font")); 
        menuReceivings.setMaximumSize(new Dimension(100, 32767));
        menuReceivings.setName("menuReceivings"); 
        menuReceivings.setPreferredSize(new Dimension(100, 19));
        menuBar.add(menuReceivings);

        reportsMenu.setText(resourceMap.getString("reportsMenu.text")); 
        reportsMenu.setFont(resourceMap.getFont("reportsMenu.font")); 
        reportsMenu.setMaximumSize(new Dimension(100, 32767));
        reportsMenu.setMinimumSize(new Dimension(100, 100));
        reportsMenu.setName("reportsMenu"); 
        reportsMenu.setPreferredSize(new Dimension(100, 40));
        menuBar.add(reportsMenu);

        menuTaxes.setText(resourceMap.getString("menuTaxes.text")); 
        menuTaxes.setFont(resourceMap.getFont("menuTaxes.font")); 
        menuTaxes.setMaximumSize(new Dimension(100, 32767));
        menuTaxes.setName("menuTaxes"); 
        menuTaxes.setPreferredSize(new Dimension(100, 19));
        menuBar.add(menuTaxes);

        menuHelp1.setText(resourceMap.getString("menuHelp1.text")); 
        menuHelp1.setFont(resourceMap.getFont("menuHelp1.font")); 
        menuHelp1.setMaximumSize(new Dimension(100, 32767));
        menuHelp1.setName("menuHelp1"); 
        menuHelp1.setPreferredSize(new Dimension(100, 19));
        menuBar.add(menuHelp1);

        // Installs the panel and menu bar into the FrameView. The tools, receivings, reports and
        // settings menus are still empty at this point and are filled by the constructor.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }

}
