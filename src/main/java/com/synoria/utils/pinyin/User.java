package com.synoria.utils.pinyin;

import com.synoria.utils.CharacterParser;

import java.util.Locale;

/**
 * A phone contact with its numbers, sorted by the initial of its name (pinyin for Chinese names);
 * names that start with no letter sort last under "#".
 */
public class User implements Comparable<User> {

    private final String name;
    private String[] phone;
    private final String pinyin;
    private final String firstLetter;

    public User(String name, String[] phone) {
        this.name = name == null ? "" : name;
        this.phone = phone;
        this.pinyin = CharacterParser.getInstance().getSelling(this.name).toUpperCase(Locale.US);
        String first = pinyin.length() > 0 ? pinyin.substring(0, 1) : "#";
        this.firstLetter = first.matches("[A-Z]") ? first : "#";
    }

    public String getName() {
        return name;
    }

    public String[] getPhone() {
        return phone;
    }

    public void setPhone(String[] phone) {
        this.phone = phone;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    @Override
    public int compareTo(User another) {
        boolean thisHash = "#".equals(firstLetter);
        boolean otherHash = "#".equals(another.firstLetter);
        if (thisHash != otherHash) {
            return thisHash ? 1 : -1;
        }
        return pinyin.compareTo(another.pinyin);
    }
}
