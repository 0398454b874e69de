/*
 * Serializable holder that pairs a name with a list of categories and a list of themes. The
 * setters keep the very ArrayList they are given and the getters hand that same list back, so
 * callers share one list. Every field stays null until it is set.
 */
package com.prinovik.valentinedayvideomaker.theme.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeModel implements Serializable {
    private ArrayList<CategoryModel> categoryModels;
    private ArrayList<ThemeModel> themeModels;
    private String name;

    public void setThemeModels(ArrayList<ThemeModel> themeModels) {
        this.themeModels = themeModels;
    }

    public ArrayList<ThemeModel> getThemeModels() {
        return themeModels;
    }

    public void setCategoryModels(ArrayList<CategoryModel> categoryModels) {
        this.categoryModels = categoryModels;
    }

    public ArrayList<CategoryModel> getCategoryModels() {
        return categoryModels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
