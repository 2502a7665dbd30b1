// Stands in for android-wheel 2's kankan.wheel.widget.adapters.AbstractWheelTextAdapter with the fork's extras (not served): makes
// each wheel row from a layout or a TextView, sized and coloured as current or not, and keeps the row TextViews it made.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class AbstractWheelTextAdapter {

    /** No layout or no text view id: a plain TextView row, or the row itself as text. */
    protected static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    private int itemResourceId;
    private int itemTextResourceId;
    private final int currentItem;
    private int maxTextSize;
    private int minTextSize;
    private int currentColor;
    private int defaultColor;
    private final ArrayList<TextView> textViews = new ArrayList<>();

    /** Plain TextView rows. */
    protected AbstractWheelTextAdapter(Context context, int currentItem, int maxsize, int minsize,
                                       int currentColor, int defaultColor) {
        this(context, NO_RESOURCE, NO_RESOURCE, currentItem, maxsize, minsize, currentColor, defaultColor);
    }

    /**
     * @param itemResource     row layout, or NO_RESOURCE
     * @param itemTextResource id of the row's TextView, or NO_RESOURCE
     * @param currentItem      index drawn as current (maxsize, currentColor); others get minsize, defaultColor
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem,
                                       int maxsize, int minsize, int currentColor, int defaultColor) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxTextSize = maxsize;
        this.minTextSize = minsize;
        this.currentColor = currentColor;
        this.defaultColor = defaultColor;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** Colour of the rows that are not current. */
    public void setTextColor(int textColor) {
        defaultColor = textColor;
    }

    /** One text size (sp) for every row. */
    public void setTextSize(int textSize) {
        maxTextSize = textSize;
        minTextSize = textSize;
    }

    /** The row TextViews made so far, for callers that recolour the chosen one. */
    public ArrayList<TextView> getTestViews() {
        return textViews;
    }

    /** The row for index: convertView when given, else a new one. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            view = newItemView(parent);
            TextView text = findTextView(view);
            if (text != null) {
                textViews.add(text);
            }
        }
        TextView text = findTextView(view);
        if (text != null) {
            CharSequence value = getItemText(index);
            text.setText(value == null ? "" : value);
            boolean current = index == currentItem;
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? maxTextSize : minTextSize);
            text.setTextColor(current ? currentColor : defaultColor);
        }
        return view;
    }

    private View newItemView(ViewGroup parent) {
        if (itemResourceId != NO_RESOURCE) {
            return inflater.inflate(itemResourceId, parent, false);
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setLines(1);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        text.setPadding(0, pad, 0, pad);
        return text;
    }

    private TextView findTextView(View view) {
        if (itemTextResourceId != NO_RESOURCE) {
            View text = view.findViewById(itemTextResourceId);
            return text instanceof TextView ? (TextView) text : null;
        }
        return view instanceof TextView ? (TextView) view : null;
    }
}
