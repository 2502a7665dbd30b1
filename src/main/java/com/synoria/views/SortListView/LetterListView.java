package com.synoria.views.SortListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A list with a letter index along its right edge. Touching a letter shows it large in the
 * middle and moves the list to the letter's rows (the adapter, a LetterBaseListAdapter or any
 * SectionIndexer, tells where). Header views, item clicks and long clicks are those of the
 * inner ListView.
 */
public class LetterListView extends FrameLayout {

    private final ListView listView;
    private final IndexBar indexBar;
    private final TextView overlay;
    private ListAdapter adapter;
    private EditText editText;
    private String letters;
    private final Runnable hideOverlay = new Runnable() {
        @Override
        public void run() {
            overlay.setVisibility(GONE);
        }
    };

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(context);
        LayoutParams barParams = new LayoutParams((int) (24 * density), ViewGroup.LayoutParams.MATCH_PARENT);
        barParams.gravity = Gravity.END;
        addView(indexBar, barParams);
        overlay = new TextView(context);
        overlay.setTextSize(36);
        overlay.setTextColor(Color.WHITE);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(0x99000000);
        overlay.setVisibility(GONE);
        LayoutParams overlayParams = new LayoutParams((int) (72 * density), (int) (72 * density));
        overlayParams.gravity = Gravity.CENTER;
        addView(overlay, overlayParams);
    }

    public void addHeadView(View view) {
        listView.addHeaderView(view);
    }

    public int getHeaderViewsCount() {
        return listView.getHeaderViewsCount();
    }

    public void setAdapter(ListAdapter adapter) {
        setAdapter(adapter, null);
    }

    /** letters: the index to show, e.g. "↑ABC#"; null takes the adapter's sections. */
    public void setAdapter(ListAdapter adapter, String letters) {
        this.adapter = adapter;
        this.letters = letters;
        listView.setAdapter(adapter);
        indexBar.invalidate();
    }

    /** Lays the index out for the given height; bVertical is true in portrait. */
    public void setLetterAdapter(int height, boolean bVertical) {
        setLetterAdapter(height, bVertical, letters);
    }

    public void setLetterAdapter(int height, boolean bVertical, String letters) {
        this.letters = letters;
        indexBar.setTextScale(bVertical ? 1f : 0.7f);
        indexBar.invalidate();
    }

    /** The search field whose keyboard is closed when the index is touched. */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    private String indexLetters() {
        if (letters != null) {
            return letters;
        }
        if (adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            StringBuilder sb = new StringBuilder();
            if (sections != null) {
                for (Object o : sections) {
                    sb.append(o);
                }
            }
            return sb.toString();
        }
        return "";
    }

    private void onLetterTouched(int index) {
        String all = indexLetters();
        if (index < 0 || index >= all.length()) {
            return;
        }
        char letter = all.charAt(index);
        overlay.setText(String.valueOf(letter));
        overlay.setVisibility(VISIBLE);
        removeCallbacks(hideOverlay);
        postDelayed(hideOverlay, 500);
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
        if (letter == '\u2191') {
            listView.setSelection(0);
            return;
        }
        if (adapter instanceof LetterBaseListAdapter && letters == null) {
            listView.setSelection(((SectionIndexer) adapter).getPositionForSection(index));
        } else if (adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            if (sections == null) {
                return;
            }
            for (int i = 0; i < sections.length; i++) {
                if (String.valueOf(sections[i]).equals(String.valueOf(letter))) {
                    int pos = ((SectionIndexer) adapter).getPositionForSection(i);
                    if (!(adapter instanceof LetterBaseListAdapter)) {
                        pos += listView.getHeaderViewsCount();
                    }
                    listView.setSelection(pos);
                    return;
                }
            }
        }
    }

    /** The column of index letters. */
    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float textScale = 1f;

        IndexBar(Context context) {
            super(context);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        void setTextScale(float textScale) {
            this.textScale = textScale;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            String all = indexLetters();
            if (all.isEmpty()) {
                return;
            }
            float cell = (float) getHeight() / all.length();
            float size = Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity) * textScale;
            paint.setTextSize(size);
            for (int i = 0; i < all.length(); i++) {
                canvas.drawText(String.valueOf(all.charAt(i)), getWidth() / 2f, cell * i + (cell + size) / 2f, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            String all = indexLetters();
            if (all.isEmpty()) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int index = (int) (event.getY() / getHeight() * all.length());
                    onLetterTouched(index);
                    return true;
                default:
                    return true;
            }
        }
    }
}
