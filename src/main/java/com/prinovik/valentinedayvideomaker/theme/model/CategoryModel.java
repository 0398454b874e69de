/*
 * Serializable holder of a category's name, order, size and hide flag. Only the name has a setter,
 * so after the constructor the int fields read 0; the name starts empty, not null.
 */
package com.prinovik.valentinedayvideomaker.theme.model;

import java.io.Serializable;

public class CategoryModel implements Serializable {
    private String name;
    private int order, width, height, hide;

    public CategoryModel() {
        this.name = "";
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHide() {
        return hide;
    }
}
