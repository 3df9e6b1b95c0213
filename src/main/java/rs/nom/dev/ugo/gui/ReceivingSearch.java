/*
 * Lets the user search stock documents of one of five types chosen in a combo box, preview the
 * selected one as text, and post, unpost, add, edit or print it. doSearch rebuilds the table model
 * from the search field text and the combo index. select copies the selected row into the shared
 * fields selectedReceiving, selektovana and text, refreshes the preview, and calls checkEdit to
 * enable the buttons according to the posted flag. A key dispatcher registered with the global
 * KeyboardFocusManager routes shortcut keys to the buttons, sends other keys to the search field
 * and reruns the search on each release. Posting and unposting change Article stock amounts, and
 * posting a first-type document also changes buy and sale prices, inside one ActiveJDBC
 * transaction per document.
 */
package rs.nom.dev.ugo.gui;

import java.awt.Color;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.JButton;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.Kasa;
import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Article;
import rs.nom.dev.ugo.models.Receiving;
import rs.nom.dev.ugo.models.ReceivingItem;
import rs.nom.dev.ugo.print.AsciiDocMaker;
import rs.nom.dev.ugo.print.AsciiDocMakerRetail;
import rs.nom.dev.ugo.print.UgoPrintClient;
import rs.nom.dev.ugo.util.JTextFieldWithPlaceholder;
import rs.nom.dev.ugo.util.Language;

/**
 * Dialog for searching Receivings
 */
public class ReceivingSearch extends javax.swing.JDialog {

    /**
     * Global key handler created in the constructor. While it is registered it sees key events for
     * every window of the application, so it is removed while a ReceivingForm is open and whenever
     * this dialog closes.
     */
    private KeyEventDispatcher dispi;
    /**
     * Receiving of the row last seen selected by select(). It is the very object held in the table
     * model's receivings list, so setting its posted flag here also changes that list entry
     * without a new query.
     */
    Receiving selectedReceiving;
    /**
     * Row index captured by select(), or -1 when no row is selected; the post and unpost handlers
     * do nothing in that case. The edit and label handlers declare their own local variable of the
     * same name instead of using this one.
     */
    int selektovana = 0;
    /**
     * Preview text of the last selected receiving. It is kept when the selection becomes empty, so
     * the preview then still shows the previous document.
     */
    String text;
    /**
     * Passed unchanged to every ReceivingForm this dialog opens.
     */
    Kasa kasa;

    /**
     * Replaces the hard-coded texts set by initComponents with Language.get lookups of the same
     * strings. It must run after initComponents, which creates the components it writes to.
     */
    private void translate() {
        jButtonPost.setText(Language.get("Proknjiži"));
        jButtonUnpost.setText(Language.get("Otknjiži"));
        add.setText(Language.get("Dodaj"));
        edit.setText(Language.get("Izmjeni"));
        print.setText(Language.get("Detaljan ispis"));
        printLabels.setText(Language.get("Ispis labela"));
        printLabels_mini.setText(Language.get("Sažeti ispis"));
        exit.setText(Language.get("Izlaz"));
        jLabel5.setText(Language.get("F5-Izmjeni         INS-Dodaj          Esc-Izlaz"));
        jLabel6.setText(Language.get("F3-Ispis labela   F4-Ispis"));

        // The model is rebuilt with translated labels in the same order, because the selected
        // index, not the label, is what the code passes on as the document type to
        // SearchModelReceivings, ReceivingForm and the post and unpost branches. This runs before
        // the combo's action listener is added, so swapping the model here starts no search.
        jComboBoxDocType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{
            Language.get("Primke"),
            Language.get("Otpisi"),
            Language.get("Povratnice"),
            Language.get("Medjuskl."),
            Language.get("Inventure")
        }));
        jComboBoxDocType.setToolTipText(Language.get("Izaberite prikaz"));

        jButtonPost.setToolTipText(Language.get("Proknjiži označenu primku"));
        jButtonUnpost.setToolTipText(Language.get("Otknjiži označenu primku"));
        add.setToolTipText(Language.get("Dodaj novu primku"));
        edit.setToolTipText(Language.get("Izmjeni označenu primku"));
        print.setToolTipText(Language.get("Ispis primke - F4"));
        printLabels.setToolTipText(Language.get("Ispis labela primke - F3"));
        printLabels_mini.setToolTipText(Language.get("Sažeti ispis - F2"));
    }

    /**
     * Builds the components, installs the key dispatcher and all listeners, fills the table with
     * doSearch and highlights the first row; kasa is only stored for the forms opened by add and
     * edit.
     */
    public ReceivingSearch(java.awt.Frame parent, boolean modal, Kasa kasa) {
        super(parent, modal);
        this.initComponents();
        this.translate();
        setLocationRelativeTo(null);
        this.kasa = kasa;
        getContentPane().setBackground(new java.awt.Color(245, 244, 231));
        setTitle(Language.get("Pretraga(naziv/barcode) i pregled primki/otpisa/povr/medjuskl"));
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Sets up the preview area again with a fixed-width font and read-only, wrapped text, so
        // the ASCII output of AsciiDocMaker keeps its character columns.
        TxtPreview.setColumns(20);
        TxtPreview.setFont(new java.awt.Font("Courier New", 0, 13)); // NOI18N
        TxtPreview.setRows(5);
        TxtPreview.setName("TxtPreview"); // NOI18N
        TxtPreview.setVisible(true);
        TxtPreview.setEditable(false);
        TxtPreview.setLineWrap(true);
        // Most cases act only on KEY_PRESSED, so a shortcut fires once rather than again on
        // release. The exceptions are the arrow cases, which call select() for every event, and
        // the default case, which searches on release.
        dispi = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(final KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            exit.doClick();
                        }
                        break;

                    // Moves to the previous document type and wraps from the first entry to the
                    // last. With 5 items, index 0 gives (-1 + 5) % 5 = 4. Changing the index fires
                    // the combo's action listener, which reruns doSearch and select.
                    case KeyEvent.VK_PAGE_UP:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            int i = jComboBoxDocType.getSelectedIndex();
                            i = i - 1;
                            i = (i + jComboBoxDocType.getItemCount()) % jComboBoxDocType.getItemCount();
                            jComboBoxDocType.setSelectedIndex(i);
                            jComboBoxDocType.requestFocus();
                        }
                        break;
                    // Moves to the next document type and wraps from the last entry to the first.
                    // Index 4 becomes 5, which equals the count and is reset to 0.
                    case KeyEvent.VK_PAGE_DOWN:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            int i = jComboBoxDocType.getSelectedIndex();
                            if (i < jComboBoxDocType.getItemCount()) {
                                i = i + 1;
                            }
                            if (i == jComboBoxDocType.getItemCount()) {
                                i = 0;
                            }
                            jComboBoxDocType.setSelectedIndex(i);
                            jComboBoxDocType.requestFocus();
                        }
                        break;
                    // Moves the selection only when the table does not already have focus, so the
                    // table's own arrow handling is not doubled. With 3 rows, row 0 becomes (-1 +
                    // 3) % 3 = 2, the last row. The table then takes focus, so later presses are
                    // handled by the table itself.
                    case KeyEvent.VK_UP:
                        if (!rezLista.hasFocus() && (rezLista.getRowCount() > 0)) {
                            if (e.getID() == KeyEvent.KEY_PRESSED) {
                                int i = rezLista.getSelectedRow();
                                i--;
                                i = (i + rezLista.getRowCount()) % rezLista.getRowCount();
                                rezLista.setRowSelectionInterval(i, i);
                                rezLista.requestFocus();
                            }
                        }
                        // Runs for every UP event, pressed or released and whether or not the
                        // table has focus, so the preview also follows moves that the table made
                        // on its own.
                        select();
                        break;
                    case KeyEvent.VK_DOWN:
                        // Same as UP, but downwards. With no selection (-1) the index becomes 0,
                        // and from the last row n - 1 it wraps to n % n = 0.
                        if (!rezLista.hasFocus() && (rezLista.getRowCount() > 0)) {
                            if (e.getID() == KeyEvent.KEY_PRESSED) {
                                int i = rezLista.getSelectedRow();
                                i++;
                                i = i % rezLista.getRowCount();
                                rezLista.setRowSelectionInterval(i, i);
                                rezLista.requestFocus();
                            }
                        }
                        select();
                        break;
                    case KeyEvent.VK_F5:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            edit.doClick();
                        }
                        break;
                    case KeyEvent.VK_INSERT:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            add.doClick();
                        }
                        break;
                    case KeyEvent.VK_F2:  // MINI ISPIS
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            printLabels_mini.doClick();
                        }
                        break;
                    case KeyEvent.VK_F3:   // ispis labela
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            printLabels.doClick();
                        }
                        break;
                    case KeyEvent.VK_F4:
                        if (e.getID() == KeyEvent.KEY_PRESSED) {
                            print.doClick();
                        }
                        break;
                    // Any other key, including KEY_TYPED events, whose key code is undefined, is
                    // aimed at the search field, and focus is requested there first if the field
                    // lacks it.
                    default:
                        if (!jTextField1.hasFocus()) {
                            jTextField1.requestFocus();
                            e.setSource(jTextField1);
                        }
                        // By the time a key is released, its KEY_TYPED event has normally been
                        // processed, so the text that doSearch reads includes the new character.
                        // Each release, even of a modifier key, rebuilds the model and resets the
                        // selection to the first row.
                        if (e.getID() == KeyEvent.KEY_RELEASED) {
                            // put a throttle here
                            doSearch();
                            select();

                        }
                        break;

                }
                // Returning false lets every event continue through normal dispatch, so the
                // focused component still gets it after the shortcut action has run.
                return false;
            }
        };
        //Oblikovanje komponenti
        print.setEnabled(true);
        print.setBackground(new java.awt.Color(92, 151, 70));
        print.setForeground(new java.awt.Color(255, 255, 255));
        edit.setEnabled(true);
        edit.setBackground(new java.awt.Color(255, 153, 0));
        edit.setFont(new java.awt.Font("Arial", 0, 18)); // NOI18N
        edit.setForeground(new java.awt.Color(255, 255, 255));
        add.setEnabled(true);
        add.setBackground(new java.awt.Color(92, 151, 70));
        add.setFont(new java.awt.Font("Arial", 0, 18)); // NOI18N
        add.setForeground(new java.awt.Color(255, 255, 255));
        // With the global setting general.materijalno off, the add button is disabled and hidden.
        // INS still calls add.doClick, which has no effect on a disabled button.
        if (!(UgoConfig.readBoolGlobal("general.materijalno"))) {
            add.setEnabled(false);
            add.setVisible(false);
        }
        printLabels.setEnabled(true);
        printLabels.setBackground(new java.awt.Color(92, 151, 70));
        printLabels.setFont(new java.awt.Font("Arial", 0, 14)); // NOI18N
        printLabels.setForeground(new java.awt.Color(255, 255, 255));
        printLabels_mini.setEnabled(true);
        printLabels_mini.setBackground(new java.awt.Color(92, 151, 70));
        printLabels_mini.setFont(new java.awt.Font("Arial", 0, 14)); // NOI18N
        printLabels_mini.setForeground(new java.awt.Color(255, 255, 255));
        exit.setBackground(new java.awt.Color(255, 72, 0));
        exit.setFont(new java.awt.Font("Arial", 0, 18)); // NOI18N
        exit.setForeground(new java.awt.Color(255, 255, 255));
        // Registered only after the buttons exist and are styled, because the handler clicks them.
        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
        rezLista.setEnabled(true);
        rezLista.setOpaque(true);
        rezLista.setFillsViewportHeight(true);
        rezLista.setBackground(Color.WHITE);
        // listeneri
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent we) {
                // Closing from the window frame unregisters the handler. dispose() raises no
                // windowClosing event, so the exit and print handlers remove it themselves before
                // they call dispose.
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
            }
        });
        // Each time the dialog regains focus, such as after a ReceivingForm opened from here
        // closes, the list is queried again and the preview refreshed, so edited and new documents
        // show up.
        addWindowFocusListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowGainedFocus(java.awt.event.WindowEvent e) {
                doSearch();
                select();
            }
        });
        edit.addActionListener(new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Without a selected row there is nothing to edit, and the handler stays
                // registered.
                if (rezLista.getSelectedRow() == -1) {
                    return;
                }
                // The handler is removed while the form is shown, so keys typed there do not
                // trigger this dialog's shortcuts. It is put back after setVisible returns.
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                int selektovana = rezLista.getSelectedRow();
                SearchModelReceivings sm = (SearchModelReceivings) rezLista.getModel();
                // The view row index is used directly as an index into the model's receivings
                // list, which assumes the table is neither sorted nor filtered.
                Receiving p = sm.receivings.get(selektovana);
                // The combo index tells the form which document type it is editing.
                ReceivingForm pf = new ReceivingForm(p, null, true, kasa, jComboBoxDocType.getSelectedIndex());
                pf.setVisible(true);
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
            }
        });
        add.addActionListener(new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                // The form is opened without an existing receiving and with the current document
                // type. The handler is removed around it in the same way as for edit, and the
                // table is told its data changed afterwards.
                ReceivingForm pf = new ReceivingForm(null, true, kasa, jComboBoxDocType.getSelectedIndex());
                pf.setVisible(true);
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispi);
                ((SearchModelReceivings) rezLista.getModel()).fireTableDataChanged();
            }
        });
        // First fill of the table. It runs before any select() call below, so the casts to
        // SearchModelReceivings find the model that doSearch installed rather than the empty
        // placeholder from initComponents.
        doSearch();
        exit.addActionListener(new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                // Unregisters before dispose for the same reason as the print handlers, since
                // dispose raises no windowClosing.
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        /////////PROKNJIZI
        jButtonPost.addActionListener(new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                // select() refreshes selektovana and selectedReceiving from the current row, so
                // the document that gets posted is the one highlighted now.
                select();
                if (selektovana >= 0) {
                    // Updejt artikle
                    Base.openTransaction();
                    // All article updates and the posted flag are written in one transaction. A
                    // RuntimeException from any step rolls them all back and is rethrown to the
                    // Swing event thread.
                    try {
                    // Items are loaded by the receiving's id. Each item names one Article by
                    // article_id, and that article is read, changed and saved once per item.
                    List<ReceivingItem> recItems = ReceivingItem.find("receiving_id=" + selectedReceiving.getInteger("id"));
                    for (ReceivingItem ri : recItems) {
                        Article a = Article.findById(ri.getInteger("article_id"));
                        // A missing stock amount counts as zero, so the additions and subtractions
                        // below always have a value to work on.
                        if (a.get("amount") == null) {
                            a.setBigDecimal("amount", BigDecimal.ZERO);
                        }
                        BigDecimal warehouseAmount = a.getBigDecimal("amount");
                        BigDecimal newAmount = BigDecimal.ZERO;
                        // Only the first document type adds stock and recalculates prices. Every
                        // other type removes stock.
                        if (jComboBoxDocType.getSelectedIndex() == 0) {
                            // Kod primki i artiklu azuriraj nabavnu cijenu
                            newAmount = warehouseAmount.add(ri.getBigDecimal("amount"));
                            BigDecimal newPriceBuy = BigDecimal.ZERO;

                            // Weighted average of the old stock and the received quantity at the
                            // item's net price, with the discount percent first divided by 100 to
                            // four decimals. Example: stock 10 at 5.00 plus 10 received at 8.00
                            // with discount 25 gives a net price of 8.00 × 0.75 = 6.00, and then
                            // (10 × 5.00 + 10 × 6.00) / 20 = 5.5000, rounded half-up to four
                            // decimals.
                            if (warehouseAmount.add(ri.getBigDecimal("amount")).compareTo(BigDecimal.ZERO) > 0) {
                                newPriceBuy = (warehouseAmount.multiply(a.getBigDecimal("price_buy"))
                                        .add(ri.getBigDecimal("price_buy")
                                                .multiply(BigDecimal.ONE
                                                        .subtract(ri.getBigDecimal("discount").divide(new BigDecimal(100), 4, RoundingMode.HALF_UP)))
                                                .multiply(ri.getBigDecimal("amount")))).divide(warehouseAmount.add(ri.getBigDecimal("amount")), 4, RoundingMode.HALF_UP);
                            } else {
                                // When stock plus the received quantity is zero or negative, the
                                // average would divide by a non-positive total, so the buy price
                                // becomes the item's net price alone. For example, 8.00 with
                                // discount 25 gives 6.00.
                                newPriceBuy = ri.getBigDecimal("price_buy")
                                        .multiply(BigDecimal.ONE
                                                .subtract(ri.getBigDecimal("discount").divide(new BigDecimal(100), 4, RoundingMode.HALF_UP)));
                            }

                            a.setBigDecimal("price_buy", newPriceBuy);//Prosjecna nabavna cijena
                            // The sale price is taken from the item whenever it differs from the
                            // article's current one.
                            if (ri.getBigDecimal("price_sell").compareTo(a.getBigDecimal("price_sell"))!=0) {
                                a.setBigDecimal("price_sell", ri.getBigDecimal("price_sell"));
                            }
                        } else { //Ako nije primka (inventura, stanje, medjusklad) samo azuriraj kolicinu
                            // Other document types take the absolute item quantity off stock
                            // whatever its sign. Stock 10 with an item amount of 3 or -3 leaves 7.
                            newAmount = warehouseAmount.subtract(ri.getBigDecimal("amount").abs());
                        }
                        // For articles flagged isService the stock amount is left unchanged, but
                        // buy and sale prices from a first-type document are still saved below.
                        if (!a.getBoolean("isService")) {
                            a.setBigDecimal("amount", newAmount);
                        }

                        a.saveIt();
                    }

                    // Update flag da Primka jeste proknjizena
                    selectedReceiving.setBoolean("posted", true);
                    // The posted flag is saved in the same transaction as the stock changes, so
                    // the flag and the changes commit or roll back together.
                    selectedReceiving.saveIt();
                    Base.commitTransaction();
                    } catch (RuntimeException ex) {
                        Base.rollbackTransaction();
                        throw ex;
                    }
                    ((SearchModelReceivings) rezLista.getModel()).fireTableDataChanged();
                    // fireTableDataChanged clears the table's selection, so the same row is
                    // selected again. select() then refreshes the preview, and through checkEdit
                    // it disables post and enables unpost.
                    rezLista.setRowSelectionInterval(selektovana, selektovana);
                    select();
                }
            }
        });
        /////////OTKNJIZI
        jButtonUnpost.addActionListener(new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                // Unposting reverses the stock changes. The posted flag is cleared first, inside
                // the same transaction as the article updates.
                select();
                if (selektovana >= 0) { // osim ako nemamo records
                    Base.openTransaction();
                    try {
                    // Set flag da nije proknjizena
                    selectedReceiving.setBoolean("posted", false);
                    selectedReceiving.saveIt();
                    // Updejt artikle
                    List<ReceivingItem> recItems = ReceivingItem.find("receiving_id=" + selectedReceiving.getInteger("id"));
                    // The article amount is read without the null check that posting does, so the
                    // article must already have a stock amount.
                    for (ReceivingItem ri : recItems) {
                        Article a = Article.findById(ri.getInteger("article_id"));
                        BigDecimal warehouseAmount = a.getBigDecimal("amount");
                        BigDecimal newAmount = BigDecimal.ZERO;
                        // Service articles are skipped entirely, which matches posting, which
                        // never changed their amount.
                        if (a.getBoolean("isService") == false) {  // not a service - ima stvari u magacinu
                            switch (jComboBoxDocType.getSelectedIndex()) {
                                case 0: // Vraca amount sa primke, nabavna cijena se ne mijenja
                                    // For the first type the received quantity is taken back off
                                    // stock, but the average buy price set at posting is not
                                    // restored. Stock 20 after posting 10 returns to 10, while
                                    // price_buy stays at 5.5000.
                                    newAmount = warehouseAmount.subtract(ri.getBigDecimal("amount"));
                                    break;
                                case 1:
                                    // Types 1 to 4 give back the absolute quantity that posting
                                    // removed. Stock 7 with an item amount of 3 or -3 returns to
                                    // 10.
                                    newAmount = warehouseAmount.add(ri.getBigDecimal("amount").abs());
                                    break;

                                case 2:
                                    newAmount = warehouseAmount.add(ri.getBigDecimal("amount").abs());
                                    break;
                                case 3:
                                    newAmount = warehouseAmount.add(ri.getBigDecimal("amount").abs());
                                    break;

                                case 4:
                                    newAmount = warehouseAmount.add(ri.getBigDecimal("amount").abs());
                                    break;
                                default:
                                    break;
                            }

                            a.setBigDecimal("amount", newAmount);
                            a.saveIt();
                        }

                    }
                    // The commit covers both the cleared flag and every article change made above.
                    Base.commitTransaction();
                    } catch (RuntimeException ex) {
                        Base.rollbackTransaction();
                        throw ex;
                    }
                    ((SearchModelReceivings) rezLista.getModel()).fireTableDataChanged();
                    // The row is selected again only if the table still has rows, because
                    // setRowSelectionInterval on an empty table would fail.
                    if (rezLista.getRowCount() > 0) {
                        rezLista.setRowSelectionInterval(selektovana, selektovana);
                    }
                    select();
                }

            }
        });
        ////// DETALJAN ISPIS DETALJAN ISPIS
        print.addActionListener(new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                // select() runs first so that the shared preview state matches the row that is
                // printed.
                select();
                String text;
                SearchModelReceivings sm = (SearchModelReceivings) rezLista.getModel();
                selectedReceiving = sm.receivings.get(rezLista.getSelectedRow());
                // The document text is built by id with the flag set to true, whereas select()
                // builds the preview with false. The result is then handed to UgoPrintClient.
                text = AsciiDocMaker.makeReceiving(selectedReceiving.getInteger("id"), true);
                UgoPrintClient.sendToPrint(text);
                // Each print action ends the dialog. The handler is removed first because
                // dispose() raises no windowClosing event.
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });
        printLabels.addActionListener(new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                select();
                // The label prints take the receiving straight from the selected row and pass the
                // Receiving object itself rather than its id.
                int selektovana = rezLista.getSelectedRow();
                SearchModelReceivings sm = (SearchModelReceivings) rezLista.getModel();
                Receiving p = sm.receivings.get(selektovana);
                String text;
                text = AsciiDocMakerRetail.makeReceivingsLabels(p, null);
                UgoPrintClient.sendToPrint(text);
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });
        ///// MINI ISPIS
        printLabels_mini.addActionListener(new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                select();
                int selektovana = rezLista.getSelectedRow();
                SearchModelReceivings sm = (SearchModelReceivings) rezLista.getModel();
                Receiving p = sm.receivings.get(selektovana);
                String s;
                // The short print is built from the same Receiving object by AsciiDocMakerRetail
                // and sent to the printer like the other two print actions.
                s = AsciiDocMakerRetail.makeReceivingLabelsMini(p);
                UgoPrintClient.sendToPrint(s);
                java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispi);
                dispose();
            }
        });

        ///// COMBOBOX DOK TIP
        jComboBoxDocType.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Only a selection change, with the default "comboBoxChanged" command, reruns the
                // search. Any other action command from the combo is ignored.
                if ("comboBoxChanged".equals(e.getActionCommand())) {
                    doSearch();
                    select();
                }
            }
        });
        // table listener
        rezLista.addMouseListener(new java.awt.event.MouseAdapter() {
            // A mouse click may have moved the selection, so select() brings the preview and the
            // button states in line with it.
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                select();
            }
        });
        // doSearch above has already selected row 0 if rows exist, so select() fills the preview
        // from that row. Setting row 0 again keeps the first row highlighted when the dialog
        // opens.
        select();
        if (rezLista.getRowCount() > 0) {
            rezLista.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Copies the selected row into the shared fields and builds the preview by passing
     * AsciiDocMaker.makeReceiving(id, false) through mkPreview. It ends with checkEdit, and every
     * path that changes the selection calls it.
     */
    private void select() {
        rezLista.setEnabled(true);
        selektovana = rezLista.getSelectedRow();
        SearchModelReceivings sm = (SearchModelReceivings) rezLista.getModel();
        // With no selected row, selectedReceiving and text keep their previous values, so the
        // preview and the button states do not change.
        if (selektovana >= 0) {
            selectedReceiving = sm.receivings.get(selektovana);
            text = AsciiDocMaker.mkPreview(AsciiDocMaker.makeReceiving(selectedReceiving.getInteger("id"), false));
        }
        TxtPreview.setText(text);
        checkEdit();
    }

    /**
     * Each call creates a fresh SearchModelReceivings from the search field text and the combo
     * index. Replacing the model drops the selection, so the first row is selected again when
     * there are rows.
     */
    private void doSearch() {
        String criteria = "";
        criteria = jTextField1.getText();
        // Setting a new model also discards whatever selection and scroll position the old model
        // had.
        rezLista.setModel(new SearchModelReceivings(criteria, jComboBoxDocType.getSelectedIndex()));
        rezLista.setEnabled(true);
        if (rezLista.getRowCount() > 0) {
            rezLista.setRowSelectionInterval(0, 0);
        }
    }

    //Proknjizenu primku ne mozemo editovati 
    private void checkEdit() {
        // Until a receiving has been selected, the buttons keep the enabled state set in the
        // constructor.
        if (selectedReceiving != null) {
            // A posted receiving can only be unposted: edit and post are disabled and unpost is
            // enabled. With edit disabled, F5 calls doClick on a disabled button and nothing
            // happens.
            edit.setEnabled(!selectedReceiving.getBoolean("posted"));
            jButtonPost.setEnabled(!selectedReceiving.getBoolean("posted"));
            jButtonUnpost.setEnabled(selectedReceiving.getBoolean("posted"));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates the components with source-language texts, which translate() overwrites later.
        // In the layout the preview sits on the left, the search field and combo sit above the
        // table on the right, and the button panel runs along the bottom. pack() sizes the dialog
        // to that layout.
        jScrollPane1 = new javax.swing.JScrollPane();
        rezLista = new javax.swing.JTable();
        jScrollPane2 = new javax.swing.JScrollPane();
        TxtPreview = new javax.swing.JTextArea();
        // Search field that shows a translated placeholder while it is empty.
        jTextField1 = new JTextFieldWithPlaceholder(Language.get("Pretraga po nazivu/barcode"));
        jComboBoxDocType = new javax.swing.JComboBox<>();
        jPanel1 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        add = new javax.swing.JButton();
        printLabels_mini = new javax.swing.JButton();
        printLabels = new javax.swing.JButton();
        edit = new javax.swing.JButton();
        exit = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        jButtonUnpost = new javax.swing.JButton();
        jButtonPost = new javax.swing.JButton();
        print = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        rezLista.setBackground(new java.awt.Color(245, 244, 231));
        rezLista.setFont(new java.awt.Font("Arial", 0, 15)); // NOI18N
        // Empty placeholder model. doSearch replaces it before any code casts the model to
        // SearchModelReceivings.
        rezLista.setModel(new javax.swing.table.DefaultTableModel());
        rezLista.setName("rezLista"); // NOI18N
        jScrollPane1.setViewportView(rezLista);

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        TxtPreview.setColumns(20);
        TxtPreview.setRows(5);
        TxtPreview.setName("TxtPreview"); // NOI18N
        jScrollPane2.setViewportView(TxtPreview);

        jTextField1.setFont(new java.awt.Font("Arial", 0, 18)); // NOI18N
        jTextField1.setName("jTextField1"); // NOI18N

        jComboBoxDocType.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        // Five visible rows let all five document types show without scrolling.
        jComboBoxDocType.setMaximumRowCount(5);
        jComboBoxDocType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Primke", "Otpisi", "Povratnice", "Medjuskl.", "Inventure"}));
        jComboBoxDocType.setToolTipText("Izaberite prikaz");
        jComboBoxDocType.setName("jComboBoxDocType"); // NOI18N

        jPanel1.setBackground(new java.awt.Color(245, 244, 231));
        jPanel1.setName("jPanel1"); // NOI18N

        jLabel5.setForeground(new java.awt.Color(102, 0, 51));
        jLabel5.setText("F5-Izmjeni         INS-Dodaj          Esc-Izlaz");
        jLabel5.setName("jLabel5"); // NOI18N

        add.setText("Dodaj");
        add.setToolTipText("Dodaj novu primku");
        add.setName("add"); // NOI18N

        printLabels_mini.setText("Sažeti ispis");
        printLabels_mini.setToolTipText("Sažeti ispis - F2");
        printLabels_mini.setName("printLabels_mini"); // NOI18N

        printLabels.setText("Ispis labela");
        printLabels.setToolTipText("Ispis labela primke - F3");
        printLabels.setName("printLabels"); // NOI18N

        edit.setText("Izmjeni");
        edit.setToolTipText("Izmjeni označenu primku");
        edit.setName("edit"); // NOI18N

        exit.setText("Izlaz");
        exit.setName("exit"); // NOI18N

        jLabel6.setForeground(new java.awt.Color(102, 0, 51));
        jLabel6.setText("F3-Ispis labela   F4-Ispis ");
        jLabel6.setName("jLabel6"); // NOI18N

        jButtonUnpost.setBackground(new java.awt.Color(0, 0, 0));
        jButtonUnpost.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jButtonUnpost.setForeground(new java.awt.Color(255, 255, 255));
        jButtonUnpost.setText("Otknjiži");
        jButtonUnpost.setToolTipText("Otknjiži selektovanu primku");
        jButtonUnpost.setName("jButtonUnpost"); // NOI18N

        jButtonPost.setBackground(new java.awt.Color(0, 0, 0));
        jButtonPost.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jButtonPost.setForeground(new java.awt.Color(255, 255, 255));
        jButtonPost.setText("Proknjiži");
        jButtonPost.setToolTipText("Proknjiži selektovanu primku");
        jButtonPost.setName("jButtonPost"); // NOI18N

        print.setText("Detaljan ispis");
        print.setToolTipText("Ispis primke - F4");
        print.setName("print"); // NOI18N

        // The button panel places the post, unpost, add, edit and short print buttons, the label
        // and detailed print buttons stacked in one column, and the exit button in one row, with
        // the two shortcut labels beneath them.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(jButtonPost)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonUnpost)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(add)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(edit)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(printLabels_mini, javax.swing.GroupLayout.PREFERRED_SIZE, 117, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(printLabels, javax.swing.GroupLayout.DEFAULT_SIZE, 108, Short.MAX_VALUE)
                            .addComponent(print, javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(exit, javax.swing.GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel5)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(exit, javax.swing.GroupLayout.PREFERRED_SIZE, 68, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                .addComponent(add, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonUnpost, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jButtonPost, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                .addComponent(edit, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(printLabels_mini, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(printLabels, javax.swing.GroupLayout.PREFERRED_SIZE, 31, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(print, javax.swing.GroupLayout.DEFAULT_SIZE, 33, Short.MAX_VALUE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel5, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        // The content pane places the preview and the table side by side, with the button panel
        // under both.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 364, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jTextField1, javax.swing.GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jComboBoxDocType, javax.swing.GroupLayout.PREFERRED_SIZE, 159, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 595, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jComboBoxDocType, javax.swing.GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE)
                            .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 542, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 598, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextArea TxtPreview;
    JButton add;
    private javax.swing.JButton edit;
    private javax.swing.JButton exit;
    private javax.swing.JButton jButtonPost;
    private javax.swing.JButton jButtonUnpost;
    /**
     * Raw combo box; the code reads only its selected index, never the item itself.
     */
    private javax.swing.JComboBox jComboBoxDocType;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JButton print;
    private javax.swing.JButton printLabels;
    private javax.swing.JButton printLabels_mini;
    /**
     * Result table. Once the constructor's doSearch has run, its model is always a
     * SearchModelReceivings, and its row indexes index that model's receivings list.
     */
    private javax.swing.JTable rezLista;
    // End of variables declaration//GEN-END:variables
}
