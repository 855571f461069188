/*
 * A plain mutable holder for a product's colour, model and size. It can be built empty and filled
 * by setters, or given all three at once. Nothing is checked, so any field may stay null.
 */
package com.lanvilin.duoyou.entity.box_cient;

/**
 * 商品规格: colour, model and size, each null when not chosen.
 */
public class AttrConf {
    private String color;
    private String model;
    private String size;

    public AttrConf() {
    }

    public AttrConf(String color, String model, String size) {
        this.color = color;
        this.model = model;
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
