/*
 * Holds a public flag and counter, starting at false and zero.
 */
package app.db.schema;

public class SyncStatus {

    public boolean enabled = false;
    public int count = 0;
}
