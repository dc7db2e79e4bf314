package com.android.cheyooh.Models;

import java.io.Serializable;

/**
 * One kind of violation at a hot spot: what it is (des) and its share of the spot's violations in
 * percent.
 */
public class IllegalType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String des;
    /**
     * A whole number: 25 means a quarter of the spot's violations.
     */
    private int percent;

    public String getDes() {
        return des;
    }

    public int getPercent() {
        return percent;
    }
}
