/*
 * Declares an empty class with no fields or methods.
 */
package com.elraren.apnportugalpro;

public class DateTimeSettings {

}
