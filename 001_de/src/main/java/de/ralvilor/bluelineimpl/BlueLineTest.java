/*
 * Runnable class whose main method and constructor are both empty, so running it does nothing.
 */
package de.ralvilor.bluelineimpl;

public class BlueLineTest {

    public BlueLineTest() {

    }

    public static void main(String[] args) {
    }
}
