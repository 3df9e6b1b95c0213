package rs.nom.dev.ugo.services;

import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import rs.nom.dev.ugo.UgoConfig;

public class DBConnectionPool {

    public static final DBConnectionPool INSTANCE = new DBConnectionPool();

    public DataSource connectionPool;

    private DBConnectionPool() {
        try {
            HikariDataSource ds = new HikariDataSource();
            ds.setJdbcUrl("jdbc:mysql://" + UgoConfig.read("db.host") + "/" + UgoConfig.read("db.name"));
            ds.setUsername(UgoConfig.read("db.user"));
            ds.setPassword(UgoConfig.read("db.pass"));
            ds.addDataSourceProperty("characterEncoding", "utf8");
            ds.addDataSourceProperty("useUnicode", "true");
            ds.addDataSourceProperty("relaxAutoCommit", "true");
            ds.setAutoCommit(true);
            connectionPool = ds;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Database connection error: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

    }

}
