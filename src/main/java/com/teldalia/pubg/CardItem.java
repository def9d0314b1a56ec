/*
 * Holds one card's state: the asset path of its image, how many are owned, its price, whether it
 * is active, and its drop percent for each chest tier. All fields are plain mutable values.
 * cardType has no constructor argument and stays null until setCardType is called.
 */
package com.teldalia.pubg;

public class CardItem {
    private String path;
    /**
     * Owned count. CardAdapter shows it as "x" plus the count, and boughtCards lowers it,
     * deactivating the card at exactly 0.
     */
    private int count;
    private int price;
    /**
     * Inactive cards are drawn faded and ignore taps in CardAdapter.
     */
    private boolean active;
    /**
     * Percent weights parsed from values like "12,5%". CardHelper sums them per tier and
     * multiplies them by 10 when drawing cards.
     */
    private double silverPercent;
    private double goldPercent;
    private double platinumPercent;
    private CardHelper.CARD_TYPE cardType;

    public CardItem(String path, int count, int price, boolean active, double silverPercent, double goldPercent, double platinumPercent) {
        this.path = path;
        this.count = count;
        this.price = price;
        this.active = active;
        this.silverPercent = silverPercent;
        this.goldPercent = goldPercent;
        this.platinumPercent = platinumPercent;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public double getSilverPercent() {
        return silverPercent;
    }

    public void setSilverPercent(double silverPercent) {
        this.silverPercent = silverPercent;
    }

    public double getGoldPercent() {
        return goldPercent;
    }

    public void setGoldPercent(double goldPercent) {
        this.goldPercent = goldPercent;
    }

    public double getPlatinumPercent() {
        return platinumPercent;
    }

    public void setPlatinumPercent(double platinumPercent) {
        this.platinumPercent = platinumPercent;
    }

    public CardHelper.CARD_TYPE getCardType() {
        return cardType;
    }

    public void setCardType(CardHelper.CARD_TYPE cardType) {
        this.cardType = cardType;
    }
}
