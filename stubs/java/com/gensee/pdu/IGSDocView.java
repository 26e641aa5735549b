// Stand-in for the Gensee engine's document view contract.
package com.gensee.pdu;

public interface IGSDocView {
    boolean isDragScale();
    void showAdaptViewWidthAlignTop();
    void showAdaptViewHeightAlignLeft();
}
