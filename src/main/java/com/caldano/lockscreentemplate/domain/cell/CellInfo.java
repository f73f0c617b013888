/*
 * An immutable pair of signal level and operator name, handed to CellIconProvider.
 */
package com.caldano.lockscreentemplate.domain.cell;

/**
 * The cell signal level (0 to 4) and the operator's name.
 */
public class CellInfo {
    public final int level;
    public final String operator;

    public CellInfo(int level, String operator) {
        this.level = level;
        this.operator = operator;
    }
}
