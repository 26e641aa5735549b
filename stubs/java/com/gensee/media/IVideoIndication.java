// Stand-in for the Gensee engine's video sink (what decoded frames are drawn into).
package com.gensee.media;

public interface IVideoIndication {
}
