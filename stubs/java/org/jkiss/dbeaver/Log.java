// Stand-in for the host platform's Log: only the members this plug-in calls.
package org.jkiss.dbeaver;

public class Log {

    private final System.Logger logger;

    private Log(String name) {
        this.logger = System.getLogger(name);
    }

    public static Log getLog(Class<?> forClass) {
        return new Log(forClass.getName());
    }

    public void trace(Object message) {
        write(System.Logger.Level.TRACE, message, null);
    }

    public void debug(Object message) {
        write(System.Logger.Level.DEBUG, message, null);
    }

    public void debug(Object message, Throwable error) {
        write(System.Logger.Level.DEBUG, message, error);
    }

    public void warn(Object message) {
        write(System.Logger.Level.WARNING, message, null);
    }

    public void warn(Object message, Throwable error) {
        write(System.Logger.Level.WARNING, message, error);
    }

    public void error(Object message, Throwable error) {
        write(System.Logger.Level.ERROR, message, error);
    }

    private void write(System.Logger.Level level, Object message, Throwable error) {
        if (message instanceof Throwable t && error == null) {
            logger.log(level, t.getMessage(), t);
        } else if (error != null) {
            logger.log(level, String.valueOf(message), error);
        } else {
            logger.log(level, String.valueOf(message));
        }
    }
}
