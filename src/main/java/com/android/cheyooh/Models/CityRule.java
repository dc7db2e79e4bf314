package com.android.cheyooh.Models;

import java.io.Serializable;

/**
 * The violation query rule of one city (its vehicle administration office, VAO): the city's name,
 * pinyin, code and plate region (short_name), and which of the car's numbers a query there needs.
 * Each of vin (engine number), vfn (frame number) and rn (registration certificate number) is 0
 * when not needed, -1 when the whole number is needed, or n for its last n characters; owner is 1
 * when the owner's name is needed. type 1 marks a city whose violations can be queried.
 */
public class CityRule implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Gson fills these by field name from city_rules.json, so renaming a field (short_name
     * included) drops its value.
     */
    private String name;
    private String short_name;
    private String py;
    private String cityCode;
    private int type;
    private int vin;
    private int vfn;
    private int rn;
    private int owner;

    public String getName() {
        return name;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getPy() {
        return py;
    }

    public String getCityCode() {
        return cityCode;
    }

    public int getType() {
        return type;
    }

    /**
     * Both -1 (whole number) and n (last n characters) count as needed.
     */
    public boolean hasVinRule() {
        return vin != 0;
    }

    public boolean hasVfnRule() {
        return vfn != 0;
    }

    public boolean hasRnRule() {
        return rn != 0;
    }

    public boolean hasOwnerRule() {
        return owner != 0;
    }

    public String getVinInputHint() {
        return inputHint("发动机号", vin);
    }

    public String getVfnInputHint() {
        return inputHint("车架号", vfn);
    }

    public String getRnInputHint() {
        return inputHint("登记证书编号", rn);
    }

    public String getOwnerInputHint() {
        return "请输入车主姓名";
    }

    public String getVinErrorHint() {
        return errorHint("发动机号", vin);
    }

    public String getVfnErrorHint() {
        return errorHint("车架号", vfn);
    }

    public String getRnErrorHint() {
        return errorHint("登记证书编号", rn);
    }

    public String getOwnerErrorHint() {
        return "请输入车主姓名";
    }

    public boolean validateVin(String text) {
        return validate(text, vin);
    }

    public boolean validateVfn(String text) {
        return validate(text, vfn);
    }

    public boolean validateRn(String text) {
        return validate(text, rn);
    }

    public boolean validateOwner(String text) {
        // Any non-blank text passes; the characters are not checked.
        return text != null && text.trim().length() > 0;
    }

    /** Letters and digits only; exactly n of them for a last-n rule, at least one for a whole number. */
    private static boolean validate(String text, int rule) {
        // Null, empty, or any character outside ASCII letters and digits fails.
        if (text == null || !text.matches("[A-Za-z0-9]+")) {
            return false;
        }
        // For a rule of 6, "A12345" passes and "12345" fails. A rule of 0 never passes, so callers
        // must check hasXxxRule first.
        return rule < 0 || text.length() == rule;
    }

    private static String inputHint(String what, int rule) {
        // For example, vin 6 gives "请输入发动机号后6位" and -1 gives "请输入完整发动机号".
        return rule < 0 ? "请输入完整" + what : "请输入" + what + "后" + rule + "位";
    }

    private static String errorHint(String what, int rule) {
        return rule < 0 ? what + "不正确，请输入完整" + what : what + "不正确，请输入" + what + "后" + rule + "位";
    }
}
