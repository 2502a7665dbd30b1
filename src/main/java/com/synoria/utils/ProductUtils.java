/*
 * Supplies fixed French category names for the Femme, Homme, Enfant and Beaute menus, and a brand
 * list read from the product_list.txt asset. Each getter builds a new ArrayList on every call, so
 * a caller can edit its copy without affecting other callers.
 */
package com.synoria.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class ProductUtils {
    public static ArrayList<String> getFemmeList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("Chaussures");
        list.add("Lingerie & Bain");
        list.add("Luxe");
        list.add("Magazine");
        list.add("Montres");
        list.add("Sacs et accessoires");
        list.add("Vêtements");
        return list;
    }

    public static ArrayList<String> getHommeList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("Chaussures");
        list.add("Luxe");
        list.add("Magazine");
        list.add("Montres");
        list.add("Sacs & Accessoires");
        list.add("Sous-vêtements");
        list.add("Vêtements");
        return list;
    }

    public static ArrayList<String> getEnfantList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("Bébés");
        list.add("Filles");
        list.add("Jeux & Jouets");
        list.add("Magazine");
        return list;
    }

    public static ArrayList<String> getBeauteList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("Homme");
        list.add("Maquillage");
        list.add("Parfum");
        list.add("Soin");
        return list;
    }

    /**
     * Joins the trimmed lines with commas, then splits on commas, so line breaks and commas inside
     * a line both separate entries: lines "A, B" and "C" become "A, B,C," and give "A", " B" and
     * "C". Trailing empty strings are dropped by split, but a blank line in the middle yields an
     * empty entry.
     */
    public static ArrayList<String> getMarqueList(Context context) {
        ArrayList<String> tempList = new ArrayList<String>();
        AssetManager assetManager = context.getResources().getAssets();
        InputStream in;
        try {
            in = assetManager.open("product_list.txt");
            Scanner scanner = new Scanner(in, "utf-8");

            StringBuilder strBuilder = new StringBuilder();
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                line = line.trim();
                line += ",";
                strBuilder.append(line);
            }
            // Closing the Scanner also closes the asset stream it wraps.
            scanner.close();
            String[] strs = strBuilder.toString().split(",");
            List<String> list = Arrays.asList(strs);
            tempList.addAll(list);
        } catch (IOException e) {
            // Entries are added only after the whole file is read, so a failed open or read
            // returns an empty list.
            e.printStackTrace();
        }
        return tempList;
    }
}
