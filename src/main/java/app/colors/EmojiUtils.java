package app.colors;

import android.app.Application;
import android.text.TextUtils;

import com.zalrolix.fpuk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core3.AppState;
import app.log.Logger;
import pricing.CountryCheck;

public final class EmojiUtils {
    public static final Pattern emojiPattern = Pattern.compile("[\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee]");
    public static final Pattern emojiPatternPl = Pattern.compile("[\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee&&[^\\u0104-\\u0107^\\u0118-\\u0119^\\u0141-\\u0144^\\u00d3^\\u00f3^\\u015a\\u015b^\\u0179-\\u017c]]");
    public static final Pattern illegalCharPattern = Pattern.compile("[^\\u0001-\\u00FF^\\u0150-\\u0153]");  //非ISO-8859-1字符
    public static final Pattern nonLatin1Pattern = Pattern.compile("[^\\u0001-\\u00FF]");
    public static final Pattern illegalCharPatternPl = Pattern.compile(
            "[^\\u0001-\\u00FF^\\u0104-\\u0107^\\u0118-\\u0119^\\u0141-\\u0144^\\u00d3^\\u00f3^\\u015a\\u015b^\\u0179-\\u017c^\\u0150-\\u0153]");
    public static final Pattern nonLatin1PatternPl = Pattern.compile(
            "[^\\u0001-\\u00FF^\\u0104-\\u0107^\\u0118-\\u0119^\\u0141-\\u0144^\\u00d3^\\u00f3^\\u015a\\u015b^\\u0179-\\u017c]");


    public static volatile ArrayList<String> mEmojiList=new ArrayList<>();
    public static volatile boolean initialized = false;

    public static synchronized void loadEmojiList(Application application) {
        if (!mEmojiList.isEmpty()) return;
        InputStream is =application.getResources().openRawResource(R.raw.emoji);
        BufferedReader br= new BufferedReader(new InputStreamReader(is));
        try {
            String emojiUnicode = br.readLine();
            while (emojiUnicode != null) {
                if (!TextUtils.isEmpty(emojiUnicode)) {
                    mEmojiList.add(emojiUnicode);
                }
                emojiUnicode = br.readLine();
            }
            Logger.i("EmojiUtils","mEmojiList size:"+mEmojiList.size());
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                is.close();
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void init(final Application application) {
        if (initialized) return;
        initialized = true;
        Executors.newCachedThreadPool().execute(() -> loadEmojiList(application));
    }

    public static String stringToUnicode(String string) {
        Matcher matcher = variationSelectorPattern.matcher(string);
        String newString = matcher.replaceAll("");

        String u = "";
        StringBuilder builder = new StringBuilder();
        for (char c : newString.toCharArray()
        ) {
            u = String.format("%04X", (int) c).toLowerCase();
            builder.append("\\\\u").append(u);

        }
        return builder.toString();
    }

    public static Pattern getPattern(boolean isPl){
        if(isPl) {
            return CountryCheck.isPL() ? nonLatin1PatternPl : nonLatin1Pattern;
        } else {
            return CountryCheck.isPL() ? illegalCharPatternPl : illegalCharPattern;
        }
    }

    public static String removeIllegalCharactor(String inputStr) {
        return removeIllegalCharactor(false, inputStr);
    }

    public static String removeIllegalCharactor(boolean nonLatin1, String inputStr) {
        if (inputStr == null) {
            return null;
        }

        Pattern pattern = getPattern(nonLatin1);

        return pattern.matcher(inputStr).replaceAll("");
    }

    public static boolean isIllegalEmojiFromSamsung(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        char first = content.charAt(0);
        try {
            Character second = null;
            if(content.length()>=2){
                second = content.charAt(1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if ('\uD83C' == first) {
            if (content.length() > 1) {
                Character second  = content.charAt(1);
                if ('\uDF23' == second) {
                    return true;
                }
            }
        }
        else if ('\uD83D' == first) {
            if (content.length() > 1) {
                Character second = content.charAt(1);
                if ('\uDD40' == second || '\uDD41' == second || '\uDD42' == second || '\uDD43' == second
                        || '\uDD44' == second || '\uDD46' == second || '\uDD47' == second || '\uDD68' == second
                        || '\uDD69' == second || '\uDD6A' == second || '\uDD6D' == second || '\uDD8E' == second || '\uDD91' == second
                        || '\uDD92' == second || '\uDD93' == second || '\uDDE2' == second || '\uDEC6' == second || '\uDEC7' == second) {
                    return true;
                }
            }
        }
        //𝐀
        else if ('\uD835' == first) {
            if (content.length() > 1) {
                Character second = content.charAt(1);
                if ('\uDC00' <= second && second <= '\uDFFF') {
                    return true;
                }
            }
        }
        //\u0590	\u05FF
        else if (first >= 0x590 && first <= 0x5FF) {
            return true;
        }
        //FB1D	FB4F
        else if (first >= 0xFB1D && first <= 0xFB4F) {
            return true;
        }
        //0600	06FF
        else if (first >= 0x600 && first <= 0x6FF) {
            return true;
        }
        //0750	077F
        else if (first >= 0x750 && first <= 0x77F) {
            return true;
        }
        //08A0	08FF
        else if (first >= 0x8A0 && first <= 0x8FF) {
            return true;
        }
        //FB50	FDFF
        else if (first >= 0xFB50 && first <= 0xFDFF) {
            return true;
        }
        //FE70	FEFF
        else if (first >= 0xFE70 && first <= 0xFEFF) {
            return true;
        }
        //𐹠
        else if ('\uD803' == first) {
            if (content.length() > 1) {
                Character second = content.charAt(1);
                if ('\uDE60' <= second && second <= '\uDE7F') {
                    return true;
                }
            }
        }
        else if ('\uD83B' == first) {
            if (content.length() > 1) {
                Character second = content.charAt(1);
                if ('\uDE00' <= second && second <= '\uDEFF') {
                    return true;
                }
            }
        }
        //2605
        //2607
        //2608
        //2609
        //260A
        //260B
        //260C
        //260D
        //260F
        //2610
        //2612
        //2616
        //2617
        //2619
        //261A
        //261B
        //261C
        //261E
        //261F
        //2621
        //2624
        //2625
        //2627
        //2628
        //2629
        //262B
        //262C
        //262D
        //2630
        //2631
        //2632
        //2633
        //2634
        //2635
        //2636
        //2637
        //263B
        //263C
        //263D
        //263E
        //263F
        //2641
        //2643
        //2644
        //2645
        //2646
        //2647
        //2654
        //2655
        //2656
        //2657
        //2658
        //2659
        //265A
        //265B
        //265C
        //265D
        //265E
        //2669
        //266A
        //266B
        //266C
        //266D
        //266E
        //266F
        //2670
        //2671
        //2672
        //2673
        //2674
        //2675
        //2676
        //2677
        //2678
        //2679
        //267A
        //267C
        //267D
        //2680
        //2681
        //2682
        //2683
        //2684
        //2685
        //2686
        //2687
        //2688
        //2689
        //268A
        //268B
        //268C
        //268D
        //268E
        //268F
        //2690
        //2691
        //2698
        //269A
        //269D
        //269E
        //269F
        //26A2
        //26A3
        //26A4
        //26A5
        //26A6
        //26A8
        //26A9
        //26AC
        //26AD
        //26AE
        //26AF
        //26B2
        //26B3
        //26B4
        //26B5
        //26B6
        //26B7
        //26B8
        //26B9
        //26BA
        //26BB
        //26BC
        //26BF
        //26C0
        //26C1
        //26C2
        //26C3
        //26C6
        //26C7
        //26C9
        //26CA
        //26CB
        //26CC
        //26CD
        //26D0
        //26D2
        //26D5
        //26D6
        //26D7
        //26D8
        //26D9
        //26DA
        //26DB
        //26DC
        //26DD
        //26DE
        //26DF
        //26E0
        //26E1
        //26E2
        //26E3
        //26E4
        //26E5
        //26E6
        //26E7
        //26E8
        //26EB
        //26EC
        //26ED
        //26EE
        //26EF
        //26F6
        //26FB
        //26FC
        //26FE
        //26FF
        else {
            if (first == 0x2605
                    || first == 0x2607
                    || first == 0x2608
                    || first == 0x2609
                    || first == 0x260A
                    || first == 0x260B
                    || first == 0x260C
                    || first == 0x260D
                    || first == 0x260F
                    || first == 0x2610
                    || first == 0x2612
                    || first == 0x2616
                    || first == 0x2617
                    || first == 0x2619
                    || first == 0x261A
                    || first == 0x261B
                    || first == 0x261C
                    || first == 0x261E
                    || first == 0x261F
                    || first == 0x2621
                    || first == 0x2624
                    || first == 0x2625
                    || first == 0x2627
                    || first == 0x2628
                    || first == 0x2629
                    || first == 0x262B
                    || first == 0x262C
                    || first == 0x262D
                    || first == 0x2630
                    || first == 0x2631
                    || first == 0x2632
                    || first == 0x2633
                    || first == 0x2634
                    || first == 0x2635
                    || first == 0x2636
                    || first == 0x2637
                    || first == 0x263B
                    || first == 0x263C
                    || first == 0x263D
                    || first == 0x263E
                    || first == 0x263F
                    || first == 0x2641
                    || first == 0x2643
                    || first == 0x2644
                    || first == 0x2645
                    || first == 0x2646
                    || first == 0x2647
                    || first == 0x2654
                    || first == 0x2655
                    || first == 0x2656
                    || first == 0x2657
                    || first == 0x2658
                    || first == 0x2659
                    || first == 0x265A
                    || first == 0x265B
                    || first == 0x265C
                    || first == 0x265D
                    || first == 0x265E
                    || first == 0x2669
                    || first == 0x266A
                    || first == 0x266B
                    || first == 0x266C
                    || first == 0x266D
                    || first == 0x266E
                    || first == 0x266F
                    || first == 0x2670
                    || first == 0x2671
                    || first == 0x2672
                    || first == 0x2673
                    || first == 0x2674
                    || first == 0x2675
                    || first == 0x2676
                    || first == 0x2677
                    || first == 0x2678
                    || first == 0x2679
                    || first == 0x267A
                    || first == 0x267C
                    || first == 0x267D
                    || first == 0x2680
                    || first == 0x2681
                    || first == 0x2682
                    || first == 0x2683
                    || first == 0x2684
                    || first == 0x2685
                    || first == 0x2686
                    || first == 0x2687
                    || first == 0x2688
                    || first == 0x2689
                    || first == 0x268A
                    || first == 0x268B
                    || first == 0x268C
                    || first == 0x268D
                    || first == 0x268E
                    || first == 0x268F
                    || first == 0x2690
                    || first == 0x2691
                    || first == 0x2698
                    || first == 0x269A
                    || first == 0x269D
                    || first == 0x269E
                    || first == 0x269F
                    || first == 0x26A2
                    || first == 0x26A3
                    || first == 0x26A4
                    || first == 0x26A5
                    || first == 0x26A6
                    || first == 0x26A8
                    || first == 0x26A9
                    || first == 0x26AC
                    || first == 0x26AD
                    || first == 0x26AE
                    || first == 0x26AF
                    || first == 0x26B2
                    || first == 0x26B3
                    || first == 0x26B4
                    || first == 0x26B5
                    || first == 0x26B6
                    || first == 0x26B7
                    || first == 0x26B8
                    || first == 0x26B9
                    || first == 0x26BA
                    || first == 0x26BB
                    || first == 0x26BC
                    || first == 0x26BF
                    || first == 0x26C0
                    || first == 0x26C1
                    || first == 0x26C2
                    || first == 0x26C3
                    || first == 0x26C6
                    || first == 0x26C7
                    || first == 0x26C9
                    || first == 0x26CA
                    || first == 0x26CB
                    || first == 0x26CC
                    || first == 0x26CD
                    || first == 0x26D0
                    || first == 0x26D2
                    || first == 0x26D5
                    || first == 0x26D6
                    || first == 0x26D7
                    || first == 0x26D8
                    || first == 0x26D9
                    || first == 0x26DA
                    || first == 0x26DB
                    || first == 0x26DC
                    || first == 0x26DD
                    || first == 0x26DE
                    || first == 0x26DF
                    || first == 0x26E0
                    || first == 0x26E1
                    || first == 0x26E2
                    || first == 0x26E3
                    || first == 0x26E4
                    || first == 0x26E5
                    || first == 0x26E6
                    || first == 0x26E7
                    || first == 0x26E8
                    || first == 0x26EB
                    || first == 0x26EC
                    || first == 0x26ED
                    || first == 0x26EE
                    || first == 0x26EF
                    || first == 0x26F6
                    || first == 0x26FB
                    || first == 0x26FC
                    || first == 0x26FE
                    || first == 0x26FF
            ) {
                return true;
            }
        }


        return false;
    }



    public static final Pattern variationSelectorPattern = Pattern.compile("[\\ufe00-\\ufe0f\\u200d]");

    /**
     * Whether the string starts with a known emoji.
     */
    public static boolean isOldEmojiString(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        char first = content.charAt(0);
        try {
            Logger.d("Emoji 1:",String.valueOf((int)first));
            if(content.length()>=2){
                Logger.d("Emoji 2:",String.valueOf((int)content.charAt(1)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (0x23 == first || 0x2A == first || (0x30 <= first && first <= 0x39)) {
            if (content.length() <= 1) {
                return false;
            }
            char second = content.charAt(1);
            if (0xFE0F == second || 0x20E3 == second) {
                return true;
            }
        }
        //🀄
        else if ('\uD83C' == first) {
            if (content.length() > 1) {
                char second = content.charAt(1);
                if ('\uDC04' == second || '\uDCCF' == second || '\uDD70' == second || '\uDD71' == second || '\uDD7E' == second
                        || '\uDD7F' == second || '\uDD8E' == second || ('\uDD91' <= second && second <= '\uDD9A')
                        || ('\uDDE6' <= second && second <= '\uDE02') || '\uDE1A' == second || '\uDE2F' == second
                        || ('\uDE32' <= second && second <= '\uDE3A') || ('\uDE50' == second || '\uDE51' == second)
                        || ('\uDF00' <= second && second <= '\uDF21') || ('\uDF24' <= second && second < '\uDFFF')) {
                    return true;
                }
            }
        }
        //🕐
        else if ('\uD83D' == first) {
            if (content.length() > 1) {
                char second = content.charAt(1);
                if (('\uDC00' <= second && second <= '\uDD3D') || ('\uDD49' <= second && second <= '\uDD7A')) {
                    if (second == '\uDD4F' || second == '\uDD68' || second == '\uDD69' || second == '\uDD6A' || second == '\uDD6B' ||
                            second == '\uDD6C'
                            || second == '\uDD6D' || second == '\uDD6E' || second == '\uDD71' || second == '\uDD72') {
                        return false;
                    }
                    return true;
                } else if ('\uDD87' == second || '\uDD8A' == second || '\uDD8B' == second || '\uDD8C' == second
                        || '\uDD8D' == second || '\uDD90' == second || '\uDD95' == second || '\uDD96' == second
                        || '\uDDA4' == second || '\uDDA5' == second || '\uDDA8' == second || '\uDDB1' == second
                        || '\uDDB2' == second || '\uDDBC' == second || '\uDDC2' == second || '\uDDC3' == second
                        || '\uDDC4' == second || '\uDDD1' == second || '\uDDD2' == second || '\uDDD3' == second
                        || '\uDDDC' == second || '\uDDDD' == second || '\uDDDE' == second || '\uDDE1' == second
                        || '\uDDE3' == second || '\uDDE8' == second || '\uDDEF' == second || '\uDDF3' == second
                        || ('\uDDFA' <= second && second <= '\uDE4F') || ('\uDE80' <= second && second <= '\uDED2')
                        || ('\uDEE0' <= second && second <= '\uDEE9') || ('\uDEEB' == second || '\uDEEC' == second)
                        || '\uDEF0' == second || ('\uDEF3' <= second && second <= '\uDEF8')) {
                    return true;
                }
            }
        }
        //🤝
        else if ('\uD83E' == first) {
            if (content.length() > 1) {
                char second = content.charAt(1);
                if (('\uDD10' <= second && second <= '\uDD5E')) {
                    if ('\uDD3B' == second || '\uDD3F' == second || '\uDD4D' == second || '\uDD4E' == second || '\uDD4F' == second) {
                        return false;
                    }
                    return true;
                } else if (('\uDD80' <= second && second <= '\uDD97')
                        || '\uDDC0' == second
                        || ('\uDD5F' <= second && second <= '\uDD6B')
                        || ('\uDDD0' <= second && second <= '\uDDE6'))
                    return true;
            }
        }
        else if (content.length() > 1) {
            char second = content.charAt(1);
            if ((first == 0x26FE || first == 0x270A || first == 0x270B || first == 0x270C || first == 0x270D)
                    && (second == 0x20E3 || second == 0xFE0F || second == 0xD83C)) {
                return true;
            }
        }

        if (
                first == 0x00A9
                        || first == 0x00AE
                        || first == 0x203C
                        || first == 0x2049
                        || first == 0x2122
                        || first == 0x2139
                        || first == 0x2194
                        || first == 0x2195
                        || first == 0x2196
                        || first == 0x2197
                        || first == 0x2198
                        || first == 0x2199
                        || first == 0x21A9
                        || first == 0x21AA
                        || first == 0x231A
                        || first == 0x231B
                        || first == 0x2328
                        || first == 0x23CF
                        || first == 0x23E9
                        || first == 0x23EA
                        || first == 0x23EB
                        || first == 0x23EC
                        || first == 0x23ED
                        || first == 0x23EE
                        || first == 0x23EF
                        || first == 0x23F0
                        || first == 0x23F1
                        || first == 0x23F2
                        || first == 0x23F3
                        || first == 0x23F8
                        || first == 0x23F9
                        || first == 0x23FA
                        || first == 0x24C2
                        || first == 0x25AA
                        || first == 0x25AB
                        || first == 0x25B6
                        || first == 0x25C0
                        || first == 0x25FB
                        || first == 0x25FC
                        || first == 0x25FD
                        || first == 0x25FE
                        || first == 0x2600
                        || first == 0x2601
                        || first == 0x2602
                        || first == 0x2603
                        || first == 0x2604
                        || first == 0x260E
                        || first == 0x2611
                        || first == 0x2614
                        || first == 0x2615
                        || first == 0x2618
                        || first == 0x261D
                        || first == 0x2620
                        || first == 0x2622
                        || first == 0x2623
                        || first == 0x2626
                        || first == 0x262A
                        || first == 0x262E
                        || first == 0x262F
                        || first == 0x2638
                        || first == 0x2639
                        || first == 0x263A
                        || first == 0x2648
                        || first == 0x2649
                        || first == 0x264A
                        || first == 0x264B
                        || first == 0x264C
                        || first == 0x264D
                        || first == 0x264E
                        || first == 0x264F
                        || first == 0x2650
                        || first == 0x2651
                        || first == 0x2652
                        || first == 0x2653
                        || first == 0x2660
                        || first == 0x2663
                        || first == 0x2665
                        || first == 0x2666
                        || first == 0x2668
                        || first == 0x267B
                        || first == 0x267F
                        || first == 0x2692
                        || first == 0x2693
                        || first == 0x2694
                        || first == 0x2696
                        || first == 0x2697
                        || first == 0x2699
                        || first == 0x269B
                        || first == 0x269C
                        || first == 0x26A0
                        || first == 0x26A1
                        || first == 0x26AA
                        || first == 0x26AB
                        || first == 0x26B0
                        || first == 0x26B1
                        || first == 0x26BD
                        || first == 0x26BE
                        || first == 0x26C4
                        || first == 0x26C5
                        || first == 0x26C8
                        || first == 0x26CE
                        || first == 0x26CF
                        || first == 0x26D1
                        || first == 0x26D3
                        || first == 0x26D4
                        || first == 0x26E9
                        || first == 0x26EA
                        || first == 0x26F0
                        || first == 0x26F1
                        || first == 0x26F2
                        || first == 0x26F3
                        || first == 0x26F4
                        || first == 0x26F5
                        || first == 0x26F7
                        || first == 0x26F8
                        || first == 0x26F9
                        || first == 0x26FA
                        || first == 0x26FD
                        || first == 0x2702
                        || first == 0x2705
                        || first == 0x2708
                        || first == 0x2709
                        || first == 0x270A
                        || first == 0x270B
                        || first == 0x270C
                        || first == 0x270D
                        || first == 0x270F
                        || first == 0x2712
                        || first == 0x2714
                        || first == 0x2716
                        || first == 0x271D
                        || first == 0x2721
                        || first == 0x2728
                        || first == 0x2733
                        || first == 0x2734
                        || first == 0x2744
                        || first == 0x2747
                        || first == 0x274C
                        || first == 0x274E
                        || first == 0x2753
                        || first == 0x2754
                        || first == 0x2755
                        || first == 0x2757
                        || first == 0x2763
                        || first == 0x2764
                        || first == 0x2795
                        || first == 0x2796
                        || first == 0x2797
                        || first == 0x27A1
                        || first == 0x27B0
                        || first == 0x27BF
                        || first == 0x2934
                        || first == 0x2935
                        || first == 0x2B05
                        || first == 0x2B06
                        || first == 0x2B07
                        || first == 0x2B1B
                        || first == 0x2B1C
                        || first == 0x2B50
                        || first == 0x2B55
                        || first == 0x3030
                        || first == 0x303D
                        || first == 0x3297
                        || first == 0x3299
                ) {
            return true;
        }
        return false;
    }



    public static boolean isEmojiString(String content) {
        if (isOldEmojiString(content)) {
            return true;
        } else {
            boolean isEmoji=false;
            try {
                // loadEmojiList is synchronized and returns at once when the list is loaded, so
                // this waits while another thread fills it.
                loadEmojiList(AppState.getApplication());
                if(content.codePointCount(0,content.length())>1){//Make sure it's not two consecutive emoji, like 0x1f1e8, 0x1F1F3
                    content=new String(Character.toChars(content.codePointAt(0)));
                }

                String emojiUnicode=EmojiUtils.stringToUnicode(content);
                isEmoji= mEmojiList.contains(emojiUnicode);
            }catch (Exception e){
                e.printStackTrace();
            }

            return isEmoji;
        }
    }


    public static boolean containEmoji(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        String emojiString=removeEmoji(content);

        if (emojiString.length() != content.length()) {
            return true;
        }
        return false;
    }


    /**
     * remove emoji
     */
    public static String removeEmoji(String inputStr) {
        if (inputStr == null) {
            return null;
        }
        Pattern pattern = CountryCheck.isPL() ? emojiPatternPl : emojiPattern;

        return pattern.matcher(inputStr).replaceAll("");
    }

    /*
     * remove illegal characters, stopping at the first one that is an emoji
     */
    public static String removeIllegalCharactorEmoji(String inputStr, boolean nonLatin1) {
        if (inputStr == null) {
            return null;
        }

        Pattern pattern = nonLatin1 ? illegalCharPatternPl : illegalCharPattern;
        Matcher m = pattern.matcher(inputStr);
        while (m.find()) {
            String testStr = m.group();
            if (isEmojiString(testStr)) {
                break;
            }

            String replacedStr = inputStr.replaceAll(testStr, "");
            inputStr = replacedStr;
            m.reset();

            m = pattern.matcher(replacedStr);
        }

        return inputStr;
    }

    public static String removeIllegalCharactorEmojiFromSamsung(String inputStr) {
        if (inputStr == null) {
            return null;
        }
        return isIllegalEmojiFromSamsung(inputStr) ? "" : inputStr;
    }

    /**
     * Whether every code point of the text starts an emoji or is a variation selector, joiner or
     * keycap mark that goes with the emoji before it. isEmojiString alone looks at the first code
     * point only.
     */
    private static boolean isEmojiOnly(String text) {
        for (int offset = 0; offset < text.length(); offset = text.offsetByCodePoints(offset, 1)) {
            String rest = text.substring(offset);
            if (!isEmojiString(rest) && !variationSelectorPattern.matcher(rest.substring(0, 1)).matches() && rest.charAt(0) != 0x20E3) {
                return false;
            }
        }
        return true;
    }

    public static String filterBaseOnCodePoint(boolean useEmoji,String header, String end, String sender,
                                                ArrayList<HashMap<String,Integer>> filterList){

        StringBuilder codePointNickname=new StringBuilder();
        String codePoint;
        try{
            if(sender==null||sender.isEmpty()){
                return  header+end ;
            }

            if(useEmoji&&isEmojiOnly(sender)){
                return  header+sender+end ;
            }

            if(filterList==null||filterList.size()==0){
                return  header+sender+end ;
            }

            int codeCount=sender.codePointCount(0,sender.length());
            int i;
            for (i = 0; i < codeCount; i++) { //遍历GB unicode字符串
                int offset=sender.offsetByCodePoints(0,i);
                int code_point=sender.codePointAt(offset);  //获取当前code point的码值
                codePoint=new String(Character.toChars(code_point));
                Logger.i("CodePoint",codePoint+" code_point: "+code_point);

                if(useEmoji&&EmojiUtils.isEmojiString(codePoint)){
                    codePointNickname.append(codePoint);
                    continue;
                }

                for(HashMap<String,Integer> range: filterList){
                    Integer start=range.get("start");
                    Integer rangeEnd=range.get("end");
                    Logger.i("CodePoint","start : "+start+" end: "+rangeEnd);
                    if(rangeEnd!=null&&code_point<=rangeEnd&&start!=null&&code_point>=start){
                        codePointNickname.append(codePoint);
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return header+codePointNickname+end ;
    }

    public static String filterBaseOnCodePoint(String header,String end, String sender,
                                               ArrayList<HashMap<String, Integer>> filterList) {
        return filterBaseOnCodePoint(true,header,end,sender,filterList);
    }

}
