package codec.bits;

/**
 * Two codes side by side, as BitPacker writes them; the right one is null when a list ends on a
 * single code.
 */
final class CodePair {

    private final Code left;
    private final Code right;

    CodePair(Code left, Code right) {
        this.left = left;
        this.right = right;
    }

    Code getLeft() {
        return left;
    }

    Code getRight() {
        return right;
    }

    /**
     * One code value; BitPacker writes its low 12 bits.
     */
    static final class Code {

        private final int code;

        Code(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }
    }
}
