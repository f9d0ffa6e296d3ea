/*
 * Declares an empty class with no members or behaviour.
 */
package com.brilanex.app.util;

public class DeepLinkUtil {

}
