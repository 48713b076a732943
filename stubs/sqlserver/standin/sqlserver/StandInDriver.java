/*
 * Registers, on class load, a JDBC driver that opens, for each URL, an in-memory H2 database in
 * MSSQLServer mode, named by the URL's last path segment and kept for the JVM's life. Statements
 * go through TSqlBatch.
 */
package standin.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * STAND-IN for the survey's Microsoft SQL Server, which cannot be had here. A JDBC driver for
 * URLs "jdbc:standin:sqlserver://host/database" that keeps one in-memory H2 database per database
 * name for the life of the JVM and runs on it the T-SQL batches that the app sends, turned into
 * H2's SQL by TSqlBatch. Point ClsSQLConnection.jdbcScheme at SCHEME to use it.
 */
public class StandInDriver implements Driver {
    public static final String SCHEME = "jdbc:standin:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String db = url.substring(url.lastIndexOf('/') + 1);
        final Connection h2 = org.h2.Driver.load().connect("jdbc:h2:mem:" + db
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
                + ";IGNORECASE=TRUE;DB_CLOSE_DELAY=-1", new Properties());
        try (Statement st = h2.createStatement()) {
            st.execute("create alias if not exists TSQL_DATETIME for '"
                    + TSqlBatch.class.getName() + ".toDatetime'");
            // SQL Server's catalogue views, as far as the app reads them: names and table ids
            st.execute("create view if not exists sysobjects as select cast(TABLE_NAME as"
                    + " varchar_ignorecase) name, cast(TABLE_NAME as varchar_ignorecase) id"
                    + " from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = 'PUBLIC'"
                    + " and TABLE_TYPE = 'BASE TABLE'");
            st.execute("create view if not exists syscolumns as select cast(COLUMN_NAME as"
                    + " varchar_ignorecase) name, cast(TABLE_NAME as varchar_ignorecase) id"
                    + " from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA = 'PUBLIC'");
        }
        final TSqlBatch.Session session = new TSqlBatch.Session(h2);
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Connection.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                            throws Throwable {
                        String name = method.getName();
                        if (name.equals("createStatement"))
                            return statement(Statement.class, session, null, (Connection) proxy);
                        if (name.equals("prepareStatement"))
                            return statement(PreparedStatement.class, session, (String) args[0],
                                    (Connection) proxy);
                        try {
                            return method.invoke(h2, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    private static Object statement(Class<?> type, TSqlBatch.Session session, String sql,
                                    Connection connection) {
        return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[]{type},
                new TSqlBatch.StatementHandler(session, sql, connection));
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(SCHEME);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
