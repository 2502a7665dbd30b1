// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.ReportedData, the rows of a data form of type result (XEP-0004 3.4).
package org.jivesoftware.smackx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

public class ReportedData {

    /** One item of the result: the values of each field. */
    public static class Row {
        private final List<FormField> fields;

        Row(List<FormField> fields) {
            this.fields = fields;
        }

        /** The values of the field with this variable; empty when the row has no such field. */
        public Iterator<String> getValues(String variable) {
            for (FormField field : fields) {
                if (variable.equalsIgnoreCase(field.getVariable())) {
                    return field.getValues();
                }
            }
            return Collections.<String>emptyList().iterator();
        }
    }

    private final List<Row> rows = new ArrayList<Row>();

    /** The rows of an &lt;x xmlns="jabber:x:data" type="result"&gt; element. */
    public static ReportedData getReportedDataFrom(DefaultPacketExtension x) {
        ReportedData data = new ReportedData();
        if (x != null) {
            for (DefaultPacketExtension item : x.getChildren()) {
                if ("item".equals(item.getElementName())) {
                    List<FormField> fields = new ArrayList<FormField>();
                    for (DefaultPacketExtension field : item.getChildren()) {
                        if ("field".equals(field.getElementName())) {
                            fields.add(Form.readField(field));
                        }
                    }
                    data.rows.add(new Row(fields));
                }
            }
        }
        return data;
    }

    public Iterator<Row> getRows() {
        return new ArrayList<Row>(rows).iterator();
    }
}
