/*
 * Stand-in for net.sqlcipher.Cursor of SQLCipher for Android (net.zetetic:android-database-sqlcipher),
 * whose native libraries do not load on a JVM. The cursor type the project's database code works with:
 * an android.database.Cursor, so it can be handed to anything that takes one.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
