/*
 * Packs a list of text fragments into display lines that each fit within a given width, then joins
 * the lines with "\n". Width is judged by building a DynamicLayout and checking whether its line
 * count is 1. validateContents appends following items while the text still fits on one line, then
 * drops the item that caused the overflow so it starts the next line. It also strips any trailing
 * "  |  " separator from each line.
 */
package app.orderconfirm;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

import app.log.Logger;
import app.ui.SpecialEffectsUtils;

import java.util.ArrayList;

public final class TextLayoutUtils {
    public static int getLineCount(String text, TextPaint paint, int width){
        // Spacing multiplier 1.0 and extra spacing 10 affect line height only, not the line count.
        return new DynamicLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 10.0F, false).getLineCount();
    }

    public static TextPaint initCommentsTextPaint(float textSize, int textColor, Typeface typeface) {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(textSize);
        return paint;
    }

    public static String validateContents(ArrayList<String> contentItems, TextPaint paint, int layoutWidth) {
        String contents = "";
        String itemContent = "";
        int lastIndex;

        // Each pass resumes at lastIndex + 1, which is the item that overflowed the previous line.
        for(int index = 0; index < contentItems.size(); index = lastIndex + 1) {
            String content = contentItems.get(index);
            // Set when the items ran out before the content overflowed one line
            boolean reachedEnd = false;
            // Example: for items "A  |  ", "B  |  ", "C", where A+B fits but A+B+C wraps, the loop
            // stops at index 2. C is then stripped, giving the line "A  |  B". The next pass
            // starts at C.
            if (getLineCount(content, paint, layoutWidth) == 1) {
                while (getLineCount(content, paint, layoutWidth) == 1) {
                    ++index;
                    if (index >= contentItems.size()) {
                        reachedEnd = true;
                        break;
                    }

                    content = content + contentItems.get(index);
                    itemContent = contentItems.get(index);
                }
            } else {
                // An item that wraps on its own skips ahead and appends the item after the next
                // one. The strip step then removes that appended text again, so the long item
                // becomes a line by itself.
                ++index;
                if (index + 1 < contentItems.size()) {
                    content = content + contentItems.get(index + 1);
                    itemContent = contentItems.get(index + 1);
                }

                while(getLineCount(content, paint, layoutWidth) == 1) {
                    ++index;
                    if (index >= contentItems.size()) {
                        ++index;
                        reachedEnd = true;
                        break;
                    }

                    content = content + contentItems.get(index);
                    itemContent = contentItems.get(index);
                }
            }

            // Step back so the item that overflowed the line starts the next one
            lastIndex = index - 1;
            // No strip happens when the items ran out, because the last item then still fits and
            // must stay on the line.
            if (!content.equals(itemContent) && !reachedEnd && content.endsWith(itemContent)) {
                content = content.substring(0, content.length() - itemContent.length());
            }

            if (content.endsWith("  |  ")) {
                content = content.substring(0, content.lastIndexOf("  |  "));
            }

            Logger.d("i", "i = " + lastIndex + ",, str = " + content);
            contents = SpecialEffectsUtils.concatStrings(contents, content + "\n");
        }

        // Removes the final newline added after the last line. An empty list returns "".
        return contents.endsWith("\n") ? contents.substring(0, contents.lastIndexOf("\n")) : contents;
    }
}
