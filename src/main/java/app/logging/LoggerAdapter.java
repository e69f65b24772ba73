/*
 * Forwards log calls from the LogSink interface to a PlatformLoggerAdapter and turns the message
 * level into a LogLevels.Level on the way.
 */
package app.logging;

import app.dispatch2.EnumOrdinalCodec;
import logging.LogMessage;
import logging.LogSink;
import platform.LogLevels;
import platform.PlatformLoggerAdapter;

public final class LoggerAdapter implements LogSink {
    /**
     * Declared as PlatformLogger but set only from a PlatformLoggerAdapter in the constructor, so
     * the cast in log always holds.
     */
    public final PlatformLogger logger;

    public LoggerAdapter(PlatformLoggerAdapter platformLoggerAdapter) {
        this.logger = platformLoggerAdapter;
    }

    @Override // logging.LogSink
    public final void log(String tag, LogMessage.Level level, String message, boolean flag) {
        int levelCode;
        PlatformLogger platformLogger = this.logger;
        int ordinal = level.ordinal();
        // Level ordinals 0, 1 and 2 become codes 1, 2 and 3, and any higher ordinal becomes 4.
        if (ordinal == 0) {
            levelCode = 1;
        } else if (ordinal != 1) {
            levelCode = 3;
            if (ordinal != 2) {
                levelCode = 4;
            }
        } else {
            levelCode = 2;
        }
        PlatformLoggerAdapter platformLoggerAdapter = (PlatformLoggerAdapter) platformLogger;
        LogLevels.Level platformLevel;
        // The result of EnumOrdinalCodec.ordinal picks the level: 0 is ERROR, 1 is WARN, 2 is INFO
        // and 3 is VERBOSE. Any other result throws RuntimeException.
        switch (EnumOrdinalCodec.ordinal(levelCode)) {
            case 0:
                platformLevel = LogLevels.Level.ERROR;
                break;
            case 1:
                platformLevel = LogLevels.Level.WARN;
                break;
            case 2:
                platformLevel = LogLevels.Level.INFO;
                break;
            case 3:
                platformLevel = LogLevels.Level.VERBOSE;
                break;
            default:
                throw new RuntimeException("Unknown or invalid log level");
        }
        platformLoggerAdapter.platformLogger.log(tag, platformLevel, message, flag);
    }
}
