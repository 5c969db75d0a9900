package com.gardera.universal.tv.remote.model;

/**
 * One code set of the IR database: the Pronto hex code of each key, with its brand and device ids.
 */
public class PhiTvRemote {
    /**
     * All fields are final and set only by the constructor, and there are no setters, so a code
     * set never changes once built.
     */
    private final String id, power, tvav, chplus, chminus, volplus, volminus, up, down, left, right, ok, swap, info, mute, one, two, three, four, five, six, seven, eight, nine, zero, menu, exit, brand_id, device_id;

    /**
     * Every parameter is a String, so arguments given in the wrong order still compile. A swapped
     * pair such as volplus and volminus would silently send the wrong code for both keys. Null is
     * accepted for any field and is returned unchanged by its getter.
     */
    public PhiTvRemote(String id, String power, String tvav, String chplus, String chminus, String volplus, String volminus, String up, String down, String left, String right, String ok, String swap, String info, String mute, String one, String two, String three, String four, String five, String six, String seven, String eight, String nine, String zero, String menu, String exit, String brand_id, String device_id) {
        this.id = id;
        this.power = power;
        this.tvav = tvav;
        this.chplus = chplus;
        this.chminus = chminus;
        this.volplus = volplus;
        this.volminus = volminus;
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
        this.ok = ok;
        this.swap = swap;
        this.info = info;
        this.mute = mute;
        this.one = one;
        this.two = two;
        this.three = three;
        this.four = four;
        this.five = five;
        this.six = six;
        this.seven = seven;
        this.eight = eight;
        this.nine = nine;
        this.zero = zero;
        this.menu = menu;
        this.exit = exit;
        this.brand_id = brand_id;
        this.device_id = device_id;
    }

    public String getId() {
        return id;
    }

    public String getPower() {
        return power;
    }

    public String getTvav() {
        return tvav;
    }

    public String getChplus() {
        return chplus;
    }

    public String getChminus() {
        return chminus;
    }

    public String getVolplus() {
        return volplus;
    }

    public String getVolminus() {
        return volminus;
    }

    public String getUp() {
        return up;
    }

    public String getDown() {
        return down;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public String getOk() {
        return ok;
    }

    public String getSwap() {
        return swap;
    }

    public String getInfo() {
        return info;
    }

    public String getMute() {
        return mute;
    }

    public String getOne() {
        return one;
    }

    public String getTwo() {
        return two;
    }

    public String getThree() {
        return three;
    }

    public String getFour() {
        return four;
    }

    public String getFive() {
        return five;
    }

    public String getSix() {
        return six;
    }

    public String getSeven() {
        return seven;
    }

    public String getEight() {
        return eight;
    }

    public String getNine() {
        return nine;
    }

    public String getZero() {
        return zero;
    }

    public String getMenu() {
        return menu;
    }

    public String getExit() {
        return exit;
    }

    /**
     * The getter names keep the underscores of the field names as they stand.
     */
    public String getBrand_id() {
        return brand_id;
    }

    public String getDevice_id() {
        return device_id;
    }
}
