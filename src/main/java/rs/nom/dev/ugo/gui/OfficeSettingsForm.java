/*
 * Shows a dialog for editing a business premises record: tax number, premises mark, address parts
 * and working hours, which are prefilled from the `UgoConfig` globals under `general.*` keys.
 * Saving writes each field to its matching `Setting` row inside one transaction and then reloads
 * the globals. The two send buttons save first and then build a `PoslovniProstorZahtjev` from the
 * reloaded globals, so the request carries what was just typed. The request is signed and sent
 * through `Signer`; the reply is cut out of the returned text, unmarshalled with JAXB and reported
 * to the user. The closing variant also asks for a confirmation word and marks the premises as
 * closed with `Z`.
 */
package rs.nom.dev.ugo.gui;

import hr.apis_it.fin._2012.types.f73.AdresaType;
import hr.apis_it.fin._2012.types.f73.AdresniPodatakType;
import hr.apis_it.fin._2012.types.f73.OznakaZatvaranjaType;
import hr.apis_it.fin._2012.types.f73.PoslovniProstorOdgovor;
import hr.apis_it.fin._2012.types.f73.PoslovniProstorType;
import hr.apis_it.fin._2012.types.f73.PoslovniProstorZahtjev;
import hr.apis_it.fin._2012.types.f73.ZaglavljeType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.models.Setting;
import rs.nom.dev.ugo.util.Language;
import rs.nom.dev.ugo.util.Signer;
import rs.nom.dev.ugo.util.Utils;

public class OfficeSettingsForm extends javax.swing.JDialog {

    /**
     * Each label text passes through `Language.get`, so the Croatian strings act as lookup keys
     * for the displayed wording.
     */
    JLabel jLabelOib=new JLabel(Language.get("OIB"));
    JLabel jLabelOpp=new JLabel(Language.get("Oznaka posl. prostora"));
    JLabel jLabelAddress=new JLabel(Language.get("Adresa"));
    JLabel jLabelStreet=new JLabel(Language.get("Ulica"));
    JLabel jLabelStrNum=new JLabel(Language.get("Broj i dodatak kućnom br."));
    JLabel jLabelPost=new JLabel(Language.get("Broj pošte"));
    JLabel jLabelResort=new JLabel(Language.get("Naselje"));
    JLabel jLabelCommunity=new JLabel(Language.get("Općina"));
    JLabel jLabelWoringH=new JLabel(Language.get("Radno vrijeme"));
    /**
     * Each text field maps one-to-one to a `general.*` setting, both when the constructor fills it
     * and when `snimi` saves it.
     */
    JTextField jTextOIB=new JTextField();
    JTextField jTextOpp=new JTextField();
    JTextField jTextStreet=new JTextField();
    JTextField jTextStrNum=new JTextField();
    /**
     * Holds the house-number suffix, stored under `general.str_num_mark` and sent as
     * `KucniBrojDodatak`.
     */
    JTextField jTextStrNMark=new JTextField();
    JTextField jTextPost=new JTextField();
    JTextField jTextResort=new JTextField();
    JTextField  jTextCommunity =new JTextField();
    JTextField jTextWorkingH=new JTextField();
    /**
     * The buttons do the following: `exit` closes without saving, `ok` saves and closes, `salji`
     * saves and sends, and `zatvori` saves and sends a closing notice.
     */
    JButton exit = new JButton(Language.get("Izlaz"));
    JButton ok = new JButton(Language.get("Snimi"));
    JButton salji = new JButton(Language.get("Snimi & Pošalji"));
    JButton zatvori = new JButton(Language.get("Zatvori & Pošalji"));

    /**
     * These panels use no layout manager, so every child is placed only by its `setBounds`
     * coordinates.
     */
    JPanel myPanel2;
    JPanel myPanel1;
    JPanel myPanelAdr;
    /** Creates new form OfficeSettingsForm */
    public OfficeSettingsForm(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.getContentPane().setBackground(new Color(245,244,231));
        this.setTitle(Language.get("Podaci poslovnog prostora"));

        // The top rows put labels at x=50 and fields at x=200, with a 40-pixel step between rows
        // (y=10, 50, 90).
        jLabelOib.setBounds(50, 10, 150, 30);
        jLabelOib.setVisible(true);
        jLabelOib.setBackground(new Color(245,244,231));

        jTextOIB.setBounds(200, 10, 150, 30);
        jTextOIB.setVisible(true);


        jLabelOpp.setBounds(50, 50, 150, 30);
        jLabelOpp.setVisible(true);
        jLabelOpp.setBackground(new Color(245,244,231));

        jTextOpp.setBounds(200, 50, 150, 30);
        jTextOpp.setVisible(true);

        jLabelAddress.setBounds(50, 90, 150, 30);
        jLabelAddress.setVisible(true);
        jLabelAddress.setBackground(new Color(245,244,231));

      //panel 1
        myPanel1 = new JPanel(null);
        myPanel1.setBounds(30, 30, 400, 410);
        myPanel1.setBackground(new Color(245,244,231));
        myPanel1.setBorder(BorderFactory.createEtchedBorder());

       //panel unutar panela 1
        myPanelAdr = new JPanel(null);
        // Coordinates of the address widgets below are relative to this nested panel. It sits
        // under the "Adresa" label row at y=90 and ends at y=350.
        myPanelAdr.setBounds(40, 130, 330, 220);
        myPanelAdr.setBackground(new Color(255,248,163));
        myPanelAdr.setBorder(BorderFactory.createEtchedBorder());

        jLabelStreet.setBounds(10, 10, 145, 30);
        jLabelStreet.setVisible(true);
        jLabelStreet.setBackground(new Color(222,222,200));


        jTextStreet.setBounds(160, 10, 150, 30);
        jTextStreet.setVisible(true);

        jLabelStrNum.setBounds(10, 50, 145, 30);
        jLabelStrNum.setVisible(true);
        jLabelStrNum.setBackground(new Color(245,244,231));


        // The number and suffix fields share one row: each is 70 wide, at x=160 and x=240,
        // matching the 150-wide fields above.
        jTextStrNum.setBounds(160, 50, 70, 30);
        jTextStrNum.setVisible(true);

        jTextStrNMark.setBounds(240, 50, 70, 30);
        jTextStrNMark.setVisible(true);

        jLabelPost.setBounds(10, 90, 145, 30);
        jLabelPost.setVisible(true);
        jLabelPost.setBackground(new Color(245,244,231));

        jTextPost.setBounds(160, 90, 150, 30);
        jTextPost.setVisible(true);

        jLabelResort.setBounds(10, 130, 145, 30);
        jLabelResort.setVisible(true);
        jLabelResort.setBackground(new Color(245,244,231));

        jTextResort.setBounds(160, 130, 150, 30);
        jTextResort.setVisible(true);

        jLabelCommunity.setBounds(10, 170, 145, 30);
        jLabelCommunity.setVisible(true);
        jLabelCommunity.setBackground(new Color(245,244,231));

        jTextCommunity.setBounds(160, 170, 150, 30);
        jTextCommunity.setVisible(true);

        // The working-hours row is at y=370, just below the address panel, which ends at
        // 130+220=350 within `myPanel1`.
        jLabelWoringH.setBounds(50, 370, 100, 30);
        jLabelWoringH.setVisible(true);
        jLabelWoringH.setBackground(new Color(245,244,231));

        jTextWorkingH.setBounds(140, 370, 250, 30);
        jTextWorkingH.setVisible(true);

        myPanel1.add(myPanelAdr);
        myPanel1.add(jLabelAddress);
        myPanelAdr.add(jLabelCommunity);
        myPanel1.add(jLabelOib);
        myPanel1.add(jLabelOpp);
        myPanelAdr.add(jLabelPost);
        myPanelAdr.add(jLabelResort);
        myPanelAdr.add(jLabelStrNum);
        myPanelAdr.add(jLabelStreet);
        myPanel1.add(jLabelWoringH);
        myPanelAdr.add(jTextCommunity);
        myPanel1.add(jTextOIB);
        myPanel1.add(jTextOpp);
        myPanelAdr.add(jTextPost);
        myPanelAdr.add(jTextResort);
        myPanelAdr.add(jTextStrNMark);
        myPanelAdr.add(jTextStrNum);
        myPanelAdr.add(jTextStreet);
        myPanel1.add(jTextWorkingH);


        // The four buttons form a 2x2 grid inside `myPanel2`: the send actions are on the top row
        // (y=0) and exit/save are on the bottom row (y=60).
        zatvori.setBounds(30, 0, 155, 50);
        zatvori.setBackground(new Color(255,0,0));
        zatvori.setFont(new Font("Arial", Font.PLAIN, 14));
        zatvori.setForeground(new Color(255,255,255));

        salji.setBounds(215, 0, 155, 50);
        salji.setBackground(new Color(92,151,70));
        salji.setFont(new Font("Arial", Font.PLAIN, 14));
        salji.setForeground(new Color(255,255,255));

        exit.setBounds(30, 60, 155, 50);
        exit.setBackground(new Color(255,72,0));
        exit.setFont(new Font("Arial", Font.BOLD, 18));
        exit.setForeground(new Color(255,255,255));

        ok.setBounds(215, 60, 155, 50);
        ok.setBackground(new Color(92,151,70));
        ok.setFont(new Font("Arial", Font.BOLD, 18));
        ok.setForeground(new Color(255,255,255));

        myPanel2 = new JPanel(null);
        myPanel2.setBounds(30, 450, 400, 120);
        myPanel2.setBackground(new Color(245,244,231));
        myPanel2.add(ok);
        myPanel2.add(exit);
        myPanel2.add(salji);
        myPanel2.add(zatvori);


        this.add(myPanel1);
        this.add(myPanel2);


        // This explicit size replaces the size that `pack()` gave in `initComponents`, so the
        // panels at y up to 570 fit.
        this.setSize(490, 600);
      // The globals are reloaded before reading, so the fields show the latest stored values.
      UgoConfig.loadGlobals();
      jTextOIB.setText(UgoConfig.readGlobal("general.oib"));
      jTextOpp.setText(UgoConfig.readGlobal("general.placeid"));
      jTextStreet.setText(UgoConfig.readGlobal("general.street"));
      jTextStrNum.setText(UgoConfig.readGlobal("general.str_num"));
      jTextStrNMark.setText(UgoConfig.readGlobal("general.str_num_mark"));
      jTextPost.setText(UgoConfig.readGlobal("general.post"));
      jTextResort.setText(UgoConfig.readGlobal("general.resort"));
      jTextCommunity.setText(UgoConfig.readGlobal("general.community"));
      jTextWorkingH.setText(UgoConfig.readGlobal("general.working_hours"));
      // The tax number and premises mark cannot be edited here. `snimi` still writes them back,
      // unchanged from the globals.
      jTextOIB.setEditable(false);
      jTextOpp.setEditable(false);


              // Closing through this button discards any edits, because `snimi` is not called.
              exit.addActionListener(new AbstractAction() {

           @Override
           public void actionPerformed(ActionEvent ae) {
               dispose();
           }
       });

              /**
               * Snima podatke, slaže, potpisuje i šalje zahtjev za prijavu poslovnog prostora.
               * Uz z=true traži potvrdu i prijavljuje zatvaranje prostora.
               */
       class SendingServiceListener implements ActionListener
       {
           /**
            * Inside this listener, `zatvori` means this flag and not the outer button of the same
            * name. True selects the closing flow.
            */
           public boolean zatvori=false;
           public SendingServiceListener(boolean z)
           {
               zatvori=z;
           }

           @Override
           public void actionPerformed(ActionEvent e) {
            String passwordZatvaranje;
            if(zatvori)
            {
                // Cancelling the prompt returns null, and `equalsIgnoreCase(null)` is false, so a
                // cancel is rejected the same way as a wrong word.
                passwordZatvaranje = JOptionPane.showInputDialog(Language.get("Password za zatvaranja:"));
                if (! Language.get("ZATVORI").equalsIgnoreCase(passwordZatvaranje))
                {
                    JOptionPane.showMessageDialog(null, Language.get("Pogresni password."));
                    return;
                }
            }
            // A fresh random UUID per click serves as the message id in the header.
            String uuid = UUID.randomUUID().toString();
            Date sad= new Date();
            // The result is the date and time joined by a literal `T`, shaped
            // `dd.MM.yyyyTHH:mm:ss`. Both parts come from the same `sad` instant.
            String datumVremeSad=new SimpleDateFormat("dd.MM.yyyy").format(sad)+"T"+new SimpleDateFormat("HH:mm:ss").format(sad);

            // Saving must happen first, because `snimi` reloads the globals and every field below
            // is read from them rather than from the text boxes.
            snimi();

            PoslovniProstorZahtjev zah=new PoslovniProstorZahtjev();
            zah.setId("Zahtjev");

            ZaglavljeType zag=new ZaglavljeType();
            zag.setIdPoruke(uuid);
            zag.setDatumVrijeme(datumVremeSad);
            zah.setZaglavlje(zag);

            PoslovniProstorType pp=new PoslovniProstorType();
            pp.setOib(UgoConfig.readGlobal("general.oib"));
            pp.setOznPoslProstora(UgoConfig.readGlobal("general.placeid"));

            AdresniPodatakType adp=new AdresniPodatakType();
            AdresaType ad=new AdresaType();
            // Only values that `Utils.exists` accepts are set. Any other address part leaves its
            // element unset in the request.
            if(Utils.exists(UgoConfig.readGlobal("general.street")))
                ad.setUlica(UgoConfig.readGlobal("general.street"));
            if(Utils.exists(UgoConfig.readGlobal("general.str_num")))
                ad.setKucniBroj(UgoConfig.readGlobal("general.str_num"));
            if(Utils.exists(UgoConfig.readGlobal("general.str_num_mark")))
                ad.setKucniBrojDodatak(UgoConfig.readGlobal("general.str_num_mark"));
            if(Utils.exists(UgoConfig.readGlobal("general.post")))
                ad.setBrojPoste(UgoConfig.readGlobal("general.post"));
            if(Utils.exists(UgoConfig.readGlobal("general.resort")))
                ad.setNaselje(UgoConfig.readGlobal("general.resort"));
            if(Utils.exists(UgoConfig.readGlobal("general.community")))
                ad.setOpcina(UgoConfig.readGlobal("general.community"));

            adp.setAdresa(ad);
            pp.setAdresniPodatak(adp);

            pp.setRadnoVrijeme(UgoConfig.readGlobal("general.working_hours") );
            // The start-of-use date is always today, in date-only form, taken from the same
            // instant as the header.
            pp.setDatumPocetkaPrimjene(new SimpleDateFormat("dd.MM.yyyy").format(sad));
            // The special-purpose field comes from the `general.swOIB` global, which this dialog
            // neither shows nor edits.
            pp.setSpecNamj(UgoConfig.readGlobal("general.swOIB"));
            // Only the closing flow sets the closing mark; an ordinary send leaves it unset.
            if(zatvori)
                pp.setOznakaZatvaranja(OznakaZatvaranjaType.Z);

            zah.setPoslovniProstor(pp);
            
            Signer sig=new Signer(zah);
            // `signDocument` returns the reply as text. When it is null, parsing is skipped and
            // the error dialog is shown with no details.
            String x=sig.signDocument();

             PoslovniProstorOdgovor odg=null;
             String s=null;
             System.out.println(x);


            if(x!=null){
                try{
                    // The code keeps only the response element. For example, if the closing tag
                    // starts at index 500, the first cut ends at 529, because the 29-character
                    // closing tag is included. The second cut then drops everything before the
                    // opening tag.
                    int in=x.indexOf("<tns:PoslovniProstorOdgovor");
                int kraj=x.indexOf("</tns:PoslovniProstorOdgovor>");
                String ss=x.substring(0,kraj+"</tns:PoslovniProstorOdgovor>".length());
                // The `xsi:schemaLocation` attribute is removed, so it stays out of the text
                // handed to the unmarshaller.
                x=ss.substring(in).replaceAll("xsi:schemaLocation=\"http://www.apis-it.hr/fin/2012/types/f73 FiskalizacijaSchema.xsd \"", "");




                // A new JAXB context is built on every click and is bound only to the response
                // type.
                JAXBContext context = JAXBContext.newInstance(PoslovniProstorOdgovor.class);
                Unmarshaller            m = context.createUnmarshaller();

                odg =  (PoslovniProstorOdgovor) m.unmarshal(
                        new ByteArrayInputStream(x.getBytes("UTF8")));
                }catch(Exception ex){ex.printStackTrace();odg=null;}
            }

            // Error messages are joined with no separator: errors "A" and "B" give "AB". Once `s`
            // is non-null, the send counts as failed even if it is empty.
            if(odg!=null&&odg.getGreske()!=null)        {
           int l=odg.getGreske().getGreska().size();
           s="";
           for(int i=0;i<l;i++)
           {
               s+=odg.getGreske().getGreska().get(i).getPorukaGreske();
           }
           System.out.println(s);
            }



           // Success requires both a parsed reply and no error list. Only then does the dialog
           // close.
           if(odg!=null&&s==null)
           {
                    JOptionPane.showMessageDialog(null,Language.get("Podaci uspešno poslani!"));
               dispose();
           }
               else
               JOptionPane.showMessageDialog(null,Language.get("Došlo je do greške! Podaci nisu poslani!")+((s!=null)?"\n"+s:""));
               


           }


       };
              // The same listener class serves both send buttons; only the constructor flag
              // differs.
              salji.addActionListener(new SendingServiceListener(false));

              zatvori.addActionListener(new SendingServiceListener(true));

              // Saves locally and closes without contacting the service.
              ok.addActionListener(new AbstractAction() {

           @Override
           public void actionPerformed(ActionEvent e) {
               snimi();
               dispose();
           }
       });

    }
    /**
     * Writes all nine fields into their existing `Setting` rows by name. No new rows are created,
     * because each row is looked up through `id_of_this_name`.
     */
    private void snimi()
    {
        Setting temp = new Setting();
      // The nine saves and the reload run in one transaction, which is committed only at the end.
      Base.openTransaction();
      temp = id_of_this_name("oib");
      temp.set("value", jTextOIB.getText().toString());
      temp.saveIt();

      temp = id_of_this_name("placeid");
      temp.set("value", jTextOpp.getText().toString());
      temp.saveIt();

      temp = id_of_this_name("street");
      temp.set("value", jTextStreet.getText().toString());
      temp.saveIt();

      temp = id_of_this_name("str_num");
      temp.set("value", jTextStrNum.getText().toString());
      temp.saveIt();

      temp = id_of_this_name("str_num_mark");
      temp.set("value", jTextStrNMark.getText().toString());
      temp.saveIt();

      temp = id_of_this_name("post");
      temp.set("value", jTextPost.getText().toString());
      temp.saveIt();

      temp = id_of_this_name("resort");
      temp.set("value", jTextResort.getText().toString());
      temp.saveIt();

      temp = id_of_this_name("community");
      temp.set("value", jTextCommunity.getText().toString());
      temp.saveIt();

      temp = id_of_this_name("working_hours");
      temp.set("value", jTextWorkingH.getText().toString());
      temp.saveIt();

      // The reload comes before `commitTransaction`, so it runs inside the still-open transaction.
      UgoConfig.loadGlobals();
      Base.commitTransaction();
    }

/**
 * Loads every `Setting` and scans them in order for the one named `"general." + name` (for
 * example, `post` gives `general.post`). It returns the first match, or null after printing a
 * message when none matches.
 */
public Setting id_of_this_name(String name){

    List<Setting> list = Setting.findAll();
    ListIterator iterator=list.listIterator();
    Setting temp = new Setting();
    String genName = "general.";
    genName += name;
    System.out.println(genName);
    while (iterator.hasNext()) {
            temp = (Setting) iterator.next();
        if(temp.getString("name").equals(genName)){
            System.out.println(temp.getInteger("id"));
            return temp;
        }
    }
    System.out.println(Language.get("Desila se greska kod office settings form"));
    return null;


}



    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // Sets up a `GroupLayout` with gaps of 400x284 and packs the dialog; the constructor then
        // sets its own close operation and size.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 284, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>                        

}
