// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.FormField, one field of a data form (XEP-0004).
package org.jivesoftware.smackx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class FormField {

    private final String variable;
    private String type;
    private String label;
    private final List<String> values = new ArrayList<String>();
    final List<String> defaultValues = new ArrayList<String>();

    public FormField(String variable) {
        this.variable = variable;
    }

    public String getVariable() {
        return variable;
    }

    /** boolean, fixed, hidden, jid-multi, jid-single, list-multi, list-single, text-multi, text-private, text-single; or null. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Iterator<String> getValues() {
        synchronized (values) {
            return new ArrayList<String>(values).iterator();
        }
    }

    public void addValue(String value) {
        synchronized (values) {
            values.add(value);
        }
    }

    public void resetValues() {
        synchronized (values) {
            values.clear();
        }
    }

    boolean hasValues() {
        synchronized (values) {
            return !values.isEmpty();
        }
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<field");
        if (variable != null) {
            buf.append(" var=\"").append(StringUtils.escapeForXML(variable)).append('"');
        }
        if (type != null) {
            buf.append(" type=\"").append(StringUtils.escapeForXML(type)).append('"');
        }
        buf.append('>');
        synchronized (values) {
            for (String value : values) {
                buf.append("<value>").append(StringUtils.escapeForXML(value)).append("</value>");
            }
        }
        return buf.append("</field>").toString();
    }
}
