// Part of the stand-in for the Gensee recording engine: where a recording's data comes from.
// A run supplies one small properties file per recording. An online recording numbered N is
// <dir>/N.properties, with dir taken from the setting (system property) gensee.vod.dir; an
// offline recording's local path names the file itself. Keys (times in ms into the recording,
// list entries numbered from 1):
//   subject=Lesson one        duration=600000        loop=false       video=true
//   startTime=2024-05-01 08:00:00                    (when it was recorded, UTC)
//   chapter.1=docName|pageTimeMs|pageTitle
//   chat.1=timeMs|senderName|text
//   qa.1=timeMs|asker|question|answerer|answer        (asked at startTime + timeMs)
package com.gensee.vod;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.PageInfo;
import com.gensee.entity.QAMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class VodFile {
    public static final String DIR_SETTING = "gensee.vod.dir";
    final Properties p = new Properties();

    /** The data of an online recording number or an offline path; null when there is none. */
    public static VodFile open(String idOrPath) {
        if (idOrPath == null || idOrPath.isEmpty()) return null;
        File f = new File(System.getProperty(DIR_SETTING, "."), idOrPath + ".properties");
        if (!f.isFile()) f = new File(idOrPath);
        if (!f.isFile()) return null;
        VodFile v = new VodFile();
        try (Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
            v.p.load(r);
        } catch (Exception e) {
            return null;
        }
        return v;
    }

    public String get(String key, String def) { return p.getProperty(key, def); }

    public int getInt(String key) { return Integer.parseInt(get(key, "0").trim()); }

    List<String[]> list(String prefix) {
        List<String[]> out = new ArrayList<>();
        for (int i = 1; p.containsKey(prefix + "." + i); i++) out.add(p.getProperty(prefix + "." + i).split("\\|", -1));
        return out;
    }

    /** When the recording started (UTC), in ms since 1970; 0 when not given. */
    long startTime() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(get("startTime", "")).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public List<DocInfo> docs() {
        Map<String, DocInfo> docs = new LinkedHashMap<>();
        for (String[] c : list("chapter")) {
            DocInfo d = docs.get(c[0]);
            if (d == null) docs.put(c[0], d = new DocInfo(String.valueOf(docs.size() + 1), c[0], 0));
            d.getPages().add(new PageInfo(Integer.parseInt(c[1].trim()), c[2]));
        }
        return new ArrayList<>(docs.values());
    }

    public List<ChatMsg> chats() {
        List<ChatMsg> out = new ArrayList<>();
        for (String[] c : list("chat")) out.add(new ChatMsg(c[2], c[2], c[1].hashCode() & 0x7fffffffL, c[1], 0, Long.parseLong(c[0].trim())));
        return out;
    }

    public List<QAMsg> qas() {
        List<QAMsg> out = new ArrayList<>();
        List<String[]> l = list("qa");
        long start = startTime();
        for (int i = 0; i < l.size(); i++) {
            String[] q = l.get(i);
            long t = start + Long.parseLong(q[0].trim());
            out.add(new QAMsg(String.valueOf(i + 1), q[2], q[1], t, q[4], q[3], t));
        }
        return out;
    }
}
