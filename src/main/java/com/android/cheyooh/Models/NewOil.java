package com.android.cheyooh.Models;

/**
 * The price of one oil grade in a city: name ("92#", "0#" for diesel) and price in yuan per
 * litre. Grades sort by their number, so diesel (0#) comes first.
 */
public class NewOil implements Comparable<NewOil> {
    private String name;
    /**
     * A String, so parse it before comparing prices.
     */
    private String price;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public int compareTo(NewOil another) {
        // Only the leading number counts, so "92#" and "92 x" compare equal.
        return Integer.compare(grade(name), grade(another.name));
    }

    /** The number the name starts with; a name without one sorts last. */
    private static int grade(String name) {
        int n = 0;
        int i = 0;
        while (name != null && i < name.length() && Character.isDigit(name.charAt(i))) {
            // The digits build the grade: "92#" gives 92 and "0#" gives 0.
            n = n * 10 + (name.charAt(i) - '0');
            i++;
        }
        // i == 0 means no leading digit, so a null name or "#" sorts after every grade.
        return i == 0 ? Integer.MAX_VALUE : n;
    }
}
