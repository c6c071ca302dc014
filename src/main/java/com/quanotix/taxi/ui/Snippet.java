/*
 * Holds an entry point whose main ignores its arguments and does nothing.
 */
package com.quanotix.taxi.ui;

public class Snippet {
	public static void main(String[] args) {
	}
}
