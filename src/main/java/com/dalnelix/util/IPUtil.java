/*
 * Declares a public class in this package with no members.
 */
package com.dalnelix.util;

public class IPUtil {

}
