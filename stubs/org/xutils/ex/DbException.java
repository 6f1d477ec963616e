// Stand-in for xUtils3 (org.xutils.ex.DbException), written from the project's calls: thrown by DbManager methods.
package org.xutils.ex;

/**
 * Unlike xUtils3, whose DbException is an IOException through BaseException, this stub extends
 * Exception directly, so catch (IOException) misses it.
 */
public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
