/*
 * Binds a chat session's message list to list rows. Only the newest visibleCount messages are
 * shown, and each one gets one of fifteen row layouts chosen from its type, its sender and the
 * view mode. Reusable view holders are then filled with avatars, send times, text spans, pictures,
 * GIF web views, voice and video thumbnails, cards, system notices and custom layouts. Taps on
 * text spans, cards and media go through handleLinkClick, handleRobotLink, the link listeners or
 * new activities, and chatSession.startedActivity is set before an activity is opened. Voice
 * playback is one shared piece of state: a single MediaPlayer plus the playing path, position, row
 * type, animation and image view, kept in step by playVoice and stopVoice and restarted by
 * setSpeaker when the audio route changes.
 */
package cn.xiaoneng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.LeaveMsgActivity;
import cn.xiaoneng.activity.ShowPictureActivity;
import cn.xiaoneng.activity.XNExplorerActivity;
import cn.xiaoneng.chat.ChatConfig;
import cn.xiaoneng.chat.ChatController;
import cn.xiaoneng.chat.MessageRequest;
import cn.xiaoneng.chat.UserInfo2;
import cn.xiaoneng.download.AudioDownloadTask;
import cn.xiaoneng.image.ImageLoader;
import cn.xiaoneng.message.CardMessage;
import cn.xiaoneng.message.ChatMessage;
import cn.xiaoneng.message.ImageMessage;
import cn.xiaoneng.message.SystemMessage;
import cn.xiaoneng.message.TextMessage;
import cn.xiaoneng.message.VideoMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.session.ChatInitInfo;
import cn.xiaoneng.session.LinkManager;
import cn.xiaoneng.session.SessionManager;
import cn.xiaoneng.settings.ChatSettings;
import cn.xiaoneng.face.KeywordSpanHelper;
import cn.xiaoneng.uiutils.ConfigUtils;
import cn.xiaoneng.uiview.CustomImageView;
import cn.xiaoneng.uiview.RobotTextView;
import cn.xiaoneng.uiview.XCustomMsg;
import cn.xiaoneng.util.DisplayUtils;
import cn.xiaoneng.util.LinkUtils;
import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.video.XNVideoPlayer;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMsgAdapter extends BaseAdapter {
    /**
     * The session's own list is assigned here, not a copy. Rows index it from the end, so appended
     * messages appear at the bottom once the list is notified.
     */
    private List<ChatMessage> messages;
    /**
     * Stays null when the adapter is built with a null context; every row inflation in getView
     * goes through it.
     */
    private LayoutInflater inflater;
    /**
     * Starts as an unconfigured player so that isPlaying and getCurrentPosition can be queried
     * before any voice has been played.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    AudioManager audioManager = null;
    public SensorManager sensorManager = null;
    Sensor proximitySensor = null;                                        //传感器
    /**
     * The image view last passed to playVoice; setSpeaker hands it back to playVoice when it
     * restarts the same file on another output.
     */
    ImageView voiceImageView = null;
    /**
     * File path of the last voice handed to playVoice, whether or not it played; setSpeaker
     * restarts this path.
     */
    String playingPath = "";
    /**
     * True from a successful start until stop or completion. stopVoice returns at once while it is
     * false, so stopping an idle player does nothing.
     */
    public boolean isVoicePlaying = false;
    /**
     * Set by the long-press listeners. handleLinkClick and MyURLSpan clear it and ignore that one
     * link click, so the click that follows a long press on a bubble does not also open the link.
     */
    private boolean suppressClick = false;
    /**
     * Maps a remote voice URL to the local file it was downloaded to, so a second tap on the same
     * voice plays at once without downloading again.
     */
    private Map<String, String> voiceCache = new HashMap<>();
    /**
     * Per-user info from the session keyed by userId; getView copies a user's non-blank iconKey
     * and its iconUrl onto each message before binding the avatar.
     */
    private Map<String, UserInfo2> userInfoMap = null;
    private Map<String, String> downloadCache = new HashMap<>();
    ChatInitInfo chatSession = null;
    private ChatConfig chatConfig = null;
    /**
     * Static and shared by every adapter. When set, it replaces the avatar on each right-hand row:
     * text, picture, voice, GIF, video and custom.
     */
    public static Bitmap userHeadBitmap;
    private Context context;
    /**
     * Either 0 or 1. It flips the side on which messages whose userId contains _ISME9754_T2D_ are
     * drawn. Mode 0 also picks default avatars and allows custom rows; any other value makes
     * getMessageViewType return -1.
     */
    private int viewMode;
    /**
     * Read only by showCopyPopup, which checks whether its bottomLayout is shown to set the lowest
     * position of the popup.
     */
    private ChatActivity chatActivity;
    /**
     * Path that playVoice last started playing; setVoiceAnim compares it with a message's
     * localPath to restart the animation when that row is rebound.
     */
    private String playingUrl = "";
    /**
     * Full-list index of the voice row last tapped, so a second tap on the same row while it plays
     * stops it instead of restarting it.
     */
    private int playingPosition = -1;
    /**
     * Index and view of the bubble whose text was last copied; a copy from another index resets
     * that view to plain text first.
     */
    private int copiedPosition = 0;
    private TextView lastCopiedView;
    /**
     * Shared by every GIF row; setPictureTouch writes the down and up times here to tell a tap
     * from a long press.
     */
    private long touchDownTime = 0;
    private long touchUpTime = 0;
    /**
     * visibleCount is the size of the window of newest messages shown and is set by
     * computeVisibleCount; maxCount caps it. Both start at 20.
     */
    private int visibleCount = 20, maxCount = 20;
    /**
     * Row type of the voice that is playing, 4 for left and 5 for right. It picks the idle icon
     * that stopVoice restores and the type setSpeaker replays with.
     */
    private int playingMsgType = 5;
    private int playingType;
    /**
     * Animation and image view of the row whose voice is playing; stopVoice and the completion
     * listener stop and reset these, not the row being bound.
     */
    private AnimationDrawable playingAnimation;
    private ImageView playingImageView;
    /**
     * Null until setSpeaker is first called. playVoice uses the voice-call stream only for
     * EARPIECE, so null plays on the music stream.
     */
    AudioOutputType outputType;
    public boolean isPaused = false;
    int counter = 0;

    /**
     * mode becomes viewMode, and chatActivity2 is kept for showCopyPopup. With a null session,
     * messages stays null and getCount returns 0, so getView is never asked for a row.
     */
    public ChatMsgAdapter(Context context, ChatInitInfo session, int mode, ChatActivity chatActivity2) {
        this.context = context;
        if (this.context != null) {
            inflater = LayoutInflater.from(this.context);
        }
        this.viewMode = mode;
        this.chatActivity = chatActivity2;
        chatSession = session;
        if (chatSession != null) {
            chatConfig = session.chatConfig;
            messages = session.messages;
            userInfoMap = session.userInfos;
        }
    }

    /**
     * Maps a list position to an index in the full message list by counting back from the end.
     * With 50 messages and visibleCount 20, position 0 is index 30 and position 19 is index 49. It
     * relies on visibleCount from the most recent computeVisibleCount call.
     */
    public int toMessageIndex(int position) {
        return messages.size() - visibleCount + position;
    }

    /**
     * Index of the first message shown, the same arithmetic as toMessageIndex(0); formatTime
     * always gives this message a time.
     */
    private int getFirstIndex() {
        return messages.size() - visibleCount;

    }

    /**
     * Nothing is refreshed here; the new cap takes effect when getCount next runs
     * computeVisibleCount.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * visibleCount becomes the smaller of maxCount and the list size: a cap of 20 with 5 messages
     * gives 5, and with 50 messages gives 20. A null list gives 0 and leaves visibleCount
     * unchanged.
     */
    public int computeVisibleCount() {
        if (messages == null) {
            return 0;
        }

        if (maxCount <= messages.size()) {
            visibleCount = maxCount;
        } else {
            visibleCount = messages.size();
        }

        return visibleCount;
    }

    @Override
    public int getCount() {
        return computeVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        // Positions are mapped through the window, so position 0 is the oldest message shown, not
        // the oldest in the list.
        return messages.get(toMessageIndex(position));
    }

    @Override
    public long getItemId(int position) {
        // Item ids are indexes in the full list; the newest message always has id messages.size()
        // - 1.
        return toMessageIndex(position);
    }

    @Override
    public int getViewTypeCount() {
        // getMessageViewType returns values from 0 to 14, or -1. Each non-negative type must be
        // below this count. -1 is the platform's ignore value, and views of that type are not
        // recycled.
        return 15;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each layout its own type means a recycled convertView always carries the holder
        // class that getView casts its tag to.
        return getMessageViewType(messages, toMessageIndex(position));
    }

    /**
     * Different message types use different layouts.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Default avatars are drawable resources only in view mode 0. In other modes, 0 goes to
        // the image loader as the error image.
        final int kefuImgSrc, visitorImgSrc;

        if (viewMode == 0) {
            kefuImgSrc = R.drawable.kefu;
            visitorImgSrc = R.drawable.visitor;
        } else {
            kefuImgSrc = 0;
            visitorImgSrc = 0;
        }

        // realIndex is the position in the full list. It is used for the message lookup, for time
        // formatting and as the row's identity for copy and voice state.
        final int realIndex = toMessageIndex(position);

        final ChatMessage msg = messages.get(realIndex);
        //更新头像和昵称
        if ((userInfoMap.get(msg.userId) != null) &&
                (userInfoMap.get(msg.userId).iconKey != null)
                && (userInfoMap.get(msg.userId).iconKey.trim().length() != 0)) {
            // Only a non-blank iconKey triggers the copy, and iconUrl comes with it even when it
            // is null. A message whose user has no entry keeps its own icon fields. userInfoMap is
            // dereferenced here without a check.
            msg.iconKey = userInfoMap.get(msg.userId).iconKey;
            msg.iconUrl = userInfoMap.get(msg.userId).iconUrl;
        }

        // In mode 0, messages that DisplayUtils reports as the user's own take their avatar from
        // the chat configuration, overriding whatever the user info supplied.
        if (viewMode == 0) {
            if (DisplayUtils.isSelf(msg.userId)) {
                //设置配置文件中的昵称和头像

                msg.iconKey = null;
                // With no configured icon, iconUrl is the string "localresid" and iconKey stays
                // null, so loadImage keys the load by that string.
                msg.iconUrl = "localresid";
                if (chatConfig != null) {
                    if ((chatConfig.iconFile != null) && (chatConfig.iconFile.trim().length() != 0)) {
                        msg.iconKey = chatConfig.iconFile;
                        if ((chatConfig.iconUrl != null) && (chatConfig.iconUrl.trim().length() != 0)) {
                            msg.iconUrl = chatConfig.iconUrl;
                        } else {
                            // With an icon file but no icon URL, the URL is the configured picture
                            // directory followed by the file name, e.g. a directory "/pics/" and a
                            // file "me.png" give "/pics/me.png".
                            msg.iconUrl = ConfigUtils.getConfigMap().get("xn_pic_dir") + chatConfig.iconFile;
                        }
                    } else {
                        if ((chatConfig.iconUrl != null) && (chatConfig.iconUrl.trim().length() != 0)) {
                            msg.iconUrl = chatConfig.iconUrl;
                        }
                    }
                }
            }
        }

        // Each case builds or reuses its holder in one try block and binds data in a second. In
        // most cases a failure while building returns the current convertView, and a failure while
        // binding leaves the row partly filled.
        switch (getMessageViewType(messages, realIndex)) {
            case 1://Right text
                final TextMessage rightTextMsg = (TextMessage) msg;
                TextRightHolder trh = null;
                try {
                    if (convertView == null) {
                        trh = new TextRightHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_msg_text_right, null);
                        trh.timeText = (TextView) convertView.findViewById(R.id.tv_rt_sendtime);
                        trh.contentText = (TextView) convertView.findViewById(R.id.sdk_tv_chatcontent);
                        trh.headImage = (CustomImageView) convertView.findViewById(R.id.iv_rt_userhead);
                        trh.sendProgress = (ProgressBar) convertView.findViewById(R.id.pb_text);
                        trh.failedImage = (ImageView) convertView.findViewById(R.id.iv_rt_false);
                        convertView.setTag(trh);
                    } else {
                        trh = (TextRightHolder) convertView.getTag();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return convertView;
                }
                try {
                    // copyIndex 1 marks a right-hand bubble for the copy popup; realIndex
                    // identifies the bubble for copy highlighting.
                    setCopyLongClick(trh.contentText, 1, realIndex);
                    Logger2.debug("头像测试", rightTextMsg.userId + "," + rightTextMsg.text + "," + rightTextMsg.iconUrl + "," + rightTextMsg.iconKey);
                    loadImage(1, rightTextMsg.iconUrl, rightTextMsg.iconKey, trh.headImage, visitorImgSrc);
                    // Applied after the loader call, so a configured static bitmap replaces the
                    // avatar just requested.
                    if (userHeadBitmap != null) {
                        trh.headImage.setImageBitmap(userHeadBitmap);
                    }
                    setTimeText(trh.timeText, rightTextMsg, realIndex); //Set time
                    // Index 1 gives plain link spans; setLinkText adds the robot prompt spans only
                    // for index 0.
                    setTextContent(trh.contentText, rightTextMsg, 1);
                    // LinkMovementMethod makes the ClickableSpans set by setTextContent respond to
                    // taps.
                    trh.contentText.setMovementMethod(LinkMovementMethod.getInstance());

                    // Spinner and failure icon follow msg.sendStatus; a tap on the failure icon
                    // resends.
                    setSendStatus(rightTextMsg, trh.sendProgress, trh.failedImage);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 0://Left text
                final TextMessage leftTextMsg = (TextMessage) msg;
                TextLeftHolder tlh = null;
                try {
                    if (convertView == null) {
                        tlh = new TextLeftHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_msg_text_left, null);
                        tlh.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_lt_sendcontent);
                        tlh.timeText = (TextView) convertView.findViewById(R.id.tv_lt_sendtime); //Display time
                        tlh.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent); //Display content
                        tlh.nameText = (TextView) convertView.findViewById(R.id.l_text_uname); //Display nickname
                        tlh.headImage = (CustomImageView) convertView.findViewById(R.id.div_userhead);
                        tlh.grayLine = convertView.findViewById(R.id.gray_line);
                        tlh.foreText = (TextView) convertView.findViewById(R.id.foreText);
                        tlh.cardTitle = (TextView) convertView.findViewById(R.id.cardTitle);
                        tlh.cardImage = (ImageView) convertView.findViewById(R.id.cardImg);
                        tlh.copyUrlLayout = (LinearLayout) convertView.findViewById(R.id.copyurl);
                        tlh.cardLayout = (RelativeLayout) convertView.findViewById(R.id.xncard);
                        tlh.cardDescription = (TextView) convertView.findViewById(R.id.cardDescription);
                        tlh.sysTypeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_systype);
                        tlh.afterText = (TextView) convertView.findViewById(R.id.tv_after);
                        tlh.beforeText = (TextView) convertView.findViewById(R.id.tv_before);
                        tlh.leaveInfoText = (TextView) convertView.findViewById(R.id.tv_leaveinfo);
                        tlh.robotText = (RobotTextView) convertView.findViewById(R.id.msgTitle); //Title
                        tlh.listLayout = (RelativeLayout) convertView.findViewById(R.id.msg_listRL); //Display list view
                        convertView.setTag(tlh);
                    } else {
                        tlh = (TextLeftHolder) convertView.getTag();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return convertView;
                }
                try {
                    // Text containing either of these two resource strings marks a robot prompt.
                    // It takes the plain text form with prompt spans instead of the list or card
                    // forms.
                    final String message = context.getResources().getString(R.string.xn_robot_leave_message);
                    final String swifttorobot = context.getResources().getString(R.string.xn_swifttorobot);

                    //Report the statistic event once per message
                    if (!leftTextMsg.counted) {
                        // counted makes the event fire once per message object, not once per bind,
                        // since rows are rebound while scrolling. statType 2, 3 and 4 report
                        // events 11, 23 and 10; other values report nothing.
                        if (leftTextMsg.statType == 2) {
                            ChatController.getInstance().trackEvent(11);
                        }
                        if (leftTextMsg.statType == 3) {
                            ChatController.getInstance().trackEvent(23);
                        }
                        if (leftTextMsg.statType == 4) {
                            ChatController.getInstance().trackEvent(10);
                        }
                        leftTextMsg.counted = true;
                    }
                    if (leftTextMsg.hasSwitchLink) {
                        SpannableString spannable = new SpannableString(leftTextMsg.text);
                        // The clickable part starts right after switchPrefix and is three
                        // characters long, so a prefix of 10 characters makes characters 10 to 12
                        // clickable. The text must be at least that long, or setSpan throws into
                        // the catch below.
                        spannable.setSpan(new ClickableSpan() {
                                                @Override
                                                public void updateDrawState(TextPaint ds) {
                                                    super.updateDrawState(ds); //Remove underline
                                                    ds.setColor(Color.BLUE);
                                                    ds.setUnderlineText(false);
                                                }

                                                @Override
                                                public void onClick(View widget) {
                                                    // A tap sends switchText once. Whichever of
                                                    // switchEnabled or switchBackEnabled is set is
                                                    // cleared before sending, so further taps do nothing
                                                    // until something sets a flag again; switchEnabled
                                                    // wins when both are set.
                                                    if (ChatSettings.getInstance().switchEnabled) {
                                                        MessageRequest request = new MessageRequest();
                                                        request.text = leftTextMsg.switchText;
                                                        request.fontSize = 20;
                                                        request.color = "0x000000";
                                                        request.bold = false;
                                                        request.italic = false;
                                                        request.underline = false;
                                                        request.isSwitchMessage = true;

                                                        ChatSettings.getInstance().switchEnabled = false;

                                                        ChatController.getInstance().sendMessage(request);
                                                    } else if (ChatSettings.getInstance().switchBackEnabled) {
                                                        MessageRequest request = new MessageRequest();
                                                        request.text = leftTextMsg.switchText;
                                                        request.fontSize = 20;
                                                        request.color = "0x000000";
                                                        request.bold = false;
                                                        request.italic = false;
                                                        request.underline = false;
                                                        request.isSwitchMessage = true;

                                                        ChatSettings.getInstance().switchBackEnabled = false;

                                                        ChatController.getInstance().sendMessage(request);
                                                    }
                                                }
                                            }
                                , leftTextMsg.switchPrefix.length(), leftTextMsg.switchPrefix.length() + 3
                                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The movement method is set before the text so that taps on the switch
                        // span are delivered.
                        tlh.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                        tlh.contentText.setText(spannable);
                    } else {
                        //Robot message offering to leave a message
                        if (!leftTextMsg.isRobotList && leftTextMsg.userId.contains("robot") && (leftTextMsg.text.contains(message) || leftTextMsg.text.contains(swifttorobot))) {
                            // Robot prompt messages show only the content text, with index 0 so
                            // that setLinkText adds the leave-message or switch-to-robot span.
                            tlh.contentText.setVisibility(View.VISIBLE);
                            tlh.listLayout.setVisibility(View.GONE);
                            loadImage(1, leftTextMsg.iconUrl, leftTextMsg.iconKey, tlh.headImage, kefuImgSrc); //Display photo

                            setTimeText(tlh.timeText, leftTextMsg, realIndex); //Set Time

                            setTextContent(tlh.contentText, leftTextMsg, 0); //Display content

                            tlh.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            //Rich text list
                            if (leftTextMsg.isRobotList) {
                                // The rich list form hides the card, plain text and system views
                                // and draws the menu in robotText instead.
                                tlh.cardLayout.setVisibility(View.GONE);
                                tlh.contentText.setVisibility(View.GONE);
                                tlh.listLayout.setVisibility(View.VISIBLE);
                                tlh.sysTypeLayout.setVisibility(View.GONE);

                                tlh.nameText.setText(leftTextMsg.userName); //Set nickname
                                loadImage(1, leftTextMsg.iconUrl, leftTextMsg.iconKey, tlh.headImage, kefuImgSrc); //Display photo
                                tlh.robotText.setMovementMethod(LinkMovementMethod.getInstance());
                                // The trimmed text is stored back on the message, so later binds
                                // of the same row see it already trimmed.
                                leftTextMsg.text = leftTextMsg.text.trim();
                                String[] lines;
                                // Each line containing "[" is cut to start at its first bracket,
                                // e.g. "Choose: [1]Billing" becomes "[1]Billing". Lines without a
                                // bracket stay whole, and setRobotSpans gives them no span.
                                if (leftTextMsg.text.indexOf("\n") > leftTextMsg.text.indexOf("[")) {
                                    lines = leftTextMsg.text.split("\n");
                                    for (int k = 0; k < lines.length; k++) {
                                        if (lines[k].contains("[")) {
                                            lines[k] = lines[k].substring(lines[k].indexOf("["));
                                        }
                                    }
                                } else {
                                    lines = leftTextMsg.text.split("\n");
                                    for (int k = 0; k < lines.length; k++) {
                                        if (lines[k].contains("[")) {
                                            lines[k] = lines[k].substring(lines[k].indexOf("["));
                                        }
                                    }
                                }
                                // The full trimmed text is displayed, and each cut line is located
                                // in it to place its menu span.
                                setRobotSpans(tlh.robotText, leftTextMsg.text, lines);
                            } else {
                                if (!leftTextMsg.isCard) {
                                    // The plain left text form: content visible, card and list
                                    // hidden, a long press offers copying and links are made
                                    // clickable.
                                    tlh.contentText.setVisibility(View.VISIBLE);
                                    tlh.cardLayout.setVisibility(View.GONE);
                                    tlh.listLayout.setVisibility(View.GONE);
                                    if (leftTextMsg.userName != null) {
                                        tlh.nameText.setText(leftTextMsg.userName);
                                    }

                                    setCopyLongClick(tlh.contentText, 0, realIndex);

                                    loadImage(1, leftTextMsg.iconUrl, leftTextMsg.iconKey, tlh.headImage, kefuImgSrc); //Display photo
                                    setTimeText(tlh.timeText, leftTextMsg, realIndex); //Set Time
                                    // Index 9 gives plain link spans without the robot prompt
                                    // spans that index 0 adds.
                                    setTextContent(tlh.contentText, leftTextMsg, 9); //Display content
                                    tlh.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                                } else {
                                    //Card
                                    tlh.listLayout.setVisibility(View.GONE);
                                    // A card carried inside a text message: cardUrl, cardTitle,
                                    // cardDescription and cardImageUrl fill the card views, and
                                    // the message text goes to foreText.
                                    tlh.sysTypeLayout.setVisibility(View.GONE);
                                    tlh.contentText.setVisibility(View.GONE);
                                    tlh.cardLayout.setVisibility(View.VISIBLE);

                                    if (leftTextMsg.userName != null) {
                                        tlh.nameText.setText(leftTextMsg.userName); //Set nickname
                                    }
                                    loadImage(1, leftTextMsg.iconUrl, leftTextMsg.iconKey, tlh.headImage, kefuImgSrc); //Display photo
                                    setTimeText(tlh.timeText, leftTextMsg, realIndex); //Set time
                                    // hideForeText hides both the gray separator and foreText;
                                    // otherwise both are shown above the card.
                                    if (leftTextMsg.hideForeText) {
                                        tlh.grayLine.setVisibility(View.GONE);
                                        tlh.foreText.setVisibility(View.GONE);
                                    } else {
                                        tlh.grayLine.setVisibility(View.VISIBLE);
                                        tlh.foreText.setVisibility(View.VISIBLE);
                                        tlh.foreText.setText(leftTextMsg.foreText);
                                        // cardUrl goes to the popup as the URL to copy, and the
                                        // message text is linkified and set on foreText, replacing
                                        // the foreText value set just above when the text is not
                                        // empty.
                                        setLinkLongClick(tlh.foreText, leftTextMsg.cardUrl, leftTextMsg.text, 0, realIndex);
                                    }

                                    Logger2.debug("名片链接 textmsg2=" + leftTextMsg.text + ",cardTitle=" + leftTextMsg.cardTitle + ",description=" + leftTextMsg.cardDescription + ",imageurl=" + leftTextMsg.cardImageUrl);
                                    //Set picture
                                    loadImage(4, leftTextMsg.cardImageUrl, leftTextMsg.cardImageUrl, tlh.cardImage, R.drawable.failed);

                                    // A missing title or description is made INVISIBLE rather than
                                    // GONE, so the view still takes its space and the card keeps
                                    // its size.
                                    if (!TextUtils.isEmpty(leftTextMsg.cardTitle)) {
                                        tlh.cardTitle.setVisibility(View.VISIBLE);

                                        tlh.cardTitle.setText(leftTextMsg.cardTitle);
                                    } else {
                                        tlh.cardTitle.setVisibility(View.INVISIBLE);
                                    }

                                    if (!TextUtils.isEmpty(leftTextMsg.cardDescription)) {
                                        tlh.cardDescription.setVisibility(View.VISIBLE);
                                        tlh.cardDescription.setText(leftTextMsg.cardDescription);
                                    } else {
                                        tlh.cardDescription.setVisibility(View.INVISIBLE);
                                    }

                                    // The card body gets a long-press copy menu, offering the text
                                    // and cardUrl, and a click that opens cardUrl.
                                    setLongClickMenu(tlh.copyUrlLayout, leftTextMsg.cardUrl, leftTextMsg.text, 0, realIndex);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 2://Left picture
                ImageMessage leftMsg = (ImageMessage) msg;
                ImageLeftHolder ilh = null;
                try {
                    if (convertView == null) {
                        ilh = new ImageLeftHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_msg_image_left, null);
                        ilh.timeText = (TextView) convertView.findViewById(R.id.tv_li_sendtime);
                        ilh.nameText = (TextView) convertView.findViewById(R.id.l_image_uname);
                        ilh.chatImage = (ImageView) convertView.findViewById(R.id.l_tv_chatimage);
                        ilh.emotionImage = (ImageView) convertView.findViewById(R.id.l_chatemo);
                        ilh.headImage = (CustomImageView) convertView.findViewById(R.id.iv_userhead);
                        convertView.setTag(ilh);
                    } else {
                        ilh = (ImageLeftHolder) convertView.getTag();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return convertView;
                }
                try {
                    // A blank thumbSource binds nothing, and the recycled views keep what they
                    // last showed.
                    if ((leftMsg.thumbSource != null) && (leftMsg.thumbSource.trim().length() != 0)) {
                        ilh.nameText.setText(leftMsg.userName);
                        loadImage(1, leftMsg.iconUrl, leftMsg.iconKey, ilh.headImage, kefuImgSrc);
                        setTimeText(ilh.timeText, leftMsg, realIndex);
                        // Emotion pictures (flag 1) use emotionImage with localPath and sourceUrl;
                        // other pictures use chatImage with the thumbnail fields. Both show
                        // pic_icon until the loader replaces it.
                        if (leftMsg.emotionFlag == 1) {
                            ilh.emotionImage.setVisibility(View.VISIBLE);
                            ilh.emotionImage.setImageResource(R.drawable.pic_icon);
                            ilh.chatImage.setVisibility(View.GONE);

                            //加载本地
                            loadImage(2, leftMsg.localPath, leftMsg.sourceUrl, ilh.emotionImage, R.drawable.pic_icon);
                        } else {
                            // Ordinary pictures show the thumbnail. Only chatImage gets the click
                            // that opens the full picture, so emotion images are not clickable.
                            ilh.chatImage.setVisibility(View.VISIBLE);
                            ilh.chatImage.setImageResource(R.drawable.pic_icon);
                            ilh.emotionImage.setVisibility(View.GONE);
                            //加载本地
                            loadImage(2, leftMsg.thumbLocal, leftMsg.thumbSource, ilh.chatImage, R.drawable.pic_icon);
                        }
                        //Set click
                        setPictureClick(ilh.chatImage, leftMsg);
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 3://Right picture
                ImageMessage rightMsg = (ImageMessage) msg;
                ImageRightHolder irh = null;
                try {
                    if (convertView == null) {
                        irh = new ImageRightHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_msg_image_right, null);
                        irh.timeText = (TextView) convertView.findViewById(R.id.tv_ri_sendtime);
                        irh.chatImage = (ImageView) convertView.findViewById(R.id.i_tv_chatimage);
                        irh.headImage = (CustomImageView) convertView.findViewById(R.id.iv_ri_userhead);
                        irh.emotionImage = (ImageView) convertView.findViewById(R.id.r_chatemo);
                        irh.sendProgress = (ProgressBar) convertView.findViewById(R.id.pb_imagei);
                        irh.failedImage = (ImageView) convertView.findViewById(R.id.iv_ri_falsei);
                        convertView.setTag(irh);
                    } else {
                        irh = (ImageRightHolder) convertView.getTag();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return convertView;
                }
                try {
                    setTimeText(irh.timeText, rightMsg, realIndex); //Set time
                    // The same emotion and thumbnail split as the left picture row, plus a send
                    // status and the static avatar override.
                    if (rightMsg.emotionFlag == 1) {
                        irh.emotionImage.setVisibility(View.VISIBLE);
                        irh.emotionImage.setImageResource(R.drawable.pic_icon);
                        irh.chatImage.setVisibility(View.GONE);

                        //加载本地
                        loadImage(2, rightMsg.localPath, rightMsg.sourceUrl, irh.emotionImage, R.drawable.pic_icon);
                    } else {
                        irh.emotionImage.setVisibility(View.GONE);
                        irh.emotionImage.setImageResource(R.drawable.pic_icon);
                        irh.chatImage.setVisibility(View.VISIBLE);
                        //加载本地
                        loadImage(2, rightMsg.thumbLocal, rightMsg.thumbSource, irh.chatImage, R.drawable.pic_icon);
                    }
                    loadImage(1, rightMsg.iconUrl, rightMsg.iconKey, irh.headImage, visitorImgSrc); //Display photo
                    if (userHeadBitmap != null) {
                        irh.headImage.setImageBitmap(userHeadBitmap);
                    }
                    // The click listener is set on chatImage even when it is hidden for an
                    // emotion, so only ordinary pictures open the viewer.
                    setPictureClick(irh.chatImage, rightMsg); //Set picture click
                    setSendStatus(rightMsg, irh.sendProgress, irh.failedImage); //Set the staus
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 5://Right voice
                VoiceMessage rightVoiceMsg = (VoiceMessage) msg;
                VoiceRightHolder vrh = null;
                try {
                    if (convertView == null) {
                        vrh = new VoiceRightHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_msg_voice_right, null);
                        vrh.timeText = (TextView) convertView.findViewById(R.id.tv_rv_sendtime); //Display time
                        vrh.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.i_tv_chatcc); //Voice content
                        vrh.voiceImage = (ImageView) convertView.findViewById(R.id.iv_chatting_r);
                        vrh.headImage = (CustomImageView) convertView.findViewById(R.id.iv_rv_userhead);
                        vrh.lengthText = (TextView) convertView.findViewById(R.id.tv_length_r); //Display length
                        vrh.sendProgress = (ProgressBar) convertView.findViewById(R.id.pb_voice); //Sending progress bar
                        vrh.failedImage = (ImageView) convertView.findViewById(R.id.iv_rv_false); //Sending result display
                        convertView.setTag(vrh);
                    } else {
                        vrh = (VoiceRightHolder) convertView.getTag();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return convertView;
                }
                try {
                    //Set photo
                    loadImage(1, rightVoiceMsg.iconUrl, rightVoiceMsg.iconKey, vrh.headImage, visitorImgSrc);
                    if (userHeadBitmap != null) {
                        vrh.headImage.setImageBitmap(userHeadBitmap);
                    }
                    // The bubble width and length text are set before setVoiceAnim attaches the
                    // tap handler to the same layout.
                    setVoiceLength(vrh.voiceLayout, vrh.lengthText, rightVoiceMsg); //Set the length of voice
                    setTimeText(vrh.timeText, rightVoiceMsg, realIndex); //Set time
                    // realIndex is the position that setVoiceAnim compares with playingPosition to
                    // decide between stopping and playing.
                    setVoiceAnim(5, vrh.voiceLayout, vrh.voiceImage, rightVoiceMsg, realIndex); //Set click

                    //Set the sending staus
                    setSendStatus(rightVoiceMsg, vrh.sendProgress, vrh.failedImage);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 4://Left voice
                VoiceMessage leftVoiceMsg = (VoiceMessage) msg;
                VoiceLeftHolder vlh = null;
                // The holder is built and bound only when voiceUrl is non-blank; otherwise
                // convertView comes back as it was passed in.
                if ((leftVoiceMsg.voiceUrl != null) && (leftVoiceMsg.voiceUrl.trim().length() != 0)) {
                    try {
                        if (convertView == null) {
                            vlh = new VoiceLeftHolder();
                            convertView = inflater.inflate(R.layout.xn_chatting_item_msg_voice_left, null);
                            vlh.timeText = (TextView) convertView.findViewById(R.id.tv_lv_sendtime); //Display send time
                            vlh.nameText = (TextView) convertView.findViewById(R.id.l_voice_uname);
                            vlh.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.i_tv_chatccl); //Voice content
                            vlh.voiceImage = (ImageView) convertView.findViewById(R.id.iv_chatting_l);
                            vlh.headImage = (CustomImageView) convertView.findViewById(R.id.iv_lv_userhead);
                            vlh.lengthText = (TextView) convertView.findViewById(R.id.tv_length_l); //Voice length
                            convertView.setTag(vlh);
                        } else {
                            vlh = (VoiceLeftHolder) convertView.getTag();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        return convertView;
                    }
                    try {
                        if ((leftVoiceMsg.voiceUrl != null) && (leftVoiceMsg.voiceUrl.trim().length() != 0)) {
                            vlh.nameText.setText(leftVoiceMsg.userName); //Nickname
                            loadImage(1, leftVoiceMsg.iconUrl, leftVoiceMsg.iconKey, vlh.headImage, kefuImgSrc); //Photo
                            setTimeText(vlh.timeText, leftVoiceMsg, realIndex); //Set time
                            setVoiceLength(vlh.voiceLayout, vlh.lengthText, leftVoiceMsg); //Set voice length
                            setVoiceAnim(4, vlh.voiceLayout, vlh.voiceImage, leftVoiceMsg, realIndex); //Set voice animation
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                break;
            case 6://Left dynamic picture
                ImageMessage leftGifMsg = (ImageMessage) msg;
                GifLeftHolder glh = null;
                // GIF rows from the other side need a non-blank sourceUrl; otherwise convertView
                // comes back as it was passed in.
                if ((leftGifMsg.sourceUrl != null) && (leftGifMsg.sourceUrl.trim().length() != 0)) {
                    try {
                        if (convertView == null) {
                            glh = new GifLeftHolder();
                            convertView = inflater.inflate(R.layout.xn_chatting_item_msg_gif_left, null);
                            glh.timeText = (TextView) convertView.findViewById(R.id.tv_l_gif_sendtime); //Time
                            glh.nameText = (TextView) convertView.findViewById(R.id.l_gif_uname); //Nickname
                            glh.headImage = (ImageView) convertView.findViewById(R.id.iv_l_gif_userhead);
                            glh.gifLayout = (RelativeLayout) convertView.findViewById(R.id.rl_l_gif_picture);
                            glh.gifView = (WebView) convertView.findViewById(R.id.wv_l_gif_picture);

                            //初始化webView
                            this.setupGifView(glh.gifView);
                            // setupGifView runs once for each new WebView, so its settings and
                            // client stay with the view through recycling.
                            convertView.setTag(glh);
                        } else {
                            glh = (GifLeftHolder) convertView.getTag();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        return convertView;
                    }
                    try {
                        // Hidden on every bind. The client set by setupGifView shows it again 200
                        // ms after the next page finishes loading, so a recycled view is not shown
                        // before its new page has loaded.
                        glh.gifView.setVisibility(View.INVISIBLE);
                        glh.nameText.setText(leftGifMsg.userName);
                        loadImage(1, leftGifMsg.iconUrl, leftGifMsg.iconKey, glh.headImage, kefuImgSrc);
                        setTimeText(glh.timeText, leftGifMsg, realIndex); //Set time
                        // The image loader puts the GIF into the WebView (type 5), keyed by
                        // localPath; no ImageView is passed.
                        loadGifImage(5, leftGifMsg.localPath, leftGifMsg.sourceUrl, glh.gifView, R.drawable.pic_icon);
                        // A WebView row gets tap detection from touch timing in setPictureTouch
                        // rather than a click listener.
                        setPictureTouch(glh.gifView, leftGifMsg);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                break;
            case 7://Right dynamic picture
                ImageMessage rightGifMsg = (ImageMessage) msg;
                GifRightHolder grh = null;
                try {
                    if (convertView == null) {
                        grh = new GifRightHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_msg_gif_right, null);
                        grh.timeText = (TextView) convertView.findViewById(R.id.tv_r_gif_sendtime);
                        grh.sendProgress = (ProgressBar) convertView.findViewById(R.id.pb_r_gif_sending);
                        grh.failedImage = (ImageView) convertView.findViewById(R.id.iv_r_gif_sendfailed);
                        grh.headImage = (ImageView) convertView.findViewById(R.id.iv_rg_userhead);
                        grh.gifView = (WebView) convertView.findViewById(R.id.wv_r_gif_picture);
                        grh.gifLayout = (RelativeLayout) convertView.findViewById(R.id.rl_r_gif_picture);

                        //初始化webView
                        this.setupGifView(grh.gifView);
                        convertView.setTag(grh);
                    } else {
                        grh = (GifRightHolder) convertView.getTag();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return convertView;
                }
                try {
                    // Same hiding and loading as the left GIF row, plus the static avatar override
                    // and the send status.
                    grh.gifView.setVisibility(View.INVISIBLE);
                    loadImage(1, rightGifMsg.iconUrl, rightGifMsg.iconKey, grh.headImage, visitorImgSrc); //Display photo
                    if (userHeadBitmap != null) {
                        grh.headImage.setImageBitmap(userHeadBitmap);
                    }
                    setTimeText(grh.timeText, rightGifMsg, realIndex); //Set time
                    loadGifImage(5, rightGifMsg.localPath, rightGifMsg.sourceUrl, grh.gifView, R.drawable.pic_icon);
                    setPictureTouch(grh.gifView, rightGifMsg); //Set touch listener
                    // Right GIF rows bind regardless of sourceUrl, unlike left GIF rows.
                    setSendStatus(rightGifMsg, grh.sendProgress, grh.failedImage); //Set the sending status
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 8://System message
                SystemMessage systemMessage = (SystemMessage) msg;
                // Marker text that must appear in a leave prompt before the prompt is styled as a
                // link.
                final String leavecolor = context.getResources().getString(R.string.xn_leavecolor_message);
                SystemViewHolder svh = null;
                try {
                    if (convertView == null) {
                        svh = new SystemViewHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_msg_system, null);
                        svh.systemText = (TextView) convertView.findViewById(R.id.tv_systemmsg_text); //System message
                        svh.systemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_system); //System parent layout
                        convertView.setTag(svh);
                    } else {
                        svh = (SystemViewHolder) convertView.getTag();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return convertView;
                }
                try {
                    // subType picks the notice. 663 names the serving agent; 661 and 660 depend on
                    // chatState; 522 and 53 show fixed strings.
                    if (systemMessage.subType == 663) {
                        //Display (xxxx is serving you)
                        svh.systemText.setText(systemMessage.getKefuName() + "为您服务");
                    } else if (systemMessage.subType == 661) {
                        //Display (The agent leave the service)

                        if (chatSession.chatState == 1) {
                            // For subType 661 only chat states 1 and 0 update the row; any other
                            // state leaves the recycled text and visibility as they were.
                            svh.systemLayout.setVisibility(View.VISIBLE);
                            svh.systemText.setText(context.getResources().getString(R.string.xn_kefu_leave));
                        } else if (chatSession.chatState == 0) {
                            svh.systemLayout.setVisibility(View.VISIBLE);
                            String leaveText = context.getResources().getString(R.string.xn_kefu_leave2);
                            // Styling applies only when the text contains leavecolor. The last two
                            // characters of the trimmed text turn blue, e.g. characters 10 and 11
                            // of a 12-character text, and a click anywhere on the TextView opens
                            // the leave-message screen.
                            if (!TextUtils.isEmpty(leaveText) && leaveText.contains(leavecolor)) {
                                SpannableString str = new SpannableString(leaveText);
                                str.setSpan(
                                        new ForegroundColorSpan(
                                                Color.BLUE),
                                        leaveText.trim().length() - 2,
                                        leaveText.trim().length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                svh.systemText.setMovementMethod(LinkMovementMethod.getInstance());
                                svh.systemText.setText(str);
                                svh.systemText.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        chatSession.startedActivity = true;

                                        //Jump to the leaving interface
                                        Intent intent = new Intent(context, LeaveMsgActivity.class);
                                        context.startActivity(intent);
                                    }
                                });
                            } else {
                                svh.systemText.setText(leaveText);
                            }
                        }
                    } else if (systemMessage.subType == 660) {
                        //Display (Queuing)

                        if (chatSession.chatState == 1) {
                            svh.systemLayout.setVisibility(View.VISIBLE);
                            // Queue text is prefix + queueNum + suffix, so a queueNum of 3 is
                            // placed between the two resource strings.
                            svh.systemText.setText(context.getResources().getString(R.string.xn_leave_queue)
                                    + chatSession.queueNum + context.getResources().getString(R.string.xn_leave_queue4));
                        } else {
                            svh.systemLayout.setVisibility(View.VISIBLE);
                            // Any state other than 1 uses the suffix that may carry the leave
                            // link, styled exactly as in the subType 661 case.
                            String leaveText = context.getResources().getString(R.string.xn_leave_queue)
                                    + chatSession.queueNum + context.getResources().getString(R.string.xn_leave_queue3);
                            if (!TextUtils.isEmpty(leaveText) && leaveText.contains(leavecolor)) {
                                SpannableString str = new SpannableString(leaveText);
                                str.setSpan(new ForegroundColorSpan(Color.BLUE),
                                        leaveText.trim().length() - 2,
                                        leaveText.trim().length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                svh.systemText.setMovementMethod(LinkMovementMethod.getInstance());
                                svh.systemText.setText(str);

                                svh.systemText.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        chatSession.startedActivity = true;
                                        //Jump to the leave interface
                                        Intent intent = new Intent(context, LeaveMsgActivity.class);
                                        context.startActivity(intent);
                                    }
                                });
                            } else {
                                svh.systemText.setText(leaveText);
                            }
                        }
                    } else if (systemMessage.subType == 522) {
                        //Display (History info)
                        svh.systemLayout.setVisibility(View.VISIBLE);
                        svh.systemText.setText(context.getResources().getString(R.string.xn_historyinfo));
                    } else if (systemMessage.subType == 53) {
                        // subType 53 shows a fixed resource string.
                        svh.systemLayout.setVisibility(View.VISIBLE);
                        svh.systemText.setText(context.getResources().getString(R.string.xn_valuation_submit));
                    } else {
                        // Any other subType, 517 among them, hides the row's content.
                        svh.systemLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Binding failures are printed and the row keeps whatever was set before the
                    // failure.
                    ThrowableExtension.printStackTrace(e);
                }

                break;
            case 9:
                //Left card, the card structure is similar to the text message structure
                CardMessage cardMsg = (CardMessage) msg;
                // Card messages reuse the left text layout and its view ids, but their holder has
                // no list or system views.
                CardTextHolder ctlh = null;
                try {
                    if (convertView == null) {
                        ctlh = new CardTextHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_msg_text_left, null);
                        ctlh.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_lt_sendcontent);
                        ctlh.timeText = (TextView) convertView.findViewById(R.id.tv_lt_sendtime); //Display time
                        ctlh.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent); //Display content
                        ctlh.nameText = (TextView) convertView.findViewById(R.id.l_text_uname); //Display nickname
                        ctlh.headImage = (CustomImageView) convertView.findViewById(R.id.div_userhead);
                        ctlh.grayLine = convertView.findViewById(R.id.gray_line);
                        ctlh.foreText = (TextView) convertView.findViewById(R.id.foreText);

                        ctlh.cardTitle = (TextView) convertView.findViewById(R.id.cardTitle);
                        ctlh.cardImage = (ImageView) convertView.findViewById(R.id.cardImg);
                        ctlh.copyUrlLayout = (LinearLayout) convertView.findViewById(R.id.copyurl);
                        ctlh.cardLayout = (RelativeLayout) convertView.findViewById(R.id.xncard);
                        ctlh.cardDescription = (TextView) convertView.findViewById(R.id.cardDescription);
                        convertView.setTag(ctlh);
                    } else {
                        ctlh = (CardTextHolder) convertView.getTag();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return convertView;
                }
                try {
                    //Must be card type
                    ctlh.contentText.setVisibility(View.GONE);
                    // Only the card form of the layout is shown; the plain text view is hidden.
                    ctlh.cardLayout.setVisibility(View.VISIBLE);

                    ctlh.nameText.setText(cardMsg.userName); //Set nickname
                    loadImage(1, cardMsg.iconUrl, cardMsg.iconKey, ctlh.headImage, kefuImgSrc);
                    setTimeText(ctlh.timeText, cardMsg, realIndex); //Set time

                    // The gray line and foreText stay hidden whether or not a description exists.
                    if (TextUtils.isEmpty(cardMsg.description)) {
                        ctlh.grayLine.setVisibility(View.GONE);
                        ctlh.foreText.setVisibility(View.GONE);
                    } else {
                        ctlh.grayLine.setVisibility(View.GONE);
                        ctlh.foreText.setVisibility(View.GONE);
                    }

                    // A tap on the card opens linkUrl according to chatConfig.linkMode in
                    // setLinkClick.
                    setLinkClick(ctlh.cardLayout, cardMsg.linkUrl);

                    //Set image url
                    loadImage(4, cardMsg.imageUrl, cardMsg.imageUrl, ctlh.cardImage, R.drawable.failed);

                    if (!TextUtils.isEmpty(cardMsg.title)) {
                        ctlh.cardTitle.setVisibility(View.VISIBLE);
                        ctlh.cardTitle.setText(cardMsg.title);
                    } else {
                        ctlh.cardTitle.setVisibility(View.INVISIBLE);
                    }

                    if (!TextUtils.isEmpty(cardMsg.description)) {
                        ctlh.cardDescription.setVisibility(View.VISIBLE);
                        ctlh.cardDescription.setText(cardMsg.description);
                    } else {
                        ctlh.cardDescription.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 11:
                //Left video
                final VideoMessage leftVideoMsg = (VideoMessage) msg;
                // The video thumbnail row; binding runs outside any try block.
                VideoLeftHolder leftVideoHolder = null;
                try {
                    if (convertView == null) {
                        leftVideoHolder = new VideoLeftHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_msg_video_left, null);
                        leftVideoHolder.timeText = (TextView) convertView.findViewById(R.id.tv_lv_sendtime); //Display send time
                        leftVideoHolder.videoImage = (ImageView) convertView.findViewById(R.id.left_vv);
                        leftVideoHolder.headImage = (CustomImageView) convertView.findViewById(R.id.iv_lv_userhead);
                        convertView.setTag(leftVideoHolder);
                    } else {
                        leftVideoHolder = (VideoLeftHolder) convertView.getTag();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                Log.i("pictest", "222 vedio, local: " + leftVideoMsg.thumbLocal + "; url: " + leftVideoMsg.thumbUrl);
                // The avatar and the video thumbnail (thumbLocal, thumbUrl) load through the same
                // loader path as picture thumbnails.
                loadImage(1, leftVideoMsg.iconUrl, leftVideoMsg.iconKey, leftVideoHolder.headImage, kefuImgSrc);
                loadImage(2, leftVideoMsg.thumbLocal, leftVideoMsg.thumbUrl, leftVideoHolder.videoImage, R.drawable.pic_icon); //Load local
                setTimeText(leftVideoHolder.timeText, leftVideoMsg, realIndex); //Set time
                // A tap on the thumbnail starts the video player.
                setVideoClick(leftVideoHolder.videoImage, leftVideoMsg); //Set click
                break;
            case 12:
                //Right video
                final VideoMessage rightVideoMsg = (VideoMessage) msg;
                VideoRightHolder rightVideoHolder = null;
                try {
                    if (convertView == null) {
                        rightVideoHolder = new VideoRightHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_msg_video_right, null);
                        rightVideoHolder.timeText = (TextView) convertView.findViewById(R.id.tv_rvideo_sendtime); //Display time
                        rightVideoHolder.videoImage = (ImageView) convertView.findViewById(R.id.right_vv);
                        rightVideoHolder.headImage = (CustomImageView) convertView.findViewById(R.id.iv_rvideo_userhead);
                        rightVideoHolder.sendProgress = (ProgressBar) convertView.findViewById(R.id.pb_video);
                        rightVideoHolder.failedImage = (ImageView) convertView.findViewById(R.id.iv_rvideo_false);
                        convertView.setTag(rightVideoHolder);
                    } else {
                        rightVideoHolder = (VideoRightHolder) convertView.getTag();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return convertView;
                }
                try {
                    loadImage(1, rightVideoMsg.iconUrl, rightVideoMsg.iconKey, rightVideoHolder.headImage, visitorImgSrc); //Display photo
                    loadImage(2, rightVideoMsg.thumbLocal, rightVideoMsg.thumbUrl, rightVideoHolder.videoImage, R.drawable.pic_icon); //Load local
                    if (userHeadBitmap != null) {
                        rightVideoHolder.headImage.setImageBitmap(userHeadBitmap);
                    }
                    setTimeText(rightVideoHolder.timeText, rightVideoMsg, realIndex); //Set time
                    setVideoClick(rightVideoHolder.videoImage, rightVideoMsg);
                    setSendStatus(rightVideoMsg, rightVideoHolder.sendProgress, rightVideoHolder.failedImage); //Set video status
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;

            case 14:
                TextMessage customTypeCustomMsg = (TextMessage) msg;
                CustomMsgHolder cmh = null;
                try {
                    if (convertView == null) {
                        cmh = new CustomMsgHolder();
                        convertView = inflater.inflate(R.layout.xn_chatting_item_custommsg_text_right, null);
                        cmh.timeText = (TextView) convertView.findViewById(R.id.tv_rt_sendtime);
                        cmh.headImage = (CustomImageView) convertView.findViewById(R.id.iv_rt_userhead);
                        cmh.sendProgress = (ProgressBar) convertView.findViewById(R.id.pb_text);
                        cmh.failedImage = (ImageView) convertView.findViewById(R.id.iv_rt_false);
                        cmh.customLayout = (RelativeLayout) convertView.findViewById(R.id.rl_custommsg);

                        // A customLayoutId of 0 falls back to a plain TextView showing the raw
                        // text.
                        if (customTypeCustomMsg.customLayoutId != 0) {
                            View customView = new XCustomMsg(this.context).inflateLayout(customTypeCustomMsg.customLayoutId);

                            if (SessionManager.getInstance().customMsgHandler != null) {
                                // The handler receives subType % 100, so subTypes 101, 102 and 103
                                // arrive as 1, 2 and 3, together with the text split into lines,
                                // e.g. "a\nb" becomes ["a", "b"].
                                String[] lines = customTypeCustomMsg.text.split("\n");
                                SessionManager.getInstance().customMsgHandler.bindView(customView, customTypeCustomMsg.subType % 100, lines);
                            }
                            // Clearing first keeps exactly one child in the container when a
                            // recycled row is rebound.
                            cmh.customLayout.removeAllViews(); //Delete first
                            cmh.customLayout.addView(customView);
                        } else {
                            TextView textView = new TextView(context);
                            textView.setText(customTypeCustomMsg.text);

                            cmh.customLayout.removeAllViews(); //Delete first
                            cmh.customLayout.addView(textView);
                            Logger2.debug("customMsg" + "   未添加布局");
                        }

                        convertView.setTag(cmh);
                    } else {
                        cmh = (CustomMsgHolder) convertView.getTag();
                        // A recycled row inflates and binds the custom view again, because the row
                        // may have shown another message's layout before.
                        if (customTypeCustomMsg.customLayoutId != 0) {
                            View customView = new XCustomMsg(this.context).inflateLayout(customTypeCustomMsg.customLayoutId);

                            if (SessionManager.getInstance().customMsgHandler != null) {
                                String[] lines = customTypeCustomMsg.text.split("\n");
                                SessionManager.getInstance().customMsgHandler.bindView(customView, customTypeCustomMsg.subType % 100, lines);
                            }

                            cmh.customLayout.removeAllViews(); //Delete first
                            cmh.customLayout.addView(customView);
                        } else {
                            TextView textView = new TextView(context);
                            textView.setText(customTypeCustomMsg.text);
                            cmh.customLayout.removeAllViews(); //Delete first
                            cmh.customLayout.addView(textView);
                            Logger2.debug("customMsg" + "   未添加布局");
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return convertView;
                }
                try {
                    loadImage(1, customTypeCustomMsg.iconUrl, customTypeCustomMsg.iconKey, cmh.headImage, visitorImgSrc); //Display photo
                    if (userHeadBitmap != null) {
                        cmh.headImage.setImageBitmap(userHeadBitmap);
                    }
                    // The time for the custom row comes from the full message list like any other
                    // row.
                    setTimeText(cmh.timeText, msg, realIndex); //Set time
                    setSendStatus(customTypeCustomMsg, cmh.sendProgress, cmh.failedImage); //Set the sending status
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                break;

            // Type 10 and -1 reach here and get an empty view.
            default:
                // A bare View stands in for rows with no layout; one that is already passed in is
                // returned unchanged.
                if (convertView == null) {
                    convertView = new View(context);
                }
                break;
        }

        return convertView;
    }


    /**
     * Views of the left text layout, shared by the plain, robot list and card forms of a left text
     * message; each bind sets visibilities to choose the form.
     */
    class TextLeftHolder {
        public RelativeLayout listLayout;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public CustomImageView headImage;

        public RelativeLayout contentLayout;
        public ImageView cardImage;
        public TextView cardTitle, cardDescription;
        public LinearLayout copyUrlLayout;
        public RelativeLayout cardLayout;
        public TextView foreText;
        public View grayLine;
        public RelativeLayout sysTypeLayout;
        public TextView beforeText, leaveInfoText, afterText;
        public RobotTextView robotText;


    }

    /**
     * The same left text layout as TextLeftHolder, without the list, system and leave views, used
     * by CardMessage rows.
     */
    class CardTextHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public CustomImageView headImage;

        public RelativeLayout contentLayout;
        public ImageView cardImage;
        public TextView cardTitle, cardDescription;
        public LinearLayout copyUrlLayout;
        public RelativeLayout cardLayout;
        public TextView foreText;
        public View grayLine;
    }


    /**
     * Right text row views: the content, a send spinner and a failure icon that resends when
     * tapped.
     */
    class TextRightHolder {
        public TextView timeText;
        public TextView contentText;
        public ProgressBar sendProgress;
        public ImageView failedImage;
        public CustomImageView headImage;
    }

    /**
     * Left picture views: chatImage for thumbnails and emotionImage for emotion pictures, only one
     * shown at a time.
     */
    class ImageLeftHolder {
        public TextView nameText;
        public TextView timeText;
        public ImageView chatImage;
        public ImageView emotionImage;
        public CustomImageView headImage;
    }

    class ImageRightHolder {
        public TextView timeText;
        public ImageView chatImage;
        public ImageView emotionImage;
        public CustomImageView headImage;
        public ProgressBar sendProgress;
        public ImageView failedImage;
    }

    /**
     * Left voice views; voiceLayout's width is scaled to the duration and it receives the play and
     * stop tap.
     */
    class VoiceLeftHolder {
        public RelativeLayout voiceLayout;
        public ImageView voiceImage;
        public CustomImageView headImage;
        public TextView lengthText;
        public TextView timeText;
        public TextView nameText;
    }

    class VoiceRightHolder {
        public RelativeLayout voiceLayout;
        public TextView lengthText;
        public TextView timeText;
        public ProgressBar sendProgress;
        public ImageView failedImage;
        public CustomImageView headImage;
        public ImageView voiceImage;
    }

    /**
     * GIF holders keep the WebView that displays the animation, and the head image here is a plain
     * ImageView.
     */
    class GifLeftHolder {
        public TextView timeText;
        public TextView nameText;
        public ImageView headImage;
        public WebView gifView;
        public RelativeLayout gifLayout;
    }

    class GifRightHolder {
        public TextView timeText;
        public ProgressBar sendProgress;
        public ImageView headImage;
        public ImageView failedImage;
        public WebView gifView;
        public RelativeLayout gifLayout;
    }

    /**
     * System row views; systemLayout is hidden for subtypes that show nothing.
     */
    class SystemViewHolder {
        public TextView systemText;
        public RelativeLayout systemLayout;
    }

    /**
     * Right video row views with send status; the left video holder has no status views.
     */
    class VideoRightHolder {
        public TextView timeText;
        public ProgressBar sendProgress;
        public ImageView failedImage;
        public ImageView videoImage;
        public CustomImageView headImage;
    }

    class VideoLeftHolder {
        public TextView timeText;
        public ImageView videoImage;
        public CustomImageView headImage;
    }

    /**
     * customLayout receives the inflated custom view or a fallback TextView on every bind.
     */
    class CustomMsgHolder {
        public TextView timeText;
        public RelativeLayout customLayout;
        public ProgressBar sendProgress;
        public ImageView failedImage;
        public CustomImageView headImage;

    }

    //视频点击事件
    private void setVideoClick(ImageView thumbnail, final VideoMessage vm) {
        // Passes videoUrl and localPath as they are, including nulls, and marks the session as
        // having started an activity.
        thumbnail.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                //播放视频
                chatSession.startedActivity = true;
                Intent i = new Intent(context, XNVideoPlayer.class);
                i.putExtra("videourl", vm.videoUrl);
                i.putExtra("localpath", vm.localPath);
                context.startActivity(i);
            }
        });
    }

    private void setLinkClick(RelativeLayout cardlayout, final String linkUrl) {
        cardlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatConfig.linkMode == 0) {
                    //在浏览器中打开
                    chatSession.startedActivity = true;

                    Intent intent = new Intent(v.getContext(), XNExplorerActivity.class);
                    intent.putExtra("urlintextmsg", linkUrl);
                    v.getContext().startActivity(intent);
                } else {
                    //Predefined

                    int intentType = 0;

                    if (URLUtil.isNetworkUrl(linkUrl)
                            || linkUrl.contains("www.")
                            ) {
                        intentType = 1;
                    } else if (LinkUtils.isEmail(linkUrl)) {
                        //email
                        intentType = 2;
                    } else if (LinkUtils.isPhone(linkUrl.replace("tel:", ""))) {
                        //telephone
                        intentType = 3;
                    } else {
                        intentType = 0;
                    }

                    // Both listeners, when registered, get the same call, with "tel:" removed from
                    // the link, e.g. "tel:12345678" is passed as "12345678".
                    if (LinkManager.getInstance().chatListener != null) {
                        LinkManager.getInstance().chatListener.onLinkClick(intentType, linkUrl.replace("tel:", ""));
                    }

                    if (LinkManager.getInstance().linkListener != null) {
                        LinkManager.getInstance().linkListener.onLinkClick(intentType, linkUrl.replace("tel:", ""));
                    }
                }
            }
        });
    }

    /**
     * Maps a message to its view type: 0 left text, 1 right text, 2/3 left/right picture,
     * 4/5 left/right voice, 6/7 left/right gif, 8 system, 9/10 left/right card,
     * 11/12 left/right video, 14 custom message, -1 none.
     */
    private int getMessageViewType(List<ChatMessage> messages, int index) {
        // The index is into the full list, so callers pass toMessageIndex(position) or realIndex.
        ChatMessage message = messages.get(index);

        switch (message.msgType) {
            case 1: //Text
                if (viewMode == 0) {
                    // In mode 0, a userId containing _ISME9754_T2D_ goes left (0); mode 1 reverses
                    // the test. The same mirrored test is repeated for voice, card and video.
                    if (message.userId.contains("_ISME9754_T2D_")) {
                        return 0;
                    }
                    // Only in mode 0 do right-side texts with subType 101, 102 or 103 get the
                    // custom row 14.
                    if (message.subType == 101 || message.subType == 102 || message.subType == 103) {
                        return 14;
                    }
                    return 1;
                } else if (viewMode == 1) {
                    if (!message.userId.contains("_ISME9754_T2D_")) {
                        return 0;
                    }
                    return 1;
                }
                break;
            case 2: //Picture
                ImageMessage imageMsg = (ImageMessage) message;
                if (viewMode == 0) {
                    // Left pictures count as GIFs when sourceUrl is non-blank and pictureType is
                    // "gif", or when the picture is an emotion (flag 1) whose sourceUrl ends in
                    // "gif".
                    if (message.userId.contains("_ISME9754_T2D_")) {
                        //Determine whether the picture is gif (local or server)
                        if ((imageMsg.sourceUrl != null) && (imageMsg.sourceUrl.trim().length() != 0)
                                && (imageMsg.pictureType.equals("gif") || (imageMsg.emotionFlag == 1 && imageMsg.sourceUrl.endsWith("gif")))) {
                            return 6;
                        } else {
                            return 2;
                        }
                    } else {
                        // Right pictures test the local file instead. A non-blank localPath
                        // decides by its ending, e.g. "a.gif" gives 7 even when pictureType is
                        // "jpg"; otherwise pictureType decides.
                        if ((imageMsg.localPath != null) && (imageMsg.localPath.trim().length() != 0)
                                ? imageMsg.localPath.endsWith("gif") : imageMsg.pictureType.equals("gif")) {
                            return 7;
                        } else {
                            return 3;
                        }
                    }
                } else if (viewMode == 1) {
                    // Mode 1 swaps the two tests: the local-path test picks the left GIF row and
                    // the source-URL test picks the right one.
                    if (!message.userId.contains("_ISME9754_T2D_")) {
                        if ((imageMsg.localPath != null) && (imageMsg.localPath.trim().length() != 0)
                                ? imageMsg.localPath.endsWith("gif") : imageMsg.pictureType.equals("gif")) {
                            return 6;
                        } else {
                            return 2;
                        }
                    } else {
                        if ((imageMsg.sourceUrl != null) && (imageMsg.sourceUrl.trim().length() != 0)
                                && (imageMsg.pictureType.equals("gif") || (imageMsg.emotionFlag == 1 && imageMsg.sourceUrl.endsWith("gif")))) {
                            return 7;
                        } else {
                            return 3;
                        }
                    }
                }
                break;
            case 5: //System message
                // System messages use row 8 in every view mode.
                return 8;
            case 6: //Voice
                if (viewMode == 0) {
                    if (message.userId.contains("_ISME9754_T2D_")) {
                        return 4;
                    }
                    return 5;
                } else if (viewMode == 1) {
                    if (!message.userId.contains("_ISME9754_T2D_")) {
                        return 4;
                    }
                    return 5;
                }
                break;
            case 7: //Card
                // Cards map to 9 or 10 by the same sender test; only 9 has a layout in getView.
                if (viewMode == 0) {
                    if (message.userId.contains("_ISME9754_T2D_")) {
                        return 9;
                    }
                    return 10;
                } else if (viewMode == 1) {
                    if (!message.userId.contains("_ISME9754_T2D_")) {
                        return 9;
                    }
                    return 10;
                }
                break;
            case 8: //Video message
                // Videos map to 11 on the left and 12 on the right by the same sender test.
                if (viewMode == 0) {
                    if (message.userId.contains("_ISME9754_T2D_")) {
                        return 11;
                    }
                    return 12;
                } else if (viewMode == 1) {
                    if (!message.userId.contains("_ISME9754_T2D_")) {
                        return 11;
                    }
                    return 12;
                }
                break;
            default:
                break;
        }

        // Unmapped message types, such as card type 10 with no case in getView, get an empty view.
        return -1;
    }


    /**
     * Shows the sending status of a message.
     */
    private void setSendStatus(final ChatMessage msg, final ProgressBar pb, final ImageView iv) {
        // A missing message or status view makes this a no-op.
        if ((msg == null) || (pb == null) || (iv == null)) {
            return;
        }
        // Status 6 leaves both views as they were.
        if (msg.sendStatus == 6) {
            return;
        }
        // Statuses 0 and 1 show the spinner, 2 hides both views, 3 shows the failure icon with a
        // resend tap; any other value changes nothing.
        switch (msg.sendStatus) {
            case 0:
                //Sending
                pb.setVisibility(View.VISIBLE);
                iv.setVisibility(View.INVISIBLE);
                break;
            case 1:
                //Sending
                pb.setVisibility(View.VISIBLE);
                iv.setVisibility(View.INVISIBLE);
                break;
            case 2:
                //已发送
                pb.setVisibility(View.INVISIBLE);
                iv.setVisibility(View.INVISIBLE);
                break;
            case 3:
                //Failed to send
                pb.setVisibility(View.INVISIBLE);
                iv.setVisibility(View.VISIBLE);

                // A tap flags isResend, resets resendCount to 0 and resends, then shows the
                // spinner at once without waiting for the status to change.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //消息重发
                        msg.isResend = true; //Mark it as resend
                        msg.resendCount = 0; //Set the resend times
                        ChatController.getInstance().resendMessage(msg);
                        pb.setVisibility(View.VISIBLE);
                        iv.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Load image
     */
    private void loadImage(int imageType, final String imageUrl, final String localPath, ImageView iv, int errorImage) {

        // The key is the second argument when it is non-null, else the first. getView passes
        // (iconUrl, iconKey), so a null iconKey keys the avatar by its URL. Only null falls back:
        // an empty second argument is used as the key.
        String imageKey = "";

        if (localPath == null) {
            imageKey = imageUrl;
        } else {
            imageKey = localPath;
        }

        ImageLoader loader = ImageLoader.getInstance(context);
        // errorImage is passed for both image-resource arguments, and no WebView is given.
        loader.load(imageType, imageUrl, imageKey, iv, null, errorImage, errorImage, null);
    }

    /**
     * Set webView parameters
     */
    private void setupGifView(final WebView webView) {
        if (webView == null) {
            return;
        }

        // Wide viewport with overview mode fits the page to the view width, and LOAD_NO_CACHE
        // makes the WebView skip its HTTP cache.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The view becomes visible 200 ms after any page finishes loading; getView hides
                // it on every bind.
                webView.postDelayed(new Runnable() {
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 200);

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL keeps navigation inside this WebView.
                view.loadUrl(url); //Loads the url in this WebView

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // These three named JavaScript interfaces are removed again each time a page
                // starts loading.
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
            }

        });
        // Gives the new view a first page; finishing it also runs the delayed show.
        webView.loadUrl("about:blank");

    }

    /**
     * Load dynamic picture
     */
    private void loadGifImage(int imageType, final String imageUrl, final String localPath, WebView webView, int errorImage) {
        if (webView == null) {
            return;
        }
        //Load
        ImageLoader loader = ImageLoader.getInstance(context);
        // Unlike loadImage, localPath is used as the key even when it is null, and zero is passed
        // for both image-resource arguments.
        loader.load(imageType, imageUrl, localPath, null, webView, 0, 0, null);

    }

    /**
     * Set the picture touch
     */
    private void setPictureTouch(WebView webView, final ImageMessage leftMsg) {
        if ((webView == null) || (leftMsg == null)) {
            return;
        }
        // Down and up times go into adapter fields shared by all GIF rows.
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A press held over 1000 ms counts as a long press. Down at 0 ms and up at
                        // 1500 ms opens nothing; up at 400 ms opens the picture viewer.
                        touchUpTime = System.currentTimeMillis();
                        //A long press does not open the picture
                        if ((touchUpTime - touchDownTime) > 1000) {
                            return false;
                        } else {

                            chatSession.startedActivity = true;

                            //显示图片
                            Intent intent = new Intent(context, ShowPictureActivity.class);
                            // Each extra falls back to "unknown" when blank, so the viewer always
                            // receives all three keys.
                            if ((leftMsg.pictureType != null) && (leftMsg.pictureType.trim().length() != 0)) {
                                intent.putExtra("picturetype", leftMsg.pictureType);
                            } else {
                                intent.putExtra("picturetype", "unknown");
                            }

                            if ((leftMsg.sourceUrl != null) && (leftMsg.sourceUrl.trim().length() != 0)) {
                                intent.putExtra("picturesource", leftMsg.sourceUrl);
                            } else {
                                intent.putExtra("picturesource", "unknown");
                            }

                            if ((leftMsg.localPath != null) && (leftMsg.localPath.trim().length() != 0)) {
                                intent.putExtra("picturelocal", leftMsg.localPath);
                            } else {
                                intent.putExtra("picturelocal", "unknown");
                            }

                            context.startActivity(intent);

                            break;
                        }

                    default:
                        break;
                }
                // Returning false leaves every touch event to the WebView's own handling,
                // including the up that opened the viewer.
                return false;
            }

        });
    }


    /**
     * Set the image click
     */
    private void setPictureClick(ImageView iv, final ImageMessage leftMsg) {
        if ((iv == null) || (leftMsg == null)) {
            return;
        }
        // Same three extras and "unknown" fallbacks as the GIF touch path, but on a plain click.
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatSession.startedActivity = true;

                //显示图片
                Intent intent = new Intent(context, ShowPictureActivity.class);
                if ((leftMsg.pictureType != null) && (leftMsg.pictureType.trim().length() != 0)) {
                    intent.putExtra("picturetype", leftMsg.pictureType);
                } else {
                    intent.putExtra("picturetype", "unknown");
                }

                if ((leftMsg.sourceUrl != null) && (leftMsg.sourceUrl.trim().length() != 0)) {
                    intent.putExtra("picturesource", leftMsg.sourceUrl);
                } else {
                    intent.putExtra("picturesource", "unknown");
                }

                if ((leftMsg.localPath != null) && (leftMsg.localPath.trim().length() != 0)) {
                    intent.putExtra("picturelocal", leftMsg.localPath);
                } else {
                    intent.putExtra("picturelocal", "unknown");
                }

                context.startActivity(intent);
            }
        });
    }

    /**
     * Set the time
     */
    private void setTimeText(TextView tv, ChatMessage msg, int index) {
        if ((tv == null) || (msg == null)) {
            return;
        }
        // msgTime is passed as a string because formatTime parses it back. A null or blank result
        // hides the time view.
        String sendTime = formatTime("" + msg.msgTime, index, messages);
        if ((sendTime == null) || (sendTime.trim().length() == 0)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(sendTime);
        }
    }

    /**
     * Format the time according to logic
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(String vTime, int msgIndex, List<ChatMessage> messages) {
        if (messages == null) {
            return null;
        }
        if (msgIndex < 0) {
            return null;
        }

        // The previous message is the one just before. If that one is a history marker (subType
        // 522) and an earlier message exists, the one before the marker is used.
        ChatMessage lastMsg = null;
        if (msgIndex != 0) {
            lastMsg = messages.get(msgIndex - 1);
            if (lastMsg.subType == 522) {
                if (msgIndex > 1) {
                    lastMsg = messages.get(msgIndex - 2);
                }
            }
        }

        // The first message shown always gets its time, whatever gap lies before it.
        int startPosition = getFirstIndex();
        // With no previous message, lastTime stays 0; then only the first message shown gets a
        // time.
        long lastTime = 0l;
        if (lastMsg != null) {
            lastTime = lastMsg.msgTime;
        }

        // 1. The first shown message always displays its time
        // 2. Within 30 seconds of the previous message no time is displayed
        // 3. Otherwise the time of the current message is displayed

        if ((msgIndex == startPosition) || ((lastTime != 0) && ((Long.parseLong(vTime) - lastTime) >= 30 * 1000))) {
            // The gap is measured in milliseconds. A previous message at 100000 and this one at
            // 145000 are 45 s apart, so a time is shown; at 120000 the 20 s gap hides it.
            Long sendTime = Long.parseLong(vTime);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            String timeStr = sdf.format(new Date(sendTime));

            // The first six characters of "MM-dd HH:mm" are the month, the day and the space, so
            // comparing them tests for the same month and day.
            String lastStr = timeStr.substring(0, 6);

            try {
                // The current time comes from ConfigUtils as a millisecond string; if it fails to
                // parse, the month-day form is kept.
                long nowtime = Long.parseLong(ConfigUtils.getCurrentTime()); //Get the current time
                SimpleDateFormat nowFormat = new SimpleDateFormat("MM-dd HH:mm");
                String nowStr = nowFormat.format(new Date(nowtime)); //The value of string

                // A same-day match shortens the label to hours and minutes.
                if (lastStr.equals(nowStr.substring(0, 6))) {
                    //Same day: display only the time of day
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    timeStr = timeFormat.format(new Date(sendTime));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return timeStr;
        } else {
            return null;
        }
    }

    /**
     * Set the length of Voice
     */
    private void setVoiceLength(RelativeLayout rl, TextView tv, VoiceMessage vmsg) {
        if ((rl == null) || (tv == null) || (vmsg == null)) {
            return;
        }
        LayoutParams layoutParams = rl.getLayoutParams();
        // A duration of 0 leaves the bubble width unchanged and, further down, the length text
        // empty.
        if (vmsg.duration != 0) {
            // Durations over 60 s are clamped to 61 and flagged overLength; the message itself is
            // changed, so the clamp persists.
            if (vmsg.duration > 60) {
                vmsg.overLength = true;
                vmsg.duration = 61;
            } else {
                vmsg.overLength = false;
            }


            // Width is 60 dp plus duration/60 of 40% of the screen width in dp. On a 360 dp screen
            // the growth cap is 144 dp, so 30 s gives 72 + 60 = 132 dp and a clamped 61 gives 146
            // + 60 = 206 dp.
            int screenWidthDp = DisplayUtils.pxToDp(context, DisplayUtils.getScreenSize(context)[0]);
            float maxGrowthDp = screenWidthDp * 8.0f / 20;
            layoutParams.width = DisplayUtils.dip2px(context, (int) ((float) vmsg.duration / 60 * maxGrowthDp) + 60);
            rl.setLayoutParams(layoutParams);
        }

        // The length is shown only when sourceUrl is a network URL; otherwise the text is cleared.
        if ((vmsg.duration != 0) && (URLUtil.isNetworkUrl(vmsg.sourceUrl))) {
            //Yes: Display the length
            if (vmsg.overLength && vmsg.userId.contains("_ISME9754_T2D_robot")) {
                // Over-length voices from users whose id contains _ISME9754_T2D_robot show "60+";
                // other over-length voices show "61″ ".
                tv.setText((vmsg.duration - 1) + "+");
            } else {
                tv.setText(vmsg.duration + "″ ");
            }
        } else {
            //No: Not display
            tv.setText("");
        }
    }

    /**
     * Set voice click and the playing animation
     */
    private void setVoiceAnim(final int msgType, RelativeLayout rl, final ImageView iv, final VoiceMessage vMsg, final int position) {
        if ((rl == null) || (iv == null) || (vMsg == null)) {
            return;
        }
        // The remote URL is the download source, and the message id plus ".amr" is the file name
        // saved locally.
        final String vurl = vMsg.voiceUrl; //The prefix of address
        final String suffix = vMsg.msgId + ".amr"; //The suffix name of address
        // Downloads land in the configured audio directory under that name, e.g. msgId "m42"
        // becomes "m42.amr". Without a voiceUrl, the message's localPath is used.
        final String vlocalUrl = (((vurl != null) && (vurl.trim().length() != 0)) ? (ConfigUtils.getConfigMap().get("xn_audio_dir") + suffix) : vMsg.localPath);
        // Rebinding a row whose localPath is the one playing restarts its animation and makes this
        // row's image view the one stopVoice resets.
        if (playingUrl.equals(vMsg.localPath)) {
            if (isVoicePlaying) {
                //播放语音动画
                if (msgType == 5) {
                    iv.setImageResource(R.drawable.voice_anim); //演示
                } else if (msgType == 4) {
                    iv.setImageResource(R.drawable.voice_leftanim);
                }
                AnimationDrawable playingAnimation = (AnimationDrawable) iv.getDrawable();
                playingAnimation.start();
                this.playingAnimation = playingAnimation;
                playingImageView = iv;
            }
        } else {
            if (msgType == 5) {
                iv.setImageResource(R.drawable.qz); //默认播放
            } else if (msgType == 4) {
                iv.setImageResource(R.drawable.df3);
            }
        }

        // This records the type of the row bound last. setSpeaker replays with playingMsgType, the
        // type of the row playing.
        playingType = msgType;
        // The click handler captures this row's index, message and image view.
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the row that is playing stops it; any other tap plays this row's
                // voice.
                if (isVoicePlaying && (playingPosition == position)) {
                    //语音播放中直接停掉
                    stopVoice(msgType, 3);
                } else {
                    playingPosition = position;
                    // Sources are tried in order: the message's existing local file, then a file
                    // cached from an earlier download, then a new download.
                    if ((vMsg.localPath != null) && (vMsg.localPath.trim().length() != 0) && (new File(vMsg.localPath).exists())) {
                        playVoice(msgType, vMsg.localPath, iv, 0);
                    } else {
                        if (voiceCache.containsKey(vurl)) {
                            playVoice(msgType, voiceCache.get(vurl), iv, 0);
                        } else {
                            // Any current voice is stopped before the download, and the tapped row
                            // animates while the file downloads.
                            stopVoice(playingMsgType, 4); //Stop the voice which is being played
                            if (msgType == 5) {
                                iv.setImageResource(R.drawable.voice_anim); //演示
                            } else if (msgType == 4) {
                                iv.setImageResource(R.drawable.voice_leftanim);
                            }

                            // The animation started here is not stored in playingAnimation;
                            // playVoice starts and stores its own once the file arrives.
                            AnimationDrawable frameAnim = (AnimationDrawable) iv.getDrawable();
                            frameAnim.start();

                            //Download to a local and then play
                            AudioDownloadTask downloadTask =
                                    new AudioDownloadTask(new AudioDownloadTask.OnDownloadListener() {
                                        @Override
                                        public void onDownloaded() {
                                            //下载完成
                                            voiceCache.put(vurl, vlocalUrl);
                                            // The cache records the local path first, and playback
                                            // then starts; playVoice handles a missing or empty
                                            // file through stopVoice.
                                            playVoice(msgType, vlocalUrl, iv, 0);
                                        }
                                    });
                            // The task receives the remote URL and the file name to save under.
                            downloadTask.execute(new String[]{vurl, suffix});
                        }
                    }
                }
            }
        });
    }

    /**
     * Stop playing
     */
    public void stopVoice(int msgType, int source) {
        // Does nothing unless a voice is marked playing. It resets playingImageView, the playing
        // row's view, and uses msgType only to pick the right or left idle icon.
        if (!isVoicePlaying) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        isVoicePlaying = false;
        // The shared animation is stopped even when the player had already finished.
        playingAnimation.stop();
        if (msgType == 5) {
            playingImageView.setImageResource(R.drawable.qz); //默认播放
        } else if (msgType == 4) {
            playingImageView.setImageResource(R.drawable.df3);
        }
    }

    /**
     * Public entry for callers outside the adapter; it uses the type of the row that is playing so
     * the correct idle icon comes back.
     */
    public void stopCurrentVoice() {
        stopVoice(playingMsgType, 1);
    }

    /**
     * Play this audio file
     */
    private void playVoice(final int msgType, String filePath, ImageView iv, int start) {
        // A null image view or path returns before any state changes.
        if ((iv == null) || (filePath == null)) {
            return;
        }
        // The previous voice is stopped next, resetting its row's icon, before this row's
        // animation starts.
        voiceImageView = iv;
        //Reset the value
        stopVoice(playingMsgType, 2);

        //配置语音播放模式
        ConfigUtils.setupAudio(context);

        if (msgType == 5) {
            iv.setImageResource(R.drawable.voice_anim); //演示
        } else if (msgType == 4) {
            iv.setImageResource(R.drawable.voice_leftanim);
        }

        // The drawable set just above is an animation for types 4 and 5, so the cast holds for
        // those callers.
        AnimationDrawable animation = (AnimationDrawable) iv.getDrawable();
        animation.start();

        this.playingAnimation = animation;
        this.playingPath = filePath;

        try {
            //播放文件是否大于0
            File audioFile = new File(playingPath);
            // Only an existing, non-empty file is played.
            if (audioFile.exists() && (audioFile.length() != 0)) {
                // A fresh MediaPlayer is made for every play, after the previous one is released.
                // The field always points at the current one, which stopVoice and setSpeaker query.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setDataSource(playingPath);

                // The stream type is set before prepare, since the player needs it before it is
                // prepared.
                if (outputType == AudioOutputType.EARPIECE) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                } else {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                // prepare runs synchronously, so start can follow directly; seekTo restores the
                // offset passed in by setSpeaker, and 0 for a fresh play.
                mediaPlayer.prepare();
                mediaPlayer.seekTo(start);
                mediaPlayer.start();

                // State is updated only after start succeeds, so playingUrl always names a file
                // that actually started.
                isVoicePlaying = true;
                this.playingUrl = filePath;
                this.playingImageView = iv;
                playingMsgType = msgType;

                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On completion the flag, the animation and the playing row's icon all
                        // return to idle.
                        if (isVoicePlaying) {
                            isVoicePlaying = false;
                        }
                        playingAnimation.stop();
                        if (msgType == 5) {
                            playingImageView.setImageResource(R.drawable.qz); //默认播放
                        } else if (msgType == 4) {
                            playingImageView.setImageResource(R.drawable.df3);
                        }
                    }
                });

            } else {
                // For a missing or empty file, the flags are set as if playing so that stopVoice
                // runs fully and resets this row's icon and animation.
                isVoicePlaying = true;
                this.playingImageView = iv;
                playingMsgType = msgType;
                //语音文件为空
                stopVoice(msgType, 10);
            }


        } catch (Exception exception) {
            // Any failure while preparing or starting restores the idle icon. The toast appears
            // only if that restoring step itself fails.
            ThrowableExtension.printStackTrace(exception);
            try {
                if (playingAnimation != null) {
                    playingAnimation.stop();
                }
                if (playingImageView != null) {
                    if (msgType == 5) {
                        playingImageView.setImageResource(R.drawable.qz); //默认播放
                    } else if (msgType == 4) {
                        playingImageView.setImageResource(R.drawable.df3);
                    }
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                Toast.makeText(context, context.getResources().getString(R.string.xn_toast_filempty), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Set the long click for copying text
     */
    private void setCopyLongClick(TextView tv, final int copyIndex, final int index) {
        // A null view gets no listener.
        if (tv == null) {
            return;
        }


        // Returning true consumes the long press. The popup gets empty URL and text with urlFlag
        // false, so its copy button copies the bubble's displayed text.
        tv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                suppressClick = true;

                showCopyPopup(context, v, "", "", copyIndex, index, false);
                return true;
            }
        });
    }


    /**
     * Set the long click menu and the click on a link
     */
    private void setLongClickMenu(View tv, final String textDescription, final String textUrl, final int copyIndex, final int index) {
        // getView passes (copyUrlLayout, cardUrl, text), so textDescription holds the card URL and
        // textUrl holds the message text.
        if (tv == null) {
            return;
        }

        // The popup receives the card URL as its URL and the message text as its text, with both
        // copy buttons shown.
        tv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showCopyPopup(context, v, textDescription, textUrl, copyIndex, index, true);
                return true;
            }
        });

        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything other than linkMode 1, including a missing chatConfig, opens the card
                // URL in the in-app browser; linkMode 1 hands it to the listeners as type 1 with
                // "tel:" removed.
                if ((chatConfig == null) || ((chatConfig != null) && (chatConfig.linkMode != 1))) {
                    //In the browser open
                    chatSession.startedActivity = true;

                    Intent intent = new Intent(v.getContext(), XNExplorerActivity.class);
                    intent.putExtra("urlintextmsg", textDescription);
                    v.getContext().startActivity(intent);
                } else {
                    //Call some predefined interface
                    if (LinkManager.getInstance().chatListener != null) {
                        LinkManager.getInstance().chatListener.onLinkClick(1, textDescription.replace("tel:", ""));
                    }

                    if (LinkManager.getInstance().linkListener != null) {
                        LinkManager.getInstance().linkListener.onLinkClick(1, textDescription.replace("tel:", ""));
                    }
                }
            }
        });

    }

    /**
     * Copy window display
     */
    private void showCopyPopup(final Context context, final View anchor,
                               final String url, final String text, final int copyIndex, final int index, boolean urlFlag) {
        if (anchor == null) {
            return;
        }
        // The passed context inflates the popup, while dip2px further down uses the adapter's
        // context.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.xn_popupwindow_copy, null);

        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // 为popwindow设置一个背景Drawable，才能使popWindow消失。
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

        int newTranX = 0;
        // Both sides center the popup on the anchor. An anchor at x 100 that is 300 wide, with a
        // popup 200 wide, gives 100 - 100 + 150 = 150, which is then shifted 100 px right.
        if (copyIndex == 0) {
            //Left
            newTranX = location[0] - popupWidth / 2 + anchor.getWidth() / 2;
        } else if (copyIndex == 1) {
            //Right
            newTranX = location[0] - popupWidth / 2 + anchor.getWidth() / 2;
        }

        // The popup rises above the anchor by four fifths of its height, e.g. an anchor top of 800
        // and a popup height of 100 give 720.
        int newTranY = location[1] - (popupHeight * 4 / 5);

        int constNum = 50;
        // The lowest allowed y depends on whether the activity's bottomLayout is shown: 50 dp when
        // it is GONE, else 130 dp. A popup that would sit higher is moved to that height plus 10
        // px.
        if (chatActivity.bottomLayout.getVisibility() == View.GONE) {
            //Invisible
            constNum = 50;
        } else {
            //Visibility
            constNum = 130;
        }

        int constantHeight = DisplayUtils.dip2px(this.context, constNum);
        if (newTranY < constantHeight) {
            newTranY = constantHeight + 10;
        }

        TextView btCopy, btCopyUrl;
        // The URL form shows both buttons; the text-only form hides the copy URL button and gives
        // copy its own background.
        if (urlFlag) {
            btCopy = (TextView) contentView.findViewById(R.id.btn_copytext);

            btCopyUrl = (TextView) contentView.findViewById(R.id.btn_copyurl);
            btCopyUrl.setVisibility(View.VISIBLE);
        } else {
            btCopy = (TextView) contentView.findViewById(R.id.btn_copytext);
            btCopy.setBackgroundResource(R.drawable.xn_copytext);

            btCopyUrl = (TextView) contentView.findViewById(R.id.btn_copyurl);
            btCopyUrl.setVisibility(View.GONE);
        }
        // The 100 px offset to the right applies to both sides.
        newTranX = newTranX + 100;
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, newTranX, newTranY);


        if (!urlFlag) {
            btCopy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a different bubble is copied, the one copied before goes back to plain
                    // text.
                    if ((copiedPosition != index) && (lastCopiedView != null)) {
                        //点击的不是同一个气泡，去掉上一个气泡的复制变红
                        String oldString = lastCopiedView.getText().toString();
                        SpannableStringBuilder oldBuilder = new SpannableStringBuilder(oldString);
                        BackgroundColorSpan span = new BackgroundColorSpan(R.color.xn_transparent);
                        oldBuilder.setSpan(span, 0, oldString.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Setting the plain string removes the red span from the previous bubble.
                        lastCopiedView.setText(oldString);
                    }

                    // The anchor is the long-pressed TextView, so its displayed text is what gets
                    // copied.
                    String strCopy = ((TextView) anchor).getText().toString();

                    SpannableStringBuilder builder = new SpannableStringBuilder(strCopy);

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.xn_red));
                    builder.setSpan(colorSpan, 0, strCopy.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ClipboardManager clipboard =
                            (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                    //设置字体颜色
                    ((TextView) anchor).setText(builder);
                    // The clipboard receives the trimmed text, while the bubble keeps the
                    // untrimmed text in red.
                    clipboard.setText(strCopy.trim());
                    copiedPosition = index;
                    lastCopiedView = (TextView) anchor;
                    // Copy state is recorded before the list is refreshed.
                    notifyDataSetChanged();

                    popupWindow.dismiss();
                }
            });
        } else {
            if (urlFlag) {
                // In the URL form, copy puts the trimmed message text on the clipboard and copy
                // URL puts the trimmed URL there; both close the popup.
                btCopy.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard =
                                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(text.trim());
                        popupWindow.dismiss();
                    }
                });

                btCopyUrl.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard =
                                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(url.trim());
                        popupWindow.dismiss();
                    }
                });
            }
        }

    }

    /**
     * Set the textview text
     */
    private void setTextContent(TextView tv, final TextMessage msg, int index) {

        // index is passed on to setLinkText, where only 0 adds the robot prompt spans.
        if ((tv == null) || (msg == null)) {
            return;
        }

        // Empty text clears the view and leaves its listeners and spans as they were.
        if (TextUtils.isEmpty(msg.text)) {
            tv.setText("");
            return;
        }

        //特殊处理
        if ((chatConfig != null) && (chatConfig.keyword != null)
                && (chatConfig.keyword.trim().length() != 0)
                && msg.text.contains(chatConfig.keyword)) {
            //Prohibit automatic link recognition
            tv.setAutoLinkMask(0);
            // When the configured keyword appears in the text, auto-linking is turned off and the
            // whole view becomes one click target; otherwise setLinkText builds the link spans.
            tv.setFocusable(true);
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String urlString = msg.text.substring(msg.text.indexOf(chatConfig.keyword));
                        if (urlString.contains(" ")) {
                            urlString = urlString.substring(0, urlString.indexOf(" "));
                        }

                        if (LinkManager.getInstance().chatListener != null) {
                            LinkManager.getInstance().chatListener.onKeywordClick(urlString, chatConfig.keyword);
                        }
                    } catch (Exception e) {
                        // Any failure in extracting the token or calling the listener shows a
                        // toast.
                        Toast.makeText(context, context.getResources().getString(R.string.xn_tt_openspecifiedactivity_fail), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // The displayed text is the keyword highlight from KeywordSpanHelper, not link spans.
            tv.setText(KeywordSpanHelper.getInstance().highlightKeyword(context, msg.text, chatConfig.keyword));

        } else {
            //Use default way
            setLinkText(tv, msg.text, index);
        }

    }

    /**
     * Find all urls and phone numbers you want to highlight
     */
    private List<String> findLinks(TextView tv, String content) {
        // Returns null for empty content; both callers return earlier on empty text, so null never
        // reaches them.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        String stringPattern = "((((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|\u3000|<br " +
                "/>|$|[<>])))|(?<![-\\d])(179(11|51|00)|100(10|86|00)|12\\d{3}|955\\d{2})(?!\\d)|(?<![-\\d])(\\d{3}-?\\d{8}|\\d{3}" +
                "-?\\d{7}|\\d{4}-?\\d{8}|\\d{4}-?\\d{7}|1+[34578]+\\d-?\\d{4}-?\\d{4}|\\d{8}|\\d{7})(?!\\d)";

        Pattern pattern = Pattern.compile(stringPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
        spannableString.clearSpans();
        List<String> items = new ArrayList<String>();
        // Every match is returned in text order, and repeated matches are kept as separate
        // entries.
        while (matcher.find()) {
            items.add(matcher.group());
        }
        return items;
    }

    private void setLinkText(TextView tv, final String content, int index) {

        if (tv == null) {
            return;
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        // Spans are added to this builder, which is later passed to KeywordSpanHelper for display.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(content);

        List<String> links = findLinks(tv, spannableString.toString());

        String temp = "";
        if (links.size() != 0) {
            for (final String link : links) {
                if (temp.equals(link)) {
                    spannableString.setSpan(new ClickableSpan() {

                                                @Override
                                                public void updateDrawState(TextPaint ds) {
                                                    super.updateDrawState(ds);
                                                    ds.setColor(Color.BLUE);
                                                    ds.setUnderlineText(true);
                                                }

                                                @Override
                                                public void onClick(View widget) {
                                                    Context context = widget.getContext();
                                                    handleLinkClick(context, link);
                                                }
                                            }
                            , content.lastIndexOf(link)
                            , content.lastIndexOf(link) + link.length()
                            , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    temp = link;
                    spannableString.setSpan(new ClickableSpan() {
                                                @Override
                                                public void updateDrawState(TextPaint ds) {
                                                    super.updateDrawState(ds);
                                                    // 自定义setColor()来修改字体颜色
                                                    ds.setColor(Color.BLUE);
                                                    ds.setUnderlineText(true);
                                                }

                                                @Override
                                                public void onClick(View widget) {
                                                    Context context = widget.getContext();
                                                    handleLinkClick(context, link);
                                                }
                                            }
                            , content.indexOf(link)
                            , content.indexOf(link) + link.length()
                            , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }


        // Only index 0, the robot prompt call, adds the leave-message or switch-to-robot span; the
        // leave text takes precedence when both appear.
        if (index == 0) {
            final String leavecolor = context.getResources().getString(R.string.xn_robot_leave_message);
            final String leftRobotSendMessage = context.getResources().getString(R.string.xn_swifttorobotsend);
            // The span covers the first two characters of the first occurrence of the leave text,
            // e.g. 5 characters before it give a span from 5 to 7; a tap opens the leave-message
            // screen.
            if (content.contains(leavecolor)) {
                String partOne[] = spannableString.toString().split(leavecolor);
                spannableString.setSpan(new ClickableSpan() {
                                            @Override
                                            public void updateDrawState(TextPaint ds) {
                                                super.updateDrawState(ds); //Remove underline
                                                ds.setColor(Color.BLUE);
                                                ds.setUnderlineText(false);
                                            }

                                            @Override
                                            public void onClick(View widget) {

                                                //Jump to leaving interface
                                                chatSession.startedActivity = true;
                                                Intent intent = new Intent(context, LeaveMsgActivity.class);
                                                context.startActivity(intent);

                                            }

                                        }
                        , partOne[0].length(), partOne[0].length() + 2
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (content.contains(leftRobotSendMessage)) {
                // Here the span covers three characters at the first occurrence, and a tap sends
                // the switch-to-robot resource text as a chat message.
                String partOne[] = spannableString.toString().split(leftRobotSendMessage);
                spannableString.setSpan(new ClickableSpan() {
                                            @Override
                                            public void updateDrawState(TextPaint ds) {
                                                super.updateDrawState(ds); //Remove underline
                                                ds.setColor(Color.BLUE);
                                                ds.setUnderlineText(false);
                                            }

                                            @Override
                                            public void onClick(View widget) {
                                                MessageRequest mr = new MessageRequest();
                                                mr.text = context.getResources().getString(R.string.xn_swifttorobotsend);
                                                mr.fontSize = 20;
                                                mr.color = "0x000000";
                                                mr.bold = false;
                                                mr.italic = false;
                                                mr.underline = false;
                                                ChatController.getInstance().sendMessage(mr);
                                            }

                                        }
                        , partOne[0].length(), partOne[0].length() + 3
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //Set the UI
        tv.setText(KeywordSpanHelper.getInstance().formatText(context, spannableString));

    }

    /**
     * Handle the link pressed
     */
    private void handleLinkClick(Context widgetContext, String link) {
        // Null or blank links are ignored.
        if ((link == null) || (link.trim().length() == 0)) {
            return;
        }

        // The click that follows a long press is swallowed once and the flag cleared.
        if (suppressClick) {
            suppressClick = false;
            return;
        }

        // Order matters: with linkMode 1 every link goes to the listeners first. Otherwise
        // web-like links open the in-app browser, and anything else, such as a matched phone
        // number, opens the dialer.
        try {
            //如果需要机器人处理那么直接返回
            if (handleRobotLink(link)) {
                return;
            }

            if (URLUtil.isNetworkUrl(link)
                    || link.contains("www.")
                    ) {
                chatSession.startedActivity = true;

                Intent intent = new Intent(widgetContext, XNExplorerActivity.class);
                intent.putExtra("urlintextmsg", link);
                widgetContext.startActivity(intent);

                return;
            } else {
                chatSession.startedActivity = true;
                // The link is prefixed with "tel:", e.g. "010-12345678" becomes
                // "tel:010-12345678".
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link));
                widgetContext.startActivity(intent);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Set links and the copy menu for a long press
     */
    private void setLinkLongClick(TextView tv, final String foreText, final String textLink, final int copyIndex, final int index) {
        if (tv == null) {
            return;
        }


        // The long press is attached even when the text is empty and suppresses the next link
        // click.
        tv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                suppressClick = true;
                showCopyPopup(context, v, foreText, textLink, copyIndex, index, true);
                return true;
            }
        });


        // With empty text the view keeps whatever text the caller set.
        if (TextUtils.isEmpty(textLink)) {
            return;
        }

        // Spans are built over the message text with the same first- and last-occurrence rule as
        // setLinkText.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(textLink);

        List<String> links = findLinks(tv, spannableString.toString());

        String temp = "";
        if (links.size() != 0) {
            for (final String link : links) {
                if (temp.equals(link)) {
                    spannableString.setSpan(new ClickableSpan() {

                                                @Override
                                                public void updateDrawState(TextPaint ds) {
                                                    super.updateDrawState(ds);
                                                    ds.setColor(Color.BLUE);
                                                    ds.setUnderlineText(true);
                                                }

                                                @Override
                                                public void onClick(View widget) {
                                                    Context context = widget.getContext();
                                                    handleLinkClick(context, link);
                                                }
                                            }
                            , textLink.lastIndexOf(link)
                            , textLink.lastIndexOf(link) + link.length()
                            , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    temp = link;
                    spannableString.setSpan(new ClickableSpan() {
                                                @Override
                                                public void updateDrawState(TextPaint ds) {
                                                    super.updateDrawState(ds);
                                                    // 自定义setColor()来修改字体颜色
                                                    ds.setColor(Color.BLUE);
                                                    ds.setUnderlineText(true);
                                                }

                                                @Override
                                                public void onClick(View widget) {
                                                    Context context = widget.getContext();
                                                    handleLinkClick(context, link);
                                                }
                                            }
                            , textLink.indexOf(link)
                            , textLink.indexOf(link) + link.length()
                            , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }


        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // This replaces the caller's text on the view: the card path sets foreText first and then
        // passes the message text here.
        tv.setText(spannableString);

    }

    /**
     * Hands the link to the predefined listeners when configured to.
     */
    private boolean handleRobotLink(String link) {
        // Returns true, consuming the link, only when chatConfig has linkMode 1. The type is 1 for
        // web-like links, 2 for email, 3 for phone numbers once "tel:" is removed, else 0. Unlike
        // setLinkClick, the link is passed on with any "tel:" prefix kept.
        if ((chatConfig != null) && (chatConfig.linkMode == 1)) {
            //自定义
            int intentType = 0;
            if (URLUtil.isNetworkUrl(link) ||
                    link.contains("www.")) {
                intentType = 1;
            } else if (LinkUtils.isEmail(link)) {
                intentType = 2;
            } else if (LinkUtils.isPhone(link.replace("tel:", ""))) {
                intentType = 3;
            }


            if (LinkManager.getInstance().chatListener != null) {
                LinkManager.getInstance().chatListener.onLinkClick(intentType, link);
            }

            if (LinkManager.getInstance().linkListener != null) {
                LinkManager.getInstance().linkListener.onLinkClick(intentType, link);
            }
            // True tells the caller that the listeners took the link and nothing more should open.
            return true;
        }
        return false;
    }

    private void setRobotSpans(TextView textView, String text, String[] robotlist) {
        // Setting the raw text first lets the view's current auto-link mask attach URLSpans; these
        // are read back and rebuilt as blue underlined ClickableSpans that go through
        // handleLinkClick.
        textView.setText(text);
        CharSequence charSequence = textView.getText();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(charSequence);

        // Only Spannable text can carry the auto-linked spans; otherwise only the menu spans are
        // added.
        if (charSequence instanceof Spannable) {
            int end = charSequence.length();
            Spannable spanUrl = (Spannable) textView.getText();
            URLSpan[] urls = spanUrl.getSpans(0, end, URLSpan.class);
            // The builder's copied spans are cleared, so only the rebuilt link spans and the menu
            // spans reach the view.
            stringBuilder.clearSpans();// should clear old spans

            if (urls.length != 0) {
                for (final URLSpan u : urls) {
                    stringBuilder.setSpan(new ClickableSpan() {

                                              @Override
                                              public void updateDrawState(TextPaint ds) {
                                                  super.updateDrawState(ds);
                                                  ds.setColor(Color.BLUE);
                                                  ds.setUnderlineText(true);
                                              }

                                              @Override
                                              public void onClick(View widget) {
                                                  Context context = widget.getContext();
                                                  handleLinkClick(context, u.getURL());
                                              }
                                          }
                            , spanUrl.getSpanStart(u)
                            , spanUrl.getSpanEnd(u)
                            , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }

        // When the first line contains "[", every line is a menu item; otherwise the first line is
        // a heading and spans start at the second.
        if (robotlist[0].toString().contains("[")) {
            for (int m = 0; m < robotlist.length; m++) {
                if (robotlist[m].contains("[")) {
                    // Each bracketed line is located at its first occurrence in the text, and a
                    // line that is not found falls back to index 0. The span covers the line and
                    // sends the text after "]", so "[2]Refund policy" sends "Refund policy".
                    int index = charSequence.toString().indexOf(robotlist[m]);

                    if (index < 0) {
                        index = 0;
                    }

                    String robotText = robotlist[m].substring
                            (robotlist[m].toString().indexOf("]") + 1).trim();

                    //m line,such as [1]a or [2]c,then delete 1,2...
                    stringBuilder.setSpan(new MyRobotSpan(robotText)
                            , index, index + robotlist[m].length()
                            , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        } else {
            // The heading line gets no span, even if it would contain a bracket.
            for (int m = 1; m < robotlist.length; m++) {
                if (robotlist[m].contains("[")) {
                    int index = charSequence.toString().indexOf(robotlist[m]);

                    if (index < 0) {
                        index = 0;
                    }

                    String robotText = robotlist[m].substring
                            (robotlist[m].toString().indexOf("]") + 1).trim();

                    //m line,such as [1]a or [2]c,then delete 1,2...
                    stringBuilder.setSpan(new MyRobotSpan(robotText)
                            , index, index + robotlist[m].length()
                            , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        // Auto-linking is off while the built spans are set, so the platform's linkifying does not
        // replace them. Linkify.ALL is then restored for later setText calls on this view.
        textView.setAutoLinkMask(0);
        textView.setText(stringBuilder);
        textView.setAutoLinkMask(Linkify.ALL);
    }

    /**
     * A URLSpan whose URL is the menu text. A tap sends that text as a chat message instead of
     * opening anything, drawn in the robot list color without underline.
     */
    private class MyRobotSpan extends URLSpan {
        private String robotText;

        public MyRobotSpan(String text) {
            super(text);
            robotText = text;
        }

        @Override
        public void onClick(View widget) {
            // Sends the menu text with the fixed style every prompt and menu tap in this adapter
            // uses: size 20, black, no bold, italic or underline.
            MessageRequest mr = new MessageRequest();
            mr.text = robotText;
            mr.fontSize = 20;
            mr.color = "0x000000";
            mr.bold = false;
            mr.italic = false;
            mr.underline = false;
            ChatController.getInstance().sendMessage(mr);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so only this color and the missing underline apply.
            ds.setColor(context.getResources().getColor(R.color.xn_robot_listtext));
            ds.setUnderlineText(false);
        }
    }


    /**
     * Link span that routes through the given adapter. It honors suppressClick and
     * handleRobotLink, opens non-web links with ACTION_VIEW when an activity can handle them, and
     * opens web links in the in-app browser. The tests read url, while the ACTION_VIEW target
     * comes from getURL().
     */
    private class MyURLSpan extends URLSpan {
        ChatMsgAdapter adapter;
        private String url;

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();
            // Null or blank url ignores the tap.
            if ((url == null) || (url.trim().length() == 0)) {
                return;
            }

            if (adapter.suppressClick) {
                adapter.suppressClick = false;
                return;
            }

            //如果需要机器人处理那么直接返回
            if (adapter.handleRobotLink(url)) {
                return;
            }

            if (!URLUtil.isNetworkUrl(url)
                    && !url.contains("www.")
                    ) {
                Uri mUri = Uri.parse(getURL());

                Intent i = new Intent(Intent.ACTION_VIEW, mUri);
                // When no activity can handle the intent, the tap is dropped instead of letting
                // startActivity throw.
                if (i.resolveActivity(context.getPackageManager()) == null) {
                    return;
                }

                adapter.chatSession.startedActivity = true;
                // The browser application id extra is set to this package name.
                i.putExtra("com.android.browser.application_id", context.getPackageName());
                context.startActivity(i);

            } else {
                adapter.chatSession.startedActivity = true;
                Intent intent = new Intent(context, XNExplorerActivity.class);
                intent.putExtra("urlintextmsg", url);
                context.startActivity(intent);
            }
        }

        protected MyURLSpan() {
            super((String) null);
        }
    }

    /**
     * Switching output while a voice plays restarts the same file from its current position on the
     * new stream, e.g. at 3200 ms the new player seeks to 3200. When nothing is playing, only
     * outputType changes for the next play.
     */
    public void setSpeaker(boolean speakerOn) {
        if (!speakerOn) {
            //听筒模式
            outputType = AudioOutputType.EARPIECE;
            // The player reports isPlaying only while it is actually playing; a finished or
            // stopped voice is not restarted.
            if (mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                //重置
                playVoice(playingMsgType, playingPath, voiceImageView, currentPosition);
            }
        }
        if (speakerOn) {
            //外音播放模式
            outputType = AudioOutputType.SPEAKER;
            if (mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                //重置
                playVoice(playingMsgType, playingPath, voiceImageView, currentPosition);
            }
        }
    }

    /**
     * Output route for playVoice: EARPIECE selects the voice-call stream and SPEAKER the music
     * stream.
     */
    private enum AudioOutputType {EARPIECE, SPEAKER}
}
