/*
 * Button that shrinks its text size one unit at a time, from maxTextSize toward minTextSize, until
 * the text fits the width inside the padding. refitText() does this whenever the text or the width
 * changes. Sizes are kept in sp, the unit setTextSize(float) uses, and are turned to pixels with
 * AppUtils.spToPx before being measured with a TextPaint copied from the button's paint.
 * Single-line text is checked against a wrapped line count from getShowLineNum(), which splits
 * over-long words through getMaxChar(). Text with line breaks is fitted line by line, and the line
 * limit is the measured height divided by the line height. Optionally, vertical divider lines are
 * drawn at the edges once setIndex() gives a position.
 */
package com.zalrivo.mobvdt200.diagnose.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.utils.AppUtils;

/**
 * 动态计算宽度，适应宽度的button
 */

public class AutoSizeButton extends AppCompatButton {
    private static final int WIDTH_MARGIN_PAINT = 1;
    private float maxTextSize = 18f;
    private float minTextSize = 14f;
    private Paint mPaint = null;
    /**
     * Lines of the text when it contains a newline, else null; refitText() uses this to choose its
     * multi-line or single-line path.
     */
    private String strTexts[] = null;
    private int mIndex = -1;
    private Context context;
    private boolean mIsPaintDrawMargin;
    private Paint paintDrawMargin;

    public AutoSizeButton(Context context, AttributeSet attrs, float maxTextSize, float minTextSize) {
        super(context, attrs);
        mPaint = new Paint();
        // Limits arrive in pixels and are stored in sp. The setters below store their argument
        // unchanged, so they expect sp.
        this.maxTextSize = AppUtils.pxToSp(maxTextSize);
        this.minTextSize = AppUtils.pxToSp(minTextSize);
        this.context = context;
        setPadding(AppUtils.dpToPxRounded(2), AppUtils.dpToPxRounded(2), AppUtils.dpToPxRounded(2), AppUtils.dpToPxRounded(2));
        setAllCaps(false);
    }

    public AutoSizeButton(Context context, AttributeSet attrs, float maxTextSize, float minTextSize, boolean isPaintDrawMargin) {
        this(context, attrs, maxTextSize, minTextSize);
        mIsPaintDrawMargin = isPaintDrawMargin;
        if (mIsPaintDrawMargin) {
            paintDrawMargin = new Paint();
            paintDrawMargin.setAntiAlias(true);
            paintDrawMargin.setColor(context.getResources().getColor(R.color.divider_line_color));
            paintDrawMargin.setStyle(Paint.Style.STROKE);
            paintDrawMargin.setStrokeWidth(1.0f);
        }
    }

    public void setIndex(int index) {
        mIndex = index;
        invalidate();
    }

    public void setIsPaintDrawMargin(boolean isPaintDrawMargin) {
        mIsPaintDrawMargin = isPaintDrawMargin;
        if (mIsPaintDrawMargin) {
            paintDrawMargin = new Paint();
            paintDrawMargin.setAntiAlias(true);
            paintDrawMargin.setColor(context.getResources().getColor(R.color.divider_line_color));
            paintDrawMargin.setStyle(Paint.Style.STROKE);
            paintDrawMargin.setStrokeWidth(1.0f);
        }
        invalidate();
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    /**
     * 取得指定字体大小下指定字符串所需要的显示宽度
     *
     * @param text     指定字符串
     * @param textSize 指定字体大小
     * @return 指定字体大小下指定字符串所需要的显示宽度
     */
    private float getTextWidth(String text, float textSize) {
        float textWidth = 0;
        // At density 1 the text is measured with a copy of this button's paint. Otherwise a
        // throwaway button is measured and laid out with no size limit, and the result is that
        // button's whole width, padding included, not the bare text width.
        float density = getContext().getResources().getDisplayMetrics().density;
        if (density == 1) {
            Paint paint = new Paint();
            paint.set(getPaint());
            paint.setTextSize(textSize);
            textWidth = paint.measureText(text);
        } else {
            AppCompatButton button = new AppCompatButton(getContext());
            button.setText(text);
            button.setTextSize(textSize);
            button.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
            textWidth = button.getWidth();
        }

        return textWidth;
    }

    /**
     * 重新计算合适显示的字体大小
     *
     * @param text  字符串
     * @param width 最大显示宽度
     */
    private void refitText(String text, int width) {
        // Nothing changes while the width is still 0, as before the first layout, or while the
        // text is blank; onSizeChanged() runs this again once a width exists.
        if (width > 0 && text != null && !text.trim().isEmpty()) {
            int viewWidth = width - getPaddingLeft() - getPaddingRight();
            if (text.contains("\n"))//多行文字
            {
                strTexts = text.split("\n");
            } else {
                strTexts = null;
            }

            float startSize = maxTextSize;
            float textWidth = 0;
            // Each fit starts again from maxTextSize. mPaint is copied after that size is applied
            // and is then given spToPx(startSize), so its widths match the chosen size.
            this.setTextSize(startSize);
            mPaint = new TextPaint(getPaint());

            textWidth = mPaint.measureText(text);
            System.out.println("width=" + textWidth);
            mPaint.setTextSize(AppUtils.spToPx(startSize));

            if (strTexts == null) {
                //单行文字
                textWidth = mPaint.measureText(text);
                if (textWidth < viewWidth) {
                    this.setGravity(Gravity.CENTER);
                    float offset = viewWidth - textWidth;
                    if (offset < (startSize / 2)) {
                        this.setTextSize(startSize);
                    } else {
                        this.setTextSize(startSize);
                    }
                    this.setLines(1);
                    System.out.println("width=" + this.getWidth());
                } else {
                    int maxLines = 0;
                    // Shrinks by 1 on each pass. Example with max 18, min 14 and viewWidth 200:
                    // text 260 px wide at 18 is about 245 px at 17, still too wide. If
                    // getShowLineNum() gives 2 lines and the height allows at least 2, the loop
                    // stops and the size becomes 17 - 0.75. Reaching minTextSize stops the loop at
                    // the minimum.
                    while (startSize > minTextSize && mPaint.measureText(text) > viewWidth) {
                        startSize -= 1;
                        if (startSize <= minTextSize) {
                            startSize = minTextSize;
                            break;
                        } else {
                            mPaint.setTextSize(AppUtils.spToPx(startSize));
                            maxLines = getShowLineNum(mPaint, text, viewWidth);
                            // At a size where the text fits on one line, the fit ends at once,
                            // just under that size and limited to one line.
                            if (mPaint.measureText(text) < viewWidth && maxLines == 1) {
                                this.setGravity(Gravity.CENTER);
                                this.setTextSize(startSize - 0.25f);
                                this.setLines(1);
                                return;
                            }
                            this.setTextSize(startSize);
                            if (getMaxLines() >= maxLines) {
                                break;
                            }
                        }
                    }
                    this.setGravity(Gravity.CENTER);
                    this.setTextSize(startSize - 0.75f);
                    this.setLines();
                }
            } else {
                //多行文字
                int maxLines = 0;//当前行数
                int needHeightLine = 0;//需要的总行高
                for (int i = 0; i < strTexts.length; i++) {
                    String strText = strTexts[i].trim();
                    // startSize carries over from one line to the next, so a long early line also
                    // shrinks the later ones. Reaching minTextSize ends the whole fit at once,
                    // just below the minimum.
                    while (startSize > minTextSize && mPaint.measureText(strText) > viewWidth) {
                        startSize -= 1;
                        if (startSize <= minTextSize) {
                            this.setGravity(Gravity.CENTER);
                            this.setTextSize(minTextSize - 0.25f);
                            this.setLines();
                            return;
                        } else {
                            mPaint.setTextSize(AppUtils.spToPx(startSize));
                            // Rough wrapped-line estimate. The cast applies to the measured width
                            // before the integer division, so 450 px in a 200 px width gives 450 /
                            // 200 + 1 = 3. It measures the untrimmed line.
                            maxLines = (int) mPaint.measureText(strTexts[i]) / viewWidth + 1;
                            this.setTextSize(startSize);
                            if (getMaxLines() >= needHeightLine && startSize <= minTextSize) {
                                break;
                            }
                        }
                    }
                    needHeightLine += maxLines;
                }
                this.setGravity(Gravity.CENTER);
                this.setTextSize(startSize - 0.75f);
                this.setLines();
            }
        }
    }

    private void setLines() {
        // Lines are the height minus the padding, divided by the line height and rounded down:
        // height 100, padding 2 + 2 and line height 30 give 96 / 30 = 3. It uses the measured
        // height, so it reflects the last measure pass.
        int realHeight = getMeasuredHeight() - getPaddingTop()
                - getPaddingBottom();
        int maxLines = realHeight / getLineHeight();
        setLines(maxLines);
    }

    @Override
    public int getMaxLines() {
        int realHeight = getMeasuredHeight() - getPaddingTop()
                - getPaddingBottom();
        return realHeight / getLineHeight();
    }

    //计算出文字的实际显示行数
    private int getShowLineNum(Paint paint, String text, float showWidth) {
        int showLine = 0;
        String words[] = text.split(" ");
        float wordsWidth[] = new float[words.length];
        float spaceWidth = paint.measureText(" ");
        for (int i = 0; i < words.length; i++) {
            wordsWidth[i] = paint.measureText(words[i]);
        }

        float totalWidth = 0;
        for (int i = 0; i < wordsWidth.length; i++) {
            float preTotalWidth = totalWidth + wordsWidth[i];
            //是否是一个超长的单词计算显示行数
            if (preTotalWidth > showWidth) {
                int wordLength = words[i].length();
                //当前处理到第几个字符，计算到showLine+1，为剩余的字符
                int charIndex[] = new int[]{-1, 0};
                //最长一个单词
                do {
                    charIndex = getMaxChar(paint, words[i], showWidth, charIndex[0] + 1);
                    if (charIndex[0] == wordLength - 1) {
                        preTotalWidth = charIndex[1];
                    }
                    showLine++;
                }
                while (charIndex[0] < wordLength - 1);
            } else if (preTotalWidth + spaceWidth >= showWidth) {
                totalWidth = 0;
                showLine++;
                continue;
            }

            //当前字符串的宽度，不包括下一个字符
            totalWidth = preTotalWidth + spaceWidth;
            if (i == words.length - 1) {
                totalWidth = 0;
                showLine++;
            } else {
                //显示换行提前处理
                float nextWordWidth = wordsWidth[i + 1];
                if (totalWidth + nextWordWidth >= showWidth) {
                    totalWidth = 0;
                    showLine++;
                }
            }
        }

        return showLine;
    }

    //取得当前行最多能显示的字符
    //startCharIndex：开始的字符下标（从0开始），返回 {最后显示的字符下标, 宽度}
    private int[] getMaxChar(Paint paint, String wordStr, float showWidth, int startCharIndex) {
        //处理超长度的字符
        char[] chars = wordStr.toCharArray();
        int count = chars.length - 1;
        float width = 0;
        // Adds up per-character widths from startCharIndex. Example with 30 px characters and
        // showWidth 100: 30, 60, 90, then 120 overflows, so it returns {2, 100}. On overflow or an
        // exact fit the width is reported as showWidth; if the word ends first, its last index and
        // the summed width are returned.
        for (int k = startCharIndex; k < chars.length; k++) {
            count = k;
            String charText = String.valueOf(chars[k]);
            float charWidth = paint.measureText(charText);
            if (width + charWidth == showWidth) {
                width = showWidth;
                break;
            }
            if (width + charWidth > showWidth) {
                // The overflowing character is left for the next line. The index is clamped at
                // startCharIndex, so each line holds at least one character.
                count = (k - 1) >= startCharIndex ? (k - 1) : startCharIndex;
                width = showWidth;
                break;
            }
            width += charWidth;
        }

        return new int[]{count, (int) width};
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // getWidth() is 0 before the first layout, so this refit does nothing until
        // onSizeChanged() supplies a width.
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change triggers a refit; a change of height alone keeps the current size
        // and line count.
        if (w != oldw) {
            refitText(this.getText().toString(), this.getWidth());
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsPaintDrawMargin && paintDrawMargin != null) {
            int height = getMeasuredHeight();
            int width = getMeasuredWidth();
            // The left line is centred on x = 0, so part of its stroke falls outside the view.
            // Index 0 gets a 7 px stroke and any other index gets 6 px; the stroke is set back to
            // 1 px for the right-edge line.
            if (mIndex != -1) {
                if (mIndex == 0) {
                    paintDrawMargin.setStrokeWidth(7.0f);
                    canvas.drawLine(0, 0, 0, height, paintDrawMargin);
                } else {
                    paintDrawMargin.setStrokeWidth(6.0f);
                    canvas.drawLine(0, 0, 0, height, paintDrawMargin);
                }
                paintDrawMargin.setStrokeWidth(1.0f);
                canvas.drawLine(width, 0, width, height, paintDrawMargin);
            }

        }
    }
}
