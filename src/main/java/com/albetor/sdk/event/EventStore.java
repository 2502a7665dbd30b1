/*
 * Writes serialized EventRecords to one file and can rewrite such a file with duplicates removed.
 * append opens the file in append mode for each record, writing a newline and then the line, so
 * the file begins with an empty line. dedupeFile and readAll both read every line back through
 * EventRecord.Builder and skip unparsable and type 2 records. They keep the latest copy per type,
 * code and message, truncate the file and write the survivors back. readAll then returns the
 * rewritten bytes.
 */
package com.albetor.sdk.event;

import com.albetor.ndk.common.io.IoUtils;
import com.albetor.sdk.reflect.DeviceInfo;
import com.albetor.sdk.reflect.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class EventStore {
    private static final String logTag = DeviceInfo.resolveLogTag("");
    private final File file;

    public EventStore(File aFile) {
        file = aFile;
    }

    private static void dedupeFile(File file) throws Exception {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            ArrayList<EventRecord> events = new ArrayList<EventRecord>(10);

            // 取出未上传的事件
            String record;
            while ((record = raf.readLine()) != null) {
                // readLine maps each byte to one char. Converting back through ISO-8859-1 recovers
                // the raw bytes, which are then decoded with the platform charset so multi-byte
                // text survives.
                record = new String(record.getBytes("ISO-8859-1"));
                EventRecord event = new EventRecord.Builder(record).build();
                // Skipped records are not kept in the list, so they disappear from the rewritten
                // file. All lines are read before truncating, or they would be lost.
                if (event == null || event.getType() == 2) {
                    DeviceInfo.infoFormat(logTag, "checkAndRemoveDuplicate() event [%s] parse fail or is auth fail", record);
                    continue;
                }
                insertUnique(events, event);
            }
            // 清空数据文件
            raf.setLength(0);

            // 将未上传的事件重新放入文件中
            for (EventRecord event : events) {
                String eventStr = event.serialize();
                raf.write(eventStr.getBytes());
                raf.write("\n".getBytes());
            }
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }

    private static void insertUnique(ArrayList<EventRecord> list, EventRecord event) {
        // 判断是否有重复事件
        EventRecord dupliEvent = findDuplicate(list, event);
        // Example: a is stored at 100, then b with the same type, code and message arrives at 200.
        // isNewerThan is true, so a is removed and b is appended at the end. If b came at 50, a
        // would stay.
        if (dupliEvent != null) {
            // 已有记录中找到重复事件，并且当前事件比重复事件新
            if (dupliEvent.isNewerThan(event)) {
                // 去除重复事件，重新添加
                list.remove(dupliEvent);
                list.add(event);
            }
            return;
        }
        // 无重复事件，添加
        list.add(event);
    }

    private static EventRecord findDuplicate(ArrayList<EventRecord> list, EventRecord event) {
        for (EventRecord e : list) {
            if (e.isDuplicateOf(event)) {
                return e;
            }
        }

        return null;
    }

    public final void append(EventRecord event) {
        String eventStr = event.serialize();
        appendLine(eventStr);
    }

    private void appendLine(String text) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            // The newline goes before the record rather than after it, so the file starts with an
            // empty line.
            fos.write("\n".getBytes());
            fos.write(text.getBytes());
            fos.flush();
        } catch (Exception e) {
            DeviceInfo.errorWithThrowable(logTag, "store event error", e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    private static byte[] readAll(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            ArrayList<EventRecord> events = new ArrayList<EventRecord>(10);

            // 取出未上传的事件
            String record;
            while ((record = raf.readLine()) != null) {
                record = new String(record.getBytes("ISO-8859-1"));
                EventRecord event = new EventRecord.Builder(record).build();
                if (event == null || event.getType() == 2) {
                    DeviceInfo.infoFormat(logTag, "checkAndRemoveDuplicate() event [%s] parse fail or is auth fail", record);
                    continue;
                }
                insertUnique(events, event);
            }
            // 清空数据文件
            raf.setLength(0);

            // 将未上传的事件重新放入文件中
            for (EventRecord e : events) {
                String eventStr = e.serialize();
                raf.write(eventStr.getBytes());
                raf.write("\n".getBytes());
            }

        } catch (Exception e) {
            // A failure while rewriting returns null and skips the read below.
            DeviceInfo.errorWithThrowable(logTag, "event store fetch all", e);
            return null;
        } finally {
            IoUtils.closeQuietly(raf);
        }

        try {
            return FileUtils2.readBytes(file);
        } catch (Exception e) {
            DeviceInfo.errorWithThrowable(logTag, "event store fetch all", e);
            return null;
        }
    }

    private boolean exists() {
        return FileUtils2.exists(file);
    }
}
