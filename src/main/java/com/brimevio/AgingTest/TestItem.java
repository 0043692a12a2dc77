/*
 * Immutable holder for two ints, a number and a str value, read through getters.
 */
package com.brimevio.AgingTest;

public class TestItem {
    private int number;
    private int str;

    TestItem(int number, int str) {
        this.number = number;
        this.str = str;
    }

    public int GetNumber() {
        return this.number;
    }

    public int GetStr() {
        return this.str;
    }
}
