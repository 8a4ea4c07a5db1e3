/*
 * Scores a QR code module matrix for mask choice and computes each mask pattern's bit. The four
 * penalty methods read the matrix's byte array, where 1 is dark, and return weighted counts: runs
 * of five or more same-colored modules, two-by-two same-colored blocks times 3, finder-like
 * 1:1:3:1:1 patterns with four light modules on one side times 40, and the dark share's distance
 * from half at 10 per 5 percent step. Higher totals mean a worse layout. getMaskBit gives, for
 * mask patterns 0 to 7, whether the pattern's condition holds at a given column and row.
 */
package com.syrovia.zxing.qrcode.encoder;

import com.google.zxing.qrcode.encoder.ByteMatrix;

/**  Penalty rules and mask bit calculation used when choosing a mask for a QR code matrix  */
abstract class  MaskUtil {

    // Penalty for runs of five or more modules of the same color, in rows and in columns

    static int  calculateRunPenalty(ByteMatrix matrix) {
        // Rows and columns are scored by the same routine and summed.
        return linearRunPenalty(matrix, true) + linearRunPenalty(matrix, false);
    }

    private static int  linearRunPenalty(ByteMatrix matrix, boolean isHorizontal) {
        // When horizontal, the outer loop walks rows and the inner loop reads bytes[y][x] along a
        // row; otherwise the bounds swap and bytes[x][y] walks down a column.
        int  runSearchLength = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int  lineCount = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] bytes = matrix.getArray();
        int  penalty = 0;
        for (int  y = 0; y < runSearchLength; y++) {
            byte  lastBit = -1;
            int  run = 0;
            for (int  x = 0; x < lineCount; x++) {
              byte  col = isHorizontal ? bytes[y][x] : bytes[x][y];
              if (col == lastBit) {
                  run++;
              } else {
                  if (run >= 5) {
                      // A run of length n scores n minus 2: a run of 5 adds 3 and a run of 7 adds
                      // 5.
                      penalty += run - 2;
                  }
                  run = 1;
                  lastBit = col;
              }
            }
            // A run that reaches the end of the line is only scored here; without this check
            // trailing runs would be lost.
            if (run >= 5) {
                penalty += run - 2;
            }
        }
        return penalty;
    }

    // Returns the four-pixel penalty for two-by-two blocks

    static int  blockPenalty(ByteMatrix matrix) {
        byte[][] bytes = matrix.getArray();
        int  width = matrix.getWidth();
        int  height = matrix.getHeight();
        int  penalty = 0;
        byte  a;
        byte  b;
        // Overlapping windows each count: a 3 by 3 same-colored block holds four 2 by 2 windows
        // and scores 12.
        for (int  y = 0; y < height - 1; y++) {
            byte[] byteLine = bytes[y];
            byte[] nextByteLine = bytes[y + 1];
            for (int  x = 0; x < width - 1; x++) {
                a = byteLine[x];
                b = byteLine[x + 1];
                if (a == b && a == nextByteLine[x] && a == nextByteLine[x + 1]) {
                    penalty++;
                }
            }
        }
        return 3 * penalty;
    }

    // Returns the penalty for feature patterns similar to those in the corners of every QR code.

    static int  finderPatternPenalty(ByteMatrix matrix) {
        byte[][] bytes = matrix.getArray();
        int  width = matrix.getWidth();
        int  height = matrix.getHeight();
        int  penalty = 0;
        for (int  y = 0; y < height; y++) {
            for (int  x = 0; x < width; x++) {
                byte[] byteLine = bytes[y];
                // The bound makes sure all seven modules of the pattern lie inside the row.
                if ((x + 6) < width) {
                    if (byteLine[x] == 1 &&
                            byteLine[x + 1] == 0 &&
                            byteLine[x + 2] == 1 &&
                            byteLine[x + 3] == 1 &&
                            byteLine[x + 4] == 1 &&
                            byteLine[x + 5] == 0 &&
                            byteLine[x + 6] == 1 &&
                            (isLightRowRange(byteLine, x - 4, x) || isLightRowRange(byteLine, x + 7, x + 11))) {
                        penalty++;
                    }
                }
                if ((y + 6) < height) {
                    if (bytes[y][x] == 1 &&
                            bytes[y + 1][x] == 0 &&
                            bytes[y + 2][x] == 1 &&
                            bytes[y + 3][x] == 1 &&
                            bytes[y + 4][x] == 1 &&
                            bytes[y + 5][x] == 0 &&
                            bytes[y + 6][x] == 1 &&
                            (isLightColumnRange(bytes, x, y - 4, y) || isLightColumnRange(bytes, x, y + 7, y + 11))) {
                        penalty++;
                    }
                }
            }
        }
        // Each horizontal or vertical match costs 40.
        return penalty * 40;
    }

    // Returns the penalty for the ratio of dark to light pixels in the symbol.

    static int  darkRatioPenalty(ByteMatrix matrix) {
        byte[][] bytes = matrix.getArray();
        int  width = matrix.getWidth();
        int  height = matrix.getHeight();
        int  darkCount = 0;
        for (int  y = 0; y < height; y++) {
            byte[] byteLine = bytes[y];
            for (int  x = 0; x < width; x++) {
                if (byteLine[x] == 1) {
                    darkCount++;
                }
            }
        }
        int  numTotalCells = matrix.getHeight() * matrix.getWidth();
        // Example: a 21 by 21 matrix has 441 cells; with 250 dark, the absolute difference is 59,
        // times 10 is 590, and 590 divided by 441 is 1, giving a penalty of 10; integer division
        // makes any deviation under 5 percent score 0.
        int  fivePercentVariances = Math.abs(darkCount * 2 - numTotalCells) * 10 / numTotalCells;
        return fivePercentVariances * 10;
    }

    /**
     * x is the column and y the row; each case is the fixed condition of one QR mask pattern, and
     * any value outside 0 to 7 throws.
     */
    static boolean  getMaskBit(int  maskPattern, int  x, int  y) {
        switch (maskPattern) {
            case 0:
                return (((y + x) & 0x1) == 0);
            case 1:
                return ((y & 0x1) == 0);
            case 2:
                return (x % 3 == 0);
            case 3:
                return ((y + x) % 3 == 0);
            case 4:
                return (((y / 2 + x / 3) & 0x1) == 0);
            case 5:
                // True only when the product is both even and divisible by 3.
                return (((y * x) & 0x1) + ((y * x) % 3) == 0);
            case 6:
                return ((((y * x) & 0x1) + ((y * x) % 3)) & 0x1) == 0;
            case 7:
                return ((((y + x) & 0x1) + ((y * x) % 3)) & 0x1) == 0;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
    }

    /**  @return true if no module in the row from {@code from} (inclusive) to {@code to} (exclusive) is dark */
    private static boolean  isLightRowRange( byte[] array,  int  from,  int  to) {
        // A stretch running past either end of the row returns false, so a pattern near an edge is
        // scored only when its other side fits and is light; to may equal the length because it is
        // exclusive.
        if ((from < 0) || array.length < to) {
            return false;
        }
        for (int  i = from; i < to; i++) {
            if (array[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**  @return true if no module in the column from {@code from} (inclusive) to {@code to} (exclusive) is dark */
    private static boolean  isLightColumnRange( byte[][] bytes,  int  at,  int  from,  int  to) {
        // bytes.length is the matrix height, so a stretch past the top or bottom row returns
        // false.
        if ((from < 0) || (bytes.length < to)) {
            return false;
        }
        for (int  i = from; i < to; i++) {
            if (bytes[i][at] == 1) {
                return false;
            }
        }
        return true;
    }

}
