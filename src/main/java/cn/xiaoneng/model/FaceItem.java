/*
 * An immutable pair of a drawable id and a face code. The panel's delete cell uses the same type
 * with an empty code.
 */
package cn.xiaoneng.model;

/**
 * One face of the face panel: its image and its code in the text, such as "[smile]".
 */
public class FaceItem {
    private int resId;
    private String text;

    public FaceItem(int resId, String text) {
        this.resId = resId;
        this.text = text;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }
}
