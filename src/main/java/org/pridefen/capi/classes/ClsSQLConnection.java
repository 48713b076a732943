package org.pridefen.capi.classes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Connection to the survey's SQL Server through jTDS.
 */
public class ClsSQLConnection {
    public static String serverName = "";
    public static String dbName = "";
    public static String Uname = "";
    public static String Pwd = "";
    // The URL's scheme part; a run may point it at another driver
    public static String jdbcScheme = "jdbc:jtds:sqlserver://";

    /** A new connection to server/db, or null when none opens. */
    public Connection getConnObject(String server, String db, String user, String pwd) {
        try {
            // Loading the class registers the driver with DriverManager. Any failure, such as a
            // missing driver, an unreachable server or a refused login, returns null.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection(jdbcScheme + server + "/" + db, user, pwd);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean connection(String server, String db, String user, String pwd) {
        // Opens a connection and closes it at once, only to learn whether one can be made.
        Connection con = getConnObject(server, db, user, pwd);
        if (con == null)
            return false;
        try {
            con.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    /** Runs sql on a connection made from the static settings. */
    public boolean executeNonQuery(String sql) throws SQLException {
        // The connection is closed when the statement returns or throws. The result is execute's:
        // true only when the first result is a result set.
        try (Connection con = getConnObject(serverName, dbName, Uname, Pwd)) {
            return con.createStatement().execute(sql);
        }
    }
}
