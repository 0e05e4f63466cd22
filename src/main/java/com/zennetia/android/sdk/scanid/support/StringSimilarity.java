/*
 * Scores how alike two strings are on a 0 to 1 scale, as the longer length minus the
 * case-insensitive edit distance, divided by the longer length. For "kitten" and "sitting" the
 * distance is 3 and the longer length 7, so the score is 4/7, about 0.571. Two empty strings score
 * 1.0.
 */
package com.zennetia.android.sdk.scanid.support;

public final class StringSimilarity {

    public static double similarity(String s1, String s2) {
        String longer = s1, shorter = s2;
        if (s1.length() < s2.length()) {
            longer = s2;
            shorter = s1;
        }
        int longerLength = longer.length();
        if (longerLength == 0) {
            return 1.0;
        }

        return (longerLength - levenshteinDistance(longer, shorter)) /
                (double) longerLength;
    }

    // Case-insensitive Levenshtein edit distance
    private static int levenshteinDistance(String s1, String s2) {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();

        int[] costs = new int[s2.length() + 1];
        int i = 0;
        while (i <= s1.length()) {
            int c = i;
            for (int j = 0; j <= s2.length(); j++) {
                if (i == 0) {
                    costs[j] = j;
                } else if (j > 0) {
                    // One row is reused: costs[j - 1] still holds the previous row's diagonal
                    // cell, c holds the new row's left cell, and costs[j] holds the cell above.
                    int el = costs[j - 1];
                    if (s1.charAt(i - 1) != s2.charAt(j - 1)) {
                        el = Math.min(Math.min(el, c), costs[j]) + 1;
                    }
                    costs[j - 1] = c;
                    c = el;
                }
            }
            if (i > 0) costs[s2.length()] = c;
            i++;
        }
        return costs[s2.length()];
    }

}
