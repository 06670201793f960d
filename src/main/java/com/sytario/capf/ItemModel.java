/*
 * Holds one promoted app's display name, drawable resource id and package name, which MainAdapter
 * reads to draw a row and to build its store link.
 */
package com.sytario.capf;

public class ItemModel {
    private String name;
    private int image;
    private String packageName;

    public ItemModel(String name, int image, String packageName) {
        this.name = name;
        this.image = image;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public String getPackageName() {
        return packageName;
    }
}
