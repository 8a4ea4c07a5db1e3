/*
 * Packs CodePair codes into one BitArray of 12 bits per code, written in list order, with idx as
 * the single running write position shared by all three loops.
 */
package codec.bits;

import com.google.zxing.common.BitArray;

import java.util.List;

abstract class BitPacker {
    // Writes every code as 12 bits, most significant bit first; the first pair contributes only its right code.
    static BitArray pack(List input) {
        // Counts codes as two per pair, minus the first pair's skipped left code, minus one more
        // if the last pair's right code is null; three full pairs give 5 codes, or 60 bits.
        int totalBits = input.size() * 2;
        if (((CodePair) input.get(input.size() - 1)).getRight() == null) {
            totalBits -= 2;
        } else {
            --totalBits;
        }

        BitArray result = new BitArray(totalBits * 12);
        int idx = 0;

        int ch;
        int i;
        // Only bits 11 down to 0 are tested, so any higher bits of a code are dropped; code 5 sets
        // idx+9 and idx+11.
        for (ch = ((CodePair) input.get(0)).getRight().getCode(), i = 11; i >= 0; ++idx) {
            if ((1 << i & ch) != 0) {
                result.set(idx);
            }

            --i;
        }

        for (int ni = 1; ni < input.size(); ++ni) {
            CodePair nc = (CodePair) input.get(ni);

            ch = nc.getLeft().getCode();

            for (i = 11; i >= 0; ++idx) {
                if ((1 << i & ch) != 0) {
                    result.set(idx);
                }

                --i;
            }


            // A null right code writes nothing and uses no bits.
            if (nc.getRight() != null) {
                ch = nc.getRight().getCode();

                for (i = 11; i >= 0; ++idx) {
                    if ((1 << i & ch) != 0) {
                        result.set(idx);
                    }

                    --i;
                }
            }
        }

        return result;
    }
}
