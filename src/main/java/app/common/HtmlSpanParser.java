/*
 * Converts HTML into styled text by giving HtmlParser a tag handler. For each span, paragraph,
 * heading or list item, the handler records where the tag opened and its style attribute, then
 * applies matching spans when the tag closes. Per-tag stacks of start offsets and style strings
 * pair each closing tag with its latest opening, so nested tags with the same name unwind in
 * order. A separate list stack decides whether an item gets a bullet or a number. These stacks and
 * the counter live on the instance and are not reset between parseHtml calls.
 */
package app.common;

import android.content.Context;
import app.display.ScreenUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public final  class HtmlSpanParser {

    /**
     * Converts sp to pixels using the scaled density and rounds to the nearest pixel. For example,
     * 14 sp at 1.75 gives 24.5 + 0.5, which is cast to 25.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int)(spValue * fontScale + 0.5f);
    }

    /**
     * Open ul, ol and dd tags, with the innermost last.
     */
    public Vector<String> listStack = new Vector<String>();
    /**
     * Running number for ol items. It is reset to zero whenever any list tag opens or closes.
     */
    public int listCounter = 0;
    /**
     * Style attribute values per tag name, pushed on open and popped in popSpan.
     */
    public HashMap<String, Stack<String>> styleStacks = new HashMap<String, Stack<String>>();
    /**
     * Text offsets where each open tag began, keyed by tag name. Both s and strike use the key
     * strike.
     */
    public HashMap<String, Stack<Integer>> startStacks = new HashMap<String, Stack<Integer>>();

    private void pushStart(String tag, int value){
        // Each tag's stack is created the first time that tag is pushed.
        Stack<Integer> stack = startStacks.get(tag);
        if (stack==null){
            stack = new Stack<Integer>();
            startStacks.put(tag,stack);
        }

        stack.push(value);
    }

    private void pushStyle(String tag, String value){
        Stack<String> stack = styleStacks.get(tag);
        if (stack==null){
            stack = new Stack<String>();
            styleStacks.put(tag,stack);
        }

        stack.push(value);
    }

    /**
     * Pops the newest start offset and style for the tag and styles the text from that offset to
     * the current end. It therefore needs a matching earlier push and must run after any text
     * appended for the closing tag.
     */
    private void popSpan(Editable text, String tag, Context context){
        String styleText = styleStacks.get(tag).pop();
        int start = startStacks.get(tag).pop();
        int end = text.length();

        if (!TextUtils.isEmpty(styleText)){
            // Declarations are split on ';', and each declaration is split into name and value on
            // ':'. Unknown names are ignored.
            String[] styles = styleText.split(";");
            for (String style : styles) {
                String [] keyValues= style.split(":");
                if (keyValues!=null && keyValues.length>0 ) {
                    if ("color".equals(keyValues[0].trim())) {
                        text.toString();
                        // Color.parseColor takes values such as #RRGGBB or a named color.
                        text.setSpan(new ForegroundColorSpan(Color.parseColor(keyValues[1].trim())), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if ("background-color".equals(keyValues[0].trim())){
                        text.setSpan(new BackgroundColorSpan(Color.parseColor(keyValues[1].trim())), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if ("font-size".equals(keyValues[0].trim()) ){
                        String fontSizeString = keyValues[1].trim();
                        // Takes the first run of digits as the size: "16px" gives 16, which sp2px
                        // then scales to pixels.
                        Pattern p= Pattern.compile("\\d+");
                        Matcher m=p.matcher(fontSizeString);
                        String number = "";
                        if(m.find()) {
                            number = m.group(0);
                        }
                        int fontSize = Integer.valueOf(number);

                        fontSize = sp2px(context, fontSize);

                        text.setSpan(new AbsoluteSizeSpan(fontSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if ("text-align".equals(keyValues[0].trim()) ){
                        String alignmentString = keyValues[1].trim();
                        // Unrecognised alignment values stay at normal alignment. right maps to
                        // the opposite edge.
                        AlignmentSpan.Standard alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
                        if (alignmentString.equals("center")){
                            alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                        } else if (alignmentString.equals("right")){
                            alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
                        } else if (alignmentString.equals("left")){
                            alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
                        }

                        text.setSpan(alignmentSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if ("font-weight".equals(keyValues[0].trim())) {
                        String weight = keyValues[1].trim();
                        // Bold is applied to any weight except normal, lighter and 100 to 500, so
                        // bold, bolder and 600 to 900 all qualify.
                        if (!weight.equals("normal") && !weight.equals("lighter") && !weight.matches("[1-5]00")) {
                            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
    }

    /**
     * The handler runs for each opening and closing tag while the output grows, so output.length()
     * marks where a tag's text begins or ends.
     */
    public final Spanned parseHtml(final Context context, String source){
        return HtmlParser.buildSpannedText(source, new HtmlParser.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
                if (tag.equals("span")){
                    if (opening) {
                        pushStart(tag,output.length());
                        String style = HtmlParser.getValue(attributes,"style");
                        pushStyle(tag,style);
                    } else {
                        popSpan(output, tag, context);
                    }
                } else if (tag.equals("p") ||
                        tag.equals("h1") || tag.equals("h2") || tag.equals("h3") || tag.equals("h4") || tag.equals("h5") || tag.equals("h6") ){
                    // Paragraphs and headings get the same style handling as span.
                    if (opening) {
                        pushStart(tag,output.length());
                        String style = HtmlParser.getValue(attributes,"style");
                        pushStyle(tag,style);
                    } else {
                        popSpan(output, tag, context);
                    }
                } else if (tag.equals("ul") || tag.equals("ol") || tag.equals("dd")) {
                    if (opening) {
                        // TODO: Styling using attributes.
                        listStack.add(tag);
                    } else {
                        // Removes the innermost matching list tag. A close with no match leaves
                        // the stack unchanged.
                        int index = listStack.lastIndexOf(tag);
                        if (index >= 0) {
                            listStack.remove(index);
                        }
                    }
                    // Numbering restarts at every list boundary, so an ol that continues after a
                    // nested list counts from 1 again.
                    listCounter = 0;
                } else if (tag.equals("li")) {
                    if (opening) {
                        pushStart(tag,output.length());
                        String style = HtmlParser.getValue(attributes,"style");
                        pushStyle(tag,style);
                    } else {
                        // Only the innermost list decides the marker. Items directly inside dd get
                        // neither a bullet nor a number.
                        if (listStack.lastElement().equals("ul")) {
                            output.append("\n");

                            String[] split = output.toString().split("\n");

                            // Appending the newline makes the split's last element the item's
                            // line, so this is the line start. For "ab\ncd\n": 6 - 2 - 1 = 3, the
                            // index of 'c'.
                            int start = output.length() - split[split.length - 1].length() - 1;

                            // A fixed 15 dp indent for bullet items, whatever the nesting depth.
                            int gapWidth = ScreenUtils.dipToPixels(15);

                            output.setSpan(new LeadingMarginSpan.Standard(
                                    gapWidth), start, output.length(), 0);

                            int bulletMargin = ScreenUtils.dipToPixels(15);

                            output.setSpan(new BulletSpan(
                                    bulletMargin), start, output.length(), 0);
                        } else if (listStack.lastElement().equals("ol")) {
                            listCounter++; // TODO: Add support for different list types,
                            // i.e numbers, roman numbers, letters etc.
                            output.append("\n");

                            String[] split = output.toString().split("\n");

                            int start = output.length() - split[split.length - 1].length() - 1;

                            // Inserts a prefix such as "2. " at the line start. The margin span
                            // below then covers it.
                            output.insert(start, listCounter + ". ");

                            // The indent grows with list depth: two open lists give twice 15 dp.
                            int gapWidth = ScreenUtils.dipToPixels(15) * listStack.size();

                            output.setSpan(new LeadingMarginSpan.Standard(
                                    gapWidth), start, output.length(), 0);
                        }

                        // The item's own style spans run from its recorded start to the new end,
                        // including the appended newline.
                        popSpan(output, tag, context);
                    }
                } else if (tag.equals("s") || tag.equals("strike")) {
                    if (opening) {
                        // s and strike share one start stack, so either closing tag ends the
                        // newest opening of both.
                        pushStart("strike",output.length());
                    } else {
                        int start = startStacks.get("strike").pop();
                        int end = output.length();

                        output.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });
    }
}
