/*
 * Holds one immutable event and converts it to and from a single line of six tab-separated fields:
 * timestamp, type, code, and then message, extra and version in double quotes. Records are made
 * through Builder, either from setters with the current time and Proxy.getVersion(), or by parsing
 * a stored line. build returns null when that parsing failed. EventStore uses serialize to write
 * lines, the parsing constructor to read them back, and isDuplicateOf and isNewerThan to drop
 * repeated records.
 */
package com.albetor.sdk.event;

import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.DeviceInfo2;

/**
 * Event类：事件结构体<br>
 * 具体用法请查看<br>
 * <li>{@link com.albetor.sdk.event.EventRecord.Builder}</li>
 *
 */
public final class EventRecord {
    private static final String logTag = DeviceInfo.resolveLogTag(""); 

    private static String SEPARATOR = "\t";

    private static int TYPE_NORMAL = 1;
    private static int TYPE_AUTH = 2;

    private final long timestamp;
    private final int type;
    private final int code;
    private final String message;
    private final String extra;
    private final String version;

    public EventRecord(Builder builder) {
        this.timestamp = builder.timestamp;
        this.type = builder.type;
        this.code = builder.code;
        this.message = builder.message;
        this.extra = builder.extra;
        this.version = builder.version;
    }

    /**
     * Example: timestamp 1234, type 2, code 7, message a"b, extra x and version v give 1234, 2, 7,
     * "a'b", "x", "v" joined by tabs, with no tab at the end. The version is quoted without clean,
     * so it is written as is.
     */
    public final String serialize() {
        // TimeStamp
        StringBuilder builder = new StringBuilder();
        builder.append(timestamp);
        builder.append(SEPARATOR);
        // Type
        builder.append(type);
        builder.append(SEPARATOR);
        // Code
        builder.append(code);
        builder.append(SEPARATOR);
        // Message
        builder.append("\"" + clean(message) + "\"");
        builder.append(SEPARATOR);
        // Extra
        builder.append("\"" + clean(extra) + "\"");
        builder.append(SEPARATOR);
        // ModelVersion
        builder.append("\"" + version + "\"");
        return builder.toString();
    }

    /**
     * String.valueOf turns null into the text null, so a null extra is stored as "null".
     */
    private static String clean(String value) {
        // Tabs and double quotes would break the field layout, so they become spaces and single quotes.
        return String.valueOf(value).replace('\t', ' ').replace('"', '\'');
    }

    /**
     * 判断两条Record是否重复
     *
     * @param other
     * @return
     */
    public final boolean isDuplicateOf(EventRecord other) {
        // Timestamp, extra and version are ignored, so the same type, code and message logged at
        // different times count as duplicates. message is never null after build, so equals is
        // safe to call on it.
        boolean result = other.type == type
                && other.code == code
                && other.message.equals(message);
        return result;
    }

    /**
     * True when other has the later timestamp; equal timestamps give false.
     */
    final boolean isNewerThan(EventRecord other) {
        return other.timestamp > timestamp;
    }

    public final int getType() {
        return type;
    }

    /**
     * 用于构与{@link com.albetor.sdk.event.EventRecord}的Builder
     *
     */
    public static final class Builder {
        private long timestamp;
        private int type;
        private int code;
        private String message;
        private String extra;
        private String version;
        private boolean valid;

        /**
         * 构造Builder<br>
         * 如果解析到error时会Log error，并且设置{@link com.albetor.sdk.event.EventRecord.Builder#build()}<br>
         * 返回null
         *
         * @param messageRecord
         */
        public Builder(String messageRecord) {
            // A null split or fewer than six pieces marks the builder invalid, so build returns
            // null instead of a partial record.
            String tempParseRecord[] = DeviceInfo2.split(messageRecord, "\t");
            // check if parse valid data
            if (tempParseRecord == null || tempParseRecord.length < 6) {
                valid = false;
                return;
            }
            // A number that fails to parse, or any error while unquoting, is logged and also marks
            // the builder invalid.
            try {
                timestamp = Long.parseLong(tempParseRecord[0]);
                type = Integer.parseInt(tempParseRecord[1]);
                code = Integer.parseInt(tempParseRecord[2]);
                message = unquote(tempParseRecord[3]);
                extra = unquote(tempParseRecord[4]);
                version = unquote(tempParseRecord[5]);
                valid = true;
            } catch (Exception e) {
                DeviceInfo.errorWithThrowable(logTag, "Event string parse error", e);
                valid = false;
            }
        }

        /**
         * The setter path: valid from the start and stamped with the current time and
         * Proxy.getVersion(). type and code stay 0 until set.
         */
        public Builder() {
            valid = true;
            version = Proxy.getVersion();
            timestamp = System.currentTimeMillis();

        }

        /**
         * unquote string.
         *
         * @param quotedString quoted string
         * @return unquoted origin string
         */
        private static String unquote(String quotedString) {
            // The value is the second piece of the split on double quotes. serialize replaces
            // quotes inside message and extra, so only the delimiters remain. A null or empty
            // split yields an empty string.
            String[] tempParseRecord = DeviceInfo2.split(quotedString, "\"");
            if (tempParseRecord == null || tempParseRecord.length == 0) {
                return "";
            }
            return tempParseRecord[1];
        }

        /**
         * Set type
         *
         * @param aType Event type
         * @return Event Builder
         */
        public final Builder setType(int aType) {
            type = aType;
            return this;
        }

        /**
         * Set code
         *
         * @param aCode Event code
         * @return Event Builder
         */
        public final Builder setCode(int aCode) {
            code = aCode;
            return this;
        }

        /**
         * Set extra
         *
         * @param aExtra extra buffer
         * @return Event Builder
         */
        public final Builder setExtra(String aExtra) {
            extra = aExtra;
            return this;
        }

        /**
         * Set message
         *
         * @param aMessage message
         * @return Event Builder
         */
        public final Builder setMessage(String aMessage) {
            message = aMessage;
            return this;
        }

        private Builder setTimestamp(long aTimestamp) {
            timestamp = aTimestamp;
            return this;
        }

        /**
         * 构造Event
         *
         * @return Event 当解析到error时返回null
         */
        public final EventRecord build() {
            if (!valid) return null;
            // A null message becomes empty so that isDuplicateOf can call equals on it.
            if (message == null) message = "";
            return new EventRecord(this);
        }
    }
}
