/*
 * Declares an empty class in the app package, with no members or behavior.
 */
package com.brilanex.app;

public class DataBindingInfo {}
