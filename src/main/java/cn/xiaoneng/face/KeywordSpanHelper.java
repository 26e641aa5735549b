/*
 * Turns face codes in text into 20dp images and marks a keyword in blue. One lazily created
 * instance builds two parallel tables: the panel groups, each holding 20 faces plus a delete cell,
 * followed by the full list, and a map from code to drawable. formatText scans the text for
 * bracketed codes and sets an ImageSpan on each one the map knows. convertText and
 * highlightKeyword both build a SpannableStringBuilder and hand it to formatText, so keyword
 * colour and face images can sit on the same text.
 */
package cn.xiaoneng.face;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import cn.xiaoneng.model.FaceItem;
import cn.xiaoneng.util.DisplayUtils;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The faces: codes such as "[smile]" in the text, shown as their images in the input and in
 * messages; and the highlight of the chat's keyword.
 */
public class KeywordSpanHelper {
    /**
     * NAMES and ICONS are paired by index: NAMES[i] becomes the code "[" + NAMES[i] + "]" shown
     * with ICONS[i]. Both arrays hold 40 entries and must keep the same length and order.
     */
    private static final String[] NAMES = {"smile", "grin", "laugh", "wink", "blush", "cool", "cry", "angry",
            "sleepy", "shock", "love", "kiss", "shy", "sweat", "sad", "yawn", "think", "silly", "proud", "dizzy",
            "ok", "yes", "no", "clap", "wave", "pray", "strong", "weak", "heart", "broken", "rose", "wilt",
            "cake", "gift", "sun", "moon", "star", "coffee", "beer", "bomb"};
    private static final int[] ICONS = {R.drawable.xn_face_01, R.drawable.xn_face_02, R.drawable.xn_face_03, R.drawable.xn_face_04, R.drawable.xn_face_05,
            R.drawable.xn_face_06, R.drawable.xn_face_07, R.drawable.xn_face_08, R.drawable.xn_face_09, R.drawable.xn_face_10,
            R.drawable.xn_face_11, R.drawable.xn_face_12, R.drawable.xn_face_13, R.drawable.xn_face_14, R.drawable.xn_face_15,
            R.drawable.xn_face_16, R.drawable.xn_face_17, R.drawable.xn_face_18, R.drawable.xn_face_19, R.drawable.xn_face_20,
            R.drawable.xn_face_21, R.drawable.xn_face_22, R.drawable.xn_face_23, R.drawable.xn_face_24, R.drawable.xn_face_25,
            R.drawable.xn_face_26, R.drawable.xn_face_27, R.drawable.xn_face_28, R.drawable.xn_face_29, R.drawable.xn_face_30,
            R.drawable.xn_face_31, R.drawable.xn_face_32, R.drawable.xn_face_33, R.drawable.xn_face_34, R.drawable.xn_face_35,
            R.drawable.xn_face_36, R.drawable.xn_face_37, R.drawable.xn_face_38, R.drawable.xn_face_39, R.drawable.xn_face_40};
    /** Faces on a panel page; the page's last cell is the delete item. */
    private static final int PAGE_SIZE = 20;
    /**
     * Matches a "[", one or more characters that are not brackets, then "]". In "a [smile][x]" it
     * finds "[smile]" and "[x]", and only codes present in faces get an image.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static KeywordSpanHelper instance;
    /** The panel's pages, then the list of all faces (no page is made of the last group). */
    public List<List<FaceItem>> faceGroups = new ArrayList<List<FaceItem>>();
    private Map<String, Integer> faces = new HashMap<String, Integer>();

    /**
     * With 40 faces and PAGE_SIZE 20, the page loop runs for i = 0 and i = 20, giving pages from
     * subList(0, 20) and subList(20, 40). Each page gets the delete cell as its 21st item, and the
     * full list is appended last, so faceGroups ends up with 3 entries.
     */
    private KeywordSpanHelper() {
        List<FaceItem> all = new ArrayList<FaceItem>();
        for (int i = 0; i < NAMES.length; i++) {
            all.add(new FaceItem(ICONS[i], "[" + NAMES[i] + "]"));
            faces.put("[" + NAMES[i] + "]", ICONS[i]);
        }
        for (int i = 0; i < all.size(); i += PAGE_SIZE) {
            // Each page is copied out of the subList because adding the delete cell to a subList
            // view would also insert it into all.
            List<FaceItem> page = new ArrayList<FaceItem>(all.subList(i, Math.min(i + PAGE_SIZE, all.size())));
            // The delete cell has an empty code and no entry in faces, so formatText never
            // produces it.
            page.add(new FaceItem(R.drawable.face_del_icon, ""));
            faceGroups.add(page);
        }
        faceGroups.add(all);
    }

    /**
     * The instance is synchronized so that two threads calling at once cannot build the tables
     * twice.
     */
    public static synchronized KeywordSpanHelper getInstance() {
        if (instance == null) {
            instance = new KeywordSpanHelper();
        }
        return instance;
    }

    /** The face's code shown as its image. */
    public SpannableString getFaceSpan(Context context, int resId, String text) {
        SpannableString span = new SpannableString(text);
        // The image covers the whole of text, so the text is the code the picture stands for.
        span.setSpan(faceImage(context, resId), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public SpannableStringBuilder convertText(Context context, String text) {
        return formatText(context, new SpannableStringBuilder(text));
    }

    /** Shows the face codes in the text as images; spans already set stay. */
    public SpannableStringBuilder formatText(Context context, SpannableStringBuilder text) {
        // formatText changes the builder it is given and returns that same object. A later span
        // over the same range stacks on top of the earlier ones rather than replacing them.
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            Integer resId = faces.get(matcher.group());
            if (resId != null) {
                text.setSpan(faceImage(context, resId), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /** The text with each occurrence of the keyword in blue, and its faces. */
    public SpannableStringBuilder highlightKeyword(Context context, String text, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // After each hit, the search resumes at the end of that hit, so matches never overlap: in
        // "aaa" the keyword "aa" is found only once, at 0. The index comes from text, which stays
        // in step with builder because no characters are ever inserted.
        for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
            builder.setSpan(new ForegroundColorSpan(Color.BLUE), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return formatText(context, builder);
    }

    private ImageSpan faceImage(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // Every face is drawn as a 20dp square whatever its drawable's own size; at density 2 that
        // is 40 x 40 pixels.
        int size = DisplayUtils.dip2px(context, 20);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable);
    }
}
