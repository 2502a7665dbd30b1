// Stands in for Smack 3 (forked aSmack client): org.jivesoftware.smackx.Form, a data form (XEP-0004).
package org.jivesoftware.smackx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A form the server sent (type form) or its answer (type submit). An answer for a field the
 * server's form does not have is left out: the app sets fields of its own server that another
 * server may not offer.
 */
public class Form {

    public static final String NAMESPACE = "jabber:x:data";
    public static final String TYPE_FORM = "form";
    public static final String TYPE_SUBMIT = "submit";
    public static final String TYPE_RESULT = "result";

    private final String type;
    private String title;
    private final List<FormField> fields = new ArrayList<FormField>();

    public Form(String type) {
        this.type = type;
    }

    /** The form in an &lt;x xmlns="jabber:x:data"&gt; element. */
    public static Form getFormFrom(DefaultPacketExtension x) {
        Form form = new Form(x.getAttribute("type"));
        form.title = x.getValue("title");
        for (DefaultPacketExtension child : x.getChildren()) {
            if ("field".equals(child.getElementName())) {
                form.fields.add(readField(child));
            }
        }
        return form;
    }

    static FormField readField(DefaultPacketExtension element) {
        FormField field = new FormField(element.getAttribute("var"));
        field.setType(element.getAttribute("type"));
        field.setLabel(element.getAttribute("label"));
        for (DefaultPacketExtension value : element.getChildren()) {
            if ("value".equals(value.getElementName())) {
                field.addValue(value.getText());
            }
        }
        return field;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Iterator<FormField> getFields() {
        return new ArrayList<FormField>(fields).iterator();
    }

    public FormField getField(String variable) {
        if (variable == null) {
            return null;
        }
        for (FormField field : fields) {
            if (variable.equals(field.getVariable())) {
                return field;
            }
        }
        return null;
    }

    public void addField(FormField field) {
        fields.add(field);
    }

    /**
     * A submit form with this form's fields, without answers except the hidden fields' values;
     * each field remembers the server's default for setDefaultAnswer.
     */
    public Form createAnswerForm() {
        if (!TYPE_FORM.equals(type)) {
            throw new IllegalStateException("Only forms of type \"form\" can be answered");
        }
        Form answer = new Form(TYPE_SUBMIT);
        for (FormField field : fields) {
            if (field.getVariable() == null) {
                continue;
            }
            FormField copy = new FormField(field.getVariable());
            copy.setType(field.getType());
            for (Iterator<String> it = field.getValues(); it.hasNext(); ) {
                String value = it.next();
                copy.defaultValues.add(value);
                if ("hidden".equals(field.getType())) {
                    copy.addValue(value);
                }
            }
            answer.addField(copy);
        }
        return answer;
    }

    public void setAnswer(String variable, String value) {
        FormField field = getField(variable);
        if (field != null) {
            field.resetValues();
            field.addValue(value);
        }
    }

    public void setAnswer(String variable, boolean value) {
        setAnswer(variable, value ? "1" : "0");
    }

    public void setAnswer(String variable, int value) {
        setAnswer(variable, String.valueOf(value));
    }

    public void setAnswer(String variable, List<String> values) {
        FormField field = getField(variable);
        if (field != null) {
            field.resetValues();
            for (String value : values) {
                field.addValue(value);
            }
        }
    }

    /** Answers the field with the value the server's form had for it. */
    public void setDefaultAnswer(String variable) {
        FormField field = getField(variable);
        if (field != null) {
            field.resetValues();
            for (String value : field.defaultValues) {
                field.addValue(value);
            }
        }
    }

    /** The form as an &lt;x xmlns="jabber:x:data"&gt; element; a submit form has only its answered fields. */
    public String toXML() {
        StringBuilder buf = new StringBuilder("<x xmlns=\"" + NAMESPACE + "\" type=\"" + StringUtils.escapeForXML(type) + "\">");
        if (title != null && !TYPE_SUBMIT.equals(type)) {
            buf.append("<title>").append(StringUtils.escapeForXML(title)).append("</title>");
        }
        for (FormField field : fields) {
            if (!TYPE_SUBMIT.equals(type) || field.hasValues()) {
                buf.append(field.toXML());
            }
        }
        return buf.append("</x>").toString();
    }
}
