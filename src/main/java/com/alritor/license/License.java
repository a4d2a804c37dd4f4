/*
 * Declares an empty public class with no fields or methods.
 */
package com.alritor.license;

public class License {
}
