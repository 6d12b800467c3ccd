/*
 * Callback through which a caller hands chopped pieces to a screen for display in its grid.
 */
package com.fensatro.carddesignclient;

import java.util.ArrayList;

public interface PhotoViewActivityInterface {
    /**
     * 展示图片的gridview列表部分。
     * @param pieces 切片列表。
     */
    void populateGrid(ArrayList<ChopPiece> pieces);

}
