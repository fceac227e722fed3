/*
 * Declares an empty public class with no fields or methods.
 */
package com.norteren.operation;

public class Player {
}
