package com.synoria.views;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.bean.OnLineRecBean;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.map.BrowserActivity;
import com.synoria.map.bean.RecommendationItem;
import com.login.R;

import java.util.List;
import java.util.Locale;

/**
 * Text view of user-written text (reviews, moments, descriptions). Web addresses in the text
 * become links that open in the app's browser, and a long press offers to copy or translate the
 * text (set with setTextLongClick or taken from the list row given to the other setters).
 */
public class CustomUrlTextView extends TextView {

    private String longClickText;

    public CustomUrlTextView(Context context) {
        super(context);
    }

    public CustomUrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomUrlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() == 0 || text instanceof Spannable) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        if (Linkify.addLinks(spannable, Linkify.WEB_URLS)) {
            for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                spannable.setSpan(new BrowserSpan(span.getURL()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            super.setText(spannable, BufferType.SPANNABLE);
        } else {
            super.setText(text, type);
        }
    }

    /** Makes the links clickable; taps elsewhere still reach the view's click listener. */
    public void setMovementMethod() {
        setMovementMethod(LinkMovementMethod.getInstance());
        setFocusable(false);
        setLongClickable(true);
    }

    /** A long press offers to copy or translate the given text. */
    public void setTextLongClick(String text) {
        longClickText = text;
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyDialog(longClickText);
                return true;
            }
        });
    }

    /** As setTextLongClick, with the content of the moment at pos. */
    public void setListLongClick(List<ExperienceInfo> list, int pos) {
        setTextLongClick(list != null && pos >= 0 && pos < list.size() ? list.get(pos).getContent() : null);
    }

    /** As setTextLongClick, with the content of the review at groupPosition. */
    public void setReviewLongClick(List<RecommendationItem> list, int groupPosition) {
        setTextLongClick(list != null && groupPosition >= 0 && groupPosition < list.size() ? list.get(groupPosition).getContent() : null);
    }

    /** As setTextLongClick, with the content of the reply at childPosition. */
    public void setReplyOnClick(List<OnLineRecBean.ReplyBean> list, int childPosition) {
        setTextLongClick(list != null && childPosition >= 0 && childPosition < list.size() ? list.get(childPosition).getContent() : null);
    }

    private void showCopyDialog(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context context = getContext();
        final DelDialog delDialog = new DelDialog(context);
        delDialog.showCopyView(new DelDialog.DelDialogCallback() {
            @Override
            public void onClickBack(int id) {
                if (id == R.id.copy_view) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        cmb.setText(text.trim());
                    }
                    Toast.makeText(context, R.string.sCopySuccess, Toast.LENGTH_SHORT).show();
                } else if (id == R.id.translate_view) {
                    String language = Locale.getDefault().getLanguage();
                    String to = "自动";
                    if ("en".equals(language)) {
                        to = "英文";
                    } else if ("zh".equals(language)) {
                        to = "中文";
                    } else if ("fr".equals(language)) {
                        to = "法文";
                    }
                    YouDaoTranslate.translate(text.trim(), "自动", to, new YouDaoTranslateListener() {
                        @Override
                        public void translateSuccess(String result) {
                            new TranslateDialog(context, result).show();
                        }

                        @Override
                        public void translateFailure() {
                            Toast.makeText(context, R.string.sTranslateFail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                delDialog.dismiss();
            }
        });
    }

    /** A web link opened in the app's browser screen. */
    private static class BrowserSpan extends ClickableSpan {
        private final String url;

        BrowserSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(widget.getContext(), BrowserActivity.class);
            intent.putExtra("url", url);
            if (!(widget.getContext() instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            widget.getContext().startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
