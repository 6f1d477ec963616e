// Stand-in for xUtils3 (org.xutils.common.util.KeyValue), written from the project's calls: new KeyValue(String, Object).
package org.xutils.common.util;

public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
