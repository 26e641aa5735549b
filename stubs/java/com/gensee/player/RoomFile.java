// Part of the stand-in for the Gensee live engine: what happens in a live room. A run supplies one
// small properties file per room: room number N is <dir>/N.properties, with dir taken from the
// setting (system property) gensee.live.dir. A room without a file is an empty room that joins.
// Keys (times in ms, list entries numbered from 1):
//   join=0                      the engine's join result (0 joins, e.g. 11 too early, 12 full)
//   subject=Lesson one          publish=true          video=1280x720         reward=true (tips on)
//   description=...  schedule=...  speaker=...      the class introduction
//   doc=docName|pages           the document on show
//   sensitive=word1,word2       words the chat filter masks
//   idc.1=id|name               the network lines (default: one, named after the join domain)
//   answer.1=delayMs|answerer|text   the answer to the viewer's first question, delayMs after it
//   event.1=timeMs|kind|...     what happens timeMs after the join; kinds and their fields:
//     chat|sender|text       qa|asker|question|answerer|answer       broadcast|text
//     rollcall|seconds       invite|type (1 mic, 2 camera)|open      publish|true/false
//     lottery|cmd|info (1 the draw runs, 2 its winners are info, 3 it is called off)
//     leave|reason           tip|name|cents
//     vote|id|single/multi|question|answer|answer*|...   (* marks a correct answer; also card,
//     voteresult, cardresult)
package com.gensee.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RoomFile {
    public static final String DIR_SETTING = "gensee.live.dir";
    private final Properties p = new Properties();

    /** The room's data; an empty room when the run supplies none. */
    public static RoomFile open(String number) {
        RoomFile room = new RoomFile();
        File f = new File(System.getProperty(DIR_SETTING, "."), number + ".properties");
        if (f.isFile()) {
            try (Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
                room.p.load(r);
            } catch (Exception e) {
                throw new IllegalStateException("room file " + f, e);
            }
        }
        return room;
    }

    public String get(String key) {
        return p.getProperty(key);
    }

    public int getInt(String key, int defaultValue) {
        String v = p.getProperty(key);
        return v == null ? defaultValue : Integer.parseInt(v.trim());
    }

    /** The fields of the numbered entries name.1, name.2, ... in order. */
    public List<String[]> list(String name) {
        List<String[]> list = new ArrayList<>();
        for (int i = 1; p.getProperty(name + "." + i) != null; i++) {
            list.add(fields(p.getProperty(name + "." + i)));
        }
        return list;
    }

    public static String[] fields(String entry) {
        return entry.split("\\|", -1);
    }
}
