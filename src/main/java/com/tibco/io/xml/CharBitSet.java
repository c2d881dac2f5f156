package com.tibco.io.xml;

/**
 * It is an implementation of bit set on char type.
 * 
 */

class CharBitSet {

    /**
     * The array of 32-bit words.  These are the underlying data.
     */
    private int[] bits;

    /**
     * chars must be non-empty and even in length, holding ascending inclusive pairs; min and max
     * come from its first and last entries.
     */
    public CharBitSet(char[] chars) {

        min = chars[0];
        max = chars[chars.length - 1] + 1; // that is exclusive of this value.

        // ceiling by BITS_PER_WORD - 1 so that we have enough words.
        bits = new int[(max - min + BITS_PER_WORD - 1)/ BITS_PER_WORD];

        // chars holds pairs of inclusive range bounds: first, last.
        for(int i = 0; i < chars.length;) {
            char first = chars[i++];
            char last = chars[i++];

            for(char c = first; c <= last; c++){
                addChar(c);
            }
        }

    }

    private int min;

    private int max;

    // private fields

    // number of bits used per word.
    private static final int BITS_PER_WORD = 31;

    // private methods

    private void addChar(char c){

        // shift the char based on min.
        int b = c - min;

        // Only bits 0 to 30 of a word are used, so the sign bit stays clear. For min 97 and c 130:
        // b 33, word 1, bit 2.
        int i = b / BITS_PER_WORD;

        int j = b % BITS_PER_WORD;

        bits[i] |= BIT_MASKS[j];

    }

    public boolean contains(char c){

        boolean contains = false;

        // Chars outside [min, max) are absent, which also keeps i within bits.
        if(c >= min && c < max){

            // shift the char based on min.
            int b = c - min;

            int i = b / BITS_PER_WORD;

            int j = b % BITS_PER_WORD;

            contains = ((bits[i] & BIT_MASKS[j]) != 0);

        }

        return contains;

    }

    // static fields

    /**
     * Pre-computed bit masks, one per bit position.
     */
    private static final int[] BIT_MASKS = new int[BITS_PER_WORD + 1];

    static {
        for(int i=0; i<=BITS_PER_WORD; ++i) {
            BIT_MASKS[i] = 1 << i;
        }
    }


}
