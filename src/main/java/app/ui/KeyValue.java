/*
 * A mutable pair of strings with public key and value fields.
 */
package app.ui;

public final class KeyValue {
    public String key;
    public String value;
    public KeyValue(String key, String value){
        this.key = key;
        this.value = value;
    }
}
