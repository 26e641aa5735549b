/*
 * Stand-in for the XiaoNeng core's link callbacks: the host's listeners for links (type 1 web,
 * 2 e-mail, 3 phone, 0 other) and keywords in messages.
 */
package cn.xiaoneng.session;

public class LinkManager {
    private static LinkManager instance;
    public OnChatLinkListener chatListener;
    public OnLinkListener linkListener;

    public interface OnLinkListener {
        void onLinkClick(int type, String link);
    }

    public interface OnChatLinkListener extends OnLinkListener {
        void onKeywordClick(String text, String keyword);
    }

    public static synchronized LinkManager getInstance() {
        if (instance == null) {
            instance = new LinkManager();
        }
        return instance;
    }
}
