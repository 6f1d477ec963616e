// Stand-in for xUtils3 (org.xutils.db.sqlite.SqlInfo), written from the project's calls: new SqlInfo(String).addBindArg(KeyValue).
package org.xutils.db.sqlite;

import org.xutils.common.util.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class SqlInfo {

    private final String sql;
    private final List<KeyValue> bindArgs = new ArrayList<KeyValue>();

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    /** Binds the next "?" of the statement, in order of addition. */
    public void addBindArg(KeyValue kv) {
        bindArgs.add(kv);
    }

    public String[] getBindArgsAsStrArray() {
        String[] args = new String[bindArgs.size()];
        for (int i = 0; i < args.length; i++) {
            Object value = bindArgs.get(i).value;
            args[i] = value == null ? null : String.valueOf(value);
        }
        return args;
    }
}
