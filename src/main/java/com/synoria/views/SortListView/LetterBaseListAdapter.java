package com.synoria.views.SortListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the alphabetical lists with a letter side index. setContainerList keeps the first
 * topCount items in front as given, sorts the others by the header letter of getItemString
 * (LetterUtil.getHeaderLetter; other characters go under '#', last) and puts a letter row made by
 * create(letter) before each group; the rows are in list.
 * isLetter tells the two kinds apart and picks getLetterView or getContainerView.
 * <p>
 * As a SectionIndexer it gives LetterListView the letters and the list position of each letter:
 * topCount rows come before the letter groups and bottomCount rows after them; with
 * hasHeaderView the index starts with '↑' (the top), and with hideLetterNoMatch only the letters
 * that have items are offered.
 */
public abstract class LetterBaseListAdapter<T> extends BaseAdapter implements SectionIndexer {

    private static final String ALL_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private static final char TOP = '\u2191';

    protected List<T> list = new ArrayList<T>();
    private final Map<Character, Integer> letterPositions = new LinkedHashMap<Character, Integer>();
    private int topCount;
    private int bottomCount;
    private boolean hasHeaderView;
    private boolean hideLetterNoMatch;

    public abstract String getItemString(T t);

    /** A letter row for the given letter. */
    public abstract T create(char letter);

    public abstract boolean isLetter(T t);

    public abstract View getLetterView(int position, View convertView, ViewGroup parent);

    public abstract View getContainerView(int position, View convertView, ViewGroup parent);

    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public void setBottomCount(int bottomCount) {
        this.bottomCount = bottomCount;
    }

    public void setHasHeaderView(boolean hasHeaderView) {
        this.hasHeaderView = hasHeaderView;
    }

    public void setHideLetterNoMatch(boolean hideLetterNoMatch) {
        this.hideLetterNoMatch = hideLetterNoMatch;
    }

    private char letterOf(T t) {
        char c = LetterUtil.getHeaderLetter(getItemString(t));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    /**
     * Replaces the rows with the given items: the first topCount as given, the others sorted and
     * grouped under letter rows. Letter rows already in the given list are dropped and made again.
     * A null list empties the adapter.
     */
    public void setContainerList(List<T> items) {
        list = new ArrayList<T>();
        letterPositions.clear();
        if (items == null) {
            return;
        }
        int top = Math.min(topCount, items.size());
        list.addAll(items.subList(0, top));
        List<T> sorted = new ArrayList<T>();
        for (T t : items.subList(top, items.size())) {
            if (t != null && !isLetter(t)) {
                sorted.add(t);
            }
        }
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                char la = letterOf(a);
                char lb = letterOf(b);
                if (la != lb) {
                    if (la == '#') {
                        return 1;
                    }
                    if (lb == '#') {
                        return -1;
                    }
                    return la - lb;
                }
                String sa = getItemString(a) == null ? "" : getItemString(a);
                String sb = getItemString(b) == null ? "" : getItemString(b);
                return sa.compareToIgnoreCase(sb);
            }
        });
        char current = 0;
        for (T t : sorted) {
            char letter = letterOf(t);
            if (letter != current) {
                current = letter;
                letterPositions.put(letter, list.size() - topCount);
                list.add(create(letter));
            }
            list.add(t);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isLetter(list.get(position)) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isLetter(list.get(position))) {
            return getLetterView(position, convertView, parent);
        }
        return getContainerView(position, convertView, parent);
    }

    /** The index letters, as Characters. */
    @Override
    public Object[] getSections() {
        List<Character> sections = new ArrayList<Character>();
        if (hasHeaderView) {
            sections.add(TOP);
        }
        for (char c : ALL_LETTERS.toCharArray()) {
            if (!hideLetterNoMatch || letterPositions.containsKey(c)) {
                sections.add(c);
            }
        }
        return sections.toArray();
    }

    /**
     * The list position (header views included) that an index letter jumps to: the top for '↑',
     * the letter's row, else the next letter's row, else the end of the list.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        Object[] sections = getSections();
        if (sectionIndex < 0 || sectionIndex >= sections.length) {
            return 0;
        }
        char letter = (Character) sections[sectionIndex];
        if (letter == TOP) {
            return 0;
        }
        int start = ALL_LETTERS.indexOf(letter);
        for (int i = Math.max(start, 0); i < ALL_LETTERS.length(); i++) {
            Integer pos = letterPositions.get(ALL_LETTERS.charAt(i));
            if (pos != null) {
                return pos + topCount;
            }
        }
        return Math.max(0, list.size() + bottomCount - 1);
    }

    @Override
    public int getSectionForPosition(int position) {
        Object[] sections = getSections();
        int itemPos = position - topCount;
        char letter = TOP;
        for (Map.Entry<Character, Integer> e : letterPositions.entrySet()) {
            if (e.getValue() <= itemPos) {
                letter = e.getKey();
            }
        }
        for (int i = 0; i < sections.length; i++) {
            if ((Character) sections[i] == letter) {
                return i;
            }
        }
        return 0;
    }
}
