/*
 * Shows a dialog that lists products, prilozi or retail items matching the text in a field, and
 * lets the user add, edit, delete or pick one. The constructor flags (retail, isNotSearch,
 * isArticles, isPrilozi, birac) decide which table model doSearch loads, which buttons appear and
 * which action each button runs. A KeyEventDispatcher on the global KeyboardFocusManager turns
 * shortcut keys into button clicks and reruns the search on other key releases. It is removed
 * while child dialogs are open and when this dialog closes. In picking mode the caller reads
 * isSuccessfull and getRetailItemZaSlanje afterwards.
 */
package rs.nom.dev.ugo.gui;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductPrilog;
import rs.nom.dev.ugo.models.SaleItem;
import rs.nom.dev.ugo.umodels.UProductGroup;
import rs.nom.dev.ugo.umodels.URetailItem;
import rs.nom.dev.ugo.umodels.UTable;
import rs.nom.dev.ugo.util.Language;

public class Search extends javax.swing.JDialog {

    /**
     * Search kind passed on to TableModelRetailAll; the value 1 also selects the barcode title,
     * any other value the name-search title.
     */
    private int vrPret = 0;
    /**
     * Groups handed to SearchModel to limit the product search; may be null when built through the
     * two-argument constructor.
     */
    private final Collection<UProductGroup> productGroups;
    /**
     * Set only on the desktop path or the retail fallback; the order path of the OK button uses it
     * to place an order on its selectedTable.
     */
    private Kasa kasa;
    /**
     * Global dispatcher created in the constructor; every path that opens a child dialog or
     * disposes this one must remove it, or this dialog keeps reacting to keys pressed elsewhere.
     */
    private KeyEventDispatcher dispi;
    /**
     * The key names in the button labels are the shortcuts wired in the dispatcher; each shortcut
     * just calls doClick on the matching button.
     */
    JButton exit = new JButton(Language.get("Izlaz (ESC)"));
    JButton add = new JButton(Language.get("Dodaj nov(INS)"));
    JButton edit = new JButton(Language.get("Izmjena (F5)"));
    JButton ok = new JButton(Language.get("OK (Enter)"));
    JButton delete = new JButton(Language.get("Briši (DEL)"));
    JButton btnPrilozi = new JButton(Language.get("Prilozi"));

    /**
     * True when the dialog works with retail items; it changes the user lookup, the button rights,
     * the table model and the delete action.
     */
    boolean retail;

    /**
     * Retail item chosen with OK; stays null unless the OK button ran its retail branch.
     */
    URetailItem retailItemZaSlanje;
    /**
     * Set to true only together with retailItemZaSlanje, so a caller can tell a real pick from
     * closing with Esc.
     */
    boolean success = false;

    /**
     * Together with retail and isArticles, picks whether product or prilozi models (true, not
     * retail, not articles) or the retail item model is shown.
     */
    boolean isNotSearch = false;
    /**
     * With isNotSearch on the desktop path, switches the list, edit, add and delete to retail item
     * handling.
     */
    boolean isArticles = false;

    /**
     * za pretragu i tako to sa aricklima prilog
     */
    boolean isPrilozi = false;

    /**
     * Full name of the logged-in user, passed to every ProductForm opened from here.
     */
    String imeKonobara;

    /**
     * Delegates with isArticles and isPrilozi both false.
     */
    public Search(UTable t, java.awt.Frame parent, boolean modal, boolean isNotSearch, int vrstaPretrage, Collection<UProductGroup> productGroups, Kasa k, boolean birac, boolean retail) {
        this(t, parent, modal, isNotSearch, vrstaPretrage, productGroups, k, birac, retail, false);
    }

    /**
     * Builds a modal, parentless desktop dialog in prilozi mode: isNotSearch true, search kind 0,
     * no product groups, birac false, retail and isArticles false.
     */
    public Search(Kasa k, boolean isPrilozi) {
        this(null, null, true, true, 0, null, k, false, false, false, isPrilozi);
    }

    /**
     * Delegates with isPrilozi false.
     */
    public Search(UTable t, java.awt.Frame parent, boolean modal, boolean isNotSearch, int vrstaPretrage, Collection<UProductGroup> productGroups, Kasa k, boolean birac, boolean retail, boolean isArticles) {
        this(t, parent, modal, isNotSearch, vrstaPretrage, productGroups, k, birac, retail, isArticles, false);
    }

    /**
     * Full constructor; all other constructors end here. initComponents must run first, because
     * everything below uses rezLista, jTextField1 and jPanel1, which it creates.
     */
    public Search(UTable t, java.awt.Frame parent, boolean modal, boolean isNotSearch, int vrstaPretrage, Collection<UProductGroup> productGroups, Kasa k, boolean birac, boolean retail, boolean isArticles, boolean isPrilozi) {
        super(parent, modal);

        this.isNotSearch = isNotSearch;
        initComponents();

        this.retail = retail;
        // On the desktop path the user comes from UgoDesktopView; in retail mode UgoRetail is
        // tried first, and any exception falls back to the desktop user and also stores the Kasa.
        if (!retail) {
            kasa = k;
            imeKonobara = UgoDesktopView.getUser().getString("full_name");
        } else {
            try {
                imeKonobara = UgoRetail.getUser().getString("full_name");
            } catch (Exception e) {
                kasa = k;
                imeKonobara = UgoDesktopView.getUser().getString("full_name");
            }
        }
        this.isArticles = isArticles;
        this.isPrilozi = isPrilozi;

        // Adds 10 pixels to the default row height so rows are easier to hit on a touch screen.
        rezLista.setRowHeight(rezLista.getRowHeight() + 10);

        this.getContentPane().setBackground(new java.awt.Color(245, 244, 231));
        if (vrstaPretrage == 1) {
            this.setTitle(Language.get("Pretrage po šifri (samo artikli koji imaju barcode)"));
        } else {
            this.setTitle(Language.get("Pretraga po nazivu"));
        }
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Stored before doSearch runs, since TableModelRetailAll is built from vrPret.
        vrPret = vrstaPretrage;
        this.productGroups = productGroups;

        // Buttons sit at fixed x positions in jPanel1; ok and delete share x 360 and the retail
        // branch below moves ok to 520.
        add.setBounds(0, 5, 190, 80);
        add.setBackground(new java.awt.Color(92, 151, 70));
        add.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 18));
        add.setForeground(new java.awt.Color(255, 255, 255));

        edit.setBounds(200, 5, 150, 80);
        edit.setBackground(new java.awt.Color(255, 153, 0));
        edit.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 18));
        edit.setForeground(new java.awt.Color(255, 255, 255));

        ok.setBounds(360, 5, 150, 80);
        ok.setBackground(new java.awt.Color(92, 151, 70));
        ok.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 18));
        ok.setForeground(new java.awt.Color(255, 255, 255));

        exit.setBounds(800, 5, 150, 80);
        exit.setBackground(new java.awt.Color(0, 72, 255));
        exit.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 18));
        exit.setForeground(new java.awt.Color(255, 255, 255));

        delete.setBounds(360, 5, 150, 80);
        delete.setBackground(new java.awt.Color(255, 72, 0));
        delete.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 18));
        delete.setForeground(new java.awt.Color(255, 255, 255));

        btnPrilozi.setBounds(520, 5, 150, 80);
        btnPrilozi.setBackground(new java.awt.Color(255, 127, 0));
        btnPrilozi.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 18));
        btnPrilozi.setForeground(new java.awt.Color(255, 255, 255));
        // Opens the prilozi selection for the selected product; this button is added only in the
        // desktop product list, so the model is always a SearchModel here.
        btnPrilozi.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {

                int selektovana = rezLista.getSelectedRow();
                if (selektovana == -1) {
                    return;
                }

                // The dispatcher is taken off so keys typed in the child dialog do not click this
                // dialog's buttons, then re-added once setVisible returns.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);

                SearchModel sm = (SearchModel) rezLista.getModel();
                Product p = sm.products.get(selektovana);

                PriloziSelectionDialog pd = new PriloziSelectionDialog(p, null, true);
                pd.setVisible(true);

                KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            }
        });

        rezLista.setOpaque(true);
        rezLista.setFillsViewportHeight(true);
        rezLista.setBackground(java.awt.Color.WHITE);

        // On the desktop, add and edit are enabled only for users for whom isAdminOrGazda is true;
        // in retail mode both are always enabled.
        if (!retail) {
            edit.setEnabled(UgoDesktopView.getUser().isAdminOrGazda());
            add.setEnabled(UgoDesktopView.getUser().isAdminOrGazda());

        } else {

            add.setEnabled(true);
            edit.setEnabled(true);

        }

        jPanel1.add(exit);
        jPanel1.add(edit);
        jPanel1.add(add);

        jPanel1.setBackground(new java.awt.Color(245, 244, 231));

        // In picking mode (birac) the panel gets OK; otherwise it gets delete and, for the plain
        // desktop product list, the prilozi button.
        if (birac) {
            jPanel1.add(ok);
        } else {
            jPanel1.add(this.delete);
            if (!retail && isNotSearch && !isArticles && !isPrilozi) {  // u search-u prilozi samo da se dodaju
                jPanel1.add(this.btnPrilozi);
            }
        }

        // Sees each key event of the application while registered, before the focused component
        // does; returning false lets the event go on to normal dispatch.
        dispi = new KeyEventDispatcher() {

            @Override
            public boolean dispatchKeyEvent(java.awt.event.KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        // Enter only clicks OK in picking mode, and Delete below only clicks
                        // delete outside it, matching which of the two buttons was added.
                        if (e.getID() == KeyEvent.KEY_PRESSED && birac) {
                            ok.doClick();
                        }
                        break;
                    case KeyEvent.VK_ESCAPE:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            exit.doClick();
                        }
                        break;
                    case KeyEvent.VK_INSERT:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            add.doClick();
                        }
                        break;
                    case KeyEvent.VK_F5:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            edit.doClick();
                        }
                        break;
                    case KeyEvent.VK_DELETE:
                        if (e.getID() == KeyEvent.KEY_PRESSED && !birac) {
                            delete.doClick();
                        }
                        break;
                    // Moves the selection down one row with wrap-around when the table lacks
                    // focus, then gives it focus so later arrows are handled by the table itself.
                    // Example: 5 rows, row 4 selected: i = 5, 5 % 5 = 0, so row 0 is selected.
                    case KeyEvent.VK_DOWN:       // za sada ovo sluzi da bi se prebacivao lista

                        if (!rezLista.hasFocus() && rezLista.getRowCount() > 0 && e.getID() == KeyEvent.KEY_PRESSED) {
                            int i = rezLista.getSelectedRow();
                            i++;
                            i = i % rezLista.getRowCount();
                            rezLista.setRowSelectionInterval(i, i);
                            rezLista.requestFocus();

                        }
                        break;
                    // Moves up with wrap-around; adding the row count first keeps the remainder
                    // non-negative. Example: 5 rows, row 0 selected: i = -1, (-1 + 5) % 5 = 4, the
                    // last row.
                    case KeyEvent.VK_UP:


                        if (!rezLista.hasFocus() && rezLista.getRowCount() > 0 && e.getID() == KeyEvent.KEY_PRESSED) {
                            int i = rezLista.getSelectedRow();
                            i--;
                            i = (i + rezLista.getRowCount()) % rezLista.getRowCount();

                            rezLista.setRowSelectionInterval(i, i);
                            rezLista.requestFocus();

                        }
                        break;
                    // Any other key pulls focus back to the search field and marks the field as
                    // the event's source, so text can be typed without clicking the field first.
                    default:
                        /*
                         * DODATO DA BI CELO VREME KURSOR STAJAO U JTEXTFIELD
                         * DA NETREBA KLIKNUTI NA NJEGA PRE UNOSA TEKSTA
                         */
                        if (!jTextField1.hasFocus()) {
                            jTextField1.requestFocus();
                            e.setSource(jTextField1);

                        }



                        // Searching on release, not on press, runs after the field has taken the
                        // typed character, so criteria include it; modifier keys such as Shift
                        // also trigger a search.
                        if (e.getID() == KeyEvent.KEY_RELEASED) {
                            doSearch();
                        }
                }
                return false;
            }
        };

        // Registration happens once per dialog; the close handler, exit and OK remove it again.
        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);

        // Closing through the window frame bypasses exit, so the dispatcher is removed here as
        // well.
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent we) {

                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);

            }
        });

        // Refreshes the list each time the dialog regains focus, so changes made in a child form
        // show up as soon as that form closes.
        addWindowFocusListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowGainedFocus(java.awt.event.WindowEvent e) {

                doSearch();
            }
        });

        // Opens ProductForm for the selected row; the model class cast here must match the one
        // doSearch set for the same flags.
        edit.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ProductForm pf;

                int selektovana = rezLista.getSelectedRow();
                if (selektovana == -1) {
                    return;
                }

                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);

                // Desktop management list: retail items when isArticles, else a product or prilog
                // from the matching model; the last argument tells ProductForm whether the row is
                // a retail item.
                if (!retail && isNotSearch) { // izmjena proizvoda i priloga

                    if (isArticles) {
                        TableModelRetailAll sm = (TableModelRetailAll) rezLista.getModel();
                        URetailItem p = sm.listofall.get(selektovana);

                        pf = new ProductForm(p, null, true, imeKonobara, true);
                    } else {
                        Product p;
                        if (isPrilozi) {
                            SearchModelPrilozi sm = (SearchModelPrilozi) rezLista.getModel();
                            p = sm.prilozi.get(selektovana);
                        } else {
                            SearchModel sm = (SearchModel) rezLista.getModel();
                            p = sm.products.get(selektovana);
                        }

                        pf = new ProductForm(p, null, true, imeKonobara, false);
                    }

                } else {  // izmjena artikala

                    // Retail mode or desktop picking: doSearch always loads TableModelRetailAll
                    // for these flags.
                    TableModelRetailAll sm = (TableModelRetailAll) rezLista.getModel();
                    URetailItem p = sm.listofall.get(selektovana);

                    pf = new ProductForm(p, null, true, imeKonobara, true);
                }

                pf.setVisible(true);

                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            }
        });

        exit.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);

                dispose();

            }
        });

        // In picking mode adds the selected row: on the desktop as an order line on the current
        // table, in retail by handing the item back to the caller.
        ok.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                int selektovana = rezLista.getSelectedRow();
                if (selektovana == -1) {
                    return;
                }

                if (!retail && isNotSearch) { // za normative

                    SearchModel sm = (SearchModel) rezLista.getModel();
                    Product p = sm.products.get(selektovana);

                    // Orders one unit of the selected product by its id on kasa.selectedTable and
                    // tells the observers so the order views repaint.
                    SaleItem si = kasa.selectedTable.placeOrder(((Integer) p.getId()).intValue(), new BigDecimal(1), true);
                    kasa.notifyObservers(kasa.selectedTable);

                    // dodavanje default priloga
                    List<ProductPrilog> prilozi = ProductPrilog.find("product_id=?", p.getId());
                    // Applies only the first prilog flagged is_default to the new sale item, saves
                    // and commits it, refreshes the table and stops; products with none keep the
                    // sale item unchanged.
                    for (ProductPrilog pp : prilozi) {
                        if (!pp.getBoolean("is_default")) {
                            continue;
                        }
                        
                        si.setInteger("prilog_id", pp.getInteger("prilog_id"));
                        si.saveIt();
                        Base.commitTransaction();
                        
                        kasa.selectedTable.fireTableDataChanged();
                        kasa.notifyObservers(kasa.selectedTable);
                        break;
                    }

                    // Products flagged is_detalji_auto open the order details dialog for the new
                    // sale item straight away; the order is reloaded afterwards to pick up what
                    // the dialog saved.
                    if (p.getBoolean("is_detalji_auto")) {

                        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);

                        OrderDetailsDialog odd = new OrderDetailsDialog(null, true, si);

                        odd.setVisible(true);

                        kasa.selectedTable.reloadOrder();

                        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                    }

                } else { // za retail

                    TableModelRetailAll sm = (TableModelRetailAll) rezLista.getModel();
                    URetailItem p = sm.listofall.get(selektovana);

                    // The caller reads this item and the success flag after the dialog is
                    // disposed.
                    retailItemZaSlanje = p;
                    success = true;
                }

                // Removes the dispatcher before dispose so it no longer reacts to keys once the
                // dialog is gone.
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        // Opens an empty ProductForm; desktop product lists pass isPrilozi so the new entry is
        // created as a product or a prilog, all other modes create a retail item.
        add.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                ProductForm pf;
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                if (!retail && isNotSearch) {  // dodavanje proizvoda i normativa

                    if (isArticles) {
                        pf = new ProductForm(null, true, imeKonobara, true);
                    } else {
                        pf = new ProductForm(isPrilozi, null, true, imeKonobara, false);
                    }

                } else { // dodavanje artikala
                    pf = new ProductForm(null, true, imeKonobara, true);
                }

                pf.setVisible(true);
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            }
        });

        // Delete runs DeleteArticleAction whenever the list holds retail items, and
        // DeleteProductAction for the desktop product and prilozi lists.
        if (!retail) {
            if (isArticles) {  // brisanje proizvoda i normativa      
                delete.addActionListener(new DeleteArticleAction());
            } else {
                delete.addActionListener(new DeleteProductAction());
            }
        } else {  // brisanje artikala

            // In retail mode delete stays at x 360 and ok moves to 520, so the two do not overlap
            // if both are shown.
            this.delete.setBounds(360, 5, 150, 80);
            jPanel1.add(this.delete);

            ok.setBounds(520, 5, 150, 80);
            delete.addActionListener(new DeleteArticleAction());
        }

        doSearch();
    }

    /**
     * Deletes the selected product or prilog after confirmation, but only when no sale item refers
     * to it and, for a prilog, when no product has it linked.
     */
    class DeleteProductAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {

            int selektovana = rezLista.getSelectedRow();
            if (selektovana == -1) {
                return;
            }
            Product p;
            if (!isPrilozi) {
                SearchModel sm = (SearchModel) rezLista.getModel();
                p = sm.products.get(selektovana);
            } else {

                SearchModelPrilozi sm = (SearchModelPrilozi) rezLista.getModel();
                p = sm.prilozi.get(selektovana);
            }

            // The custom options are yes then no, so the returned index is 0 for yes, 1 for no and
            // -1 when the dialog is closed.
            int confirm = JOptionPane.showOptionDialog(null,
                    Language.get("Stvarno želite obrisati") + "\n" + p.getString("name"),
                    Language.get("Brisanje normativa"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, new String[]{Language.get("Da"), Language.get("Ne")}, null);

            if (confirm == 0) {

                // The cast expects the driver to return COUNT(*) as a Long; any count above zero
                // blocks the delete and only shows a message.
                Long num = (Long) Base.firstCell("SELECT COUNT(*) as num FROM sale_items WHERE product_id=?", p.getId());

                if (num > 0) {
                    JOptionPane.showMessageDialog(null, Language.get("Normativ postoji u računima.")
                            + "\n" + Language.get("Brisanje je moguće iza Nove godine!")
                            + "\n" + Language.get("Hvala što se pridržavate uputa."), "", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // A prilog is checked twice more: as prilog_id on sale items, then in
                    // product_prilozi; any nonzero count stops the delete.
                    if (isPrilozi) {
                        Long numPrilog = (Long) Base.firstCell("SELECT COUNT(*) as num FROM sale_items WHERE prilog_id=?", p.getId());
                        if (numPrilog > 0) {
                            JOptionPane.showMessageDialog(null, Language.get("Normativ postoji u računima.")
                                    + "\n" + Language.get("Brisanje je moguće iza Nove godine!")
                                    + "\n" + Language.get("Hvala što se pridržavate uputa."), "", JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            Long numPrilogProduct = (Long) Base.firstCell("SELECT COUNT(*) as num FROM product_prilozi WHERE prilog_id=?", p.getId());
                            if (numPrilogProduct > 0) {
                                JOptionPane.showMessageDialog(null, Language.get("Prilog je dodan na normativ."), "", JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                // Delete and commit, then close through exit so the dispatcher is
                                // removed too.
                                p.delete();
                                Base.commitTransaction();
                                exit.doClick();
                            }
                        }
                    } else {

                        p.delete();
                        Base.commitTransaction();
                        exit.doClick();

                    }
                }

            }
        }
    }

    /**
     * Deletes the article behind the selected retail item after confirmation; in retail mode it
     * must have no retail items, on the desktop it must have no product items and no receiving
     * items.
     */
    class DeleteArticleAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {

            int selektovana = rezLista.getSelectedRow();
            if (selektovana == -1) {
                return;
            }

            TableModelRetailAll sm = (TableModelRetailAll) rezLista.getModel();
            Article a = sm.listofall.get(selektovana).getArticle();

            int confirm = JOptionPane.showOptionDialog(null,
                    Language.get("Stvarno želite obrisati") + "\n" + a.getString("name"),
                    Language.get("Brisanje artikla"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, new String[]{Language.get("Da"), Language.get("Ne")}, null);

            if (confirm == 0) {

                // num keeps the last count looked up and message is set only when that count is
                // above zero, so the check after the branches decides between the message and the
                // delete.
                Long num = 0L;
                String message = "";

                if (retail) {

                    num = (Long) Base.firstCell("SELECT COUNT(*) as num FROM retail_items WHERE article_id=?", a.getId());

                    if (num > 0) {
                        message = Language.get("Artikl postoji u računima.")
                                + "\n" + Language.get("Brisanje je moguće iza Nove godine!")
                                + "\n" + Language.get("Hvala što se pridržavate uputa.");
                    }

                } else {
                    // Product items are checked first; receiving items are queried only when that
                    // count is zero, so at most one message is built.
                    num = (Long) Base.firstCell("SELECT COUNT(*) as num FROM product_items WHERE article_id=?", a.getId());

                    if (num > 0) {
                        message = Language.get("Artikl postoji u normativima.")
                                + "\n" + Language.get("Uklonite ga iz normativa")
                                + "\n" + Language.get("ili obrišite normativ koji ga koristi!")
                                + "\n" + Language.get("Hvala što se pridržavate uputa.");
                    } else {

                        num = (Long) Base.firstCell("SELECT COUNT(*) as num FROM receiving_items WHERE article_id=?", a.getId());

                        if (num > 0) {
                            message = Language.get("Artikl postoji u primke.")
                                    + "\n" + Language.get("Brisanje je moguće iza Nove godine!")
                                    + "\n" + Language.get("Hvala što se pridržavate uputa.");
                        }

                    }
                }

                // Example: 0 product items and 3 receiving items leave num at 3 with the receiving
                // message, so nothing is deleted.
                if (num > 0) {
                    JOptionPane.showMessageDialog(null, message, "", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    a.delete();
                    Base.commitTransaction();
                    exit.doClick();
                }
            }
        }
    }

    /**
     * Rebuilds the table model from the current field text each call instead of filtering the old
     * one, so each keystroke, focus gain and construction runs a new query.
     */
    private void doSearch() {
        String criteria = jTextField1.getText();

        // Flags pick the model: SearchModel or SearchModelPrilozi for the desktop product lists,
        // TableModelRetailAll for every other mode.
        if (!retail && isNotSearch && !isArticles) {

            if (!isPrilozi) {

                rezLista.setModel(new SearchModel(productGroups, criteria));

            } else {

                rezLista.setModel(new SearchModelPrilozi(criteria));

            }

        } else {

            rezLista.setModel(new TableModelRetailAll(criteria, vrPret));

            rezLista.setEnabled(true);
            rezLista.setOpaque(true);
            rezLista.setFillsViewportHeight(true);
            rezLista.setBackground(java.awt.Color.WHITE);
            // Sets widths for columns 0 to 4, so TableModelRetailAll must provide at least five
            // columns.
            rezLista.getColumnModel().getColumn(0).setPreferredWidth(120);
            rezLista.getColumnModel().getColumn(1).setPreferredWidth(270);
            rezLista.getColumnModel().getColumn(2).setPreferredWidth(100);
            rezLista.getColumnModel().getColumn(3).setPreferredWidth(70);
            rezLista.getColumnModel().getColumn(4).setPreferredWidth(103);

        }

        rezLista.setEnabled(true);
        // Selecting the first match lets Enter or the buttons act on it at once; an empty result
        // leaves nothing selected and the button actions return early.
        if (rezLista.getRowCount() > 0) {
            rezLista.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Meaningful only after the dialog closes; true only when OK took the retail branch.
     */
    public boolean isSuccessfull() {
        return success;
    }

    /**
     * Null unless OK picked a retail item.
     */
    public URetailItem getRetailItemZaSlanje() {
        return retailItemZaSlanje;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the search field, the table inside its scroll pane and the button panel, then
        // stacks them vertically: field 45 high, table 231 preferred, panel takes the rest.
        jTextField1 = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        rezLista = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jTextField1.setFont(new java.awt.Font("Arial", 0, 18)); // NOI18N
        jTextField1.setName("jTextField1"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        rezLista.setFont(new java.awt.Font("Arial", 0, 20)); // NOI18N
        // Placeholder model; doSearch replaces it before the dialog is shown.
        rezLista.setModel(new javax.swing.table.DefaultTableModel());
        rezLista.setName("rezLista"); // NOI18N
        jScrollPane1.setViewportView(rezLista);

        jPanel1.setName("jPanel1"); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 969, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 112, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 969, Short.MAX_VALUE)
                .addComponent(jTextField1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 969, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 231, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jPanel1;
    /**
     * The scroll pane holds rezLista, so long result lists scroll while the button panel stays
     * visible.
     */
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Search criteria field; the dispatcher keeps focus here and doSearch reads its text.
     */
    private javax.swing.JTextField jTextField1;
    /**
     * Result table; its model class changes with the mode flags, and each action casts it to the
     * class doSearch set.
     */
    private javax.swing.JTable rezLista;
    // End of variables declaration//GEN-END:variables
}
