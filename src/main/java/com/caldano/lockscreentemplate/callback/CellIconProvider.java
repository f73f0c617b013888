/*
 * Maps a CellInfo to a boxed icon resource id chosen by the implementer.
 */
package com.caldano.lockscreentemplate.callback;

import com.caldano.lockscreentemplate.domain.cell.CellInfo;

public interface CellIconProvider {
    Integer getIconResource(CellInfo value);
}
