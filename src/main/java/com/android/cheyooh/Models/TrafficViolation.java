package com.android.cheyooh.Models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One traffic violation of a car, as the server's query answers it: when (time, "yyyy-MM-dd
 * HH:mm"), where (location, with latitude and longitude), what (reason), the fine (penalty, 0 when
 * unknown) and points (-1 when unknown), the agency's fee and status (1: already ordered for
 * agency) with its tip, and msgId, which the app reports back once received. viewType 1 marks a
 * year header row of the query list; isCheck is the agency list's selection. Ordered newest first.
 */
public class TrafficViolation implements Serializable, Comparable<TrafficViolation> {
    private static final long serialVersionUID = 1L;

    private String trafficViolationId;
    private String lpn;
    private String vao;
    private String time;
    private String location;
    private String reason;
    private int penalty;
    /**
     * -1 marks unknown points. penalty keeps 0 for unknown instead.
     */
    private int points = -1;
    private float fee;
    private int status;
    private String tip;
    private String msgId;
    private double latitude;
    private double longitude;
    /**
     * 1 marks a header row that carries only a year, not a violation.
     */
    private int viewType;

    /**
     * A public field set directly by the list. It is not transient, so it is serialized with the
     * rest.
     */
    public boolean isCheck;

    public String getTrafficViolationId() {
        return trafficViolationId;
    }

    public String getLpn() {
        return lpn;
    }

    public String getVao() {
        return vao;
    }

    public void setVao(String vao) {
        this.vao = vao;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public String getReason() {
        return reason;
    }

    public int getPenalty() {
        return penalty;
    }

    public int getPoints() {
        return points;
    }

    public float getFee() {
        return fee;
    }

    public int getStatus() {
        return status;
    }

    public String getTip() {
        return tip;
    }

    public String getMsgId() {
        return msgId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /** The year of the time, "" without one. */
    public String getYear() {
        // Takes the first four characters as they are, without checking that they are digits.
        return time != null && time.length() >= 4 ? time.substring(0, 4) : "";
    }

    /** The time in milliseconds, 0 when it is missing or not in the server's form. */
    public long getTimeInMillis() {
        if (time == null) {
            return 0;
        }
        // A value longer than the 10 characters of yyyy-MM-dd is read with HH:mm as well.
        String pattern = time.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            // A new formatter on every call, since SimpleDateFormat is not thread-safe. The
            // device's default time zone applies.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            // 0 makes rows with an unreadable time sort last under compareTo.
            return 0;
        }
    }

    @Override
    public int compareTo(TrafficViolation another) {
        long lhs = getTimeInMillis();
        long rhs = another.getTimeInMillis();
        // Reversed so that later times come first. Equal times, or two unreadable ones, compare as
        // 0.
        return lhs < rhs ? 1 : (lhs == rhs ? 0 : -1);
    }
}
