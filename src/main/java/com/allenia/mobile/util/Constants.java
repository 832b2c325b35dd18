/*
 * Declares an empty class with no fields or methods.
 */
package com.allenia.mobile.util;

public class Constants {
}
