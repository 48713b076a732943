/*
 * Parses a T-SQL batch into plain statements, begin/end blocks and if-exists nodes, rewrites each
 * statement into H2 syntax and runs it on one H2 connection, numbering the batch's "?" parameters
 * in order across its statements. StatementHandler answers for a proxy Statement or
 * PreparedStatement: indexed set calls fill a parameter map, execute calls run the batch while
 * holding the session's lock, and Result gathers what the run returned.
 */
package standin.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the SQL Server STAND-IN (see StandInDriver): a T-SQL batch split into its statements,
 * with "if [not] exists(...) statement [else statement]" and "begin ... end" blocks, run on H2
 * with the batch's "?" parameters handed to each statement in the order they stand.
 */
public class TSqlBatch {
    private static final List<String> STATEMENT_STARTS = Arrays.asList("select", "insert",
            "update", "delete", "create", "alter", "drop", "if", "begin", "end", "else");

    /** One H2 connection and the last identity value that it inserted (@@identity). */
    static class Session {
        final Connection h2;
        Object lastIdentity;

        Session(Connection h2) {
            this.h2 = h2;
        }
    }

    /** A plain statement and where its parameters start among the batch's. */
    private static class Plain {
        String sql;
        int firstParam, paramCount;
    }

    /** if [not] exists(condition) then [else otherwise] */
    private static class If {
        Plain condition;
        boolean not;
        List<Object> then, otherwise = new ArrayList<Object>();
    }

    private final String sql;
    private final List<int[]> tokens = new ArrayList<int[]>(); // start, end
    private int pos, paramNo;
    final List<Object> statements;

    TSqlBatch(String sql) {
        this.sql = sql;
        tokenize();
        statements = new ArrayList<Object>();
        while (pos < tokens.size())
            statements.add(statement());
    }

    private void tokenize() {
        int i = 0, n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (sql.startsWith("--", i)) {
                while (i < n && sql.charAt(i) != '\n')
                    i++;
                continue;
            }
            if (c == '\'') {
                i++;
                while (i < n && (sql.charAt(i) != '\'' || sql.startsWith("''", i)))
                    i += sql.startsWith("''", i) ? 2 : 1;
                i = Math.min(i + 1, n);
            } else if (c == '[') {
                i = sql.indexOf(']', i) < 0 ? n : sql.indexOf(']', i) + 1;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#') {
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i))
                        || "_@#$".indexOf(sql.charAt(i)) >= 0))
                    i++;
            } else {
                i++;
            }
            tokens.add(new int[]{start, i});
        }
    }

    private String word(int index) {
        if (index < 0 || index >= tokens.size())
            return "";
        return sql.substring(tokens.get(index)[0], tokens.get(index)[1]).toLowerCase();
    }

    private Object statement() {
        String word = word(pos);
        if (word.equals("begin")) {
            pos++;
            List<Object> block = new ArrayList<Object>();
            while (pos < tokens.size() && !word(pos).equals("end"))
                block.add(statement());
            pos++;
            return block;
        }
        if (!word.equals("if"))
            return plain(pos, false);
        If node = new If();
        pos++;
        node.not = word(pos).equals("not");
        if (node.not)
            pos++;
        if (!word(pos).equals("exists") || !word(pos + 1).equals("("))
            throw new IllegalArgumentException("Only 'if [not] exists(...)' is supported: " + sql);
        pos += 2;
        node.condition = plain(pos, true);
        pos++; // the closing parenthesis
        node.then = statementList();
        if (word(pos).equals("else")) {
            pos++;
            node.otherwise = statementList();
        }
        return node;
    }

    private List<Object> statementList() {
        Object statement = statement();
        if (statement instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) statement;
            return list;
        }
        return new ArrayList<Object>(Arrays.asList(statement));
    }

    /** The tokens from first up to the next statement at the same depth (or the closing parenthesis). */
    private Plain plain(int first, boolean inParentheses) {
        Plain plain = new Plain();
        plain.firstParam = paramNo;
        int depth = 0;
        for (pos = first; pos < tokens.size(); pos++) {
            String word = word(pos);
            if (word.equals("("))
                depth++;
            else if (word.equals(")") && --depth < 0)
                break;
            else if (word.equals("?"))
                plain.paramCount++;
            else if (depth == 0 && pos > first && !inParentheses
                    && STATEMENT_STARTS.contains(word) && !word(pos - 1).equals("union"))
                break;
        }
        if (pos == first)
            throw new IllegalArgumentException("Unexpected ')' in: " + sql);
        paramNo += plain.paramCount;
        plain.sql = sql.substring(tokens.get(first)[0], tokens.get(pos - 1)[1]);
        return plain;
    }

    /** The results of running the batch: the first result set and the summed update counts. */
    static class Result {
        /**
         * Unlike SQL Server, which returns each statement's result set or update count in turn,
         * this stub keeps only the first result set and one summed update count for the whole
         * batch.
         */
        ResultSet resultSet;
        int updateCount = -1;
    }

    void run(Session session, Map<Integer, Object> params, Result result) throws SQLException {
        run(statements, session, params, result);
    }

    private static void run(List<Object> statements, Session session, Map<Integer, Object> params,
                            Result result) throws SQLException {
        for (Object statement : statements) {
            if (statement instanceof If) {
                If node = (If) statement;
                boolean exists = prepare(node.condition, session, params).executeQuery().next();
                run(exists != node.not ? node.then : node.otherwise, session, params, result);
            } else if (statement instanceof List) {
                @SuppressWarnings("unchecked")
                List<Object> block = (List<Object>) statement;
                run(block, session, params, result);
            } else {
                PreparedStatement ps = prepare((Plain) statement, session, params);
                if (ps.execute()) {
                    if (result.resultSet == null)
                        result.resultSet = ps.getResultSet();
                } else {
                    result.updateCount = Math.max(result.updateCount, 0) + ps.getUpdateCount();
                    ResultSet keys = isInsert(((Plain) statement).sql) ? ps.getGeneratedKeys() : null;
                    if (keys != null && keys.next())
                        session.lastIdentity = keys.getObject(1);
                }
            }
        }
    }

    private static PreparedStatement prepare(Plain plain, Session session,
                                             Map<Integer, Object> params) throws SQLException {
        String h2Sql = toH2(plain.sql, session.lastIdentity);
        PreparedStatement ps = isInsert(h2Sql)
                ? session.h2.prepareStatement(h2Sql, Statement.RETURN_GENERATED_KEYS)
                : session.h2.prepareStatement(h2Sql);
        for (int i = 1; i <= plain.paramCount; i++) {
            if (!params.containsKey(plain.firstParam + i))
                throw new SQLException("Parameter " + (plain.firstParam + i) + " is not set");
            ps.setObject(i, params.get(plain.firstParam + i));
        }
        return ps;
    }

    private static boolean isInsert(String statement) {
        return statement.trim().toLowerCase().startsWith("insert");
    }

    /** T-SQL to H2: database prefixes, convert(datetime, x, style), @@identity, aliases, alter add. */
    static String toH2(String statement, Object lastIdentity) {
        // The style number of convert is dropped, so toDatetime tries its fixed patterns whatever
        // style is given, whereas SQL Server reads the string according to that style.
        String h2 = statement.replaceAll("(?i)\\b\\w+\\.dbo\\.", "")
                .replaceAll("(?i)convert\\s*\\(\\s*datetime\\s*,\\s*(\\?|'[^']*')\\s*,\\s*\\d+\\s*\\)",
                        "TSQL_DATETIME($1)")
                .replaceAll("(?i)@@identity", String.valueOf(lastIdentity))
                .replaceAll("(?i)\\bas\\s+'([^']*)'", "as \"$1\"")
                .replaceAll("(?i)\\[(int|nvarchar|varchar|bit|datetime)\\]", "$1");
        return h2.replaceFirst("(?is)^(alter\\s+table\\s+\\S+\\s+add\\s+)(.+)$", "$1($2)");
    }

    /** convert(datetime, value, style): "dd/MM/yyyy" or "dd-MMM-yyyy hh:mm:ss a" as the app writes. */
    public static Timestamp toDatetime(String value) throws SQLException {
        if (value == null)
            return null;
        if (value.trim().equals(""))
            return Timestamp.valueOf("1900-01-01 00:00:00");
        for (String pattern : new String[]{"dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy",
                "dd-MMM-yyyy hh:mm:ss a", "dd-MMM-yyyy"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value.trim(), position);
            if (date != null && position.getIndex() == value.trim().length())
                return new Timestamp(date.getTime());
        }
        throw new SQLException("Conversion failed when converting date and/or time from"
                + " character string: " + value);
    }

    /** Statement and PreparedStatement: parameters, batches and results of T-SQL batches. */
    static class StatementHandler implements InvocationHandler {
        private final Session session;
        private final TSqlBatch prepared;
        private final Connection connection;
        private Map<Integer, Object> params = new HashMap<Integer, Object>();
        private final List<Map<Integer, Object>> batch = new ArrayList<Map<Integer, Object>>();
        private Result result = new Result();

        StatementHandler(Session session, String sql, Connection connection) {
            this.session = session;
            this.prepared = sql == null ? null : new TSqlBatch(sql);
            this.connection = connection;
        }

        private Result execute(Object[] args, Map<Integer, Object> values) throws SQLException {
            TSqlBatch batch = args != null && args.length > 0 && args[0] instanceof String
                    ? new TSqlBatch((String) args[0]) : prepared;
            result = new Result();
            synchronized (session) {
                batch.run(session, values, result);
            }
            return result;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.startsWith("set") && args != null && args.length >= 2
                    && args[0] instanceof Integer) {
                params.put((Integer) args[0], args[1]);
                return null;
            }
            switch (name) {
                case "clearParameters":
                    params.clear();
                    return null;
                case "addBatch":
                    batch.add(params);
                    params = new HashMap<Integer, Object>(params);
                    return null;
                case "executeBatch":
                    int[] counts = new int[batch.size()];
                    for (int i = 0; i < counts.length; i++)
                        counts[i] = Math.max(execute(null, batch.get(i)).updateCount, 0);
                    batch.clear();
                    return counts;
                case "execute":
                    return execute(args, params).resultSet != null;
                case "executeQuery":
                    if (execute(args, params).resultSet == null)
                        throw new SQLException("The statement did not return a result set.");
                    return result.resultSet;
                case "executeUpdate":
                    return Math.max(execute(args, params).updateCount, 0);
                case "getResultSet":
                    return result.resultSet;
                case "getUpdateCount":
                    return result.resultSet == null ? result.updateCount : -1;
                // Here getMoreResults always answers false, and close, cancel and isClosed do
                // nothing, unlike a real SQL Server statement, which steps on to further results
                // and is closed after close.
                case "getMoreResults":
                    return false;
                case "getConnection":
                    return connection;
                case "close":
                case "cancel":
                    return null;
                case "isClosed":
                    return false;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "T-SQL statement " + (prepared == null ? "" : prepared.sql);
                // Other methods are unsupported here, including one-argument setters such as
                // setMaxRows, which a real SQL Server driver accepts.
                default:
                    throw new SQLFeatureNotSupportedException(name + " is not supported");
            }
        }
    }
}
