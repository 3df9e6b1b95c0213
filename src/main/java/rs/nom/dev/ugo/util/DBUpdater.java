/*
 * Brings the database up to the newest version this program knows, and can also wipe transactional
 * data. run reads the stored version from the settings row app.ver, then walks the updates map in
 * ascending key order. For each newer version it runs that version's SQL list, then its Java step
 * in codeUpdates, then writes the key back to app.ver, so a failure midway leaves the last
 * finished version recorded. If anything ran and nothing threw, the program restarts.
 * printUpdateQueries and main only print the SQL lists as a script.
 */
package rs.nom.dev.ugo.util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.javalite.activejdbc.Base;

import rs.nom.dev.ugo.UgoConfig;
import rs.nom.dev.ugo.gui.UgoDesktopView;
import rs.nom.dev.ugo.services.DBConnectionPool;

public class DBUpdater{
    /**
     * Keyed by target version; the TreeMap keeps keys ascending, which run and printUpdateQueries
     * rely on to apply and print versions in order.
     */
    private Map<Integer,ArrayList<String>> updates;
    /**
     * Stays at Integer.MAX_VALUE when settings has no app.ver row, so no key is greater and run
     * applies nothing.
     */
    private int version=Integer.MAX_VALUE;
    /**
     * Passed to Utils.reboot after a successful update; the no-argument constructor leaves it at
     * 1.
     */
    private int programID=1;

    public DBUpdater(){
        // versions whose steps this copy holds; the code steps are in codeUpdates
        updates=new TreeMap<>();
        updates.put(306, new ArrayList<String>());
        updates.put(308, new ArrayList<String>());
    }

    public DBUpdater(int programID){
        this();
        this.programID=programID;
    }

    /**
     * Runs the Java part of one version's update on its own pooled connection, after that
     * version's SQL list; versions without a case do nothing. Version 306 rethrows failures so run
     * skips recording it, while 308 only logs them, so 308 is recorded even if its step failed.
     */
    private void codeUpdates(int version){

        Connection conn = null;
        switch (version){
            case 306:
                try{
                    conn = DBConnectionPool.INSTANCE.connectionPool.getConnection();
                    // Auto-commit is off so all price rewrites land in the single commit after the
                    // loop; an exception before it skips that commit.
                    conn.setAutoCommit(false);
                    Statement stmnt=conn.createStatement();
                    ResultSet rs1 = stmnt.executeQuery("SELECT * FROM articles");
                    // Picks the newest posted type-0 receiving line for the article, with ties
                    // broken by ids descending, so at most one row comes back.
                    PreparedStatement stmntSelect=conn.prepareStatement("SELECT receiving_items.price_buy, receiving_items.discount "
                            +" FROM receivings, receiving_items "
                            +" WHERE receivings.id = receiving_items.receiving_id AND receivings.type=0 "
                            +"AND receivings.posted=1 AND receiving_items.article_id=? "
                            +" ORDER BY receivings.document_date DESC, receivings.id DESC, receiving_items.receiving_id DESC, receiving_items.id DESC  "
                            +" LIMIT 1 ");
                    PreparedStatement stmntUpdate=conn.prepareStatement("UPDATE articles SET price_buy=? WHERE id=?");
                    ResultSet tmpRS=null;
                    while(rs1.next()){
                        int articleID=rs1.getInt("id");                        
                        stmntSelect.setInt(1, articleID);
                        tmpRS=stmntSelect.executeQuery();
                        if(tmpRS.next()){   
                            BigDecimal lastPriceBuy=tmpRS.getBigDecimal("price_buy");
                            // Fraction of the price left after the percentage discount, e.g.
                            // discount 20 gives (100-20)/100 = 0.8; any BigDecimal divided by 100
                            // is exact, so divide without a scale does not throw here.
                            BigDecimal tmpDiscountRest=new BigDecimal(100).subtract(tmpRS.getBigDecimal("discount"))
                            .divide(new BigDecimal(100));
                            if(lastPriceBuy!=null){
                                // Net buying price, e.g. 50.00 × 0.8 = 40.000; articles with no
                                // matching receiving line or a null price keep their current
                                // price_buy.
                                BigDecimal newPriceBuy=lastPriceBuy.multiply(tmpDiscountRest);                            
                                stmntUpdate.setBigDecimal(1, newPriceBuy);
                                stmntUpdate.setInt(2, articleID);
                                stmntUpdate.executeUpdate();
                                stmntUpdate.clearParameters();
                            }
                            
                            
                        }                    
                        stmntSelect.clearParameters();            
                    }
                    if(tmpRS!=null)
                        tmpRS.close();
                    stmntUpdate.close();
                    stmntSelect.close();
                    conn.commit();
                    rs1.close();
                    stmnt.close();

                }catch(Exception e){
                    System.out.println(e.getMessage());
                    Logger.getLogger(UgoDesktopView.class.getName()).log(Level.SEVERE, null, e);
                    throw new RuntimeException(e); // the caller must not record this version
                }
                finally{
                    if(conn!=null)
                        try{conn.close();}catch(Exception e){}
                }
            break;
            case 308:
                try{
                    // Asks the remote service, keyed by the general.oib setting, for this
                    // installation's service code; the answer is matched case-insensitively below.
                    String serviser=Utils.getURLContent(UgoConfig.upURL+"/broj_kasa.php?mb="+UgoConfig.readGlobal("general.oib")+"&what=service");
                    conn = DBConnectionPool.INSTANCE.connectionPool.getConnection();                   
                    PreparedStatement stmnt=conn.prepareStatement("UPDATE settings SET value=? WHERE name='general.servis_info'");    
                    String info="Primjer d.o.o. servis i podrška: 000 0000 000";
                    // Any unlisted code falls to the default text, the same as the initial value
                    // of info.
                    switch (serviser.toUpperCase()) {
                        case "VE":
                            info="AB   servis i podrška: 000 000 0001";
                            break;
                         case "V":
                            info="Partner servis i podrška 000 000 0002";
                            break;
                        case "SZ":
                            info="Partner servis i podrška 000 000 0003";
                            break;
                        default:
                            info="Primjer d.o.o. servis i podrška: 000 0000 000";
                            break;
                    }
                    stmnt.setString(1, info);                    
                    stmnt.executeUpdate();
                    stmnt.close();
                }catch(Exception e){
                    System.out.println(e.getMessage());
                    Logger.getLogger(UgoDesktopView.class.getName()).log(Level.SEVERE, null, e);
                }
                finally{
                    if(conn!=null)
                        try{conn.close();}catch(Exception e){}
                }
            break;

        }
    }


    /**
     * Prints every version at or above the given one (inclusive, unlike run's strict comparison)
     * as an SQL script with a header comment per version and semicolon-terminated statements; Java
     * steps from codeUpdates are not printed.
     */
    public void printUpdateQueries(int version){
        ArrayList<String> queries = null;
        for (Map.Entry<Integer, ArrayList<String>> entry : updates.entrySet()) {
            if(entry.getKey()>=version){
                queries=entry.getValue();
                System.out.println("-- update "+entry.getKey());
                for(int i=0;i< queries.size();i++){
                    System.out.println(queries.get(i)+";");
                }
                System.out.println();
            }
        }
    }

    public void run(){
        ArrayList<String> queries = null;      
        boolean updated=false;
        Connection conn = null;
        try{
            conn = DBConnectionPool.INSTANCE.connectionPool.getConnection();
            // With auto-commit on, each SQL statement and each app.ver write is committed on its
            // own, so versions finished before a failure stay recorded.
            conn.setAutoCommit(true);
            Statement stmntVersion=conn.createStatement();
            ResultSet rsVersion=stmntVersion.executeQuery("SELECT * FROM settings WHERE name='app.ver' LIMIT 1");
            if(rsVersion.next()){
                // A non-numeric value throws NumberFormatException, handled by the outer catch,
                // and nothing is applied.
                version=Integer.parseInt(rsVersion.getString("value"));
            }
            rsVersion.close();
            stmntVersion.close();
            Statement stmnt=conn.createStatement();
            for (Map.Entry<Integer, ArrayList<String>> entry : updates.entrySet()) {
                if(entry.getKey()>version){
                    System.out.println("Executing updates for version: "+entry.getKey());
                    updated=true;
                    queries=entry.getValue();
                    // A failing statement is printed and skipped, so the rest of the list, the
                    // Java step and the version bump still run.
                    for( int i=0;i< queries.size();i++){
                        try{
                            stmnt.executeUpdate(queries.get(i));
                        }catch(Exception e){
                            System.out.println(e.getMessage());
                        }
                    }
                    // Runs after the SQL list so Java steps see the updated schema; a
                    // RuntimeException here jumps to the outer catch before app.ver is written.
                    codeUpdates(entry.getKey());
                    // Written after each version, so after a later failure the next run resumes
                    // from the first version not yet recorded.
                    stmnt.executeUpdate("UPDATE settings SET `value`='"+entry.getKey()+"' WHERE name='app.ver';");
                }
            }
            stmnt.close();
        }catch(Exception e){
            System.out.println(e.getMessage());
            e.printStackTrace();
            Logger.getLogger(UgoDesktopView.class.getName()).log(Level.SEVERE, null, e);
            updated=false; // not recorded: no restart into the same failure, the version check stops the start
        }
        finally{
            if(conn!=null)
                try{conn.close();}catch(Exception e){}
        }
        // Restarts only when at least one version ran and the loop finished without throwing.
        if(updated)
            Utils.reboot(programID);
    }

    /**
     * Empties receivings, sales, customers, suppliers and their item tables, zeroes article stock
     * and resets auto-increment counters, then restarts the program; errors are only printed and
     * no restart happens.
     */
    public static void reinitDatabase(){
        String resetSQL="  truncate table receiving_items; \n"+
                " delete from receivings; \n"+
                " ALTER TABLE receivings AUTO_INCREMENT = 1; \n"+
                " ALTER TABLE receiving_items AUTO_INCREMENT = 1; \n"+
                " update articles set amount=0; \n"+
                " truncate table sale_items; \n"+
                " truncate table retail_items; \n"+
                " delete from customers; \n"+
                " delete from suppliers; \n"+
                " ALTER TABLE customers AUTO_INCREMENT = 1; \n"+
                " ALTER TABLE suppliers AUTO_INCREMENT = 1; \n"+
                " delete from sales where sale_id_storno is not NULL; \n"+
                " delete from sales; \n"+
                " ALTER TABLE sales AUTO_INCREMENT = 1; \n"+
                " ALTER TABLE sale_items AUTO_INCREMENT = 1; \n"+
                " ALTER TABLE retail_items AUTO_INCREMENT = 1; \n"+
                " update articles set amount=0;";
        Connection conn=null;
        try{
            // Commits and closes this thread's ActiveJDBC connection before the reset runs on a
            // separate pooled connection.
            Base.commitTransaction();
            Base.close();
            conn=DBConnectionPool.INSTANCE.connectionPool.getConnection();
            conn.setAutoCommit(true);
            Statement stmnt=conn.createStatement();
            // Each newline-separated line becomes one batch entry, so every statement in resetSQL
            // must stay on its own line.
            for(String s:resetSQL.split("\n")){
                stmnt.addBatch(s);
            }
            stmnt.executeBatch();
            stmnt.close();
            conn.close();
            Utils.reboot(UgoConfig.isUgo);
        }catch(Exception ex){
            ex.printStackTrace();         
        }
    }

    /**
     * Highest key in updates, 308 with the entries the constructor adds; an empty map would make
     * Collections.max throw NoSuchElementException.
     */
    public  int getLastUpdateVersion(){
        return Collections.max(updates.keySet());
    }

    /**
     *  Usage  version [number]
     */
    public static void main(String args[]){
        // Defaults to 0, which prints every version's statements; a non-numeric argument throws
        // NumberFormatException.
        int version=0;
        if(args.length>0)
            version=Integer.parseInt(args[0]);
        new DBUpdater().printUpdateQueries(version);
        System.out.println("####################################");
    }    
}
